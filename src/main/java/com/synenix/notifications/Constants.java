package com.synenix.notifications;

import android.os.Environment;

public class Constants {
    private Constants(){}
    /**
     * Resolved once at class load, under the external storage root. The leading dot keeps the
     * folder hidden from ordinary listings.
     */
    public static final String fldr = Environment.getExternalStorageDirectory() + "/.B1sNotification/";
    public static final String logFileName = fldr + ".logfile.txt";
    public static final String FLDR_NOTIFICATIONS = ".notifications/";
    /**
     * Nested inside FLDR_NOTIFICATIONS. Both paths are relative to the storage base path setting.
     */
    public static final String FLDR_NOTIFICATIONS_IMAGES = ".notifications/images/";
    public static final String URL_FETCH_NOTIFICATION = "device/notification_fetch";
    public static final String LOGIN_URL = "device/app/login";
    public static final String NOT_IN_SYNC = "NOT_IN_SYNC";
    public static final String SYNCED = "SYNCED";

    public static final String PREF_BASEFOLDER          =   "B1SNOTIFICATION_BASEFOLDER";
    public static final String PREF_KEY                 =   "B1SNOTIFICATION_DB_NAME";
    public static final String PREF_APPICON             =   "B1SNOTIFICATION_APPICON";

    /**
     * Name of the preferences file from which PREF_APPICON is read.
     */
    public static final String SHARED_PREF              =   "B1SNOTIFICATION";
}
