package com.synenix.metadatainfo.tables;

/**
 * Column names and DDL for the message table. TBL_CREATE and TBL_DROP are built once, when the
 * class initializes. Because these public fields are not final, reassigning them later does not
 * change the SQL already built.
 */
public class MSGS_TBL {

    public static String TABLE_NAME = "MSGS_TBL";

    public static String MSG_TXT    = "MSG_TXT";

    public static String MSG_ID     = "MSG_ID";

    public static String MSG_STATUS = "MSG_STATUS";

    public static String MSG_BATCH_ID = "MSG_BATCH_ID";

    /**
     * MSG_ID is the primary key. MSG_TXT and MSG_STATUS must be non-null on insert, while
     * MSG_BATCH_ID may be left null.
     */
    private static final String TBL_CREATE = new StringBuffer()
                                            .append("create table ")
                                                .append(TABLE_NAME)
                                            .append(" ( ")
                                                .append(MSG_ID)
                                                .append(" numeric primary key , ")
                                                .append(MSG_TXT)
                                                .append(" text not null, ")
                                                .append(MSG_BATCH_ID)
                                                .append(" numeric, ")
                                                .append(MSG_STATUS)
                                                .append(" text not null);").toString();

    /**
     * IF EXISTS lets the drop run against a database where the table was never created.
     */
    private static final String TBL_DROP   = "DROP TABLE IF EXISTS " + TABLE_NAME;


    // private constructor
    private MSGS_TBL() {
    }


    public static String createTable() {
        return TBL_CREATE;
    }

    public static String dropTable() {
        return TBL_DROP;
    }

}
