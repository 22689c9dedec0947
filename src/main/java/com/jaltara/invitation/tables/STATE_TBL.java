/*
 * Holds the column names of the state table and the fixed statements that create and drop it,
 * built from those names when the class loads and returned by createTable and dropTable.
 */
package com.jaltara.invitation.tables;

public class STATE_TBL {

    public static String TABLE_NAME = "STATE_TBL";

    public static String STATE_ID = "STATE_ID";

    public static String NAME = "NAME";

    public static String CREATED = "CREATED";

    public static String CREATED_BY = "CREATED_BY";

    public static String UPDATED = "UPDATED";

    public static String UPDATED_BY = "UPDATED_BY";


    /**
     * AUTOINCREMENT makes the database hand out STATE_ID values that are not reused after rows are
     * deleted. Running this on an existing table fails, since there is no existence check.
     */
    private static final String STATE_TBL_CREATE =
            new StringBuffer().append( "create table " ).append( TABLE_NAME )
                    .append( " ( " )
                    .append( STATE_ID ).append( " integer primary key autoincrement, " )
                    .append( NAME ).append( " text, " )
                    .append( CREATED ).append( " integer, " )
                    .append( CREATED_BY ).append( " integer, " )
                    .append( UPDATED ).append( " integer, " )
                    .append( UPDATED_BY ).append( " integer);" )
                    .toString();

    private static final String STATE_TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private STATE_TBL() {}

    public static String createTable()
    {
        return STATE_TBL_CREATE;
    }

    public static String dropTable()
    {
        return STATE_TBL_DROP;
    }

}
