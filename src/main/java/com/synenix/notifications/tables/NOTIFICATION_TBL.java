/*
 * Schema of the notifications table: column-name constants plus the create and drop statements for
 * the database code to run. NOTIFICATION_ID is a local autoincrement key, separate from SERVER_ID.
 * SERVER_ID is unique, so the table can never hold the same server item twice. The columns match
 * NotificationEntity's fields, with NOTIFICATION_JSON holding noti_json.
 */
package com.synenix.notifications.tables;

/**
 * Notifications fetched from the server; SERVER_ID is the server's id of the item.
 */
public class NOTIFICATION_TBL {
    public static String TABLE_NAME = "NOTIFICATION_TBL";

    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static String SERVER_ID = "SERVER_ID";
    public static String NOTIFICATION_JSON = "NOTIFICATION_JSON";
    public static String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static String READ_FLAG = "READ_FLAG";
    public static String READ_TIMESTAMP = "READ_TIMESTAMP";
    public static String SHOW_FLAG = "SHOW_FLAG";
    public static String SYNC_STATUS = "SYNC_STATUS";

    /**
     * "if not exists" lets the statement run on a database that already has the table without
     * failing.
     */
    private static final String TBL_CREATE = "create table if not exists " +
            TABLE_NAME + " (" +
            NOTIFICATION_ID + " integer primary key autoincrement," +
            SERVER_ID + " integer unique," +
            NOTIFICATION_JSON + " text," +
            NOTIFICATION_TYPE + " text," +
            READ_FLAG + " text," +
            READ_TIMESTAMP + " text," +
            SHOW_FLAG + " text," +
            SYNC_STATUS + " text)";

    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private NOTIFICATION_TBL() {}

    public static String createTable()
    {
        return TBL_CREATE;
    }

    public static String dropTable()
    {
        return TBL_DROP;
    }

}
