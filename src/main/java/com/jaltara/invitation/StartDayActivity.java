package com.jaltara.invitation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.internetTask.LoginAuditTask;
import com.jaltara.invitation.location.LocationCaptureTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Start of the day in one village: a photo, remarks and a location fix, stored as a start-day row
 * (which unlocks the day tiles) and uploaded at once when online.
 */
public class StartDayActivity extends AppCompatActivity {

    private static final String TAG = "StartDayActivity";
    private static final int MY_CAMERA = 1;
    private int villageId;
    private String day;
    private String imagePath;
    private String latitude, longitude, accuracy;
    private File photoFile;
    private ImageView photo;
    private TextView location;
    private EditText remarks;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_day);
        // A screen recreated while the camera app was in front gets back the file it asked for.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photoFile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        villageId = getIntent().getIntExtra("villageId", 0);
        day = getIntent().getStringExtra("day");
        photo = (ImageView) findViewById(R.id.photo);
        location = (TextView) findViewById(R.id.location);
        remarks = (EditText) findViewById(R.id.remarks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new capture starts on every return here until a fix arrives (after the location
        // permission or GPS was turned on, or the camera came back).
        if (latitude != null) {
            return;
        }
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location.setText("GPS is off: turn it on to capture the location");
            return;
        }
        new LocationCaptureTask(this) {
            @Override
            protected void afterExecution(String lat, String lon, String acc, int captureTime) {
                Logger.d(TAG, "Lat =" + lat + " Lon =" + lon);
                latitude = lat;
                longitude = lon;
                accuracy = acc;
                location.setText("Location : " + lat + ", " + lon + " (" + acc + " m)");
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    public void onClickStart(View v) {
        if (v.getId() == R.id.take_photo) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA);
            } else {
                takePicture();
            }
        } else if (v.getId() == R.id.submit) {
            if (imagePath == null) {
                Toast.makeText(this, "Please take a photo", Toast.LENGTH_SHORT).show();
                return;
            }
            saveAndUpload();
        }
    }

    private void takePicture() {
        photoFile = Commons.getOutputMediaFile();
        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, MY_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_CAMERA && resultCode == RESULT_OK) {
            imagePath = photoFile.getAbsolutePath();
            Logger.d(TAG, "imgPath=" + imagePath);
            Bitmap bitmap = Commons.decodeFile(imagePath, 640, 480);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    private void saveAndUpload() {
        Logger.d(TAG, "inside saveAndUpload");
        final StartDayEntity entity = new StartDayEntity();
        entity.deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
        entity.day = day;
        entity.dateId = new SimpleDateFormat("yyyyMMdd").format(new Date());
        entity.startDate = (int) (System.currentTimeMillis() / 1000);
        entity.referenceId = villageId;
        entity.imagePath = imagePath;
        entity.remarks = remarks.getText().toString();
        entity.latitude = latitude;
        entity.longitude = longitude;
        entity.accuracy = accuracy;
        entity.startId = (int) InsertQueries.insertStartDayData(this, entity);

        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(this, "Internet is unavailable. The start of the day is saved; upload it later from Pending Upload.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading data....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldr) {
                ArrayList<StartDayEntity> startDayEntities = new ArrayList<>();
                startDayEntities.add(entity);
                new LoginAuditTask(StartDayActivity.this, startDayEntities, ldr) {
                    @Override
                    protected void afterExecution() {
                        closeDialog();
                        Toast.makeText(getApplicationContext(), "Start of the day uploaded successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    protected void notUploaded(String errCode, String errMsg) {
                        closeDialog();
                        if ("403".equals(errCode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StartDayActivity.this);
                            builder.setMessage("Session expired. Please login again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(StartDayActivity.this, LoginActivity.class);
                                    InsertQueries.setSetting(StartDayActivity.this, Settings.PASSWORD, "");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.create().show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }.execute();
            }
        }.execute();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
