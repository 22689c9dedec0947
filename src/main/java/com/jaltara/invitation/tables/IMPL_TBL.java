package com.jaltara.invitation.tables;

/**
 * This class handles the columns of implementation photo.
 */
public class IMPL_TBL {

    /**
     * Default Constructor
     */
    private IMPL_TBL() {
    }

    /**
     * TABLE_NAME
     */
    public static String TABLE_NAME = "IMPL_TBL";

    /**
     * Primary Key Column
     */
    public static String IMPL_ID = "IMPL_ID";

    /**
     * SHOP_ID Column
     */
    public static String SHOP_ID = "SHOP_ID";
    /**
     * DEVICE_ID Column
     */
    public static String DEVICE_ID = "DEVICE_ID";
    /**
     * CAPTURE_TIME Column
     */
    public static String CAPTURE_TIME = "CAPTURE_TIME";
    /**
     * IMPL_IMAGE_ID Column
     */
    public static String IMPL_IMAGE_ID = "IMPL_IMAGE_ID";
    /**
     * SHOP_IMAGE_ID Column
     */
    public static String SHOP_IMAGE_ID = "SHOP_IMAGE_ID";
    /**
     * STATUS Column
     */
    public static String STATUS = "STATUS";
    /**
     * CREATED Column
     */
    public static String CREATED = "CREATED";
    /**
     * CREATED_BY Column
     */
    public static String CREATED_BY = "CREATED_BY";
    /**
     * UPDATED Column
     */
    public static String UPDATED = "UPDATED";
    /**
     * UPDATED_BY Column
     */
    public static String UPDATED_BY = "UPDATED_BY";
    /**
     * LATITUDE Column
     */
    public static String LATITUDE = "LATITUDE";
    /**
     * LONGITUDE Column
     */
    public static String LONGITUDE = "LONGITUDE";
    /**
     * ACCURACY Column
     */
    public static String ACCURACY = "ACCURACY";
    /**
     * Spare text columns IMPL_FIELD1 to IMPL_FIELD5. They are the last columns in the create
     * statement.
     */
    public static String IMPL_FIELD1 = "IMPL_FIELD1";
    public static String IMPL_FIELD2 = "IMPL_FIELD2";
    public static String IMPL_FIELD3 = "IMPL_FIELD3";
    public static String IMPL_FIELD4 = "IMPL_FIELD4";
    public static String IMPL_FIELD5 = "IMPL_FIELD5";

    /**
     * Table create statement
     */
    private static final String IMPL_TBL_CREATE = "create table "
            + TABLE_NAME
            + " ( "
            + IMPL_ID + " integer primary key autoincrement, "
            + SHOP_ID + " integer, "
            + DEVICE_ID + " text, "
            + CAPTURE_TIME + " text, "
            + IMPL_IMAGE_ID + " text, "
            + SHOP_IMAGE_ID + " text, "
            + STATUS + " text, "
            + CREATED + " integer, "
            + CREATED_BY + " integer, "
            + UPDATED + " integer, "
            + UPDATED_BY + " integer, "
            + LATITUDE + " text, "
            + LONGITUDE + " text, "
            + ACCURACY + " text, "
            + IMPL_FIELD1 + " text, "
            + IMPL_FIELD2 + " text, "
            + IMPL_FIELD3 + " text, "
            + IMPL_FIELD4 + " text, "
            + IMPL_FIELD5 + " text"
            + ");";

    /**
     * IF EXISTS lets this drop run even when IMPL_TBL was never created.
     */
    private static final String IMPL_TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Return the create table query string.
     *
     * @return the tbl_create
     */
    public static String createTable() {
        // This create has no "if not exists", unlike the DATA and METADATA scripts. Running it
        // while IMPL_TBL exists makes SQLite raise an error, so drop the table first.
        return IMPL_TBL_CREATE;
    }


    /**
     * Return the drop table query string.
     *
     * @return the tbl_drop
     */
    public static String dropTable() {
        // Dropping the table discards all implementation rows, including the shop ids updated by
        // UpdateQueries.
        return IMPL_TBL_DROP;
    }


}
