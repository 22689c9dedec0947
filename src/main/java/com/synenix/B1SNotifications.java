/*
 * Static entry points of the notification module. Setup stores the database name, app icon and
 * paths in SharedPreferences and, through InsertQueries, in the settings table. The other two
 * entry points first check that setup ran, then open the notification list or zip the log.
 */
package com.synenix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.synenix.notifications.Constants;
import com.synenix.notifications.Logger;
import com.synenix.notifications.NotificationListActivity;
import com.synenix.notifications.SendLogs;
import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.InsertQueries;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Entry points of the notification module. setupB1SNotifications must run first: it names the
 * module's database, which every other entry point opens.
 */
public class B1SNotifications {
    private static final String TAG = "B1SNotifications";

    private B1SNotifications() {
    }

    public static void setupB1SNotifications(Context context, String appName, String baseUrl, String storageBasePath, Bitmap appIcon) {
        // The log folder from Constants is created whatever storageBasePath is.
        new File(Constants.fldr).mkdirs();
        Logger.d(TAG, "inside setupB1SNotifications");
        // Image paths are joined to the base path with no separator (DownloadImageTask).
        if (!storageBasePath.endsWith("/")) storageBasePath = storageBasePath + "/";
        // For example, appName "shop" gives "shop_notifications.db", so each app name gets its own
        // database.
        String dbName = appName + "_notifications.db";

        // An empty string is stored when no icon is given. The PNG quality argument has no effect,
        // since PNG is lossless.
        String icon = "";
        if (appIcon != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            appIcon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            icon = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.PREF_KEY, dbName);
        editor.putString(Constants.PREF_APPICON, icon);
        // apply updates the in-memory preferences at once, so checkSetup and later readers in this
        // process see dbName before the disk write finishes.
        editor.apply();

        InsertQueries.setSetting(context, Settings.DB_NAME, dbName);
        InsertQueries.setSetting(context, Settings.BASE_URL, baseUrl);
        InsertQueries.setSetting(context, Settings.STORAGE_BASE_PATH, storageBasePath);
        InsertQueries.setSetting(context, Settings.APP_NAME, appName);
        InsertQueries.setSetting(context, Settings.LOGFILE, Constants.logFileName);
    }

    public static void fetchB1SNotifications_List(Context context, String deviceId) throws SetupIncompleteException {
        checkSetup(context);
        Intent intent = new Intent(context, NotificationListActivity.class);
        intent.putExtra("deviceid", deviceId);
        // The context may not be an Activity, and starting an activity from any other context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String zipLogFileB1SNotifications(Context context) throws SetupIncompleteException {
        checkSetup(context);
        return new SendLogs().generateZipFile(context);
    }

    private static void checkSetup(Context context) throws SetupIncompleteException {
        // Setup counts as done once the database name is in the preferences; the settings table is
        // not checked.
        if (context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).getString(Constants.PREF_KEY, null) == null)
            throw new SetupIncompleteException("Call setupB1SNotifications first");
    }
}
