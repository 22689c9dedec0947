/*
 * Runs the launch screen's login. If a password is already stored, it skips the form and goes
 * home. Otherwise it shows the form and asks for permissions. A login first gathers metadata
 * through LDRCaptureTask, then passes it to LocationCodeActivity.LoginTask. On success, goHome
 * starts SyncService and the home screen, and finishes this screen.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.File;

/**
 * The launcher: logs the user in with the home screen's login task, or goes straight home when a
 * password is stored (logout and an expired session blank it).
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Request code for the permission prompt.
     */
    private static final int PERMISSIONS = 1;
    private EditText username, password;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger and send-logs write into this folder, and nothing else creates it.
        new File(Constants.fldr).mkdirs();
        Logger.d(TAG, "inside onCreate");
        // A stored password means the user is still logged in, so no layout is set and the fields
        // stay null.
        if (SelectQueries.getSetting(this, Settings.PASSWORD).length() > 0) {
            goHome();
            return;
        }
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        // The other screens check these permissions and never ask for them.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS);
    }

    public void onLogin(View view) {
        Logger.d(TAG, "inside onLogin");
        // The user name is trimmed but the password is sent exactly as typed.
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        // Checked before the dialog is shown, so an offline tap leaves the screen usable.
        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog cannot be cancelled, which blocks a second login tap until the tasks report
        // back.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Logging in....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Two tasks run one after the other. The metadata string from LDRCaptureTask only exists
        // inside afterExecution, so LoginTask is started from there.
        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldr) {
                new LocationCodeActivity.LoginTask(LoginActivity.this, user, pass, ldr) {
                    @Override
                    protected void onPostExecute(Boolean success) {
                        Logger.d(TAG, "login=" + success);
                        dialog.dismiss();
                        if (success) {
                            goHome();
                        } else {
                            // errMsg is filled in by LoginTask and shown as the failure reason.
                            Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * Finishing here takes the login screen off the back stack, so back from home does not return
     * to it.
     */
    private void goHome() {
        startService(new Intent(this, SyncService.class));
        startActivity(new Intent(this, LocationCodeActivity.class));
        finish();
    }
}
