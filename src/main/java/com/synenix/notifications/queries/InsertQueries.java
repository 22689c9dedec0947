package com.synenix.notifications.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.synenix.notifications.NotificationEntity;
import com.synenix.notifications.db.DBAdapter_Notification_Package;
import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.tables.NOTIFICATION_TBL;

/**
 * Class That holds the Collection of all Queries used to Insert values into the table of SQLite
 */
public class InsertQueries {

    private static String TAG = "InsertQueries";

    private InsertQueries() {
    }

    /**
     * Method that stores the value for the given key in Settings Table, creating the row if missing
     *
     * @param context
     * @param name
     * @param value
     * @return
     */
    public static synchronized long setSetting(Context context, Settings name, String value) {
        // Returns the number of rows updated, not a row id; -1 is only the initial value.
        long retval = -1;

        Log.d(TAG, "setSetting : name : " + name);

        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();

        // ensures the settings row exists before updating it
        SelectQueries.getSetting(context, name);

        Log.d(TAG, "setSetting : selectQuery : " + name);

            // Returns 1 when the key row exists and 0 when no row matched.
            retval = UpdateQueries.updateSetting(context, name, value);

        Log.d(TAG, "setSetting : retval : " + retval);
        return retval;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails; noti_id is not written here.
     */
    public static synchronized long insertNotification(Context context, NotificationEntity notificationEntity) {
        long rowId = -1;

        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();

        ContentValues insertValues = new ContentValues();

        insertValues.put(NOTIFICATION_TBL.NOTIFICATION_JSON, notificationEntity.noti_json);
        insertValues.put(NOTIFICATION_TBL.SERVER_ID, notificationEntity.serverId);
        insertValues.put(NOTIFICATION_TBL.READ_FLAG, notificationEntity.read_flag);
        insertValues.put(NOTIFICATION_TBL.READ_TIMESTAMP, notificationEntity.read_timestamp);
        insertValues.put(NOTIFICATION_TBL.SHOW_FLAG, notificationEntity.show_flag);
        insertValues.put(NOTIFICATION_TBL.NOTIFICATION_TYPE, notificationEntity.type);
        insertValues.put(NOTIFICATION_TBL.SYNC_STATUS, notificationEntity.syncStatus);

        rowId = objDBAdapter.getDB().insert(NOTIFICATION_TBL.TABLE_NAME, null, insertValues);


        return rowId;
    }
}
