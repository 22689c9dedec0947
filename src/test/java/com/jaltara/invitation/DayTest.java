/*
 * Drives the village day through real activities. It covers adding a village by hand, recording
 * the start of the day with location and photo, uploading the rows left pending, and leaving a
 * form before it has loaded. Tests prepare rows and settings with InsertQueries or AppTest helpers
 * and click through the screens. They then check the database through SelectQueries and what
 * StandIn.received reports for each server path. Background work is waited for with waitFor or by
 * idling the main looper, so assertions run only after uploads and dialogs have settled.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The village day: a village added by hand, the start of the day and the pending uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class DayTest extends AppTest {

    /**
     * Sets the text of the EditText with that id; the cast fails if the id names another kind of
     * view.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void othersInputStoresAnOpenVillageAndOpensItsDay() {
        OthersInput others = fromDashboard(R.id.button_add_store, OthersInput.class);
        type(others, R.id.village_name, "Cedar");
        // The first Save, with only a village name, must leave the screen open; district and
        // location code are still to be filled.
        others.findViewById(R.id.save).performClick();
        assertTrue(!others.isFinishing());
        type(others, R.id.district, "East");
        type(others, R.id.loc_code, "LC77");
        others.findViewById(R.id.save).performClick();

        // The row is found by the location code typed, so it is the one this form created.
        Cursor row = DBAdapter.getInstance(ctx).open().getDB().rawQuery("select " + VILLAGE_TBL.VILLAGE_ID + ", "
                + VILLAGE_TBL.STATUS + ", " + VILLAGE_TBL.VILLAGE + " from " + VILLAGE_TBL.TABLE_NAME + " where "
                + VILLAGE_TBL.LOC_CODE + " = ?", new String[] { "LC77" });
        assertTrue(row.moveToFirst());
        // A village added by hand is stored with status OPEN.
        assertEquals("OPEN", row.getString(1));
        assertEquals("Cedar", row.getString(2));
        // The day screen must receive the new row's generated id as villageId, read while the
        // cursor is still open.
        Intent day = started(others, GaviActivityTypes.class);
        assertEquals(row.getInt(0), day.getIntExtra("villageId", 0));
        row.close();
        // Only after the complete save does the form finish.
        assertTrue(others.isFinishing());
    }

    /**
     * Today's date in yyyyMMdd, fixed once when the class loads, in the form the start-of-day
     * query takes.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    public void startOfTheDayIsStoredUploadedAndUnlocksTheTiles() throws Exception {
        signIn();
        String device = SelectQueries.getSetting(ctx, Settings.DEVICE_ID);
        // Set before setup(), which runs the day screen's start-up, so that start-up sees
        // automatic time on.
        android.provider.Settings.Global.putInt(ctx.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        ActivityController<GaviActivityTypes> days = Robolectric.buildActivity(GaviActivityTypes.class,
                new Intent(ctx, GaviActivityTypes.class).putExtra("villageId", 1)).setup();
        // Confirms the dialog the day screen shows on opening, then idles the looper so what the
        // confirmation starts has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Camera and fine location are granted, and GPS turned on, before the start-of-day screen
        // is reached.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        gpsOn();
        StartDayActivity start = next(days.get(), StartDayActivity.class);
        // The fix arrives after the screen exists, and the label must then show it as "19.99,
        // 73.78 (8.0 m)".
        gpsFix();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location : 19.99, 73.78 (8.0 m)", ((TextView) start.findViewById(R.id.location)).getText().toString());
        start.findViewById(R.id.take_photo).performClick();
        camera(start);
        type(start, R.id.remarks, "On time");
        start.findViewById(R.id.submit).performClick();
        // Submit works in the background and the screen finishes only when that is done, so the
        // checks below wait for it.
        waitFor(start::isFinishing);

        // The row is found by device, tag startDay, today's date and village 1, and must be CLOSED
        // and carry the fix's latitude.
        StartDayEntity row = SelectQueries.getStartDayByDeviceIdTagAndDate(ctx, device, "startDay", TODAY, 1).get(0);
        assertEquals("CLOSED", row.status);
        assertEquals("19.99", row.latitude);
        JSONObject sent = StandIn.received("/app/loginaudit").get(0);
        assertEquals("On time", sent.getString("remarks"));
        // image1 carries a file path, and the file there must be non-empty, so the photo was
        // written before sending.
        assertTrue(new File(sent.getString("image1")).length() > 0);
        // Pausing and resuming reruns the day screen's resume step, which now sees a started day:
        // attendance is disabled and the kon activity tile opens the school form.
        days.pause().resume();
        assertFalse(days.get().findViewById(R.id.btn_attendance).isEnabled());
        days.get().findViewById(R.id.kon_activity).performClick();
        started(days.get(), GaviSchoolActivity.class);
    }

    @Test
    public void photoComesBackToTheStartOfTheDayRecreatedWhileTheCameraWasOpen() throws Exception {
        // Only the camera permission is needed here; no sign-in and no fix.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<StartDayActivity> screen = Robolectric.buildActivity(StartDayActivity.class,
                new Intent(ctx, StartDayActivity.class).putExtra("villageId", 1)).setup();
        screen.get().findViewById(R.id.take_photo).performClick();
        // The activity is recreated while the camera is out, and the photo must land in the new
        // instance's photo view.
        cameraOverRecreation(screen);
        assertNotNull(((ImageView) screen.get().findViewById(R.id.photo)).getDrawable());
    }

    /** The day's start, a form of it with its photo at photoPath, and a recce of a shop yet to be created. */
    private void pendingRows(String device, String uuid, String photoPath) {
        StartDayEntity day = dayStarted(device, 1);
        // The form carries the day's startDate so it belongs to that day, and INPROGRESS keeps it
        // pending.
        formRow(uuid, 1, "KOL", "{\"kolmeeting\":{\"name\":\"Asha\"}}", day.startDate, "INPROGRESS", device);
        ContentValues photo = new ContentValues();
        photo.put(METADATA_TBL.TAG, "photo");
        photo.put(METADATA_TBL.DATA_ID, uuid);
        photo.put(METADATA_TBL.PATH, photoPath);
        photo.put(METADATA_TBL.STATUS, "INPROGRESS");
        // The photo row points at the form through DATA_ID equal to its uuid; the path given
        // decides whether its upload can succeed.
        InsertQueries.insertdata(ctx, METADATA_TBL.TABLE_NAME, photo);
        ShopEntity shop = new ShopEntity();
        shop.outletName = "New Kirana";
        shop.mobile = "9800000999";
        shop.villageId = 1;
        RecceEntity recce = new RecceEntity();
        // The shop exists only locally, so its recce can be sent only after the shop is created.
        recce.shopId = InsertQueries.insertShopByEntity(ctx, shop);
        recce.deviceId = device;
        recce.status = "INPROGRESS";
        InsertQueries.insertRecce(ctx, recce);
    }

    @Test
    public void pendingUploadSendsRecceFormRecordAndStartOfDay() throws Exception {
        signIn();
        String device = SelectQueries.getSetting(ctx, Settings.DEVICE_ID);
        // A real image file, so every part of the upload can succeed.
        pendingRows(device, "u-kol", new File("stubs/standin-image.png").getAbsolutePath());

        LocationCodeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.pending, 0);
        PendingUploadRecceActivity pending = next(home, PendingUploadRecceActivity.class);
        ListView list = (ListView) pending.findViewById(R.id.list_view_sales);
        shadowOf(list).populateItems();
        // Three list entries are expected from the rows pendingRows made.
        assertEquals(3, list.getChildCount());
        pending.findViewById(R.id.upload).performClick();
        waitFor(pending::isFinishing);

        // Afterwards nothing is pending in any of the three queries: recce, form records and start
        // of day.
        assertTrue(SelectQueries.getRecceByStatus(ctx, "INPROGRESS").isEmpty());
        assertTrue(SelectQueries.getAllPendingUploads(ctx, device).isEmpty());
        assertTrue(SelectQueries.getStartDayPendingUploads(ctx, device, "startDay").isEmpty());
        // The shop was created from the local row, by its outlet name, before its recce went up.
        assertEquals("New Kirana", StandIn.received("/shop/create").get(0).getString("outlet_name"));
        assertEquals(1, StandIn.received("/shop/recce-upload").size());
        // The metadata upload is keyed by the form's uuid.
        assertEquals("u-kol", StandIn.received("/app/metadata").get(0).getString("uuid"));
    }

    @Test
    public void failedPendingUploadIsSentAgainWithoutTheRowsThatWentThrough() throws Exception {
        signIn();
        String device = SelectQueries.getSetting(ctx, Settings.DEVICE_ID);
        // A photo path with no file behind it makes that one upload fail while the other rows
        // still go through.
        pendingRows(device, "u-lost", "/nowhere/photo.jpg");
        PendingUploadRecceActivity pending = Robolectric.buildActivity(PendingUploadRecceActivity.class).setup().get();
        pending.findViewById(R.id.upload).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Waits for the progress dialog to close rather than for the screen to finish, since after
        // a failure the screen stays open.
        waitFor(() -> !first.isShowing());
        assertEquals("Error sending Data", ShadowToast.getTextOfLatestToast());

        // a second tap sends only the form whose photo failed
        pending.findViewById(R.id.upload).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        waitFor(() -> !second.isShowing());
        // Counts still at one show the shop, recce and start of day were not sent a second time.
        assertEquals(1, StandIn.received("/shop/create").size());
        assertEquals(1, StandIn.received("/shop/recce-upload").size());
        assertEquals(1, StandIn.received("/app/loginaudit").size());
        // The form's photo still has no file, so the screen stays open.
        assertFalse(pending.isFinishing());
    }

    @Test
    public void aFormLeftWhileItLoadsStoresNoRecordAndLeavesTheNextFormsSetting() throws Exception {
        // Holds AsyncTask work in a paused executor so the form can be left before its loading
        // runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // as the day screen's invitation tile opens a new form
        InsertQueries.setSetting(ctx, Settings.DEVICE_ID, "D1");
        // A blank data id, with these type, layout and key settings, is what the form reads when
        // it opens as a new record.
        InsertQueries.setSetting(ctx, Settings.CURRENT_DATAID, "");
        InsertQueries.setSetting(ctx, Settings.TYPE, "JJSF");
        InsertQueries.setSetting(ctx, Settings.LAYOUT_FILENAME, "invitation_form");
        InsertQueries.setSetting(ctx, Settings.JSONARRAY_KEY, "invitation");
        ActivityController<GaviSchoolActivity> form = Robolectric.buildActivity(GaviSchoolActivity.class,
                new Intent(ctx, GaviSchoolActivity.class).putExtra("villageId", 1)).setup();
        form.get().onBackPressed();
        assertTrue(form.get().isFinishing());
        // The activity is fully torn down before any background work has run.
        form.pause().stop().destroy();
        // Another form's layout setting is written after this form is gone; the late load must not
        // overwrite it.
        InsertQueries.setSetting(ctx, Settings.LAYOUT_FILENAME, "closureform");

        // Now the queued loading runs, and what it posts to the main looper is run by the idle.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll view still gets its one child, but no record id is stored and the next form's
        // layout setting stays.
        assertEquals(1, ((ScrollView) form.get().findViewById(R.id.scrollview)).getChildCount());
        assertEquals("closureform", SelectQueries.getSetting(ctx, Settings.LAYOUT_FILENAME));
        assertEquals("", SelectQueries.getSetting(ctx, Settings.CURRENT_DATAID));
    }
}
