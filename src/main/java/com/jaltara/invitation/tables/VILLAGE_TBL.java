/*
 * Names the columns of the village table and builds its create and drop statements once, from
 * those names, at class load; createTable and dropTable just return them.
 */
package com.jaltara.invitation.tables;

public class VILLAGE_TBL {

    public static String TABLE_NAME = "VILLAGE_TBL";

    public static String VILLAGE_ID = "VILLAGE_ID";

    public static String VILLAGE = "VILLAGE";

    public static String STATE_ID = "STATE_ID";

    public static String DISTRICT = "DISTRICT";

    public static String CLUSTER = "CLUSTER";

    public static String SUB_DISTRICT = "SUB_DISTRICT";

    public static String LOC_CODE = "LOC_CODE";

    public static String UUID = "UUID";

    public static String STATUS = "STATUS";



    /**
     * VILLAGE_ID as an integer primary key is the row key, so an omitted id is assigned by the
     * database. An insert that leaves out STATUS stores 'CLOSED': a new row with only VILLAGE_ID
     * and VILLAGE set reads back STATUS = 'CLOSED'.
     */
    private static final String VILLAGE_TBL_CREATE =
            new StringBuffer().append( "create table " ).append( TABLE_NAME )
                    .append( " ( " )
                    .append( VILLAGE_ID ).append( " integer primary key , " )
                    .append( VILLAGE ).append( " text, " )
                    .append( STATE_ID ).append( " integer, " )
                    .append( DISTRICT ).append( " text, " )
                    .append( CLUSTER ).append( " text," )
                    .append( SUB_DISTRICT ).append( " text, " )
                    .append( LOC_CODE ).append( " text," )
                    .append( UUID ).append( " text, " )
                    .append( STATUS ).append( " text DEFAULT 'CLOSED');" )
                .toString();

    private static final String VILLAGE_TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private VILLAGE_TBL() {}

    public static String createTable()
    {
        return VILLAGE_TBL_CREATE;
    }

    public static String dropTable()
    {
        return VILLAGE_TBL_DROP;
    }

}
