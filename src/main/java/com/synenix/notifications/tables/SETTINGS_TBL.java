/*
 * Schema of the settings table as name constants plus create and drop statements: one text column
 * for the setting's name and one for its value.
 */
package com.synenix.notifications.tables;

/**
 * Key/value settings of the notification module, keyed by Settings.toString().
 */
public class SETTINGS_TBL {
    public static String TABLE_NAME = "SETTINGS_TBL";

    public static String STB_STNGS_NM = "STB_STNGS_NM";
    public static String STB_STNGS_VAL = "STB_STNGS_VAL";

    private static final String TBL_CREATE = "create table if not exists " +
            TABLE_NAME + " (" +
            STB_STNGS_NM + " text primary key," +
            STB_STNGS_VAL + " text)";

    private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SETTINGS_TBL() {}

    public static String createTable()
    {
        return TBL_CREATE;
    }

    public static String dropTable()
    {
        return TBL_DROP;
    }

}
