/*
 * Acts as the hub screen for one village's working day. On every resume it checks the
 * village-changed flag, automatic device time and today's start-day record, then scans the
 * village's transaction records, keeping those created today. From these it sets status flags,
 * remembers the KOL, HH and CL record uuids, and colours the tiles. A tile tap first writes the
 * shared settings (TYPE, LAYOUT_FILENAME, JSONARRAY_KEY and the two current-id keys) and only then
 * starts the next activity, so the order of those writes matters. Back and the up arrow both ask
 * for confirmation before the screen closes.
 */
package com.jaltara.invitation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.entities.TransactionEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GaviActivityTypes extends AppCompatActivity {

    /**
     * Tag for the debug messages written by closureAlert and alert.
     */
    private final String TAG = GaviActivityTypes.class.getSimpleName();

    /**
     * Read once from settings in onCreate. Together with today's date and villageId, it is the key
     * used to look up the start-day record.
     */
    private String deviceId = "";

    /**
     * Taken from the launching intent, with 0 when the extra is absent. It is passed to every
     * query and forwarded to every activity started from here.
     */
    int villageId;


    /**
     * These flags are rebuilt from scratch on each onResume. cn_complete becomes true when today's
     * KOL record is INPROGRESS or CLOSED, and it gates both the household tile and closure.
     */
    boolean cn_complete = false;
    boolean cnSelf_complete = false;
    /**
     * True when any JJSF record created today is INPROGRESS or CLOSED. Closure requires it.
     */
    boolean customer1_complete = false;
    /**
     * closure_started is set by today's CL record in any status. closure_complete is set only when
     * that record is INPROGRESS or CLOSED.
     */
    boolean closure_started = false;
    boolean closure_complete = false;
    /**
     * Set only inside setBtnColor, from today's start-day record. The KOL tile reads it before
     * opening the new-entry form.
     */
    boolean attendance_taken = false;

    /**
     * Used by checkAttandance to format the start time. isDateMatched declares its own local
     * formatter, which hides this one.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm a", Locale.US);

    /**
     * Uuids of today's KOL, HH and CL records. An empty string means none has been found, and
     * tileClick tests length() > 0 before using one. onResume does not reset them, so a uuid found
     * on an earlier resume stays in place.
     */
    String uuidForIFStore="";
    String uuidForIFSelf="";
    String uuidForClosure="";


    /**
     * onResume looks the school view up again through findViewById instead of using this field.
     */
    Button school;

    /**
     * The app name with spaces replaced by underscores, for example "My App" becomes "My_App".
     */
    private String app_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gavi_types);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which
        // opens the exit dialog.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }

        app_name = getResources().getString(R.string.app_name).replaceAll(" ", "_");

        deviceId = SelectQueries.getSetting(GaviActivityTypes.this, Settings.DEVICE_ID);
        school = findViewById(R.id.school);

            villageId = getIntent().getIntExtra("villageId",0);

    }
    ProgressDialog progressDialog;
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The flags are cleared before the scan. Without this, a record that counted on an
            // earlier resume, for example one from before midnight, would still count now.
            cn_complete = false;
            cnSelf_complete = false;
            customer1_complete = false;
            closure_started = false;
            closure_complete = false;
            attendance_taken = false;
            // When the VILLAGE_ID_CHANGED setting equals "TRUE" in any letter case, the screen
            // closes without loading anything.
            if(SelectQueries.getSetting(GaviActivityTypes.this, Settings.VILLAGE_ID_CHANGED).equalsIgnoreCase("TRUE")) {
                finish();
            }else {
                // With automatic time off, nothing is loaded and the exit dialog is shown.
                // isDateMatched compares records against the device clock.
                if (isTimeAutomatic(GaviActivityTypes.this)) {
                    // When no start-day record for today is INPROGRESS or CLOSED, the tiles are
                    // left as they are and startDayAlert offers to start the day.
                    if(checkAttandance()) {
                        // Returns records of every type for the village. Each one is checked
                        // against today before it can set a flag or a uuid.
                        ArrayList<TransactionEntity> entities = SelectQueries.getVillageAllType(GaviActivityTypes.this,villageId);
                        for (TransactionEntity entity : entities) {
                            try {
                                // The KOL uuid goes into both the field and the UUID_FOR_STORE
                                // setting. If several KOL records were created today, the last one
                                // in the list wins.
                                if (entity.type.equalsIgnoreCase("KOL") && isDateMatched(entity)) {
                                    uuidForIFStore=entity.uuid;
                                    InsertQueries.setSetting(GaviActivityTypes.this, Settings.UUID_FOR_STORE,uuidForIFStore);
                                    if (entity.type.equalsIgnoreCase("KOL") && (entity.status.equalsIgnoreCase("INPROGRESS") || entity.status.equalsIgnoreCase("CLOSED")))
                                        cn_complete = true;
                                }
                                // HH works the same way as KOL, storing into UUID_FOR_SELF and
                                // setting cnSelf_complete.
                                if (entity.type.equalsIgnoreCase("HH") && isDateMatched(entity)) {
                                    uuidForIFSelf = entity.uuid;
                                    InsertQueries.setSetting(GaviActivityTypes.this, Settings.UUID_FOR_SELF,uuidForIFSelf);
                                    if (entity.type.equalsIgnoreCase("HH") && (entity.status.equalsIgnoreCase("INPROGRESS") || entity.status.equalsIgnoreCase("CLOSED")))
                                        cnSelf_complete = true;
                                }
                                // No uuid is kept for JJSF. A single qualifying record created
                                // today is enough to set the flag.
                                if (entity.type.equalsIgnoreCase("JJSF") && (entity.status.equalsIgnoreCase("INPROGRESS") || entity.status.equalsIgnoreCase("CLOSED"))&& isDateMatched(entity)) {
                                    customer1_complete = true;
                                }
                                // The CL uuid is kept whatever the record's status, so
                                // closure_started can be true while closure_complete is still
                                // false.
                                if(entity.type.equalsIgnoreCase("CL") && isDateMatched(entity)){
                                    uuidForClosure = entity.uuid;
                                    closure_started = true;
                                    if (entity.status.equalsIgnoreCase("INPROGRESS") || entity.status.equalsIgnoreCase("CLOSED")) {
                                        closure_complete = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Must run before the closure check below, and before any tap. It colours
                        // and selects the tiles, and it is the only place that sets
                        // attendance_taken.
                        setBtnColor();

                        // With no CL record today, the school tile is activated. Any CL record
                        // today reveals the aanganwadi tile and greys out the school tile in the
                        // closed colour.
                        if (!closure_complete && !closure_started) {
                            findViewById(R.id.school).setActivated(true);

                        } else {
                            findViewById(R.id.aanganwadi).setVisibility(View.VISIBLE);
                            findViewById(R.id.school).setActivated(false);
                            findViewById(R.id.school).setBackgroundColor(getResources().getColor(R.color.status_closed));
                        }
                    }else
                        startDayAlert();
                } else {
                    alert();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Compares the entity's creation day (stored in seconds) with today.
    public boolean isDateMatched(TransactionEntity entity){
        // Formats now and the record's creation time as "dd MMM yy" in the device time zone and
        // compares the two strings, so the result means the same calendar day, not a window of 24
        // hours. A record created one hour ago matches unless midnight has passed since.
        // Multiplying seconds by 1000l turns them into milliseconds in long arithmetic. A null
        // entity, or any exception, gives false.
        if(entity != null) {
            try {

                Date date1 = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                String today = sdf.format(date1);
                Date date2 = new Date(entity.created * 1000l);
                String entityDate = sdf.format(date2);
                if (today.equalsIgnoreCase(entityDate))
                    return true;
                else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Gives each tile for today's KOL, HH or CL record the closed or in-progress colour and marks
     * it selected. tileClick reads that selected state to open a summary instead of a new form.
     * Records are applied in list order, so a later record of the same type repaints the tile.
     * Records from other days, or with other statuses, leave the tiles unchanged.
     */
    private void setBtnColor(){

        try{
            ArrayList<TransactionEntity> entities = SelectQueries.getVillageAllType(GaviActivityTypes.this,villageId);
            for(TransactionEntity entity : entities){

                if(entity.status.equalsIgnoreCase("CLOSED") && isDateMatched(entity)){

                    if(entity.type.equalsIgnoreCase("KOL")){
                        findViewById(R.id.kon_activity).setBackgroundColor(
                                getResources().getColor(R.color.status_closed));
                        findViewById(R.id.kon_activity).setSelected(true);
                    }else if(entity.type.equalsIgnoreCase("HH")){
                        findViewById(R.id.add_household).setBackgroundColor(
                                getResources().getColor(R.color.status_closed));
                        findViewById(R.id.add_household).setSelected(true);
                    }else if(entity.type.equalsIgnoreCase("CL")){
                        findViewById(R.id.aanganwadi).setBackgroundColor(
                                getResources().getColor(R.color.status_closed));
                        findViewById(R.id.aanganwadi).setSelected(true);
                        findViewById(R.id.school).setBackgroundColor(
                                getResources().getColor(R.color.status_closed));

                    }
                }else if(entity.status.equalsIgnoreCase("INPROGRESS") && isDateMatched(entity)){
                    if(entity.type.equalsIgnoreCase("KOL")) {
                        findViewById(R.id.kon_activity).setBackgroundColor(
                                getResources().getColor(R.color.status_inprogress));
                        findViewById(R.id.kon_activity).setSelected(true);
                    }
                    else if(entity.type.equalsIgnoreCase("HH")){
                        findViewById(R.id.add_household).setBackgroundColor(
                                getResources().getColor(R.color.status_inprogress));
                        findViewById(R.id.add_household).setSelected(true);
                    }
                    else if(entity.type.equalsIgnoreCase("CL")){
                        findViewById(R.id.aanganwadi).setBackgroundColor(
                                getResources().getColor(R.color.status_inprogress));
                        findViewById(R.id.aanganwadi).setSelected(true);
                        findViewById(R.id.school).setBackgroundColor(
                                getResources().getColor(R.color.status_closed));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        // This second step is separate so that a failure while colouring the tiles does not stop
        // the attendance button from being updated.
        try {

            Date todayDate1 = new Date();
            // Today as eight digits, year then month then day. This is the same date key
            // checkAttandance uses for the same query.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            String todayDate = sdf1.format(todayDate1);

            ArrayList<StartDayEntity> entity = SelectQueries.getStartDayByDeviceIdTagAndDate(GaviActivityTypes.this, deviceId, "startDay", todayDate, villageId);
            // Only the first record is examined. An empty list throws IndexOutOfBoundsException,
            // the catch below absorbs it, and attendance_taken stays false.
            if (entity.get(0).day.equalsIgnoreCase("startDay")) {
                if (entity.get(0).status.equalsIgnoreCase("CLOSED")) {
                    findViewById(R.id.btn_attendance).setBackgroundColor(getResources().getColor(R.color.status_closed));
                    // Once a start-day record exists, the button is disabled, so attendance cannot
                    // be taken again from this tile.
                    findViewById(R.id.btn_attendance).setEnabled(false);
                    attendance_taken = true;
                } else if (entity.get(0).status.equalsIgnoreCase("INPROGRESS")) {
                    findViewById(R.id.btn_attendance).setBackgroundColor(getResources().getColor(R.color.status_inprogress));
                    findViewById(R.id.btn_attendance).setEnabled(false);
                    attendance_taken = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * From API 17 the AUTO_TIME value is read from Settings.Global, and before that from
     * Settings.System. A value of 1 means on, and a missing value defaults to 0, which gives
     * false. Any exception returns true, so a failed read does not block the screen.
     */
    public static boolean isTimeAutomatic(Context c){
        try {

            if (Build.VERSION.SDK_INT >= 17) {
                return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1;
            } else {
                return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Yes opens StartDayActivity with day "startDay" and the village id. No dismisses the dialog
     * and closes this screen. The builder keeps the default cancelable setting, so pressing back
     * only dismisses the dialog.
     */
    public void startDayAlert()
    {
        new AlertDialog.Builder(GaviActivityTypes.this).setMessage(getString(R.string.attendance_alert))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent dayIntent = new Intent(GaviActivityTypes.this, StartDayActivity.class);
                        dayIntent.putExtra("day", "startDay");
                        dayIntent.putExtra("villageId", villageId);
                        startActivity(dayIntent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Runs the same start-day query as setBtnColor and returns true at the first record whose day
     * is "startDay" with status CLOSED or INPROGRESS. An empty list, or no such record, gives
     * false. It is called on every resume and on every tile tap, so each tap runs a database
     * query.
     */
    boolean checkAttandance()
    {
        ArrayList<StartDayEntity> startdayentities = null;
        Date todayDate1 = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        String todayDate = sdf1.format(todayDate1);

        startdayentities = SelectQueries.getStartDayByDeviceIdTagAndDate(GaviActivityTypes.this, deviceId, "startDay",todayDate,villageId);

        if(startdayentities.size() > 0) {
            for (int i = 0; i < startdayentities.size(); i++) {
                StartDayEntity entity = startdayentities.get(i);
                // The start time is stored in seconds and is multiplied by 1000 to get
                // milliseconds for Date. The formatted value is only printed to standard output.
                Date attandance = new Date(entity.startDate * 1000L);
                String date1 = sdf.format(attandance);
                System.out.println(date1);
                String date2 = entity.startDate+"";
                String status = entity.status;
                if ("".equals(date2))
                    return false;
                else {
                    if (entity.day.equalsIgnoreCase("startDay")) {
                        if (status.equalsIgnoreCase("CLOSED"))
                            return true;
                        else if (status.equalsIgnoreCase("INPROGRESS"))
                            return true;
                    }
                }
            }
        }
        else
            return false;
        return false;
    }


    /**
     * Handles taps by view id, and only when today's attendance exists; otherwise it shows the
     * start-day prompt. Each branch writes the settings the next screen will read before it calls
     * startActivity.
     */
    public void tileClick(View v) {
        if(checkAttandance()) {
            switch (v.getId()) {
                case R.id.add_household:
                    // Selected means setBtnColor found today's HH record as CLOSED or INPROGRESS.
                    // That record's summary opens only if its uuid was captured.
                    if (v.isSelected()) {
                        if (uuidForIFSelf.length() > 0) {
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForIFSelf);
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForIFSelf);
                            InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HH");
                            InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform2");
                            InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "household");
                            Intent intent = new Intent(this, SummaryActivity.class);
                            intent.putExtra("type", "HH");
                            intent.putExtra("villageId", villageId);
                            intent.putExtra("day", "HH");
                            intent.putExtra("title", "Summary");
                            startActivity(intent);
                        }
                    } else {
                        // A new household entry needs both today's KOL uuid and cn_complete. It
                        // reuses the HH uuid when one exists and otherwise writes empty ids.
                        if (uuidForIFStore.length() > 0 && cn_complete) {
                            if (uuidForIFSelf.length() > 0) {
                                InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForIFSelf);
                                InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForIFSelf);
                            } else {
                                InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, "");
                                InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, "");
                            }
                            InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HH");
                            InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform2");
                            InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "household");
                            Intent intent = new Intent(this, GaviSchoolActivity.class);
                            intent.putExtra("type", "HH");
                            intent.putExtra("villageId", villageId);
                            intent.putExtra("day", "HH");
                            intent.putExtra("title", getString(R.string.household_list));
                            startActivity(intent);
                        } else
                            Toast.makeText(this, "Please complete Step 2 - Information on store to proceed", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // This tile is gated only by attendance. It clears both id settings and sets type
                // JJSF with the invitation_form layout.
                case R.id.school:
                    InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, "");
                    InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, "");
                    InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "JJSF");
                    InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "invitation_form");
                    InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "invitation");
                    Intent schoolIntent = new Intent(this, GaviSchoolActivity.class);
                    schoolIntent.putExtra("villageId", villageId);
                    startActivity(schoolIntent);
                    break;

                case R.id.kon_activity:

                    // The id settings are written before the selected check. When there is no KOL
                    // uuid and no attendance, both keep whatever values were stored before.
                    if (uuidForIFStore.length() > 0){
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForIFStore);
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForIFStore);
                    }
                    else if(attendance_taken){
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, "");
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, "");
                    }
                    // A selected KOL tile opens the summary of today's record, and only when its
                    // uuid is known.
                    if (v.isSelected()) {
                        if (uuidForIFStore.length() > 0) {
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForIFStore);
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForIFStore);
                            InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "KOL");
                            InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform");
                            InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "kolmeeting");
                            Intent intent = new Intent(this, SummaryActivity.class);
                            intent.putExtra("villageId", villageId);
                            intent.putExtra("title", "Summary");
                            startActivity(intent);
                        }

                    } else {
                        // attendance_taken reflects the most recent setBtnColor run. Without it,
                        // the form is not opened and a toast asks for step 1.
                        if (attendance_taken) {
                            InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "KOL");
                            InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform");
                            InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "kolmeeting");
                            Intent intent = new Intent(this, GaviSchoolActivity.class);
                            intent.putExtra("villageId", villageId);
                            intent.putExtra("title", getString(R.string.kol_activity));
                            startActivity(intent);
                        } else
                            Toast.makeText(this, "Please complete Step 1 - Start of the day to proceed", Toast.LENGTH_SHORT).show();


                    }
                    break;

                // Opens start-day again for this village. The button itself is disabled once
                // today's record exists.
                case R.id.btn_attendance:
                    Intent startday = new Intent(this, StartDayActivity.class);
                    startday.putExtra("villageId", villageId);
                    startday.putExtra("day", "startDay");
                    startActivity(startday);
                    break;

                // The JJSF and HM tiles only open the list screen for their type. They write no
                // settings.
                case R.id.household_visit:
                    Intent householdVisit = new Intent(this, RecceShopListActivity.class);
                    householdVisit.putExtra("type", "JJSF");
                    householdVisit.putExtra("villageId", villageId);
                    householdVisit.putExtra("day", "JJSF");
                    householdVisit.putExtra("title", getString(R.string.mechanic_contact));
                    startActivity(householdVisit);
                    break;

                case R.id.household_meeting:
                    Intent householdMeeting = new Intent(this, RecceShopListActivity.class);
                    householdMeeting.putExtra("type", "HM");
                    householdMeeting.putExtra("villageId", villageId);
                    householdMeeting.putExtra("day", "HM");
                    householdMeeting.putExtra("title", getString(R.string.household_meeting));
                    startActivity(householdMeeting);
                    break;

                case R.id.aanganwadi:
                    // A selected tile means today's CL record exists, so its summary opens when
                    // the closure uuid is known.
                    if (v.isSelected()) {
                        if (uuidForClosure.length() > 0) {
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForClosure);
                            InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForClosure);
                            InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "CL");
                            InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "closureform");
                            InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "closure");
                            Intent intent = new Intent(this, SummaryActivity.class);
                            intent.putExtra("villageId", villageId);
                            intent.putExtra("title", "Summary");
                            startActivity(intent);
                        }

                    } else {


                        // Closure is offered only when KOL is in progress or closed, at least one
                        // JJSF record exists today, and closure is not yet in progress or closed.
                        // For example: KOL INPROGRESS, one CLOSED JJSF and no CL record leads to
                        // the dialog.
                        if (cn_complete && customer1_complete && !closure_complete) {
                            closureAlert();
                        } else
                            Toast.makeText(this, "Please complete with Information of Store and Self and add atleast 1 customer to continue with Closure of the day", Toast.LENGTH_SHORT).show();


                    }
                    break;

                default:
                    break;
            }
        }else{
            startDayAlert();
        }
    }

    /**
     * Asks for confirmation before closure starts. Yes writes the closure uuid, or empty ids when
     * there is none, together with the CL settings, then opens the form screen titled from
     * R.string.anganwadi. No just cancels the dialog.
     */
    private void closureAlert() {

        try {
            Log.d(TAG, "in alert()");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Are you sure, you want continue with Closure Activity?");
            builder.setMessage("Note : You wont be able to add anymore Customer");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (uuidForClosure.length() > 0){
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuidForClosure);
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, uuidForClosure);
                    }else{
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, "");
                        InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, "");
                    }
                    InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "CL");
                    InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "closureform");
                    InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "closure");
                    Intent intent = new Intent(GaviActivityTypes.this, GaviSchoolActivity.class);
                    intent.putExtra("villageId", villageId);
                    intent.putExtra("title", getString(R.string.anganwadi));
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Adds the sync_menu items to the action bar. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The up arrow goes through the same exit confirmation as back. Returning true
            // consumes the event.
            case android.R.id.home:
                alert();
                return true;

            // Opens the pending-upload screen. After the break, the method still returns true.
            case R.id.sync:
                Intent i = new Intent(GaviActivityTypes.this, PendingUploadRecceActivity.class);
                startActivity(i);
                break;

        }


        return true;
    }

    /**
     * Back does not finish the activity directly; it waits for the user's confirmation.
     */
    @Override
    public void onBackPressed() {
        alert();
    }

    /**
     * Yes finishes the activity. No, or tapping outside the dialog, cancels it and leaves the
     * screen open. Any exception while building the dialog is printed and ignored.
     */
    void alert() {

        try {
            Logger.d(TAG, "in alert()");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit ?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
