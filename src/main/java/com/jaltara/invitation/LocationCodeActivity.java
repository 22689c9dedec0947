/*
 * Serves as the app's home screen after login. It routes the dashboard buttons and drawer items to
 * other screens, and looks up a village by location code in the local database. The chosen village
 * is stored in settings before the user moves on to GaviActivityTypes. It also runs a chained
 * download that shares one progress dialog: capture metadata, fetch talukas, log in again, fetch
 * households, then fetch shops for each qualifying village. The dialog closes when a counter of
 * finished shop fetches reaches the number started. Drawer items email a zipped log, call support
 * or log out, and the nested LoginTask posts credentials and saves the server's answer into
 * settings.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.B1SNotifications;
import com.synenix.SetupIncompleteException;
import com.synenix.metadatainfo.B1SMETADATA;
import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.VillageEntity;
import com.jaltara.invitation.internetTask.FetchShopByTownTask;
import com.jaltara.invitation.internetTask.GetHouseHoldList;
import com.jaltara.invitation.internetTask.GetTalukaTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class LocationCodeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the log tag everywhere in this file, including the static nested LoginTask, which
     * cannot reach instance fields.
     */
    private static final String TAG = "LocationCodeActivity";
    /**
     * Read from settings in onCreate; it is the id passed when the drawer's notification item
     * fetches the notification list.
     */
    private String deviceId = "";
    private Button btn_recce, btn_installation, btn_installation_history, btn_pendingupload;
    private String app_name;
    EditText editText_location;
    Button button_search,button_add_store,button_reset;
    TextView text_country, text_subcountry, text_district, text_subdistrict,tl,tlarea,distributor;
    ImageView imageView_next;
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm a", Locale.US);
    boolean isEnable=false;
    /**
     * Results of the last search; Next only proceeds when this list is non-empty, and it is
     * replaced on every search.
     */
    ArrayList<VillageEntity> entity = new ArrayList<VillageEntity>();
    /**
     * The village whose details are on screen, set either by a single-match search or by a pick in
     * the list dialog; Next and alert() both read it.
     */
    VillageEntity selectedentity = new VillageEntity();
    private String locationCode = "";
    Intent intent;
    int villageId;
    /**
     * Number of villages whose shops getShops must fetch; computed before any fetch starts so no
     * callback can compare against a half-built total.
     */
    int checkCount = 0;
    /**
     * Successful shop fetches so far; when it equals checkCount the progress dialog is closed.
     */
    int currentCount = 0;
    private TextView hyperLink;
    /**
     * Must be assigned before generateZipFile runs, because both generateZipFile and the email
     * attachment read the path from here.
     */
    private String zipFilePath;
    /**
     * Created by sync() and dismissed by closeDialog() from whichever step of the download chain
     * ends it.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView headerUserId = (TextView) header.findViewById(R.id.id_text);

        editText_location = (EditText) findViewById(R.id.search_location);
        button_search=(Button)findViewById(R.id.button_search);
        button_add_store=(Button)findViewById(R.id.button_add_store);
        imageView_next=(ImageView)findViewById(R.id.next);
        button_reset=(Button)findViewById(R.id.button_reset);
        text_country=(TextView)findViewById(R.id.text_country);
        text_subcountry=(TextView)findViewById(R.id.text_subcountry);
        text_district=(TextView)findViewById(R.id.text_district);
        text_subdistrict=(TextView)findViewById(R.id.text_subdistrict);
        tl=(TextView)findViewById(R.id.tl);
         tlarea=(TextView)findViewById(R.id.tlarea);
         distributor=(TextView)findViewById(R.id.distributor);

        // Next stays disabled until a search or list pick has filled selectedentity.
        imageView_next.setEnabled(false);

        btn_recce = (Button) findViewById(R.id.btn_recce);
        btn_installation = (Button) findViewById(R.id.btn_installation);
        btn_installation_history = (Button) findViewById(R.id.btn_installation_history);
        btn_pendingupload = (Button) findViewById(R.id.btn_pendingupload);
        // One listener serves every dashboard button and picks the target screen by view id. The
        // default branch covers btn_pendingupload and any id not listed, so adding a button
        // without a case sends it to PendingUploadImplActivity.
        View.OnClickListener dashboardClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screen = new Intent();
                switch (v.getId()) {
                    case R.id.btn_recce:
                        screen.setClass(LocationCodeActivity.this, RecceSelectVillageActivity.class);
                        break;
                    case R.id.btn_town_recce:
                        // Reuses LocationCodeImplActivity for the town recce flow, telling it so
                        // through the "type" extra.
                        screen.setClass(LocationCodeActivity.this, LocationCodeImplActivity.class).putExtra("type", "recce");
                        break;
                    case R.id.btn_recce_history:
                        screen.setClass(LocationCodeActivity.this, UploadCompleteRecce.class);
                        break;
                    case R.id.btn_installation:
                        screen.setClass(LocationCodeActivity.this, ImplTownScrActivity.class);
                        break;
                    case R.id.btn_installation_history:
                        screen.setClass(LocationCodeActivity.this, UploadCompleteImpl.class);
                        break;
                    default:
                        screen.setClass(LocationCodeActivity.this, PendingUploadImplActivity.class);
                        break;
                }
                startActivity(screen);
            }
        };
        btn_recce.setOnClickListener(dashboardClick);
        btn_installation.setOnClickListener(dashboardClick);
        btn_installation_history.setOnClickListener(dashboardClick);
        btn_pendingupload.setOnClickListener(dashboardClick);
        findViewById(R.id.btn_town_recce).setOnClickListener(dashboardClick);
        findViewById(R.id.btn_recce_history).setOnClickListener(dashboardClick);

        // Spaces in the app name become underscores, e.g. "My App" gives "My_App". This form is
        // what both library setup calls below receive.
        app_name = getResources().getString(R.string.app_name).replaceAll(" ","_");
        deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.branding_logo);
        // Both library setups run before anything in this screen asks them for logs or
        // notifications. The send-log branch catches SetupIncompleteException for the case where
        // they did not complete.
        B1SNotifications.setupB1SNotifications(getBaseContext(), app_name, "https://app-server.example/", Constants.fldr,icon);
        B1SMETADATA.setupB1SMetadata(getBaseContext(), app_name, "https://app-server.example/", Constants.fldr);

        headerUserId.setText(SelectQueries.getSetting(this, Settings.USER_ID));

        // Defaults to 0 when the launching intent carries no villageId.
        villageId = getIntent().getIntExtra("villageId",0);

          hyperLink = (TextView) findViewById(R.id.company);
        hyperLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example/"));
                startActivity(browserIntent);
            }

        });

        // Log trimming runs on a background thread so file work does not delay drawing the screen.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Logger.removeLines(TAG, "removing lines from dashboard");
            }
        });

        // A sync is forced when the global flag asks for one, or when CNFRM_NECCE is still empty
        // because getTaluka has never succeeded (it writes "1" there). The flag is cleared at
        // once, since sync() only starts background work and returns.
        if(Constants.CALL_SYNC == 1 || SelectQueries.getSetting(this, Settings.CNFRM_NECCE).length() <= 0) {
            sync();
            Constants.CALL_SYNC = 0;
        }

    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "inside onBackPressed");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(TAG, "inside onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info_main, menu);
        return true;
    }


    /**
     * Only checks that the search box is non-empty, marking the field with an error message when
     * it is.
     */
    boolean validate() {
        boolean isValidate = true;

        if(editText_location.getText().toString().length()<=0){
            isValidate = false;
            editText_location.setError("Please provide value for Village Name");
        }
        return isValidate;
    }

    /**
     * Routes clicks by view id: reset, search, add store and Next. Reset clears the search box and
     * the first four result fields, and disables Next again.
     */
    public void onClickResect(View view) {
        if(view.getId()==R.id.button_reset){
            isEnable=true;
            editText_location.setText("");
            text_country.setText("");
            text_subcountry.setText("");
            text_district.setText("");
            text_subdistrict.setText("");
            imageView_next.setEnabled(false);
        }
        else if(view.getId()==R.id.button_search){

            if(validate()) {

                locationCode=editText_location.getText().toString();

                // The typed text is passed as both query arguments.
                entity = SelectQueries.getFilteredVillageFromLocCode(LocationCodeActivity.this, locationCode, locationCode);

                // More than one match opens a picker, exactly one fills the fields directly, and
                // none (or a null result) shows a toast. For example, a code matching three
                // villages shows three rows in the picker.
                if (entity != null && entity.size() > 1) {
                    // Next waits for a pick from this search's picker.
                    imageView_next.setEnabled(false);
                    List<String> items = new ArrayList<>();

                    for (VillageEntity item : entity) {
                        // Each row reads "loc_code - district". Rows are added in list order, so a
                        // tapped position indexes the same entity in the list.
                        items.add(item.loc_code+" - "+item.district);
                    }
                    showListInAlert(items, entity);
                } else if (entity != null && entity.size() == 1) {
                    // The labels are reused for other data: text_country shows loc_code,
                    // text_subcountry and tl the cluster, tlarea the village, and distributor the
                    // sub_district.
                    text_country.setText(entity.get(0).loc_code);
                    text_subcountry.setText(entity.get(0).cluster);
                    text_district.setText(entity.get(0).district);
                    tl.setText(entity.get(0).cluster);
                    tlarea.setText(entity.get(0).village);
                    distributor.setText(entity.get(0).sub_district);
                    imageView_next.setEnabled(true);
                    selectedentity=entity.get(0);
                    // Runs only after selectedentity is set, because alert() looks up incomplete
                    // entries by its loc_code.
                    alert();
                } else {
                    Toast.makeText(getBaseContext(),"Invalid village!",Toast.LENGTH_SHORT).show();
                }

            }

        }


        else if(view.getId()==R.id.button_add_store){
            startActivity(new Intent(LocationCodeActivity.this, OthersInput.class));
        }

        else if(view.getId()==R.id.next){

            // Saves the chosen village's id and name as settings before leaving, so later screens
            // can read them. The "type" extra this screen was started with is passed on unchanged.
            if(entity.size()>0)
            {
                InsertQueries.setSetting(getBaseContext(), Settings.VILLAGE_ID,Integer.toString(selectedentity.villageId));
                InsertQueries.setSetting(getBaseContext(), Settings.TOWN,selectedentity.village);
                Intent intent = new Intent(LocationCodeActivity.this, GaviActivityTypes.class);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("district", selectedentity.district);
                intent.putExtra("villageId", selectedentity.villageId);
                intent.putExtra("village", selectedentity.village);

                startActivity(intent);
            }
        }

    }

    /**
     * Shows the search matches as a tap list. The label list and villageList must share the same
     * order, because the tapped index is used to read villageList.
     */
    void showListInAlert(List<String> list, final ArrayList<VillageEntity> villageList) {

        try {
            // AlertDialog.setItems takes an array, so the labels are copied into one sized to the
            // list.
            final CharSequence[] items = list.toArray(new String[list.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(LocationCodeActivity.this);
            builder.setTitle("Village List");

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        text_country.setText(villageList.get(item).loc_code);
                        text_subcountry.setText(villageList.get(item).cluster);
                        text_district.setText(villageList.get(item).district);
                        tl.setText(villageList.get(item).cluster);
                        tlarea.setText(villageList.get(item).village);
                        distributor.setText(villageList.get(item).sub_district);
                           imageView_next.setEnabled(true);
                           selectedentity=villageList.get(item);
                           alert();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts the download chain only when online. The dialog cannot be cancelled by Back or by an
     * outside touch, so it stays up until some step calls closeDialog().
     */
    void sync()
    {
        if(ContextCommons.isOnline(LocationCodeActivity.this)) {
            dialog = new ProgressDialog(LocationCodeActivity.this);
            dialog.setMessage("Downloading data....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            getTaluka();
        }
        else{
            Toast.makeText(this,"Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of the chain. LDRCaptureTask yields the ldrs string, which is handed both to
     * GetTalukaTask and to the login that follows. On success CNFRM_NECCE is set to "1" and
     * UserLoginTask re-logs in with the stored credentials; its onPostExecute continues with
     * getHousehold. Error code "403" ends the session, and any other failure shows the error text.
     */
    private void getTaluka() {
        Logger.d(TAG, "inside getTaluka");
        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldrs) {

                new GetTalukaTask(getBaseContext(),ldrs) {
                    @Override
                    protected void afterExecution(boolean retVal, String errMsz) {
                        if(retVal) {
                            Logger.d(TAG, "call getHousehold()");
                            // Marking this before the rest of the chain finishes means onCreate no
                            // longer forces a sync, even if a later step fails.
                            InsertQueries.setSetting(LocationCodeActivity.this,Settings.CNFRM_NECCE,"1");
                            new UserLoginTask(SelectQueries.getSetting(LocationCodeActivity.this, Settings.USER_ID), SelectQueries.getSetting(LocationCodeActivity.this, Settings.PASSWORD), ldrs).execute();
                        }
                        else {
                            // The string "403" from the task is treated as an expired session;
                            // every other value is shown to the user as the message.
                            if ("403".equals(errMsz)) {
                                closeDialog();
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LocationCodeActivity.this);
                                builder.setMessage("Session expired. Please login again.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(LocationCodeActivity.this, LoginActivity.class);
                                                // The stored password is cleared before the login
                                                // screen opens, so that screen cannot silently reuse
                                                // it.
                                                InsertQueries.setSetting(LocationCodeActivity.this, Settings.PASSWORD, "");
                                                // NEW_TASK with CLEAR_TASK removes this screen and
                                                // everything under it, so Back from the login screen
                                                // cannot return to the dashboard.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                closeDialog();
                                Toast.makeText(LocationCodeActivity.this, errMsz, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * Third step, reached from UserLoginTask on a successful login. It captures fresh metadata,
     * downloads the household list and then hands over to getShops, with the same 403 and error
     * handling as getTaluka.
     */
    private void getHousehold() {
        Logger.d(TAG, "inside getHousehold()");
        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldrs) {

                new GetHouseHoldList(getBaseContext(),ldrs) {
                    @Override
                    protected void afterExecution(boolean retVal, String errMsz) {
                        if(retVal) {
                            Logger.d(TAG, "call getShops");
                            getShops();
                        }
                        else {
                            if ("403".equals(errMsz)) {
                                closeDialog();
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LocationCodeActivity.this);
                                builder.setMessage("Session expired. Please login again.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(LocationCodeActivity.this, LoginActivity.class);
                                                InsertQueries.setSetting(LocationCodeActivity.this, Settings.PASSWORD, "");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                closeDialog();
                                Toast.makeText(LocationCodeActivity.this, errMsz, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * Last step, in two passes over the locally stored villages. The first pass counts villages
     * whose getScrShopImpl list is non-empty; the second starts one shop fetch for each of them.
     * For example, with five villages of which two have entries, checkCount is 2 and the dialog
     * closes after the second successful callback.
     */
    private void getShops() {
        Logger.d(TAG, "inside getShops");

        checkCount = 0;
        currentCount = 0;
        // Count the villages whose shops have to be fetched
        ArrayList<VillageEntity> villageList = SelectQueries.getVillage(this);
        for (int i=0; i<villageList.size(); i++) {
            List<?> shopList = SelectQueries.getScrShopImpl(this, villageList.get(i).villageId);
            if (shopList.size() > 0) {
                checkCount++;
            }
        }
        // With nothing to fetch no callback will ever close the dialog, so it is closed here and
        // the settings reset in onResume is applied at once.
        if(checkCount==0){
            closeDialog();
            onResume();
        }

        for (int i=0; i<villageList.size(); i++) {
            // Copied to a final local so the anonymous tasks below can capture this iteration's
            // village.
            final VillageEntity villageEntity = villageList.get(i);
            List<?> shopList = SelectQueries.getScrShopImpl(LocationCodeActivity.this, villageEntity.villageId);
            if (shopList.size() > 0) {
                new LDRCaptureTask(getBaseContext()) {
                    @Override
                    public void afterExecution(String ldrs) {
                        // The shop fetch is keyed by the village's district, not by its id.
                        new FetchShopByTownTask(getBaseContext(), villageEntity.district, ldrs) {
                            @Override
                            protected void afterExecution(boolean retVal, String errMsz) {
                                // Cleared on every callback, whether the fetch succeeded or
                                // failed.
                                Constants.CALL_SYNC = 0;
                                if(retVal) {
                                    // Only successes advance the counter. After a failure the
                                    // count cannot reach checkCount, so the error branch is what
                                    // closes the dialog.
                                    currentCount++;
                                    if(currentCount==checkCount){
                                        closeDialog();
                                        onResume();
                                    }
                                }
                                else {
                                    if ("403".equals(errMsz)) {
                                        closeDialog();
                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LocationCodeActivity.this);
                                        builder.setMessage("Session expired. Please login again.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(LocationCodeActivity.this, LoginActivity.class);
                                                        InsertQueries.setSetting(LocationCodeActivity.this, Settings.PASSWORD, "");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        android.support.v7.app.AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        closeDialog();
                                        Toast.makeText(LocationCodeActivity.this, errMsz, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }.execute();
                    }
                }.execute();
            }
        }
    }

    /**
     * Dismisses the shared progress dialog through runOnUiThread, so it can be called from any
     * task callback. It does nothing when sync() never created a dialog.
     */
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if(dialog != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Copies the app database to a temporary file named by the current millis, e.g.
     * "1234567890123.db" in Constants.fldr. It zips that copy with the app log into zipFilePath,
     * then deletes the copy.
     */
    private void generateZipFile() {
        Logger.d(TAG, "inside generateZipFile");
        String path = Constants.fldr + "/";
        String tmpDBPath = path + System.currentTimeMillis() + ".db";
        String dbPath = getDatabasePath("HUL_DEALERBOARD").getAbsolutePath();
        Commons.copyTextFile(dbPath, tmpDBPath);
        // Order matters to zip(): the database copy must be first, because index 0 is named
        // differently from the later entries.
        String[] files = {tmpDBPath, Constants.logFileName};

        zip(files, zipFilePath);
        File f = new File(tmpDBPath);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Writes each file as one entry, with the entry name taken from the text after the last '/'.
     * Any exception is logged and swallowed, so the caller is not told whether the archive was
     * written.
     */
    private void zip(String[] _files, String zipFileName) {
        Logger.d(TAG, "inside zip");
        try (FileOutputStream dest = new FileOutputStream(zipFileName);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            // Files are streamed through a 1024-byte buffer rather than read whole into memory.
            int BUFFER = 1024;
            BufferedInputStream origin = null;
            byte data[] = new byte[BUFFER];
            Logger.d(TAG, "byte " + BUFFER);
            for (int i = 0; i < _files.length; i++) {
                Log.d(TAG, "file length" + _files.length);
                Log.d(TAG, "i = " + i);
                Log.v("Compress", "Adding: " + _files[i]);
                Logger.d("Compress", "Adding: ");
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // The first file keeps its full name; later files drop one more leading character
                ZipEntry entry = null;
                if(i==0){
                    entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                } else {
                    entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 2));
                }
                out.putNextEntry(entry);
                int count;

                // The last read usually returns fewer than 1024 bytes, so only count bytes are
                // written. The loop ends when read returns -1 at end of file.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            UpdateQueries.updateSetting(this, Settings.VILLAGE_ID_CHANGED, "FALSE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks what to do when the selected location already has an incomplete entry. "Edit" opens
     * InCompleteStatus. "New" stores LOC_CODE and LOC_DETAILS, e.g. "S,D,C,V" for sub_district S,
     * district D, cluster C and village V, and clears CURRENT_DATAID so the next entry starts
     * fresh.
     */
    void alert(){
        // Only a location with an incomplete entry of the current form type is asked about.
        if (SelectQueries.getInCompleteTasksFrmLoc_code(this, selectedentity.loc_code, SelectQueries.getSetting(this, Settings.TYPE)) == 0) return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LocationCodeActivity.this);
        alertDialogBuilder.setMessage("An incomplete entry exist for this Location");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Edit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startActivity(new Intent(LocationCodeActivity.this, InCompleteStatus.class));
                    }
                });

        alertDialogBuilder.setNegativeButton("New", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String details = selectedentity.sub_district + "," + selectedentity.district + "," + selectedentity.cluster + "," + selectedentity.village;
                InsertQueries.setSetting(LocationCodeActivity.this, Settings.LOC_CODE, selectedentity.loc_code);
                InsertQueries.setSetting(LocationCodeActivity.this, Settings.LOC_DETAILS, details);
                InsertQueries.setSetting(LocationCodeActivity.this, Settings.CURRENT_DATAID, "");
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Logger.d(TAG, "inside onNavigationItemSelected");

        int id = item.getItemId();

        if (id == R.id.send_log) {
            Logger.removeLines(TAG, "removing lines from sending logs");
            Logger.d(TAG, "inside onSend");
            // Deletes every earlier .zip in the folder, so only the archive about to be built
            // remains.
            File[] fileList = new File(Constants.fldr).listFiles();

            for (File f: fileList) {
                if (f.getName().endsWith(".zip")) f.delete();
            }


           String timeStamp = String.valueOf(System.currentTimeMillis());
            // The archive name is the current millis plus ".zip", placed in Constants.fldr.
            zipFilePath = Constants.fldr + timeStamp + ".zip";
            generateZipFile();

            String b1sLogFilePath = null;
            String metadataLogFilePath = null;

            // The library log archives are optional: on SetupIncompleteException the path stays
            // null and that attachment is left out below.
            try {
                b1sLogFilePath = B1SNotifications.zipLogFileB1SNotifications(getBaseContext());
            } catch (com.synenix.SetupIncompleteException e) {
                Logger.d(TAG, "SetupIncompleteException in Notification");
                e.printStackTrace();
            }
            try {
                metadataLogFilePath = B1SMETADATA.zipLogFileB1SMetadata(getBaseContext());
            } catch (com.synenix.metadatainfo.SetupIncompleteException e) {
                Logger.d(TAG, "SetupIncompleteException in Metadata");
                e.printStackTrace();
            }

            // Attachments are shared as FileProvider content URIs under the authority packageName
            // + ".fileprovider", which must match the provider declared for the app.
            Uri appLogUri = FileProvider.getUriForFile(LocationCodeActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(zipFilePath));
            Uri notificationLogUri = null;
            Uri metadataUri = null;
            if(b1sLogFilePath != null)
                notificationLogUri = FileProvider.getUriForFile(LocationCodeActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(b1sLogFilePath));
            if (metadataLogFilePath != null)
                metadataUri = FileProvider.getUriForFile(LocationCodeActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(metadataLogFilePath));

            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // Without READ_PHONE_STATE the branch returns false after the zip has been built, no
            // email is started and the drawer is not closed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // A null device id is shown as "N.A." in the subject line.
            String deviceID = (telephonyManager.getDeviceId() == null) ? "N.A." : telephonyManager.getDeviceId();

            String sub = getResources().getString(R.string.app_name) + " Tech-Support log: " + deviceID;

            List<Uri> uris = new ArrayList<Uri>();
            uris.add(appLogUri);
            if (notificationLogUri != null) uris.add(notificationLogUri);
            if (metadataUri != null) uris.add(metadataUri);

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            // set the type to 'email'
            emailIntent.setType("plain/text");

            String to[] = {"support@vendor-site.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
            // The cast holds because uris was created as an ArrayList just above.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
            startActivity(Intent.createChooser(emailIntent, "Email:"));
            return true;
        } else if (id == R.id.sync) {
            sync();
        } else if (id == R.id.notification) {
            try {
                B1SNotifications.fetchB1SNotifications_List(getBaseContext(), deviceId);
            } catch (SetupIncompleteException e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.pending) {
            try {
                startActivity(new Intent(LocationCodeActivity.this, PendingUploadRecceActivity.class));
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.callSupport) {

            // Places the call only with CALL_PHONE already granted, using the SUPPORT_CALL setting
            // or a preset number when that setting is empty. Otherwise it requests the permission
            // under GET_CALL and does not call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                String phnumber = SelectQueries.getSetting(this, Settings.SUPPORT_CALL);
                if("".equals(phnumber)) {
                    phnumber = "+910000000000";
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phnumber));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please grant call permission in Manage Apps."+phnumber, Toast.LENGTH_LONG).show();
                    return true;
                }
                startActivity(intent);
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        GET_CALL);
            }
        } else if (id == R.id.logout) {
            // Logout needs a confirmation. "Yes" clears the stored password and opens a cleared
            // task on the login screen; "No" only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("Do you really wish to Logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(LocationCodeActivity.this, LoginActivity.class);
                            InsertQueries.setSetting(LocationCodeActivity.this, Settings.PASSWORD, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Request code passed with the CALL_PHONE permission request.
     */
    private static final int GET_CALL = 1;

    /**
     * The login POST, which stores what the server answers; LoginActivity runs it too and handles
     * the result in its own onPostExecute.
     */
    public static class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final String mEmail;
        private final String mPassword;
        private final String metadata;
        /**
         * Protected so that subclasses can read it in onPostExecute; it stays null after a
         * successful login.
         */
        protected String errMsg;

        public LoginTask(Context context, String email, String password, String metadata) {
            this.context = context;
            mEmail = email;
            mPassword = password;
            this.metadata = metadata;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.d(TAG, "inside doinbackround");
            Integer statusCode = 0;
            StringBuffer response = new StringBuffer();
            HttpURLConnection urlConnection = null;
            try {
                // create a new connection through URL class
                URL url = new URL("https://app-server.example/device/app/login");
                Logger.d(TAG, "url=" + url.toString());
                urlConnection = (HttpURLConnection) url.openConnection();

                // Indicates that the application can read the server response
                urlConnection.setDoInput(true);
                // Indicates that the application sends a POST request
                urlConnection.setDoOutput(true);
                // post request should not use caches
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // Add parameters to JSON Object
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", mEmail);
                jsonObject.put("password", mPassword);
                jsonObject.put("metadata", metadata);
                // This preset value is sent only when getDeviceId throws. If getDeviceId returns
                // null, JSONObject.put removes the "imei" key, so the body carries no imei at all.
                String deviceId = "123456789012345";
                try {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                    ex.printStackTrace();
                }

                jsonObject.put("imei", deviceId);
                jsonObject.put("model", Commons.getDeviceName());
                jsonObject.put("fcm_token", SelectQueries.getSetting(context.getApplicationContext(), Settings.FCM_TOKEN));

                // get the output stream and write the parameters to it
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                output.writeBytes(jsonObject.toString());
                output.flush();
                output.close();

                // Get the status and message from the response
                statusCode = urlConnection.getResponseCode();
                Logger.d(TAG, "statusCode=" + statusCode);
                // Get the response stream
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // take the response into a input reader
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection
                            .getInputStream(), "utf-8"));

                    // we'll use a string buffer to store the response
                    String line = null;
                    // until we finish reading response, keep reading and append it to the string builder object
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    reader.close();
                    Logger.d(TAG, "token received, length=" + response.length());
                    boolean retVal = saveUsrPass(context, response.toString(), mEmail, mPassword);
                    Logger.d(TAG, "retVal = "+retVal);
                    if(!retVal)
                    {
                        errMsg = "Error while login. Please try again later.";
                    }
                    return retVal;
                }

                errMsg = urlConnection.getResponseMessage();
                Logger.d(TAG, "resMsg=" + errMsg);
                // An empty status message falls back to a text chosen by the numeric code.
                if ("".equals(errMsg))
                    errMsg = Commons.getWSErrors(statusCode);
            } catch (Exception ex) {
                // UserLoginTask checks for this exact text to tell an exception here from a server
                // refusal, so changing it changes which dialog appears.
                errMsg = "Error processing Username and Password";
                Logger.e(TAG, ex);
                ex.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection on the success, error and
                // exception paths alike.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            Logger.d(TAG, "inside onCancelled");
            Logger.d(TAG, "exitting onCancelled");
        }

        /**
         * Parses the login reply and writes it to settings. A missing "settings" object throws, so
         * nothing is saved and false is returned. Optional fields fall back to defaults:
         * otp_length "999", presentation "No", most others "", and uid "-1" when "user" is absent.
         */
        private static boolean saveUsrPass(Context context, String response, String username, String password) {
            Logger.d(TAG, "inside saveUsrPass");
            boolean retVal = true;
            try {
                // parse JSON and save token
                JSONObject jsonObject = new JSONObject(response);
                String sess = jsonObject.optString("session_name");
                String sessid = jsonObject.optString("sessid");
                String token = jsonObject.optString("token");
                String deviceId = jsonObject.optString("device_id");
                String state = jsonObject.optString("state");
                String defaultGallery = jsonObject.optString("gallery");
                // getJSONObject, unlike the opt calls around it, throws when the key is missing,
                // which makes "settings" the one required part of the reply.
                JSONObject settingsObj = jsonObject.getJSONObject("settings");
                String reasons = settingsObj.optString("recce_remarks");
                String otpLength = settingsObj.optString("otp_length", "999");
                String otpMessage = settingsObj.optString("otp_message","");
                String brands = settingsObj.optString("brands");
                String presentation = settingsObj.optString("presentation", "No");
                String helpdeskNumber = settingsObj.optString("helpdesk_number");
                String historyLink = settingsObj.optString("history_link", "");
                String historyLabel = settingsObj.optString("history_label", "");
                String tl = settingsObj.optString("tl", "");
                String tlarea = settingsObj.optString("tlarea", "");
                String distributor = settingsObj.optString("dist", "");

                JSONObject user = jsonObject.optJSONObject("user");
                String uid = "-1";

                if (user != null) {
                    uid = user.optString("uid", "-1");
                }

                // All parsing finishes before the first write, so a malformed reply leaves the
                // earlier settings untouched. An exception partway through these writes would
                // leave some of them updated.
                InsertQueries.setSetting(context, Settings.USER_ID, username);
                InsertQueries.setSetting(context, Settings.PASSWORD, password);
                InsertQueries.setSetting(context, Settings.DEVICE_ID, deviceId);
                // The session is stored as name=value, e.g. session_name "SESSx" and sessid "42"
                // give "SESSx=42".
                InsertQueries.setSetting(context, Settings.SESS_NAME_ID, sess + "=" + sessid);
                InsertQueries.setSetting(context, Settings.TOKEN, token);
                InsertQueries.setSetting(context, Settings.STATE, state);
                InsertQueries.setSetting(context, Settings.GALLERY, defaultGallery);
                InsertQueries.setSetting(context, Settings.REASON, reasons);
                InsertQueries.setSetting(context, Settings.BRANDS, brands);
                InsertQueries.setSetting(context, Settings.SUPPORT_CALL, helpdeskNumber);
                InsertQueries.setSetting(context, Settings.OTP_MESSAGE, otpMessage);
                InsertQueries.setSetting(context, Settings.OTP_LENGTH, otpLength);
                InsertQueries.setSetting(context, Settings.PRESENTATION, presentation);
                InsertQueries.setSetting(context, Settings.VIEW_HISTRY_LINK, historyLink);
                InsertQueries.setSetting(context, Settings.VIEW_HISTRY_LABEL, historyLabel);
                InsertQueries.setSetting(context, Settings.TL, tl);
                InsertQueries.setSetting(context, Settings.TLAREA, tlarea);
                InsertQueries.setSetting(context, Settings.DISTRIBUTOR_NAME, distributor);
                InsertQueries.setSetting(context, Settings.UID, uid);

            } catch (Exception ex) {
                Logger.e(TAG, ex);
                ex.printStackTrace();
                retVal = false;
            }
            Logger.d(TAG, "inside saveUsrPass : retval = " + retVal);
            return retVal;
        }
    }

    /**
     * Inner rather than static so its result can drive this screen's download chain, calling
     * getHousehold or closeDialog on the activity.
     */
    public class UserLoginTask extends LoginTask {

        UserLoginTask(String email, String password, String metadata) {
            super(LocationCodeActivity.this, email, password, metadata);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Logger.d(TAG, "onPostExecute=" + success);

            // Success continues the chain; the exception message leads to the session-expired
            // dialog and forced re-login; any other failure closes the dialog and shows errMsg.
            if (success) {
                getHousehold();
            } else if("Error processing Username and Password".equals(errMsg)) {
                closeDialog();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LocationCodeActivity.this);
                builder.setMessage("Session expired. Please login again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(LocationCodeActivity.this, LoginActivity.class);
                                InsertQueries.setSetting(LocationCodeActivity.this, Settings.PASSWORD, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } else {
                closeDialog();
                Toast.makeText(LocationCodeActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
            Logger.d(TAG, "exitting onPostExecute");
        }
    }
}
