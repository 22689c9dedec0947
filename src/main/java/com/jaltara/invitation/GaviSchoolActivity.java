/*
 * Hosts a form screen whose content the Presenter builds off the main thread. onCreate sets the
 * title, reads the layout file name from settings, wraps a new vertical LinearLayout and the
 * shared WebView in a Presenter, and starts AsyncTaskRunner. Its background step runs
 * presenter.init, and its UI-thread step attaches the built layout to the scroll view, hides the
 * loading overlay and clears isloading. Lifecycle, menu, activity-result, permission and back
 * events go to the presenter once it exists, and pause and resume write the layout file name back
 * to settings.
 */
package com.jaltara.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaltara.invitation.formbuilder.Presenter;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

public class GaviSchoolActivity extends AppCompatActivity {
    private final String TAG = GaviSchoolActivity.class.getSimpleName();
    String layoutfilename = "";
    Presenter presenter;
    LinearLayout linearLayout;
    /**
     * Static, so the WebView found in the latest onCreate is reachable through the class from
     * other code; the same view is handed to the Presenter.
     */
    public static WebView webView;
    ProgressBar progressBar;
    RelativeLayout relativeLayout;
    ScrollView scrollView;
    LinearLayout.LayoutParams params;
    /**
     * Stays true until onPostExecute finishes attaching the form, and stays true if that step
     * throws; while it is true, back presses skip the presenter.
     */
    boolean isloading=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gavi_school);
        Logger.d(TAG, "Oncreate()");
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

                // A non-null title extra replaces the app name set just above.
                if (getIntent().hasExtra("title")) {
                    if (getIntent().getStringExtra("title") !=null)
                    {
                        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Read once and kept in the field; onPause and onResume write this value back, so
            // another screen's change to the setting is undone when this screen pauses or resumes.
            layoutfilename = SelectQueries.getSetting(getBaseContext(), Settings.LAYOUT_FILENAME);
            linearLayout = (LinearLayout) findViewById(R.id.linearMain);
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            webView =  (WebView) findViewById(R.id.webView);
            progressBar=(ProgressBar) findViewById(R.id.progressbar);
            relativeLayout=(RelativeLayout) findViewById(R.id.relative);
            try {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The layout found in the content view is replaced by one built in code. This new
                // layout is what the Presenter fills and what onPostExecute adds to the scroll
                // view; the padding is in pixels.
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(40, 20, 40, 20);
                // The presenter exists before the task starts, so from here on the forwarding
                // methods below reach it, even while init is still running.
                presenter = new Presenter(getResources().getString(R.string.app_name), this,linearLayout,webView);
                new AsyncTaskRunner().execute();
            }catch(Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "in onPause()");
        // Writes the kept name back so the setting again names this screen's form, even if a
        // screen opened meanwhile stored another name.
        InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, layoutfilename);
        if(presenter != null){
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "in onResume()");
        InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, layoutfilename);
        if(presenter != null){
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "in onDestroy()");
        if(presenter !=  null){
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(presenter != null){
            // The presenter sees the item first, but the value returned is still the framework's,
            // whatever the presenter did.
            presenter.onOptionsItemSelected(this, item);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows an exit confirmation for the given activity, which need not be this one. The dialog is
     * cancelable, so back or an outside tap dismisses it like No. Yes shows a toast and finishes
     * that activity.
     */
    public void alert(final Activity activity) {
        try {
            Logger.d(TAG, "in alert()");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure you want to exit ?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(activity,
                            "Data has been saved. You can edit it from Incomplete Upload Page",
                            Toast.LENGTH_SHORT).show();

                    activity.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(presenter !=  null){
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(presenter !=  null){
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // While loading, back leaves the default way. After loading, the presenter handles back
        // and decides itself whether to leave; the default is used only when no presenter exists.
        if(!isloading){
            if(presenter!=null){
                presenter.onBackPressed();
            }else {
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }

    }
    private class AsyncTaskRunner extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... voids) {
          try{
              // Gives the pool thread a Looper so init can use classes that need one there.
              // AsyncTask reuses pool threads, and a second prepare on a thread that already has a
              // Looper throws; that exception is only printed, and init still runs.
              Looper.prepare();
          } catch(Exception ex) {
              try {
                  ex.printStackTrace();
              } catch (Exception e) {
                  e.printStackTrace();
                  return "";
              }
          }
          try {
              // Any failure in init is printed and swallowed, so onPostExecute still shows
              // whatever layout was built and ends loading.
              presenter.init();
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
        }
        // onPostExecute does not use the returned string.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        try
        {
            // Runs on the UI thread after init. Attaching the built layout and hiding the loading
            // overlay must happen before presenter.onResume() is called.
            scrollView.addView(linearLayout, params);
            relativeLayout.setVisibility(View.GONE);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            // Called here so presenter.onResume() runs after init. The lifecycle onResume ran
            // earlier, before the form was built. A screen paused meanwhile gets it on its next
            // resume; a finished and destroyed one never does.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) presenter.onResume();
            isloading=false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
    }

}
}
