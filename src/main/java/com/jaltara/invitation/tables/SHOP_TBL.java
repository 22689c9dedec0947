/*
 * Holds the SQL column names for the SHOP_TBL table and builds, once at class load, the statements
 * that create and drop it. The public string fields give callers the names for queries and row
 * values. The private create and drop strings are assembled from those same fields and handed out
 * by createTable and dropTable. A schema rebuild runs dropTable before createTable, because the
 * create statement has no existence check and fails if the table is already there.
 */
package com.jaltara.invitation.tables;

public class SHOP_TBL {

    /**
     * These name fields are not final, so they are plain static values set in declaration order.
     * The create statement below picks them up only because they are declared above it, and
     * reassigning one later does not change the SQL already built.
     */
    public static String TABLE_NAME = "SHOP_TBL";

    public static String SHOP_ID = "SHOP_ID";

    public static String VID = "VID";

    public static String OUTLET_CODE = "OUTLET_CODE";

    public static String OUTLET_NAME = "OUTLET_NAME";

    public static String RECCE_PRODUCT = "RECCE_PRODUCT";

    public static String MOBILE = "MOBILE";

    public static String ALT_MOBILE = "ALT_MOBILE";

    public static String ADDRESS = "ADDRESS";

    public static String VILLAGE_ID = "VILLAGE_ID";

    public static String CREATED = "CREATED";

    public static String CREATED_BY = "CREATED_BY";

    public static String UPDATED = "UPDATED";

    public static String UPDATED_BY = "UPDATED_BY";

    public static String SHOP_STATUS = "SHOP_STATUS";

    public static String TOWN_SRC_FLAG = "TOWN_SRC_FLAG";

    public static String SHOP_SER_ID = "SHOP_SER_ID";

    public static String SHOP_FIELD1 = "SHOP_FIELD1";

    public static String SHOP_FIELD2 = "SHOP_FIELD2";

    public static String SHOP_FIELD3 = "SHOP_FIELD3";

    public static String SHOP_FIELD4 = "SHOP_FIELD4";

    public static String SHOP_FIELD5 = "SHOP_FIELD5";


    public static String RECCE_STATUS = "RECCE_STATUS";

    public static String IMPL_STATUS = "IMPL_STATUS";

    public static String SHOP_CODE = "SHOP_CODE";

    public static String HEIGHT = "HEIGHT";

    public static String WIDTH = "WIDTH";

    public static String VIL_NAME = "VIL_NAME";


    /**
     * Columns appear in append order, which puts SHOP_SER_ID before TOWN_SRC_FLAG, unlike the
     * field list. SHOP_ID as an integer primary key is the row key, so an insert that leaves it
     * out gets a number assigned by the database.
     */
    private static final String SHOP_TBL_CREATE =
            new StringBuffer().append( "create table " ).append( TABLE_NAME )
                    .append( " ( " )
                    .append( SHOP_ID ).append( " integer primary key , " )
                    .append( VID ).append( " integer, " )
                    .append( OUTLET_CODE ).append( " text, " )
                    .append( OUTLET_NAME ).append( " text, " )
                    .append( RECCE_PRODUCT ).append( " text, " )
                    .append( MOBILE ).append( " text, " )
                    .append( ALT_MOBILE ).append( " text, " )
                    .append( ADDRESS ).append( " text, " )
                    .append( VILLAGE_ID ).append( " integer, " )
                    .append( CREATED ).append( " integer, " )
                    .append( CREATED_BY ).append( " integer, " )
                    .append( UPDATED ).append( " integer, " )
                    .append( UPDATED_BY ).append( " integer, " )
                    .append( SHOP_STATUS ).append( " text, " )
                    .append( SHOP_SER_ID ).append( " integer, " )
                    .append( TOWN_SRC_FLAG ).append( " text, " )
                    .append( SHOP_FIELD1 ).append( " text, " )
                    .append( SHOP_FIELD2 ).append( " text, " )
                    .append( SHOP_FIELD3 ).append( " text, " )
                    .append( SHOP_FIELD4 ).append( " text, " )
                    .append( SHOP_FIELD5 ).append( " text, " )
                    .append( RECCE_STATUS ).append( " text, " )
                    .append( IMPL_STATUS ).append( " text, " )
                    .append( SHOP_CODE ).append( " text, " )
                    .append( HEIGHT ).append( " text, " )
                    .append( WIDTH ).append( " text, " )
                    .append( VIL_NAME ).append( " text);" )

                    .toString();

    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    private static final String SHOP_TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SHOP_TBL() {}

    /**
     * Returns the string built at class load, the same instance on every call.
     */
    public static String createTable()
    {
        return SHOP_TBL_CREATE;
    }

    public static String dropTable()
    {
        return SHOP_TBL_DROP;
    }

}
