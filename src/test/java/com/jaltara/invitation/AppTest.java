package com.jaltara.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.internetTask.FetchShopByTownTask;
import com.jaltara.invitation.internetTask.GetTalukaTask;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.synenix.notifications.db.DBAdapter_Notification_Package;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: each test starts on a fresh install (new databases behind
 * the DBAdapter singletons), with the server stand-in up and back at its data file.
 */
public abstract class AppTest {

    /**
     * Set afresh in every freshInstall.
     */
    protected Application ctx;

    @Before
    public void freshInstall() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        resetAdapter();
        // A static value outlives a test in the same JVM, so it is put back to 0 before each one.
        Constants.CALL_SYNC = 0;
        // as in one process: the app's folder (fixed by the first test) stays on external storage
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.fldr).getParentFile().toPath());
        // Creates the app folder under the newly set storage root, so screens that write there
        // find it.
        new File(Constants.fldr).mkdirs();
        // a fresh process: FileProvider keeps the roots it has read (this test's folders are new)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it has to be opened before it can be read with
        // get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StandIn.start();
        StandIn.reset();
    }

    /**
     * Logs in as the stand-in's user through the app's own login call, which stores the session.
     */
    protected void signIn() {
        // Calls doInBackground directly on the test thread, so no waiting on the looper is needed.
        // It asserts that the login succeeded.
        assertTrue(new LocationCodeActivity.LoginTask(ctx, "demo", "demo123", "").doInBackground());
    }

    @After
    public void closeDatabase() throws Exception {
        // Running the reset again after the test means a database opened by one test is never
        // reused by the next.
        resetAdapter();
    }

    /** Closes and drops the app's and the notification module's database singletons. */
    private static void resetAdapter() throws Exception {
        // The app's adapter and the notification module's adapter are both static singletons held
        // in a field named adapter.
        for (Class<?> type : new Class<?>[] { DBAdapter.class, DBAdapter_Notification_Package.class }) {
            Field field = type.getDeclaredField("adapter");
            field.setAccessible(true);
            Object adapter = field.get(null);
            // close is called only when the singleton was created; the field is then set to null
            // so the next access builds a new database.
            if (adapter != null) type.getMethod("close").invoke(adapter);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each test gets a 20 s limit. Polling every 20 ms gives at most about 1000 checks.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything posted to the main looper, such as onPostExecute and the
            // afterExecution it calls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The sleep gives background threads time to finish and post their results before the
            // next check.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The home screen after the first download has run. */
    protected LocationCodeActivity home() {
        // These two settings are what home relies on to open past the first download.
        InsertQueries.setSetting(ctx, Settings.USER_ID, "demo");
        InsertQueries.setSetting(ctx, Settings.CNFRM_NECCE, "1");
        Constants.CALL_SYNC = 0;
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(LocationCodeActivity.class).setup().get();
    }

    /** Clicks a button of the dashboard (after the first download has run) and opens what it starts. */
    protected <T extends Activity> T fromDashboard(int button, Class<T> screen) {
        LocationCodeActivity home = home();
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    /** Opens the screen that the given one has just started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The screen is built from the started intent itself, so the extras the caller put in
        // reach it.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** What the given screen has just started, checked to be the given screen. */
    protected static Intent started(Activity from, Class<?> screen) {
        // Takes the oldest started intent not yet taken. If nothing was started it is null, and
        // the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The popup that a finished recce shows, which offers the shop's installation. */
    protected static boolean popupShown() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Checking for btn_installation tells this popup apart from any other dialog the screen
        // may show.
        return popup != null && popup.isShowing() && popup.findViewById(R.id.btn_installation) != null;
    }

    /** The villages and Nashik's shops, downloaded as the app's lists do. */
    protected void download() throws Exception {
        // One flag per task. A task that reports false leaves its flag false, so waitFor times out
        // after 20 s.
        final boolean[] done = new boolean[2];
        // execute runs the task on a background thread; afterExecution only fires once the main
        // looper is idled, which is why waitFor is needed.
        new GetTalukaTask(ctx, "") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done[0] = result;
            }
        }.execute();
        new FetchShopByTownTask(ctx, "Nashik", "") {
            @Override
            protected void afterExecution(boolean status, String errorMsg) {
                done[1] = status;
            }
        }.execute();
        waitFor(() -> done[0] && done[1]);
    }

    /** A row of the forms' table (TRANSC_TBL), as a form or a download stores it. */
    protected void formRow(String uuid, int villageId, String type, String json, long created, String status, String device) {
        ContentValues cv = new ContentValues();
        cv.put(TRANSC_TBL.UUID, uuid);
        cv.put(TRANSC_TBL.VILLAGE_ID, villageId);
        cv.put(TRANSC_TBL.TYPE, type);
        // SUBTYPE is given the same value as TYPE.
        cv.put(TRANSC_TBL.SUBTYPE, type);
        cv.put(TRANSC_TBL.JSON, json);
        // created is stored as the caller passes it; the tests pass seconds.
        cv.put(TRANSC_TBL.CREATED, created);
        cv.put(TRANSC_TBL.STATUS, status);
        cv.put(TRANSC_TBL.DEVICEID, device);
        InsertQueries.insertdata(ctx, TRANSC_TBL.TABLE_NAME, cv);
    }

    /** Today's start of the day in the village, stored (not uploaded). */
    protected StartDayEntity dayStarted(String device, int villageId) {
        StartDayEntity day = new StartDayEntity();
        day.deviceId = device;
        day.day = "startDay";
        // dateId is today as an eight-digit year-month-day string, and startDate is the current
        // epoch seconds cast to int.
        day.dateId = new SimpleDateFormat("yyyyMMdd").format(new Date());
        day.startDate = (int) (System.currentTimeMillis() / 1000);
        day.referenceId = villageId;
        InsertQueries.insertStartDayData(ctx, day);
        return day;
    }

    /** Turns the device's GPS on. */
    protected void gpsOn() {
        // Without an enabled GPS provider, screens that check for GPS would see it as off.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at 19.99, 73.78, 8 m accurate. */
    protected void gpsFix() {
        gpsOn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.99);
        fix.setLongitude(73.78);
        fix.setAccuracy(8);
        // Stamped with the current time, so the fix counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Plays the camera: writes a JPEG where the screen asked for it and returns RESULT_OK. */
    protected static void camera(Activity a) throws Exception {
        ShadowActivity.IntentForResult shot = shoot(a);
        // The reply carries no data intent; the screen has to find the photo at the path it asked
        // for.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Plays the camera while the system recreates the screen behind it: the new screen gets RESULT_OK. */
    protected static void cameraOverRecreation(ActivityController<? extends Activity> screen) throws Exception {
        ShadowActivity.IntentForResult shot = shoot(screen.get());
        // recreate replaces the activity instance, so the result must go to the new one that
        // screen.get() now returns.
        screen.recreate();
        // onActivityResult is protected, so it is called by reflection, with the request code of
        // the original capture.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen.get(), "onActivityResult",
                ClassParameter.from(int.class, shot.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
    }

    private static ShadowActivity.IntentForResult shoot(Activity a) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // Fails the test unless the screen's next started activity was a camera capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a content Uri's first path segment is the provider's one root, external storage
        File file = "file".equals(out.getScheme()) ? new File(out.getPath())
                : new File(Environment.getExternalStorageDirectory(), out.getPath().substring(out.getPath().indexOf('/', 1)));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Writes a real 1280 x 960 JPEG at quality 90, so the screen can decode the photo it
            // reads back.
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return shot;
    }

    /**
     * The device's media provider, which the platform asks to turn a camera's file:// target into
     * a content Uri; here it keeps the file Uri.
     */
    protected static void cameraReady() {
        // Registers Media under the media store's authority, so the platform's call reaches it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started; the other methods do nothing
         * and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
