/*
 * Names the columns of the transaction table and supplies its create and drop statements,
 * concatenated from those names when the class loads.
 */
package com.jaltara.invitation.tables;

public class TRANSC_TBL {
    public static String TABLE_NAME = "TRANSC_TBL";

    public static String UUID = "UUID";
    public static String VILLAGE_ID = "VILLAGE_ID";
    public static String TYPE = "TYPE";
    public static String SUBTYPE = "SUBTYPE";
    public static String JSON = "JSON";
    public static String CREATED = "CREATED";
    public static String STATUS = "STATUS";
    public static String DEVICEID = "DEVICEID";

    /**
     * "if not exists" lets this run on every start without failing on an existing table. UUID is
     * the required text key, so a second row with the same UUID is rejected, and CREATED is stored
     * as text here.
     */
    private static final String TBL_CREATE = "create table if not exists " +
            TABLE_NAME + " (" +
            UUID + " text primary key NOT NULL," +
            VILLAGE_ID + " integer," +
            TYPE + " text," +
            SUBTYPE + " text," +
            JSON + " text," +
            CREATED + " text," +
            STATUS + " text," +
            DEVICEID + " text)";

    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private TRANSC_TBL() {}

    public static String createTable()
    {
        return TBL_CREATE;
    }

    public static String dropTable()
    {
        return TBL_DROP;
    }

}
