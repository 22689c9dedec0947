/*
 * Supplies the column names and the create and drop statements for the DEVICE_TBL SQLite table;
 * callers run the returned SQL themselves.
 */
package com.jaltara.invitation.tables;

/**
 * The device's registration, in the shape of DeviceEntity.
 */
public class DEVICE_TBL {
    public static String TABLE_NAME = "DEVICE_TBL";

    public static String P_ID = "P_ID";
    public static String DEVICE_ID = "DEVICE_ID";
    public static String IMEI = "IMEI";
    public static String MODEL = "MODEL";
    public static String UID = "UID";
    public static String CREATED = "CREATED";

    /**
     * Because of "if not exists", running this on an existing table leaves it and its rows
     * untouched. With autoincrement on P_ID, ids of deleted rows are not reused.
     */
    private static final String TBL_CREATE = "create table if not exists " +
            TABLE_NAME + " (" +
            P_ID + " integer primary key autoincrement," +
            DEVICE_ID + " text," +
            IMEI + " text," +
            MODEL + " text," +
            UID + " text," +
            CREATED + " integer)";

    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private DEVICE_TBL() {}

    public static String createTable()
    {
        return TBL_CREATE;
    }

    public static String dropTable()
    {
        return TBL_DROP;
    }

}
