/*
 * Collects one shop survey: the owner's mobile number, signage width and height, a shop photo, an
 * optional signage photo and a GPS fix, and then saves and uploads them. onResume starts a
 * location capture whose callback fills locationEntity. The camera buttons write into the file
 * held in outputFileUri, and onActivityResult files that path under the shop or signage slot. The
 * upload button runs validate, then attemptUpload, then uploadData, which first inserts the shop
 * and recce rows locally. When online, uploadData then chains metadata capture, CreateShopTask,
 * and recceUploadTask (another metadata capture, then RecceUploadTask). A full success, or being
 * offline, ends in the installation dialog, while a "403" error sends the user back to login.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.LocationEntity;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.internetTask.CreateShopTask;
import com.jaltara.invitation.internetTask.RecceUploadTask;
import com.jaltara.invitation.location.LocationCaptureTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

public class RecceScrShopInfoActivity extends AppCompatActivity {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "RecceScrShopInfoActivity";
    /**
     * Progress dialog for the online upload chain; it stays null until uploadData finds a
     * connection, which is why closeDialog checks for null.
     */
    private ProgressDialog dialog;
    private EditText mobile, width, height;
    private ImageView shop, signage;
    /**
     * Local row id returned by insertShopByEntity; after a successful CreateShopTask it is reread
     * from shopEntity.shopId and passed on to ImplShopInfoActivity.
     */
    private long shopId;
    /**
     * Metadata string from the first LDRCaptureTask, handed to CreateShopTask; recceUploadTask
     * uses its own fresh capture instead.
     */
    private String metadata;
    /**
     * Trimmed snapshots of the three text fields, taken only by validate; they stay null until
     * then, and attemptUpload, uploadData and onBackPressed all read them.
     */
    private String widthEdit, heightEdit, mobEdit;
    private String shopNametxt;
    private String village;
    private String ownerMobileNumber;
    private String district;
    /**
     * Target file for the camera app, shared by both photo kinds, so only the request code tells
     * onActivityResult which slot the file fills; it survives recreation through
     * onSaveInstanceState.
     */
    private Uri outputFileUri = null;

    /**
     * Holds the GPS fix plus both image paths; the paths stay null until the matching photo
     * returns, and validate and onBackPressed test those nulls.
     */
    private LocationEntity locationEntity;
    /**
     * Permission request code for the shop photo; it equals SHOP_CAMERA, but permission results
     * and activity results arrive through separate callbacks.
     */
    private static final int MY_CAMERA = 1;
    private static final int SHOP_CAMERA = 1;
    /**
     * Activity result code for the signage photo, matched in onActivityResult to fill
     * recceImgPath.
     */
    private static final int OWNER_CAMERA = 2;
    private static final int MY_CAMERA_OWNER = 2;
    private int villageId;
    /**
     * Becomes true only in the LocationCaptureTask callback; once it is true, onResume starts no
     * further capture, and validate stops blocking.
     */
    private boolean isLocationCaptured = false;
    /**
     * Set by attemptUpload from the regex test on each dimension before the error checks read
     * them.
     */
    boolean widthInvalid, heightInvalid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.src_shop_info_recce_activity);
        // A screen recreated while the camera app was in front gets back the file it asked for.
        if (savedInstanceState != null) outputFileUri = savedInstanceState.getParcelable("outputFileUri");

        // Adding ActionBar backbutton and its visibility
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.src);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));


        Intent intent = getIntent();
        village = intent.getStringExtra("village");
        // Gets -1 when the starting intent carries no villageId; that value is then stored on the
        // shop row and forwarded as is.
        villageId = intent.getIntExtra("villageId", -1);
        ownerMobileNumber = intent.getStringExtra("ownerNumber");
        shopNametxt = intent.getStringExtra("shopname");
        district = intent.getStringExtra("district");
        village = intent.getStringExtra("village");

        shop = (ImageView) findViewById(R.id.shop_img);
        signage = (ImageView) findViewById(R.id.signage_img);
        mobile = (EditText) findViewById(R.id.mobile);
        width = (EditText) findViewById(R.id.width);
        height = (EditText) findViewById(R.id.height);
        // A fresh entity means both image paths start null, so the screen always begins with no
        // photos taken.
        locationEntity = new LocationEntity();


        // The mobile field is prefilled only when the caller supplied a non-empty number;
        // otherwise it stays blank for the user.
        if ((ownerMobileNumber != null) && (!ownerMobileNumber.equalsIgnoreCase(""))) {
            mobile.setText(ownerMobileNumber);
        }

    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "inside onResume");

        super.onResume();
        // Each resume before a fix either prompts for GPS or starts a capture, so coming back from
        // the location settings screen with GPS on starts the capture there.
        if (!isLocationCaptured) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                // The capture runs asynchronously; its result arrives in afterExecution, after
                // onResume has already returned.
                new LocationCaptureTask(RecceScrShopInfoActivity.this) {
                    @Override
                    protected void afterExecution(String lat, String lon, String acc, int captureTime) {
                        // Until this callback has run, validate holds back the upload.
                        Logger.d(TAG, "Lat =" + lat + " Lon =" + lon);
                        isLocationCaptured = true;
                        locationEntity.lat = lat;
                        locationEntity.lon = lon;
                        locationEntity.acc = acc;
                        locationEntity.captureTime = captureTime;
                    }
                }.execute();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "inside onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only RESULT_OK is handled, so a cancelled camera keeps any earlier path and
            // thumbnail for that slot.
            if (resultCode == RESULT_OK && requestCode == SHOP_CAMERA) {
                // Depends on outputFileUri still naming the file the camera was asked to write,
                // which is why it is restored in onCreate after recreation.
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG, "imgPath=" + imgPath);
                // The file is passed to Commons.decodeFile with 640 and 480 before the path is
                // recorded and the thumbnail is decoded from the same file.
                Commons.decodeFile(imgPath, 640, 480);
                locationEntity.shopImgPath = imgPath;
                // The thumbnail is forced to 150 by 150 without filtering, so a 640 by 480 photo
                // is squeezed horizontally, not cropped.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                shop.setImageBitmap(resized);
            } else if (resultCode == RESULT_OK && requestCode == OWNER_CAMERA) {
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG, "imgPath=" + imgPath);
                Commons.decodeFile(imgPath, 640, 480);
                // The signage photo is stored as recceImgPath, which uploadData later copies into
                // recceImageId.
                locationEntity.recceImgPath = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                signage.setImageBitmap(resized);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
    }


    /**
     * Non-cancelable prompt: "Yes" opens the system location settings and leaves this screen
     * underneath, and "No" closes this screen.
     */
    private void buildAlertMessageNoGps() {
        Logger.d(TAG, "inside buildAlertMessageNoGps");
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
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Reads the entered values and starts the upload once a shop photo and a location fix exist
    public void validate() {
        // The checks run in order: shop photo first, then location fix; the signage photo is never
        // required.
        Logger.d(TAG, "inside validate");

        if (locationEntity.shopImgPath == null) {
            Toast.makeText(RecceScrShopInfoActivity.this, "Capture shop photo to proceed", Toast.LENGTH_SHORT).show();
        } else if (!isLocationCaptured) {
            Toast.makeText(RecceScrShopInfoActivity.this, "Location not captured yet, please wait to proceed", Toast.LENGTH_SHORT).show();
        } else {
            mobEdit = mobile.getText().toString().trim();
            widthEdit = width.getText().toString().trim();
            heightEdit = height.getText().toString().trim();
            attemptUpload();
        }
    }


    /**
     * Called only from attemptUpload after every field has passed. Both local rows are written
     * before the connection check, so the same inserts happen online or offline.
     */
    private void uploadData() {
        Logger.d(TAG, "inside uploadData");

        //Insert Shop Details
        final ShopEntity shopEntity = (ShopEntity) getIntent().getSerializableExtra("Shopentity");
        shopEntity.outletName = shopNametxt;
        // The shop row takes the mobile number from the intent, while the number the user typed
        // (mobEdit) goes to the recce row.
        shopEntity.mobile = ownerMobileNumber;
        shopEntity.vilName = village;
        shopEntity.villageId = villageId;
        // The returned local id is written back into shopEntity, so CreateShopTask receives an
        // entity that already carries it.
        shopId = InsertQueries.insertShopByEntity(RecceScrShopInfoActivity.this, shopEntity);
        shopEntity.shopId = shopId;
        //End Insert Shop Details

        //Insert Recce
        RecceEntity recceEntity = new RecceEntity();
        recceEntity.accuracy = locationEntity.acc;
        // Capture time is the save moment in whole seconds, not the fix's captureTime; for
        // example, 1,700,000,000,123 ms becomes 1,700,000,000 and fits in an int.
        recceEntity.captureTime = (int) (System.currentTimeMillis() / 1000);
        recceEntity.latitude = locationEntity.lat;
        recceEntity.longitude = locationEntity.lon;
        recceEntity.recceImageId = locationEntity.recceImgPath;
        recceEntity.shopImageId = locationEntity.shopImgPath;
        recceEntity.deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
        recceEntity.recceWidth = widthEdit;
        recceEntity.recceHeight = heightEdit;
        recceEntity.mobileNumber = mobEdit;
        // New recce rows are always saved with status "INPROGRESS".
        recceEntity.status =  "INPROGRESS";
        recceEntity.shopId = shopId;

        // Local recce id, passed through CreateShopTask and returned in its callback for the
        // second upload.
        final int recceId = InsertQueries.insertRecce(RecceScrShopInfoActivity.this, recceEntity);
        //End Insert Recce
        if (ContextCommons.isOnline(RecceScrShopInfoActivity.this)) {
            // Neither a back press nor a touch outside dismisses the dialog, so it stays up until
            // a callback in this chain calls closeDialog.
            dialog = new ProgressDialog(RecceScrShopInfoActivity.this);
            dialog.setMessage("Uploading data....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Chain order: metadata capture, then CreateShopTask with that metadata, then, only on
            // success, recceUploadTask with the recceId the callback returns.
            new LDRCaptureTask(getBaseContext()) {
                @Override
                public void afterExecution(String metadata) {
                    RecceScrShopInfoActivity.this.metadata = metadata;
                    new CreateShopTask(RecceScrShopInfoActivity.this, shopEntity, recceId, RecceScrShopInfoActivity.this.metadata) {
                        @Override
                        protected void afterExecution(boolean result, String errorMessage, int recceId) {
                            if (result) {
                                // Takes whatever shopEntity.shopId holds once CreateShopTask has
                                // finished, so the installation screen receives that value.
                                shopId = shopEntity.shopId;
                                recceUploadTask(recceId);
                            } else {

                                // The string "403" is treated as an expired session. The OK button
                                // clears the stored password and starts LoginActivity as the root
                                // of a new task.
                                if ("403".equals(errorMessage)) {
                                    closeDialog();
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RecceScrShopInfoActivity.this);
                                    builder.setMessage("Session expired. Please login again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Intent i = new Intent(RecceScrShopInfoActivity.this, LoginActivity.class);
                                                            InsertQueries.setSetting(RecceScrShopInfoActivity.this, Settings.PASSWORD, "");
                                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(i);

                                                            finish();
                                                        }
                                                    });
                                    android.support.v7.app.AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // Any other failure shows the error text and closes this
                                    // screen without opening the installation dialog.
                                    closeDialog();
                                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }
                    }.execute();
                }
            }.execute();


        } else {
            // With no connection, the locally saved rows are kept and the user still goes on to
            // the installation dialog.
            Toast.makeText(getApplicationContext(), R.string.recce_not_internet, Toast.LENGTH_LONG).show();
            showInstallationDialog();
        }
    }

    /**
     * Second upload step, reached only after CreateShopTask succeeds. It captures fresh metadata
     * and then sends the recce row identified by recceId. Its error handling mirrors
     * CreateShopTask's.
     */
    public void recceUploadTask(final int recceId) {
        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String metadata) {
                new RecceUploadTask(RecceScrShopInfoActivity.this, recceId, metadata) {
                    @Override
                    protected void afterExecution(boolean result, String errorMessage) {
                        if (result) {
                            // The progress dialog from uploadData is closed only now, so it covers
                            // both uploads.
                            closeDialog();
                            showInstallationDialog();
                        } else {
                            if ("403".equals(errorMessage)) {
                                closeDialog();
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RecceScrShopInfoActivity.this);
                                builder.setMessage("Session expired. Please login again.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent(RecceScrShopInfoActivity.this, LoginActivity.class);
                                                        InsertQueries.setSetting(RecceScrShopInfoActivity.this, Settings.PASSWORD, "");
                                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(i);

                                                        finish();
                                                    }
                                                });
                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                closeDialog();
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                }.execute();

            }
        }.execute();

    }

    /**
     * Runs only after validate has filled the snapshots. Errors are cleared first, so only the
     * current check's error is shown.
     */
    private void attemptUpload() {
        Logger.d(TAG, "inside attemptUpload");

        mobile.setError(null);
        width.setError(null);
        height.setError(null);

        boolean cancel = false;
        View focusView = null;
        // A match means the value holds no digits, so it is rejected below
        widthInvalid = widthEdit.matches("[a-zA-Z.? ]*");
        heightInvalid = heightEdit.matches("[a-zA-Z.? ]*");

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(mobEdit)) {
            mobile.setError("Mobile no. is required");
            focusView = mobile;
            cancel = true;
        } else if (!isContactValid(mobEdit)) {
            mobile.setError(getString(R.string.error_incorrect_contact));
            focusView = mobile;
            cancel = true;
        }
        // The !cancel guards mean width and height are checked only after every earlier check
        // passed, so at most one field shows an error. For example, mobile "98765" plus an empty
        // width flags only mobile.
        if (TextUtils.isEmpty(widthEdit) && !cancel) {
            width.setError("Width is required");
            focusView = width;
            cancel = true;
        } else if (widthInvalid && !cancel) {
            width.setError("Enter proper width");
            focusView = width;
            cancel = true;
        }
        if (TextUtils.isEmpty(heightEdit) && !cancel) {
            height.setError("Height is required");

            focusView = height;
            cancel = true;
        } else if (heightInvalid && !cancel) {
            height.setError("Enter proper height");

            focusView = height;
            cancel = true;
        }

        // When any check failed, focus moves to that single flagged field and nothing is saved.
        if (cancel) {
            // There was an error; don't attempt the upload and focus the
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            uploadData();
        }
    }

    /**
     * Shown after a successful upload, or after saving while offline. It cannot be dismissed by
     * back or by an outside touch, so the user must pick one of its two buttons.
     */
    public void showInstallationDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.installation_popup, null);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(false);


        final AlertDialog installationDialog = dialogBuilder.create();
        // The window size is fixed at 800 by 800 pixels before show.
        installationDialog.getWindow().setLayout(800, 800);
        Button btnCancel, btnInstallation;
        btnInstallation = (Button) dialogView.findViewById(R.id.btn_installation);

        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancle);
        installationDialog.setCanceledOnTouchOutside(false);



        // Cancel returns to LocationCodeActivity with CLEAR_TOP, dropping the screens above it,
        // and closes this one.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installationDialog.dismiss();
                dialogBuilder.setCancelable(true);
                Intent intent = new Intent(RecceScrShopInfoActivity.this, LocationCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });


        btnInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installation screen gets this shop's shopId and village data, plus fromscr
                // set to true.
                Intent intent = new Intent(RecceScrShopInfoActivity.this, ImplShopInfoActivity.class);
                intent.putExtra("shopname", shopNametxt);
                intent.putExtra("shopId", shopId);
                intent.putExtra("district", district);
                intent.putExtra("villageId", villageId);
                intent.putExtra("village", village);
                intent.putExtra("fromscr", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        installationDialog.show();

    }

    /**
     * Only the length is tested, on the already trimmed text: "9876543210" passes, while
     * "+919876543210" (13 characters) fails.
     */
    private boolean isContactValid(String contact) {
        return contact.length() == 10;
    }

    /**
     * Shared click handler for the photo buttons, the thumbnails and upload. Camera permission is
     * requested here. Storage permission is not requested here; without it only a toast is shown.
     */
    public void  onClickImg(View v) {
        Logger.d(TAG, "inside isContactValid");

        // Without camera permission, a request goes out with MY_CAMERA, and
        // onRequestPermissionsResult opens the camera once it is granted. With camera permission,
        // storage is also needed before the camera opens.
        if (v.getId() == R.id.add_shop) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA);
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePictureShop();
                } else {
                    Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
                }

            }
        } else if (v.getId() == R.id.add_signage) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_OWNER);
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePictureOwner();
                } else {
                    Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
                }

            }
        } else if (v.getId() == R.id.shop_img) {
            // Tapping a thumbnail opens the full image only once a photo exists; before that the
            // tap does nothing.
            if (locationEntity.shopImgPath != null) {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("path", locationEntity.shopImgPath);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.signage_img) {
            if (locationEntity.recceImgPath != null) {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("path", locationEntity.recceImgPath);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.upload) {
            // Upload is blocked only when both fine and coarse location are denied; either one is
            // enough to proceed.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please give Location permission to proceed further.", Toast.LENGTH_LONG).show();
                return;
            }
            validate();

        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "inside onBackPressed");

        // The three text fields are filled only by validate, after a shop photo and a location fix
        // exist. Text typed but never submitted does not count, so before any photo only the two
        // photo paths decide.
        if (TextUtils.isEmpty(mobEdit) && TextUtils.isEmpty(widthEdit) && TextUtils.isEmpty(heightEdit) && locationEntity.shopImgPath == null && locationEntity.recceImgPath == null) {
            // With nothing to lose, back goes straight to LocationCodeActivity, clearing the
            // screens above it.
            Intent intent = new Intent(RecceScrShopInfoActivity.this, LocationCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // "Yes" only finishes this screen and does not start LocationCodeActivity as the empty
        // case does.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Your current data will be lost. Do you wish to continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Each call creates a new output file and overwrites outputFileUri, so only the most recent
     * camera request's file can be read back.
     */
    public void takePictureOwner() {
        Logger.d(TAG, "inside takePictureOwner");
        // Uri.fromFile yields a file: URI pointing directly at the path from
        // Commons.getOutputMediaFile.
        outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, OWNER_CAMERA);
    }

    public void takePictureShop() {
        Logger.d(TAG, "inside takePictureShop");
        outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, SHOP_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Logger.d(TAG, "inside onRequestPermissionsResult");

        // Exactly one permission was requested, so a grant arrives as a single entry, and a
        // cancelled request arrives as an empty array.
        if (requestCode == MY_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePictureShop();

            } else {
                // Permission denied; offer the app settings screen.
                AlertDialog alertDialog = new AlertDialog.Builder(RecceScrShopInfoActivity.this).create();
                alertDialog.setMessage("For " + getString(R.string.app_name) + " to work properly you require Camera permission");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
                alertDialog.show();
            }
        } else if (requestCode == MY_CAMERA_OWNER) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePictureOwner();

            } else {
                // Permission denied; offer the app settings screen.
                AlertDialog alertDialog = new AlertDialog.Builder(RecceScrShopInfoActivity.this).create();
                alertDialog.setMessage("For " + getString(R.string.app_name) + " to work properly you require Camera permission");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Safe to call on the offline path, or before any upload, because dialog is created only when
     * uploadData finds a connection.
     */
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow finishes the screen directly, skipping the data-loss
        // confirmation in onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
