package com.jaltara.invitation;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The village day: a village added by hand, the start of the day and the pending uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class DayTest extends AppTest {


    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void othersInputStoresAnOpenVillageAndOpensItsDay() {
        InsertQueries.setSetting(ctx, Settings.CNFRM_NECCE, "1");
        Constants.CALL_SYNC = 0;
        LocationCodeActivity home = Robolectric.buildActivity(LocationCodeActivity.class).setup().get();
        home.findViewById(R.id.button_add_store).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OthersInput.class.getName(), intent.getComponent().getClassName());

        OthersInput others = Robolectric.buildActivity(OthersInput.class, intent).setup().get();
        type(others, R.id.village_name, "Cedar");
        others.findViewById(R.id.save).performClick();
        assertTrue(!others.isFinishing());
        type(others, R.id.district, "East");
        type(others, R.id.loc_code, "LC77");
        others.findViewById(R.id.save).performClick();

        Cursor row = DBAdapter.getInstance(ctx).open().getDB().rawQuery("select " + VILLAGE_TBL.VILLAGE_ID + ", "
                + VILLAGE_TBL.STATUS + ", " + VILLAGE_TBL.VILLAGE + " from " + VILLAGE_TBL.TABLE_NAME + " where "
                + VILLAGE_TBL.LOC_CODE + " = ?", new String[] { "LC77" });
        assertTrue(row.moveToFirst());
        assertEquals("OPEN", row.getString(1));
        assertEquals("Cedar", row.getString(2));
        Intent day = shadowOf(others).getNextStartedActivity();
        assertEquals(GaviActivityTypes.class.getName(), day.getComponent().getClassName());
        assertEquals(row.getInt(0), day.getIntExtra("villageId", 0));
        row.close();
        assertTrue(others.isFinishing());
    }

    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    public void startOfTheDayIsStoredUploadedAndUnlocksTheTiles() throws Exception {
        signIn();
        String device = SelectQueries.getSetting(ctx, Settings.DEVICE_ID);
        android.provider.Settings.Global.putInt(ctx.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        ActivityController<GaviActivityTypes> days = Robolectric.buildActivity(GaviActivityTypes.class,
                new Intent(ctx, GaviActivityTypes.class).putExtra("villageId", 1)).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(days.get()).getNextStartedActivity();
        assertEquals(StartDayActivity.class.getName(), intent.getComponent().getClassName());

        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StartDayActivity start = Robolectric.buildActivity(StartDayActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.99);
        fix.setLongitude(73.78);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location : 19.99, 73.78 (8.0 m)", ((TextView) start.findViewById(R.id.location)).getText().toString());
        start.findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(start).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files", ""));
        Files.copy(Paths.get("stubs/standin-image.png"), photo.toPath());
        shadowOf(start).receiveResult(camera, Activity.RESULT_OK, null);
        type(start, R.id.remarks, "On time");
        start.findViewById(R.id.submit).performClick();
        waitFor(start::isFinishing);

        StartDayEntity row = SelectQueries.getStartDayByDeviceIdTagAndDate(ctx, device, "startDay", TODAY, 1).get(0);
        assertEquals("CLOSED", row.status);
        assertEquals("19.99", row.latitude);
        JSONObject sent = StandIn.received("/app/loginaudit").get(0);
        assertEquals("On time", sent.getString("remarks"));
        assertTrue(new File(sent.getString("image1")).length() > 0);
        days.pause().resume();
        assertFalse(days.get().findViewById(R.id.btn_attendance).isEnabled());
        days.get().findViewById(R.id.kon_activity).performClick();
        assertEquals(GaviSchoolActivity.class.getName(), shadowOf(days.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingUploadSendsRecceFormRecordAndStartOfDay() throws Exception {
        signIn();
        String device = SelectQueries.getSetting(ctx, Settings.DEVICE_ID);
        StartDayEntity day = new StartDayEntity();
        day.deviceId = device;
        day.day = "startDay";
        day.dateId = TODAY;
        day.startDate = (int) (System.currentTimeMillis() / 1000);
        day.referenceId = 1;
        InsertQueries.insertStartDayData(ctx, day);
        ContentValues form = new ContentValues();
        form.put(TRANSC_TBL.UUID, "u-kol");
        form.put(TRANSC_TBL.VILLAGE_ID, 1);
        form.put(TRANSC_TBL.TYPE, "KOL");
        form.put(TRANSC_TBL.SUBTYPE, "KOL");
        form.put(TRANSC_TBL.JSON, "{\"kolmeeting\":{\"name\":\"Asha\"}}");
        form.put(TRANSC_TBL.CREATED, day.startDate);
        form.put(TRANSC_TBL.STATUS, "INPROGRESS");
        form.put(TRANSC_TBL.DEVICEID, device);
        InsertQueries.insertdata(ctx, TRANSC_TBL.TABLE_NAME, form);
        ContentValues photo = new ContentValues();
        photo.put(METADATA_TBL.TAG, "photo");
        photo.put(METADATA_TBL.DATA_ID, "u-kol");
        photo.put(METADATA_TBL.PATH, new File("stubs/standin-image.png").getAbsolutePath());
        photo.put(METADATA_TBL.STATUS, "INPROGRESS");
        InsertQueries.insertdata(ctx, METADATA_TBL.TABLE_NAME, photo);
        ShopEntity shop = new ShopEntity();
        shop.outletName = "New Kirana";
        shop.mobile = "9800000999";
        shop.villageId = 1;
        RecceEntity recce = new RecceEntity();
        recce.shopId = InsertQueries.insertShopByEntity(ctx, shop);
        recce.deviceId = device;
        recce.status = "INPROGRESS";
        InsertQueries.insertRecce(ctx, recce);

        InsertQueries.setSetting(ctx, Settings.CNFRM_NECCE, "1");
        Constants.CALL_SYNC = 0;
        LocationCodeActivity home = Robolectric.buildActivity(LocationCodeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.pending, 0);
        PendingUploadRecceActivity pending = Robolectric.buildActivity(PendingUploadRecceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) pending.findViewById(R.id.list_view_sales);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        pending.findViewById(R.id.upload).performClick();
        waitFor(pending::isFinishing);

        assertTrue(SelectQueries.getRecceByStatus(ctx, "INPROGRESS").isEmpty());
        assertTrue(SelectQueries.getAllPendingUploads(ctx, device).isEmpty());
        assertTrue(SelectQueries.getStartDayPendingUploads(ctx, device, "startDay").isEmpty());
        assertEquals("New Kirana", StandIn.received("/shop/create").get(0).getString("outlet_name"));
        assertEquals(1, StandIn.received("/shop/recce-upload").size());
        assertEquals("u-kol", StandIn.received("/app/metadata").get(0).getString("uuid"));
    }
}
