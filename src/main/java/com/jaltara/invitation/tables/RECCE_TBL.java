/*
 * Defines the column names of the recce photo table and the SQL strings that create and drop it.
 * Each column constant is joined into RECCE_TBL_CREATE when the class initializes, so the created
 * columns and the names other code uses are the same strings. UpdateQueries sets STATUS by
 * RECCE_ID and rewrites SHOP_ID from a local to a server shop id. createTable and dropTable only
 * return the prebuilt statements, and running them is left to the caller.
 */
package com.jaltara.invitation.tables;

/**
 * This class handles the recce photo table.
 */
public class RECCE_TBL {

    /**
     * Default Constructor
     */
    private RECCE_TBL() {
    }

    /**
     * TABLE_NAME
     */
    public static String TABLE_NAME = "RECCE_TBL";

    /**
     * Primary Key Column
     */
    public static String RECCE_ID = "RECCE_ID";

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
     * HEIGHT Column
     */
    public static String RECCE_HEIGHT = "RECCE_HEIGHT";
    /**
     * WIDTH Column
     */
    public static String RECCE_WIDTH = "RECCE_WIDTH";

    /**
     * RECCE_IMAGE_ID Column
     */
    public static String RECCE_IMAGE_ID = "RECCE_IMAGE_ID";

    /**
     * Stored as text, and the create statement places it right after RECCE_IMAGE_ID.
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
     * These three text columns follow ACCURACY in the create statement.
     */
    public static String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static String REASON = "REASON";
    public static String RECCE_FLAG = "RECCE_FLAG";


    /**
     * Five spare text columns that the create statement groups as placeholders. RECCE_FIELD5 comes
     * last and carries no trailing comma before the closing parenthesis.
     */
    public static String RECCE_FIELD1 = "RECCE_FIELD1";
    public static String RECCE_FIELD2 = "RECCE_FIELD2";
    public static String RECCE_FIELD3 = "RECCE_FIELD3";
    public static String RECCE_FIELD4 = "RECCE_FIELD4";
    public static String RECCE_FIELD5 = "RECCE_FIELD5";

    /**
     * Table create statement
     */
    private static final String RECCE_TBL_CREATE = "create table "
            + TABLE_NAME
            + " ( "
            + RECCE_ID + " integer primary key autoincrement, "
            + SHOP_ID + " integer, "
            + DEVICE_ID + " text, "
            + CAPTURE_TIME + " text, "
            + RECCE_HEIGHT + " text, "
            + RECCE_WIDTH + " text, "
            + RECCE_IMAGE_ID + " text, "
            + SHOP_IMAGE_ID + " text, "
            + STATUS + " text, "
            + CREATED + " integer, "
            + CREATED_BY + " integer, "
            + UPDATED + " integer, "
            + UPDATED_BY + " integer, "
            + LATITUDE + " text, "
            + LONGITUDE + " text, "
            + ACCURACY + " text, "
            + MOBILE_NUMBER + " text, "
            + REASON + " text, "

            + RECCE_FLAG + " text, "


            //PLACE HOLDERS
            + RECCE_FIELD1 + " text, "
            + RECCE_FIELD2 + " text, "
            + RECCE_FIELD3 + " text, "
            + RECCE_FIELD4 + " text, "
            + RECCE_FIELD5 + " text"
            + ");";

    /**
     * IF EXISTS lets the drop run even when the table is absent. The create statement has no IF
     * NOT EXISTS, so running it again without dropping first fails because the table already
     * exists.
     */
    private static final String RECCE_TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Return the create table query string.
     *
     * @return the tbl_create
     */
    public static String createTable() {
        // The string was built once at class initialization, so reassigning the public column
        // fields afterwards does not change it.
        return RECCE_TBL_CREATE;
    }


    /**
     * Return the drop table query string.
     *
     * @return the tbl_drop
     */
    public static String dropTable() {
        return RECCE_TBL_DROP;
    }

}
