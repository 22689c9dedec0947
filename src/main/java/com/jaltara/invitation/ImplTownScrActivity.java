/*
 * Offers the Town and SCR choices, which lead to LocationCodeImplActivity and
 * ImplSelectVillageActivity, but keeps both buttons disabled until a first data download has
 * succeeded once. The FIRST_TIME setting records that success. While it is empty, onCreate runs
 * LDRCaptureTask and then GetTalukaTask, whose success enables the buttons and stores "done";
 * otherwise the buttons are enabled at once. A failed or offline attempt leaves the buttons
 * disabled and the setting unchanged, so the next onCreate tries again.
 */
package com.jaltara.invitation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.internetTask.GetTalukaTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

public class ImplTownScrActivity extends AppCompatActivity {
    private Button townBtn, scrBtn;
    private static final String TAG = ImplTownScrActivity.class.getSimpleName();
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "inside onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impl_town_scr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        townBtn = (Button) findViewById(R.id.town);
        scrBtn = (Button) findViewById(R.id.scr);
        // Both buttons start disabled; only the FIRST_TIME check or a successful download enables
        // them.
        townBtn.setEnabled(false);
        scrBtn.setEnabled(false);
        // Any stored value other than an empty string counts as already downloaded, not only
        // "done".
        if ("".equals(SelectQueries.getSetting(this, Settings.FIRST_TIME))){
            if (ContextCommons.isOnline(this)) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("Downloading data....");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                // The address string from LDRCaptureTask is passed as fullAddress to
                // GetTalukaTask, so the second request starts only after the first has finished.
                new LDRCaptureTask(getBaseContext()) {

                    @Override
                    public void afterExecution(final String fullAddress) {
                        new GetTalukaTask(getBaseContext(), fullAddress) {
                            @Override
                            protected void afterExecution(boolean status, String statusCode) {
                                if (status) {
                                    townBtn.setEnabled(true);
                                    scrBtn.setEnabled(true);
                                    // This is stored only on success, which is what stops later
                                    // visits from downloading again.
                                    InsertQueries.setSetting(ImplTownScrActivity.this, Settings.FIRST_TIME, "done");
                                    closeDialog();
                                } else if ("403".equals(statusCode)) {
                                    closeDialog();
                                    // A screen already destroyed (rotated or closed) shows no dialog.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImplTownScrActivity.this);
                                    builder.setMessage("Session expired. Please login again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ImplTownScrActivity.this, LoginActivity.class);
                                                    // Blanks the stored password and clears the whole
                                                    // task, so Back cannot return past the login screen.
                                                    InsertQueries.setSetting(ImplTownScrActivity.this, Settings.PASSWORD, "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    closeDialog();
                                    Toast.makeText(ImplTownScrActivity.this, statusCode, Toast.LENGTH_LONG).show();
                                }

                            }
                        }.execute();
                    }
                }.execute();
            } else {
                // When offline, the buttons stay disabled for this visit.
                Toast.makeText(ImplTownScrActivity.this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }
        }else {
            townBtn.setEnabled(true);
            scrBtn.setEnabled(true);
        }

    }
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A download still running must not leave its progress dialog on the destroyed window.
        closeDialog();
        super.onDestroy();
    }

    /**
     * Called with the tapped button. Neither target gets extras, and this screen stays beneath
     * them.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.town) {
            Intent intent = new Intent(ImplTownScrActivity.this, LocationCodeImplActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.scr) {
            Intent intent = new Intent(ImplTownScrActivity.this, ImplSelectVillageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this screen; the event still goes on to super.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
