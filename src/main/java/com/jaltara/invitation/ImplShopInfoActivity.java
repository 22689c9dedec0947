/*
 * Collects the installation details for one shop (two photos, a brand and a GPS fix) and then
 * saves and uploads an installation record. onCreate reads the shop and area extras, loads the
 * shop and fills the brand spinner. onResume keeps asking for a location until one arrives.
 * onClickImg sends button taps to the camera launchers, the image viewer or validate.
 * onActivityResult stores each photo's path in locationEntity. validate then builds the record
 * from locationEntity, the chosen brand and the shop id, inserts it, and uploads it only when the
 * shop's recce status is "1" and the device is online. The outputFileUri and locationEntity fields
 * carry state from one callback to the next.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.LocationEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.internetTask.ImplUploadTask;
import com.jaltara.invitation.location.LocationCaptureTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Started with the extras shopname, village, shopId, district, villageId and fromscr. When fromscr
 * is true the screen uses the orange button and the other title and colour, and a failed or
 * offline upload returns to the scr shop list instead of the regular one.
 */
public class ImplShopInfoActivity extends AppCompatActivity {
    private static final String TAG = ImplShopInfoActivity.class.getSimpleName();
    private ImageView implImg;
    private ImageView implImg2;
    /**
     * Request codes tell onActivityResult which photo came back: MY_CAMERA fills the first photo
     * and implImg, OWNER_CAMERA fills the second and implImg2. Both photo buttons also use
     * MY_CAMERA as their camera permission request code.
     */
    private static final int MY_CAMERA = 1; private static final int OWNER_CAMERA = 2;
    private TextView shopName;
    /**
     * outputFileUri is the file the camera was last told to write to. Both photo buttons share
     * this one field, so it always points at the most recent launch, and onActivityResult reads
     * its path.
     */
    private Uri outputFileUri = null; private Spinner brandSpin;
    String shopNametxt; private long shopId;
    /**
     * locationEntity gathers the lat, lon, accuracy and capture time from the location task plus
     * both photo paths; validate copies them into the record.
     */
    private LocationEntity locationEntity; private String brandSelected; private String district;
    private int villageId; private boolean fromScr;
    /**
     * isLocationCaptured turns true only in the location callback. While it is false, each
     * onResume starts a new capture and validate refuses to save.
     */
    private String metadata; private boolean isLocationCaptured = false;
    /**
     * shopEntity must be loaded before initializeSpinner runs, because the spinner reads the brand
     * stored on the shop from it.
     */
    private ShopEntity shopEntity = null;
    /**
     * The upload progress dialog is created only once an upload starts, so closeDialog checks it
     * for null.
     */
    private ProgressDialog dialog;
    String village;
    /**
     * brands holds the configured brand names after splitting the BRANDS setting.
     */
    String[] brands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_info_impl_activity);
        Logger.d(TAG, "inside onCreate");
        // A screen recreated while the camera app was in front gets back the file it asked for.
        if (savedInstanceState != null) outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        implImg = (ImageView) findViewById(R.id.impl_img);
        implImg2 = (ImageView) findViewById(R.id.impl_img2);
        shopName = (TextView) findViewById(R.id.shopname);
        Intent in = getIntent();
        shopNametxt = in.getStringExtra("shopname");
        village = in.getStringExtra("village");
        // Missing extras fall back to -1 for shopId and villageId and to false for fromscr.
        shopId = in.getLongExtra("shopId", -1);
        // The shop is loaded here, before initializeSpinner at the end of onCreate, which depends
        // on it.
        shopEntity = SelectQueries.getShopByShopId(getBaseContext(), shopId);
        district = in.getStringExtra("district");
        villageId = in.getIntExtra("villageId", -1);
        fromScr = in.getBooleanExtra("fromscr", false);
        shopName.setText("Shop Name : " + shopNametxt);
        locationEntity = new LocationEntity();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.town);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        if (fromScr) {
            Button button = (Button) findViewById(R.id.uploadImpl);
            button.setBackgroundResource(R.drawable.orange_button_drawable);
            button.setTextAppearance(this, R.style.btn_orange);
            getSupportActionBar().setTitle(R.string.src);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));
        }
        brandSpin = (Spinner) findViewById(R.id.brand);
       // initializeSpinner needs both brandSpin and shopEntity, so it has to come after both are
       // assigned.
       initializeSpinner();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "inside onResume");
        super.onResume();
        // The check runs again on every resume until a fix is reported. For example, after the
        // user enables GPS in Settings and comes back, capture starts without any extra step.
        if(!isLocationCaptured) {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With GPS off no capture is attempted; the dialog either opens location settings or
            // closes this screen.
            if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }

            else {
                new LocationCaptureTask(this) {
                    @Override
                    protected void afterExecution(String lat, String lon, String acc, int captureTime) {
                        Logger.d(TAG, "Lat =" + lat + " Lon =" + lon);
                        isLocationCaptured = true;
                        ImplShopInfoActivity.this.locationEntity.lat = lat;
                        ImplShopInfoActivity.this.locationEntity.lon = lon;
                        ImplShopInfoActivity.this.locationEntity.acc = acc;
                        ImplShopInfoActivity.this.locationEntity.captureTime = captureTime;
                    }
                }.execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the pending file URI lets a screen rebuilt while the camera was open still find
        // the photo in onActivityResult.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG, "inside onOptionsItemSelected");
        // The Up button goes back to LocationCodeActivity with CLEAR_TOP, which removes the
        // screens above it, and closes this one.
        if (item.getItemId() == android.R.id.home) {
            Intent in = new Intent(this, LocationCodeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "inside onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The request code decides where the photo goes. A cancelled capture matches neither
            // branch, so any photo already taken stays as it is.
            if (resultCode == RESULT_OK && requestCode == MY_CAMERA) {
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG, "imgPath=" + imgPath);
                // The file is passed to Commons.decodeFile with 640 and 480 before its path is
                // recorded and the file is read back for the preview.
                Commons.decodeFile(imgPath, 640, 480);
                locationEntity.shopImgPath = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                // The preview is forced to 150 by 150 pixels whatever its shape, so a 640 by 480
                // photo is squeezed horizontally.
                implImg.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
            } else if (resultCode == RESULT_OK && requestCode == OWNER_CAMERA) {
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG, "imgPath=" + imgPath);
                Commons.decodeFile(imgPath, 640, 480);
                locationEntity.recceImgPath = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                implImg2.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();

        }
    }

    public void takePictureImpl() {

        if (Build.VERSION.SDK_INT >= 24) {
            File img=Commons.getOutputMediaFile();
            Uri photoURI = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    img);
            outputFileUri = Uri.fromFile(img.getAbsoluteFile());

            Intent captureIntent =
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(captureIntent, MY_CAMERA);

        } else {
            // Below API 24 the plain file URI is handed straight to the camera app.
            outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
            Log.d("outputFileUri", String.valueOf(outputFileUri));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, MY_CAMERA);

        }

    }


    /**
     * Same launch as takePictureImpl, but with OWNER_CAMERA, so the result fills the second photo.
     */
    public void takePictureImpl2() {

        if (Build.VERSION.SDK_INT >= 24) {
            File img=Commons.getOutputMediaFile();
            Uri photoURI = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    img);
            outputFileUri = Uri.fromFile(img.getAbsoluteFile());

            Intent captureIntent =
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(captureIntent, OWNER_CAMERA);

        } else {
            outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
            Log.d("outputFileUri", String.valueOf(outputFileUri));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, OWNER_CAMERA);

        }

    }
    /**
     * The dialog cannot be dismissed: Yes opens location settings, No cancels it and closes this
     * screen.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, please enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The checks run in a fixed order: photo 1, photo 2, brand, then the location fix. Only the
     * first unmet one is reported. Only the "Select Brand" placeholder counts as no brand.
     */
    public void validate() {
        Logger.d(TAG, "inside validate");

       // Photo paths are set only by a successful camera result, so each of these checks stays
       // unmet until that photo has been taken.
       if (locationEntity.shopImgPath == null) {
            Toast.makeText(this, "Capture Installation photo 1 to proceed", Toast.LENGTH_SHORT).show();
        }
             else if (locationEntity.recceImgPath == null) {
            Toast.makeText(this, "Capture Installation  photo 2 to proceed", Toast.LENGTH_SHORT).show();
        }
             else if ("Select Brand".equals(brandSelected)) {
            Toast.makeText(this, "Select Brand to proceed", Toast.LENGTH_SHORT).show();
        }
             else if (!isLocationCaptured) {
            Toast.makeText(this, "Location not captured yet, please wait to proceed", Toast.LENGTH_SHORT).show();
        }

       else {
            final ImplEntity implEntity = new ImplEntity();

            implEntity.accuracy = locationEntity.acc;
            // The record's time is the moment of submission in seconds, for example
            // 1,700,000,123,456 ms becomes 1,700,000,123.
            implEntity.captureTime = (int) (System.currentTimeMillis() / 1000);
            implEntity.latitude = locationEntity.lat;
            implEntity.longitude = locationEntity.lon;
            // The image fields carry the local file paths of the two photos, not server ids.
            implEntity.shopImageId = locationEntity.shopImgPath;
            implEntity.implImageId = locationEntity.recceImgPath;
            implEntity.deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
            implEntity.status = "OPEN";
            implEntity.shopId = shopId;
            implEntity.implField1 = brandSelected;

            // The record is inserted and marked INPROGRESS before the recce and network checks, so
            // it stays stored locally whichever branch follows.
            final int impid = InsertQueries.insertImpl(this, implEntity);
            UpdateQueries.updateImplStatus(this, impid, "INPROGRESS");
            // The shop is read again so the current recce status decides the branch; only "1"
            // allows an upload.
            ShopEntity shopEntity = SelectQueries.getShopByShopId(this, shopId);
            if ("1".equals(shopEntity.recceStatus)) {


                if (ContextCommons.isOnline(this)) {

                    dialog = new ProgressDialog(this);
                    dialog.setMessage("Uploading data....");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                    // LDRCaptureTask first produces a metadata string, and only then is
                    // ImplUploadTask run with it for the inserted id. The progress dialog stays
                    // open until the upload callback closes it.
                    new LDRCaptureTask(getBaseContext()) {
                        @Override
                        public void afterExecution(final String result) {
                            ImplShopInfoActivity.this.metadata = result;
                            new ImplUploadTask(ImplShopInfoActivity.this, impid, ImplShopInfoActivity.this.metadata) {
                                @Override
                                protected void afterExecution(boolean value, String message) {
                                    // There are three outcomes. Success goes to
                                    // LocationCodeActivity with the district and village extras. A
                                    // "403" message means the session has expired. Any other
                                    // result shows the message and returns to a shop list.
                                    if (value) {
                                        Toast.makeText(getApplicationContext(), "Installation uploaded successfully", Toast.LENGTH_LONG).show();
                                        Intent intent;
                                        if (fromScr) {
                                            intent = new Intent(ImplShopInfoActivity.this, LocationCodeActivity.class);
                                        }
                                        else {
                                            intent = new Intent(ImplShopInfoActivity.this, LocationCodeActivity.class);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("district", district);
                                        intent.putExtra("villageId", villageId);
                                        intent.putExtra("village", village);
                                        startActivity(intent);
                                        closeDialog();
                                        finish();
                                    } else if ("403".equals(message)) {

                                        closeDialog();
                                        // The progress dialog is already closed here, and the
                                        // session dialog cannot be dismissed except through OK.
                                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ImplShopInfoActivity.this);
                                        builder.setMessage("Session expired. Please login again.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        Intent intent = new Intent(ImplShopInfoActivity.this, LoginActivity.class);
                                                        // The stored password is emptied before the login
                                                        // screen opens, and CLEAR_TASK drops every screen in
                                                        // the task so Back cannot return here.
                                                        InsertQueries.setSetting(ImplShopInfoActivity.this, Settings.PASSWORD, "");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        android.support.v7.app.AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {

                                        // The task's message is shown as is. The record inserted
                                        // above stays in local storage, and the user is sent back
                                        // to the list chosen by fromScr.
                                        closeDialog();
                                        Toast.makeText(ImplShopInfoActivity.this, message, Toast.LENGTH_LONG).show();
                                        Intent intent ;
                                        if (fromScr) {
                                            intent = new Intent(ImplShopInfoActivity.this, ImplScrShopListActivity.class);
                                        }
                                        else {
                                            intent = new Intent(ImplShopInfoActivity.this, ImplShopListActivity.class);
                                        }
                                        intent.putExtra("district", district);
                                        intent.putExtra("villageId", villageId);
                                        intent.putExtra("villageId", villageId);
                                        intent.putExtra("village", village);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }.execute();
                        }
                    }.execute();
                } else {
                    // Offline, nothing is sent. The OK button only returns to the shop list chosen
                    // by fromScr, with the area extras.
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.imple_not_internet))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent intent ;
                                    if (fromScr) {
                                        intent = new Intent(ImplShopInfoActivity.this, ImplScrShopListActivity.class);
                                    }
                                    else {
                                        intent = new Intent(ImplShopInfoActivity.this, ImplShopListActivity.class);
                                    }
                                    intent.putExtra("district", district);
                                    intent.putExtra("villageId", villageId);
                                    intent.putExtra("village", village);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // The recce for this shop has not been uploaded, so the user is sent to
                // PendingUploadRecceActivity, while the installation record inserted above stays
                // stored.
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage("Kindly Upload Recce for Shop - " + shopNametxt + " before uploading Installation")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent intent;
                                intent = new Intent(ImplShopInfoActivity.this, PendingUploadRecceActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                               finish();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; LocationCodeActivity is then brought up with
        // CLEAR_TOP.
        super.onBackPressed();
        Intent in = new Intent(this, LocationCodeActivity.class);

        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }

    /**
     * closeDialog does nothing when no upload has started and the dialog was never created.
     */
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Views are told apart by id. Photo buttons check the camera permission first and then
     * storage, image views open ImageActivity only once their photo exists, and the upload button
     * runs validate.
     */
    public void onClickImg(View view) {
        Logger.d(TAG, "inside onClickImg");
        if (view.getId() == R.id.add_impl) {
            // When the camera permission is missing, only the request is made and no picture is
            // taken in this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA);
            } else {  if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {takePictureImpl();}
                else {
                    // A missing storage permission is only reported in a toast; no request is made
                    // for it.
                    Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (view.getId() == R.id.impl_img) {
            // Tapping the first preview does nothing until the first photo has been taken.
            if(locationEntity.shopImgPath != null) {
                Intent in = new Intent(this, ImageActivity.class);
                in.putExtra("path", locationEntity.shopImgPath);
                startActivity(in);
            }
        } else if (view.getId() == R.id.uploadImpl) {
            validate();
        } else if (view.getId() == R.id.add_impl2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The second photo button uses the same permission request code as the first.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA);
            }
           else { if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {takePictureImpl2();}
            else {
                Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
            }}
        }
       else if (view.getId() == R.id.impl_img2) {
            // Tapping the second preview opens the viewer only once the second photo exists.
            if(locationEntity.recceImgPath != null) {
                Intent in = new Intent(this, ImageActivity.class);
                in.putExtra("path", locationEntity.recceImgPath);
                startActivity(in);
            }
        }
      else if (view.getId() == R.id.uploadImpl) {
            validate();
        }


    }
    /**
     * A brand already stored on the shop becomes the only item, so it is selected and passes
     * validate. Otherwise the BRANDS setting is split and "Select Brand" is put first as the
     * placeholder that validate rejects.
     */
    public void initializeSpinner()
    {
        List<String> items;

        // A brand already stored for the shop is the only choice; otherwise offer the configured brands.
        if(shopEntity.shopField2 != null && shopEntity.shopField2.length()>0){
            items = new ArrayList<>();
            items.add(shopEntity.shopField2);
        }
        else {

            // Pattern.quote makes "$^" split as literal text, because $ and ^ are regex anchors.
            // For example, "A$^B" gives A and B, and the list becomes Select Brand, A, B.
            brands = SelectQueries.getSetting(this, Settings.BRANDS).split(Pattern.quote("$^"));
            items = new ArrayList<>(Arrays.asList(brands));
            items.add(0, "Select Brand");
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpin.setAdapter(spinnerArrayAdapter);
        brandSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // brandSelected follows every selection, including the placeholder at position 0,
                // and validate reads it.
                brandSelected = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
