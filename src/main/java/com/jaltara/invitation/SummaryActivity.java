/*
 * Shows a form that a SummaryPresenter builds off the main thread. onCreate sets up the action
 * bar, keeps the LAYOUT_FILENAME setting, creates a detached vertical LinearLayout for the
 * presenter and starts AsyncTaskRunner. The background step runs presenter.init. onPostExecute
 * then attaches the layout to the scroll view, hides the loading views and clears isloading. That
 * flag decides whether Back goes to the presenter or to the default handling. Resume, destroy and
 * menu events are passed to the presenter once it exists.
 */
package com.jaltara.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaltara.invitation.formbuilder.SummaryPresenter;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

public class SummaryActivity extends AppCompatActivity
{
    private final String TAG = SummaryActivity.class.getSimpleName();

    LinearLayout linearLayout;
    ScrollView scrollView;
    RelativeLayout relativeLayout;
    ProgressBar progressBar;
    LinearLayout.LayoutParams params;
    /**
     * Holds the LAYOUT_FILENAME setting as read in onCreate, and onResume writes it back. It stays
     * empty if that read fails.
     */
    String layoutfilename = "";
    SummaryPresenter presenter;
    /**
     * True until onPostExecute has attached the form. While it is true, Back skips the presenter
     * and uses the default handling.
     */
    boolean isloading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gavi_school);

        Logger.d(TAG, "Oncreate()");

        try
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

                // The title extra replaces the app-name title only when it is present and
                // non-null. Any failure in this block is printed and the screen goes on loading.
                if (getIntent().hasExtra("title"))
                {
                    if (getIntent().getStringExtra("title") != null)
                    {
                        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Read before anything else here, so the value onResume restores is the one in force
            // when this screen was created.
            layoutfilename = SelectQueries.getSetting(getBaseContext(), Settings.LAYOUT_FILENAME);

            linearLayout = (LinearLayout)findViewById(R.id.linearMain);
            scrollView = (ScrollView)findViewById(R.id.scrollview);
            progressBar = (ProgressBar)findViewById(R.id.progressbar);
            relativeLayout = (RelativeLayout)findViewById(R.id.relative);

            try
            {
                params =new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

                // The field no longer points at the layout found above. It now holds a fresh
                // container that the presenter fills, and the container stays off screen until
                // onPostExecute adds it to the scroll view.
                linearLayout = new LinearLayout(SummaryActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Padding is in raw pixels: 40 on the left and right, 20 at the top and bottom.
                linearLayout.setPadding(40,20,40,20);
                presenter = new SummaryPresenter(getResources().getString(R.string.app_name), SummaryActivity.this, linearLayout);

                new AsyncTaskRunner().execute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs presenter.init on a pool thread, then updates the views on the main thread. The empty
     * string it returns is ignored by onPostExecute.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... param)
        {
            try
            {
                // Gives the worker thread a message queue. On a pooled thread that already has
                // one, prepare throws a RuntimeException; the catch swallows it, so init still
                // runs.
                Looper.prepare();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // A failure in init is only printed. onPostExecute still attaches whatever the
                // layout holds and ends the loading state.
                presenter.init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Views may only be changed on the main thread, which is why the form is attached
                // here and not in doInBackground. The MATCH_PARENT params make it fill the scroll
                // view.
                scrollView.addView(linearLayout, params);
                // The relative layout and the progress bar are both hidden once the form is
                // attached.
                relativeLayout.setVisibility(View.GONE);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.GONE);
                // Resumes the presenter now that the form exists, so it sees the attached views; the
                // lifecycle onResume already ran. A screen paused meanwhile resumes it on its next
                // resume, a destroyed one never.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) presenter.onResume();

                isloading = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /*
     ************************************************************************************************
     **********************************************************
     * S Y S T E M    O V E R R I D E S
     ************************************************
     ************************
     */

    protected void onResume()
    {
        Log.d(TAG, "in onResume()");

        // Writes back the value read in onCreate. Any change to LAYOUT_FILENAME made while this
        // screen was in the background is undone when it comes back.
        InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, layoutfilename);

        // presenter is null only if onCreate failed before creating it.
        if (presenter != null)
        {
            presenter.onResume();
        }

        super.onResume();
    }


    protected void onDestroy()
    {
        Log.d(TAG, "in onDestroy()");

        // The presenter is told before the activity finishes its own teardown.
        if (presenter != null)
        {
            presenter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (presenter != null)
        {
            // The presenter sees every item first, and super then handles the same item whatever
            // the presenter did.
            presenter.onOptionsItemSelected(SummaryActivity.this, item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the user to confirm leaving the given activity. Yes shows a toast and finishes that
     * activity. No, Back or a tap outside only dismisses the dialog, because it is cancelable.
     */
    public void alert(Activity activity)
    {
        try
        {
            Logger.d(TAG, "in alert()");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure you want to exit ?");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Toast.makeText(activity, "Data has been saved. You can edit it from Incomplete Upload Page", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
            );

            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    }
            );

            builder.create().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Once loading has ended and a presenter exists, Back is passed only to the presenter and
        // super is not called, so the presenter decides whether the screen closes. While loading,
        // Back takes the default path.
        if (isloading == false)
        {
            if (presenter != null)
            {
                presenter.onBackPressed();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }


}
