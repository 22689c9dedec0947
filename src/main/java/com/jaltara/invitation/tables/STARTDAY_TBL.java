/*
 * Supplies the column names and the create and drop statements for the start-of-day table.
 */
package com.jaltara.invitation.tables;

/**
 * Start-of-day (attendance) records. START_DATE is in epoch seconds, DATE_ID is "yyyyMMdd" and
 * REFERENCE_ID is the village id.
 */
public class STARTDAY_TBL {
    public static String TABLE_NAME = "STARTDAY_TBL";

    public static String START_ID = "START_ID";
    /**
     * Two plain-text image path columns, so a row can hold up to two image file paths.
     */
    public static String IMAGE_PATH = "IMAGE_PATH";
    public static String IMAGE_PATH_TWO = "IMAGE_PATH_TWO";
    public static String START_DATE = "START_DATE";
    public static String REMARKS = "REMARKS";
    /**
     * Latitude, longitude and accuracy are stored as text, the form in which LocationCaptureTask
     * reports them, so they need no number conversion when saved.
     */
    public static String LATITUDE = "LATITUDE";
    public static String LONGITUDE = "LONGITUDE";
    public static String ACCURACY = "ACCURACY";
    public static String STATUS = "STATUS";
    public static String STARTDAY = "STARTDAY";
    public static String DEVICE_ID = "DEVICE_ID";
    /**
     * Because DATE_ID is the fixed-width "yyyyMMdd", comparing it as text orders days
     * chronologically: year, then month, then day come first in equal widths.
     */
    public static String DATE_ID = "DATE_ID";
    public static String REFERENCE_ID = "REFERENCE_ID";

    private static final String TBL_CREATE = "create table if not exists " +
            TABLE_NAME + " (" +
            START_ID + " integer primary key autoincrement," +
            IMAGE_PATH + " text," +
            IMAGE_PATH_TWO + " text," +
            START_DATE + " integer," +
            REMARKS + " text," +
            LATITUDE + " text," +
            LONGITUDE + " text," +
            ACCURACY + " text," +
            STATUS + " text," +
            STARTDAY + " text," +
            DEVICE_ID + " text," +
            DATE_ID + " text," +
            REFERENCE_ID + " integer)";

    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private STARTDAY_TBL() {}

    public static String createTable()
    {
        return TBL_CREATE;
    }

    public static String dropTable()
    {
        return TBL_DROP;
    }

}
