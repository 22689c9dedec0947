package com.jaltara.invitation.tables;

/**
 * This class handles the table script of METADATA
 */

public class METADATA_TBL {

    /**
     * Default Constructor
     */
    private METADATA_TBL() {
    }

    /**
     * TABLE_NAME
     */
    public static String TABLE_NAME = "METADATA";
    /**
     * Primary Key Column
     */
    public static String ID = "ID";

    /**
     * TAG Column
     */
    public static String TAG = "TAG";

    /**
     * DATA_ID column, declared text in this table.
     */
    public static String DATA_ID = "DATA_ID";
    /**
     * PATH Column
     */
    public static String PATH = "PATH";
    /**
     * LAT Column
     */
    public static String LAT = "LAT";
    /**
     * LNG Column
     */
    public static String LNG = "LNG";
    /**
     * ACCURACY Column
     */
    public static String ACCURACY = "ACCURACY";
    /**
     * CREATED Column
     */
    public static String CREATED = "CREATED";
    /**
     * STATUS Column
     */
    public static String STATUS = "STATUS";

    /**
     * DATA_SERVER_ID Column
     */
    public static String DATA_SERVER_ID = "DATA_SERVER_ID";

    /**
     * VIEWID Column
     */
    public static String VIEWID = "VIEWID";

    /**
     * Table create statement
     */
    private static final String TBL_CREATE = "create table if not exists "
            + TABLE_NAME
            + " (" + ID + " integer primary key AUTOINCREMENT NOT NULL,"
            + TAG + " text,"
            + DATA_ID + " text,"
            + PATH + " text,"
            + LAT + " text,"
            + LNG + " text,"
            + ACCURACY + " text,"
            + CREATED + " text,"
            + STATUS + " text,"
            + DATA_SERVER_ID + " integer,"
            + VIEWID + " integer"
            + ")";

    /**
     * IF EXISTS turns the drop into a no-op when METADATA is absent.
     */
    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Return the drop table query string.
     *
     * @return the tbl_drop
     */
    public static String dropTable() {
        // Dropping the table discards every metadata row.
        return TBL_DROP;
    }


    /**
     * Return the create table query string.
     *
     * @return the tbl_create
     */
    public static String createTable() {
        // The statement uses "if not exists", so repeated calls keep existing rows. ID is the
        // column updateMetaDataTBL matches on.
        return TBL_CREATE;
    }
}
