/*
 * Paths, table names and one mutable sync flag shared across the app's screens and queries.
 */
package com.jaltara.invitation;

import android.os.Environment;

import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;

public class Constants {
    private Constants(){}
    /**
     * The app's folder on external storage; LoginActivity creates it.
     */
    public static final String fldr = Environment.getExternalStorageDirectory() + "/.Invitation/";
    /**
     * The log file sits inside fldr, which already ends in "/", so plain concatenation gives a
     * valid path.
     */
    public static final String logFileName = fldr + ".logfile.txt";
    /**
     * The form records and their photos.
     */
    public static final String TB3_DATA = TRANSC_TBL.TABLE_NAME;
    public static final String TB2_METADATA = METADATA_TBL.TABLE_NAME;
    /**
     * 1 once a fresh database is created (DBAdapter), until the first download has run.
     */
    public static int CALL_SYNC = 0;
}
