package com.jaltara.invitation.tables;

/**
 * This class handles the table script of DATA
 */

public class DATA_TBL {

    /**
     * Default Constructor
     */
    private DATA_TBL() {
    }

    /**
     * TABLE_NAME
     */
    public static String TABLE_NAME = "DATA";
    /**
     * Primary Key Column
     */
    public static String DATA_ID = "DATA_ID";

    /**
     * SELECTION_ID Column
     */
    public static String SELECTION_ID = "SELECTION_ID";

    /**
     * SELECTION_SERVER_ID column, declared text.
     */
    public static String SELECTION_SERVER_ID = "SELECTION_SERVER_ID";
    /**
     * DATA_SERVER_ID Column
     */
    public static String DATA_SERVER_ID = "DATA_SERVER_ID";
    /**
     * TYPE
     */
    public static String TYPE = "TYPE";
    /**
     * SUBTYPE Column
     */
    public static String SUBTYPE = "SUBTYPE";
    /**
     * JSON Column
     */
    public static String JSON = "JSON";
    /**
     * CREATED Column
     */
    public static String CREATED = "CREATED";
    /**
     * STATUS Column
     */
    public static String STATUS = "STATUS";
    /**
     * Table create statement
     */
    private static final String TBL_CREATE = "create table if not exists "
            + TABLE_NAME
            + " (" + DATA_ID + " integer primary key AUTOINCREMENT NOT " +
            "NULL,"
            + SELECTION_ID + " text,"
            + SELECTION_SERVER_ID + " text,"
            + DATA_SERVER_ID + " integer,"
            + TYPE + " text,"
            + SUBTYPE + " text,"
            + JSON + " text,"
            + CREATED + " text,"
            + STATUS + " text"

            + ")";

    /**
     * IF EXISTS turns the drop into a no-op when the table is absent, so it can run on a fresh
     * database.
     */
    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Return the drop table query string.
     *
     * @return the tbl_drop
     */
    public static String dropTable() {
        return TBL_DROP;
    }

    /**
     * Return the create table query string.
     *
     * @return the tbl_create
     */
    public static String createTable() {
        // The statement uses "if not exists". Running it again on an existing database keeps the
        // table and its rows and raises no error.
        return TBL_CREATE;
    }
}
