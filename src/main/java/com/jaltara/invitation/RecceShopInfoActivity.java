/*
 * Collects a recce record for one shop: photos of the shop and its signage, the owner's mobile
 * number and the signage width and height, or, when the checkbox is ticked, a reason picked from a
 * list kept in settings. onResume starts a location fix, and uploadData stores nothing until that
 * fix has arrived. The camera buttons pass through permission checks to takePictureShop or
 * takePictureOwner, and the photo comes back in onActivityResult, keyed by request code, with its
 * path held in outputFileUri. The upload button runs validate, which goes through attemptUpload
 * when the box is unticked and straight to uploadData when it is ticked. uploadData inserts the
 * record locally and, when online, sends it through LDRCaptureTask and then RecceUploadTask;
 * success or being offline ends in showInstallationDialog.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.LocationEntity;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.internetTask.RecceUploadTask;
import com.jaltara.invitation.location.LocationCaptureTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;

import java.io.File;
import java.util.regex.Pattern;

public class RecceShopInfoActivity extends AppCompatActivity {
    /**
     * Used twice: as the permission request code of the shop camera button and as the activity
     * request code of the shop photo, so onRequestPermissionsResult and onActivityResult both
     * branch on it.
     */
    private static final int MY_CAMERA = 1;
    /**
     * Permission request code for the signage camera button. It shares the value 2 with
     * OWNER_CAMERA, but the two are read in different callbacks.
     */
    private static final int MY_CAMERA_OWNER = 2;
    /**
     * Activity request code for the signage photo; onActivityResult stores that result as
     * recceImgPath.
     */
    private static final int OWNER_CAMERA = 2;
    private static final int SHOP_CAMERA=1;
    private CheckBox check;
    /**
     * File URI of the photo being taken. It is set just before the camera is launched and read
     * back in onActivityResult, and onSaveInstanceState keeps it so the path survives the activity
     * being recreated while the camera is open.
     */
    private Uri outputFileUri = null;
    private ProgressDialog dialog;
    private ImageView shop,signage;
    private TextView reasonText;
    private EditText mobile,width,height;
    /**
     * Trimmed snapshots of the three fields, taken only inside validate; uploadData and
     * onBackPressed read these rather than the live EditText text.
     */
    private String mobEdit,heightEdit,widthEdit;
    /**
     * Set once the location callback fires. It stops onResume from starting capture again and lets
     * uploadData store data.
     */
    private boolean isLocationCaptured = false;
    private static final String TAG = "RecceShopInfoActivity";
    /**
     * Holds the location fix and both photo paths; a null path means that photo has not been taken
     * yet.
     */
    private LocationEntity locationEntity;
    /**
     * Set to -1 when the launching intent has no "shopId" extra; villageId below falls back to -1
     * the same way.
     */
    private long shopId;
    /**
     * Results of the letter-only regex test; a true value rejects the field once it is non-empty.
     */
    boolean widthInvalid,heightInvalid;
    /**
     * selectedReason stays null until an item is tapped in pickReason; shopNametxt is shown in the
     * header and passed on to ImplShopInfoActivity.
     */
    String selectedReason,shopNametxt;
    String[] reasons;
    private String district,village;
    private int villageId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_info_recce_activity);
        Logger.d(TAG,"inside onCreate");
        // A screen recreated while the camera app was in front gets back the file it asked for.
        if (savedInstanceState != null) outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.town);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        shop=(ImageView)findViewById(R.id.shop_img);
        signage=(ImageView)findViewById(R.id.signage_img);
        mobile=(EditText)findViewById(R.id.mobile);
        width=(EditText)findViewById(R.id.width);
        height=(EditText)findViewById(R.id.height);
        check = (CheckBox) findViewById(R.id.check);
        reasonText=(TextView)findViewById(R.id.reasonText);
        TextView shopName = (TextView) findViewById(R.id.shopName);
        locationEntity= new LocationEntity();
        Intent intent = getIntent();
        shopNametxt = intent.getStringExtra("shopname");
        shopId= intent.getLongExtra("shopId",-1);
        district=intent.getStringExtra("district");
        village=intent.getStringExtra("village");
        villageId=intent.getIntExtra("villageId", -1);
        shopName.setText("Shop Name : "+shopNametxt);
        // The reasons are stored as one setting joined by "$^", the way BRANDS is.
        reasons = SelectQueries.getSetting(this, Settings.REASON).split(Pattern.quote("$^"));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change of the box drops the previous reason, so unticking leaves no stale
                // reason and ticking again asks for a new pick.
                selectedReason = null;
                reasonText.setText("");
                if (isChecked) {
                    pickReason();
                }
            }
        });
    }
    /**
     * Shows the reasons as a list dialog, and the tapped index maps straight into reasons.
     * Dismissing the dialog without a tap leaves the box ticked and selectedReason null.
     */
    private void pickReason() {
        new AlertDialog.Builder(this).setTitle("Select Reason")
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedReason = reasons[which];
                        reasonText.setText("Reason : " + selectedReason);
                    }
                }).show();
    }
    @Override
    protected void onResume() {
        Logger.d(TAG,"inside onResume");
        super.onResume();
        // Runs on every resume until a fix arrives, so coming back from the GPS settings screen
        // opened by buildAlertMessageNoGps checks the provider again and retries.
        if (!isLocationCaptured) {
            //Proceed with starting LocationCaptureTask
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //Show AlertMessage to user to enable GPS
                buildAlertMessageNoGps();
            } else {
                new LocationCaptureTask(this) {
                    @Override
                    protected void afterExecution(String lat, String lon, String acc,int captureTime) {
                        Logger.d(TAG,"Lat ="+lat+" Lon ="+lon);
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
        // Pairs with the restore in onCreate so a pending camera result can still find its file.
        outState.putParcelable("outputFileUri", outputFileUri);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG,"inside onOptionsItemSelected");
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, LocationCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG,"inside onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled capture, whose result is not RESULT_OK, changes nothing, so an earlier
            // photo and its preview stay. Request code 1 is the shop photo.
            if ((resultCode == RESULT_OK) && (requestCode == MY_CAMERA)) {
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG,"imgPath=" + imgPath);
                // The file goes through Commons.decodeFile before being read back. The path is
                // recorded before decoding, so if BitmapFactory returns null the scaling throws,
                // the catch logs it, and the path stays set with no preview.
                Commons.decodeFile(imgPath, 640, 480);
                locationEntity.shopImgPath = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                // The preview is forced to 150x150 whatever the aspect ratio, without filtering.
                shop.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
            }
            else if ((resultCode == RESULT_OK) && (requestCode == OWNER_CAMERA)) {
                String imgPath = outputFileUri.getPath();
                Logger.d(TAG,"imgPath=" + imgPath);
                Commons.decodeFile(imgPath, 640, 480);
                locationEntity.recceImgPath = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                signage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
            }
        }
        catch (Exception e) {
            Logger.e(TAG,e);
            e.printStackTrace();
        }
    }
    /**
     * The dialog can't be cancelled, so the user must choose: Yes opens the location settings
     * screen and onResume retries on return; No closes this screen.
     */
    private void buildAlertMessageNoGps() {
        Logger.d(TAG,"inside buildAlertMessageNoGps");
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
                        RecceShopInfoActivity.this.finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Called from the upload button once a location permission is held. With the box unticked the
     * shop photo is required, and attemptUpload then applies the strict checks. With the box
     * ticked every field is optional, and only the non-empty ones are checked.
     */
    public void validate(){
        Logger.d(TAG,"inside validate");
        boolean proceed=true;
        if (check.isChecked()==false){
            if (locationEntity.shopImgPath==null){
                Toast.makeText(this, "Capture shop photo to proceed", Toast.LENGTH_SHORT).show();
                proceed=false;
            }
            else{
                mobEdit=mobile.getText().toString().trim();
                widthEdit=width.getText().toString().trim();
                heightEdit=height.getText().toString().trim();
                // proceed is cleared so nothing more happens in this method; attemptUpload decides
                // whether uploadData runs.
                proceed=false;
                attemptUpload();
            }
        }
        else {
            mobEdit = mobile.getText().toString().trim();
            widthEdit = width.getText().toString().trim();
            heightEdit = height.getText().toString().trim();
            // widthInvalid is true when the text holds only letters, '.', '?' or spaces, and a true
            // value leads to the "Enter proper width" error below. An empty string also matches,
            // so the length check before that error matters. "12.5" gives false and passes; "abc"
            // gives true and is rejected.
            if (widthEdit.matches("[a-zA-Z.? ]*"))
            {
                widthInvalid = true;
            }
            else
            {
                widthInvalid = false;
            }
            if (heightEdit.matches("[a-zA-Z.? ]*"))
            {
                heightInvalid= true;
            }
            else
            {
                heightInvalid = false;
            }
            mobile.setError(null);
            width.setError(null);
            height.setError(null);
            View focusView = null;
            // An empty mobile number is accepted here; a non-empty one must pass isContactValid.
            if (mobEdit.length() > 0 && !isContactValid(mobEdit)) {
                mobile.setError(getString(R.string.error_incorrect_contact));
                focusView = mobile;
                proceed = false;
            }
            // Only one error is shown at a time: the width and height checks run only while
            // proceed is still true, so mobile comes first, then width, then height.
            if (widthEdit.length()>0 && widthInvalid==true && proceed==true){
                width.setError("Enter proper width");
                focusView=width;
                proceed=false;
            }
            if (heightEdit.length()>0 && heightInvalid==true && proceed==true){
                height.setError("Enter proper height");
                focusView=height;
                proceed=false;
            }
            if (proceed) {
                uploadData();
            } else {
                    // There was an error; don't upload and focus the first
                    // form field with an error.
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
            }
        }
    }
    private void uploadData() {
        Logger.d(TAG,"inside uploadData");
        // Nothing is stored or sent until the LocationCaptureTask callback has delivered a fix.
        if (!isLocationCaptured) {
            Toast.makeText(this, "Location not captured yet, please wait to proceed", Toast.LENGTH_SHORT).show();
            return;
        }
        RecceEntity data = new RecceEntity();
        data.accuracy = locationEntity.acc;
        // Seconds since the epoch at save time, not the fix's captureTime.
        data.captureTime = (int) (System.currentTimeMillis() / 1000);
        data.latitude = locationEntity.lat;
        data.longitude = locationEntity.lon;
        // recceImageId takes the signage photo path and shopImageId the shop photo path; either
        // can be null when the box is ticked.
        data.recceImageId=locationEntity.recceImgPath;
        data.shopImageId=locationEntity.shopImgPath;
        data.deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
        data.mobileNumber=mobEdit;
        data.status="OPEN";
        data.shopId=shopId;
        // Null when the box is unticked, because the listener clears it, or when no reason was
        // tapped.
        data.reason=selectedReason;
        // Stored as the text "true" or "false".
        data.recceFlag=check.isChecked()+"";
        data.recceHeight=heightEdit.trim();
        data.recceWidth=widthEdit.trim();
        // The record is stored locally before any network step, so it exists even if the upload
        // fails or the device is offline; the returned id is what RecceUploadTask receives.
        final int recceId= InsertQueries.insertRecce(this, data);
        UpdateQueries.updateRecceStatus(this,recceId,"INPROGRESS");
        // An unticked box means a full recce was taken, so the shop's recce status is set to 1; a
        // ticked box leaves the shop status as it was.
        if (data.recceFlag==null|| data.recceFlag.equals("false")){
            UpdateQueries.updateRecceStatusInShop(this,data.shopId,1);
        }
        if(ContextCommons.isOnline(this)){
            // The user can't cancel the progress dialog; each branch of the upload callback calls
            // closeDialog.
            dialog = new ProgressDialog(this);
            dialog.setMessage("Uploading data....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            // The upload is chained: LDRCaptureTask runs first, and its result string goes to
            // RecceUploadTask together with recceId.
            new LDRCaptureTask(getBaseContext()) {
                @Override
                public void afterExecution(final String ldrString) {
                    new RecceUploadTask(RecceShopInfoActivity.this, recceId, ldrString) {
                        @Override
                        protected void afterExecution(boolean status, String message) {
                            if (status) {
                                closeDialog();
                                showInstallationDialog();
                            }
                                else if("403".equals(message)){
                                closeDialog();
                                android.support.v7.app.AlertDialog.Builder builder =new android.support.v7.app.AlertDialog.Builder(RecceShopInfoActivity.this);
                                builder.setMessage("Session expired. Please login again.").setCancelable(false)
                                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(RecceShopInfoActivity.this, LoginActivity.class);
                                                InsertQueries.setSetting(RecceShopInfoActivity.this, Settings.PASSWORD, "");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else {
                                // Any other failure shows the returned message and goes back to
                                // the screen this one was opened from.
                                closeDialog();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                    }.execute();
                }
            }.execute();
        }
        else {
            // Offline, the stored record stays in the local table marked INPROGRESS, and the flow
            // goes on to the same installation prompt as a successful upload.
            Toast.makeText(getApplicationContext(), R.string.recce_not_internet, Toast.LENGTH_LONG).show();
            showInstallationDialog();
        }
    }
    /**
     * Strict checks for a full recce: mobile, width and height are all required, and validate has
     * already rejected a missing shop photo. Errors show one at a time, mobile first, then width,
     * then height, because each later check runs only while cancel is false.
     */
    private void attemptUpload()
    {
        Logger.d(TAG,"inside attemptUpload");
        mobile.setError(null);
        width.setError(null);
        height.setError(null);
        boolean cancel = false;
        View focusView = null;
        // The same letter-only test as in validate: "3.5" passes, while "ft" or "." is rejected.
        if (widthEdit.matches("[a-zA-Z.? ]*"))
        {
            widthInvalid = true;
        }
        else
        {
            widthInvalid = false;
        }
        if (heightEdit.matches("[a-zA-Z.? ]*"))
        {
            heightInvalid= true;
        }
        else
        {
            heightInvalid = false;
        }
        // Check for a valid contact.
        if (TextUtils.isEmpty(mobEdit)) {
            mobile.setError("Mobile no. is required");
            focusView = mobile;
            cancel = true;
        }
        else if (!isContactValid(mobEdit)) {
            mobile.setError(getString(R.string.error_incorrect_contact));
            focusView = mobile;
            cancel = true;
        }
        if (TextUtils.isEmpty(widthEdit) && cancel==false) {
            width.setError("Width is required");
            focusView = width;
            cancel = true;
        }
        else if (widthInvalid==true && cancel==false){
            width.setError("Enter proper width");
            focusView=width;
            cancel=true;
        }
        if (TextUtils.isEmpty(heightEdit) && cancel==false) {
            height.setError("Height is required");
            focusView = height;
            cancel = true;
        }
        else if (heightInvalid==true && cancel==false){
            height.setError("Enter proper height");
            focusView=height;
            cancel=true;
        }
        if (cancel) {
            // There was an error; don't upload and focus the first
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            uploadData();
        }
    }

    /**
     * Checks for null because dialog is only created when uploadData found the device online.
     */
    private void closeDialog() {
        Logger.d(TAG,"inside closeDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Only the length is tested: "9876543210" passes and "987654321" fails; the characters
     * themselves are not checked.
     */
    private boolean isContactValid(String contact) {
        return contact.length() == 10;
    }
    /**
     * Handles the two camera buttons, the two previews and the upload button. A camera button asks
     * for the camera permission when it is missing, and onRequestPermissionsResult carries on from
     * there; storage permission is only reported by a toast, not requested.
     */
    public void onClickImg(View v) {
        Logger.d(TAG,"inside isContactValid");
        if (v.getId() == R.id.add_shop) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},MY_CAMERA);
            }
            else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
            }
            else{
                takePictureShop();
            }
        }
        else if (v.getId() == R.id.add_signage) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},MY_CAMERA_OWNER);
            }
            else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "Please give storage permission to proceed further.", Toast.LENGTH_LONG).show();
            }
            else{
                takePictureOwner();
            }
        }
        else if (v.getId()==R.id.shop_img){
            // Tapping a preview opens the full image only once a photo exists.
            if (locationEntity.shopImgPath!=null)
            {
                Intent intent = new Intent(RecceShopInfoActivity.this, ImageActivity.class);
                intent.putExtra("path",locationEntity.shopImgPath);
                startActivity(intent);
            }
        }
        else if (v.getId()==R.id.signage_img){
            if (locationEntity.recceImgPath!=null)
            {
                Intent intent = new Intent(RecceShopInfoActivity.this, ImageActivity.class);
                intent.putExtra("path",locationEntity.recceImgPath);
                startActivity(intent);
            }
        }
        else if (v.getId() == R.id.upload) {
            // Without a location permission nothing is validated, stored or sent.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                validate();
            }
            else{
                Toast.makeText(this, "Please give Location permission to proceed further.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG,"inside onBackPressed");
        // mobEdit, widthEdit and heightEdit are filled only by validate(), so text typed but never
        // submitted counts as empty here. The dashboard opens without a prompt only when those are
        // empty and no photo was taken.
        if(TextUtils.isEmpty(mobEdit) && TextUtils.isEmpty(widthEdit) && TextUtils.isEmpty(heightEdit) && locationEntity.shopImgPath==null && locationEntity.recceImgPath==null)
        {
            Intent intent = new Intent(RecceShopInfoActivity.this,LocationCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else {
            // Yes goes to LocationCodeActivity and drops the entered data; No only closes the
            // dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(RecceShopInfoActivity.this).setMessage("Your current data will be lost. Do you wish to continue?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(RecceShopInfoActivity.this,LocationCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Signage photo: the camera gets a file URI directly, whatever the Android version, and the
     * result returns in onActivityResult under OWNER_CAMERA.
     */
    public void takePictureOwner() {
        Logger.d(TAG,"inside takePictureOwner");
        outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, OWNER_CAMERA);
    }

    public void takePictureShop() {
        // From Android N on, the camera app gets a FileProvider content URI with read permission
        // granted, while outputFileUri keeps the plain file URI of the same file so
        // onActivityResult can take its path with getPath(). The authority built from the package
        // name must match the provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File newFile = Commons.getOutputMediaFile();
            Uri contentUri = FileProvider.getUriForFile(RecceShopInfoActivity.this, getApplicationContext().getPackageName() + ".fileprovider", newFile);
            outputFileUri=Uri.fromFile(newFile.getAbsoluteFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, MY_CAMERA);
        } else {
            outputFileUri = Uri.fromFile(Commons.getOutputMediaFile());
            Log.d("outputFileUri", String.valueOf(outputFileUri));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, MY_CAMERA);
        }
    }

    /**
     * Shown after a successful upload or when offline. Back and outside touches can't close it, so
     * the user must pick: OK returns to LocationCodeActivity, and install opens
     * ImplShopInfoActivity.
     */
    public void showInstallationDialog(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.installation_popup, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog installationDialog = dialogBuilder.create();
        installationDialog.setCanceledOnTouchOutside(false);
        installationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        Button ok=(Button)dialogView.findViewById(R.id.btn_cancle);
        Button install=(Button)dialogView.findViewById(R.id.btn_installation);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installationDialog.dismiss();
                Intent intent=new Intent(RecceShopInfoActivity.this,LocationCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                dialogBuilder.setCancelable(true);
            }
        });

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes on the same shop extras this screen was started with, so the next screen
                // works on the same shop.
                Intent intent=new Intent(RecceShopInfoActivity.this,ImplShopInfoActivity.class);
                intent.putExtra("shopname", shopNametxt);
                intent.putExtra("shopId",shopId);
                intent.putExtra("district", district);
                intent.putExtra("villageId", villageId);
                intent.putExtra("village", village);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        installationDialog.show();
        // This call, made after show(), sets the size that stays in effect: full width, with the
        // height fitting the content.
        installationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d(TAG,"inside onRequestPermissionsResult");
        if(requestCode == MY_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePictureShop();
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("For " + getString(R.string.app_name) + " to work properly you require Camera permission");
                dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        RecceShopInfoActivity.this.startActivity(intent);
                    }
                });
                dialog.show();
            }
        }
        else if(requestCode == MY_CAMERA_OWNER) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePictureOwner();
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("For " + getString(R.string.app_name) + " to work properly you require Camera permission");
                dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        RecceShopInfoActivity.this.startActivity(intent);
                    }
                });
                dialog.show();
            }
        }
    }
}
