package com.synenix.notifications.queries;

import android.content.ContentValues;
import android.content.Context;

import com.synenix.notifications.Constants;
import com.synenix.notifications.db.DBAdapter_Notification_Package;
import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.tables.NOTIFICATION_TBL;
import com.synenix.notifications.tables.SETTINGS_TBL;

/**
 * Class That holds the Collection of all Queries used to Update table of SQLite
 */
public class UpdateQueries {

    private static final String TAG = "UpdateQueries";

    private UpdateQueries() {
    }

    /**
     * Method that marks read notifications which are not in sync as synced in the notification table
     *
     * @param context
     * @return
     */
    public static synchronized long updateNotificationSyncStatus(Context context) {

        long retval = -1;

        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();

        ContentValues updateValues = new ContentValues();

        // The WHERE clause matches getNotificationNotSynced, so the rows sent for sync are the
        // ones marked here; returns the number of rows changed.
        updateValues.put(NOTIFICATION_TBL.SYNC_STATUS, Constants.SYNCED);

        retval = objDBAdapter.getDB().update(NOTIFICATION_TBL.TABLE_NAME,
                updateValues, NOTIFICATION_TBL.READ_FLAG + " = '1' AND " + NOTIFICATION_TBL.SYNC_STATUS + " = '" + Constants.NOT_IN_SYNC + "'", null);
        return retval;
    }

    /**
     * Method that sets the notification read_flag and read timestamp in the notification table based on the serverid
     *
     * @param context
     * @param serverId
     * @return
     */
    public static synchronized long updateNotificationReadFlag(Context context, int serverId) {

        long retval = -1;

        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();

        ContentValues updateValues = new ContentValues();

        updateValues.put(NOTIFICATION_TBL.READ_FLAG, "1");
        // Stored as whole seconds in a string; integer division drops the remainder, so 5,250 ms
        // gives "5".
        updateValues.put(NOTIFICATION_TBL.READ_TIMESTAMP, System.currentTimeMillis() / 1000+"");

        String where = NOTIFICATION_TBL.SERVER_ID + " = ?";

        // Marks every row with this server id and returns how many changed; 0 means no such
        // notification.
        retval = objDBAdapter.getDB().update(NOTIFICATION_TBL.TABLE_NAME,
                updateValues, where, new String[]{serverId + ""});
        return retval;
    }

    /**
     * Method that updates the Key Value Pair Setting Based on provide Type with new value
     *
     * @param context
     * @param name
     * @param value
     * @return
     */
    public static synchronized long updateSetting(Context context, Settings name, String value) {
        long retval = -1;

        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();

        ContentValues updateValues = new ContentValues();
        updateValues.put(SETTINGS_TBL.STB_STNGS_VAL, value);

        // Returns 0 when no row holds this key, which is why setSetting calls getSetting first to
        // create it.
        retval = objDBAdapter.getDB().update(SETTINGS_TBL.TABLE_NAME,
                updateValues, SETTINGS_TBL.STB_STNGS_NM + " = '" + name + "'", null);

        return retval;
    }
}
