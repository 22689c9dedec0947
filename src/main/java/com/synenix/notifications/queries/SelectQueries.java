/*
 * Reads notification and settings rows through the shared adapter singleton: each method gets it,
 * opens the database, runs one query, copies cursor columns into strings or NotificationEntity
 * objects and closes the cursor. All methods are static synchronized, so they run one at a time
 * against each other, but they lock this class rather than the other query classes. getSetting
 * also writes, adding an empty row for a missing key, which setSetting relies on before it
 * updates. The two single-value lookups return "0" when no row or a null value is found.
 */
package com.synenix.notifications.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.synenix.notifications.Constants;
import com.synenix.notifications.Logger;
import com.synenix.notifications.NotificationEntity;
import com.synenix.notifications.db.DBAdapter_Notification_Package;
import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.tables.NOTIFICATION_TBL;
import com.synenix.notifications.tables.SETTINGS_TBL;

import java.util.ArrayList;

/**
 * Class That holds the Collection of all Queries used to Select/fetch values from SQLite
 */

public class SelectQueries {

    private static final String TAG = "SelectQueries";

    private SelectQueries() {
    }

    /**
     * Method that returns the Max ServerId provided
     *
     * @param context
     * @return
     */
    public static synchronized String getMaxServerId(Context context) {
        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        // open() runs on every call; SQLiteOpenHelper hands back its already-open database after
        // the first call, which is where onCreate or onUpgrade may run.
        objDBAdapter.open();
        // An aggregate with no GROUP BY always yields exactly one row, whose value is null when
        // the table is empty.
        String sselect = "MAX(" + NOTIFICATION_TBL.SERVER_ID + ")";
        Cursor cCursor = objDBAdapter.getDB().query(NOTIFICATION_TBL.TABLE_NAME, new String[]{sselect},
                null, null, null, null, null);
        String result = "0";
        if (cCursor.getCount() > 0) {
            cCursor.moveToFirst();
            result = cCursor.getString(0);
            // The null from an empty table becomes "0"; with server ids 5, 12 and 9 the result is
            // "12".
            if (result == null) result = "0";

        }
        cCursor.close();
        return result;
    }

    /**
     * Method that returns the list of read Notifications which have not been synced yet
     *
     * @param context
     * @return
     */
    public static synchronized ArrayList<NotificationEntity> getNotificationNotSynced(Context context) {
        ArrayList<NotificationEntity> notificationEntitys = new ArrayList<>();
        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();
        // Selects rows that are read (flag '1') and still marked not in sync; both comparisons are
        // against quoted text literals.
        Cursor cCursor = objDBAdapter.getDB().query(NOTIFICATION_TBL.TABLE_NAME, new String[]{NOTIFICATION_TBL.READ_FLAG,
                        NOTIFICATION_TBL.NOTIFICATION_ID,
                        NOTIFICATION_TBL.NOTIFICATION_TYPE,
                        NOTIFICATION_TBL.SHOW_FLAG,
                        NOTIFICATION_TBL.READ_TIMESTAMP,
                        NOTIFICATION_TBL.SERVER_ID,
                        NOTIFICATION_TBL.SYNC_STATUS},
                NOTIFICATION_TBL.READ_FLAG + " = " + "'1'" + " AND " + NOTIFICATION_TBL.SYNC_STATUS + " = '" + Constants.NOT_IN_SYNC + "'", null, null, null, null);
        int count = cCursor.getCount();
        if (count > 0) {
            cCursor.moveToFirst();

            // Walks the cursor by a counted loop after moveToFirst, advancing with moveToNext at
            // the end of each pass, so count must match the rows the cursor holds.
            for (int x = 0; x < count; x++) {

                NotificationEntity notificationEntity = new NotificationEntity();

                // Column indexes follow the projection array order above, so changing that array
                // means renumbering these reads; noti_json is not selected here and stays unset.
                notificationEntity.read_flag = cCursor.getString(0);
                notificationEntity.noti_id = cCursor.getInt(1);
                notificationEntity.type = cCursor.getString(2);
                notificationEntity.show_flag = cCursor.getString(3);
                notificationEntity.read_timestamp = cCursor.getString(4);
                notificationEntity.serverId = cCursor.getInt(5);
                notificationEntity.syncStatus = cCursor.getString(6);

                notificationEntitys.add(notificationEntity);
                Log.d(TAG, "notification entity=" + notificationEntity);

                cCursor.moveToNext();
            }
        }
        cCursor.close();
        return notificationEntitys;
    }

    /**
     * Method that returns the complete list of notification is notification table
     *
     * @param context
     * @return
     */
    public static synchronized ArrayList<NotificationEntity> getAllNotification(Context context) {
        ArrayList<NotificationEntity> notificationEntitys = new ArrayList<>();
        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();
        // No selection, so every row is returned, ordered by server id descending: ids 3, 7, 5
        // come back as 7, 5, 3.
        Cursor cCursor = objDBAdapter.getDB().query(NOTIFICATION_TBL.TABLE_NAME, new String[]{NOTIFICATION_TBL.NOTIFICATION_JSON,
                        NOTIFICATION_TBL.READ_FLAG,
                        NOTIFICATION_TBL.NOTIFICATION_ID,
                        NOTIFICATION_TBL.NOTIFICATION_TYPE,
                        NOTIFICATION_TBL.SHOW_FLAG,
                        NOTIFICATION_TBL.READ_TIMESTAMP,
                        NOTIFICATION_TBL.SERVER_ID,
                        NOTIFICATION_TBL.SYNC_STATUS},
                null, null, null, null, NOTIFICATION_TBL.SERVER_ID + " desc ");
        int count = cCursor.getCount();
        if (count > 0) {
            cCursor.moveToFirst();

            for (int x = 0; x < count; x++) {

                NotificationEntity notificationEntity = new NotificationEntity();
                // Indexes here are shifted by one from the unsynced query because the JSON column
                // comes first in this projection.
                notificationEntity.noti_json = cCursor.getString(0);
                notificationEntity.read_flag = cCursor.getString(1);
                notificationEntity.noti_id = cCursor.getInt(2);
                notificationEntity.type = cCursor.getString(3);
                notificationEntity.show_flag = cCursor.getString(4);
                notificationEntity.read_timestamp = cCursor.getString(5);
                notificationEntity.serverId = cCursor.getInt(6);
                notificationEntity.syncStatus = cCursor.getString(7);

                notificationEntitys.add(notificationEntity);
                Log.d(TAG, "notification entity=" + notificationEntity);

                cCursor.moveToNext();
            }
        }
        cCursor.close();
        return notificationEntitys;
    }

    /**
     * Method that returns Key Value Pair Setting based on the Type provided
     *
     * @param type
     * @return
     */
    public static synchronized String getSetting(Context context, Settings type) {
        Logger.d(TAG, " getSetting type = " + type);
        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();
        // The key is matched by the enum's toString text quoted into the clause, so USER_ID
        // matches the row named LOGIN.
        String where = SETTINGS_TBL.STB_STNGS_NM + " = " + "'" + type + "' ";
        Cursor cCursor = null;
        String retVal = "";
        cCursor = objDBAdapter.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{SETTINGS_TBL.STB_STNGS_VAL},
                where, null, null, null, null);
        // A missing key gets a row with an empty value, and the same query is run again so the
        // method reads back the row it just inserted and returns "".
        if (cCursor.getCount() == 0) {
            //No Records Found, insert an empty value and retry
            ContentValues values = new ContentValues();
            values.put(SETTINGS_TBL.STB_STNGS_NM, type.toString());
            values.put(SETTINGS_TBL.STB_STNGS_VAL, "");
            objDBAdapter.getDB().insert(SETTINGS_TBL.TABLE_NAME, null, values);
            // The first cursor is closed before the variable is reassigned, otherwise it would be
            // left open.
            cCursor.close();
            cCursor = objDBAdapter.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{SETTINGS_TBL.STB_STNGS_VAL},
                    where, null, null, null, null);

        }
        // If several rows share the same name, only the first one returned is read.
        cCursor.moveToFirst();
        retVal = cCursor.getString(0);
        cCursor.close();
        Logger.d(TAG, " getSetting retVal read for " + type);
        return retVal;
    }

    /**
     * Method that returns the Notification Read flag based on the Server Id provided
     *
     * @param serverId
     * @return
     */
    public static synchronized String getReadFlag(Context context, int serverId) {
        DBAdapter_Notification_Package objDBAdapter = DBAdapter_Notification_Package.getInstance(context);
        objDBAdapter.open();
        Cursor cCursor = objDBAdapter.getDB().query(NOTIFICATION_TBL.TABLE_NAME, new String[]{NOTIFICATION_TBL.READ_FLAG,
                        NOTIFICATION_TBL.SERVER_ID},
                NOTIFICATION_TBL.SERVER_ID + " = " + serverId, null, null, null, null);
        int count = cCursor.getCount();
        // Stays "0" when no row has this server id; when several do, the first row's flag is used.
        String result = "0";
        if (count > 0) {
            cCursor.moveToFirst();
            result = cCursor.getString(0);
            if (result == null) result = "0";
        }
        cCursor.close();

        return result;
    }
}
