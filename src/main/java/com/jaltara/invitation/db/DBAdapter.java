/*
 * Keeps one SQLite database handle for the whole process. getInstance lazily builds a single
 * adapter around an SQLiteOpenHelper, open() fetches a writable database and stores it for
 * getDB(), and close() closes it through the helper. Callers must call open() before getDB(),
 * which otherwise returns null. When the database does not yet exist, the helper runs each table
 * class's create statement and then sets Constants.CALL_SYNC to 1. On an existing install with a
 * lower stored version, onUpgrade adds two columns to the village table, each inside its own try
 * block.
 */
package com.jaltara.invitation.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltara.invitation.Constants;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.tables.DATA_TBL;
import com.jaltara.invitation.tables.DEVICE_TBL;
import com.jaltara.invitation.tables.IMPL_TBL;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.RECCE_TBL;
import com.jaltara.invitation.tables.SETTINGS_TBL;
import com.jaltara.invitation.tables.SHOP_TBL;
import com.jaltara.invitation.tables.STARTDAY_TBL;
import com.jaltara.invitation.tables.STATE_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

public class DBAdapter {

    private static final String TAG = "DBAdapter";

    public static final String DB_NAME = "HUL_DEALERBOARD";

    /**
     * Version handed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade, which
     * then overwrites this field with the new version.
     */
    private static int dbVersion = 2;

    private final DatabaseHelper dbHelper;

    /**
     * The single shared instance, assigned only inside the class-locked block in getInstance.
     */
    private static DBAdapter adapter = null;

    /**
     * Assigned by open(); stays null until open() has run.
     */
    private SQLiteDatabase dbObject;

    public SQLiteDatabase getDB() {
        return dbObject;
    }

    private DBAdapter(Context ctx) {
        dbHelper = new DatabaseHelper(ctx);
    }

    /**
     * The context from the first call is the one the helper keeps, because later calls return the
     * existing adapter and ignore their context.
     */
    public static DBAdapter getInstance(Context ctx) {
        Logger.d(TAG, "adapter : " + adapter + " : context : " + ctx);
        synchronized (DBAdapter.class) {
            if (adapter == null)
                adapter = new DBAdapter(ctx);

            return adapter;
        }
    }

    /**
     * getWritableDatabase creates the file or upgrades it on first use, which is when onCreate or
     * onUpgrade runs; it can throw SQLException.
     */
    public DBAdapter open() throws SQLException {
        dbObject = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * dbObject still points at the closed database afterwards, so open() must run again before
     * getDB() is used.
     */
    public void close() {
        dbHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(TAG, "Inside onCreate");
            db.execSQL(SETTINGS_TBL.createTable());
            db.execSQL(DEVICE_TBL.createTable());
            db.execSQL(IMPL_TBL.createTable());
            db.execSQL(RECCE_TBL.createTable());
            db.execSQL(SHOP_TBL.createTable());
            db.execSQL(STATE_TBL.createTable());
            db.execSQL(VILLAGE_TBL.createTable());
            db.execSQL(DATA_TBL.createTable());
            db.execSQL(METADATA_TBL.createTable());
            db.execSQL(TRANSC_TBL.createTable());
            db.execSQL(STARTDAY_TBL.createTable());
            db.execSQL(TRANSC_TBL.createTable());
            Constants.CALL_SYNC = 1;
        }

        /*
         This is called, when database version is incremented
        */
        @Override
        public void onUpgrade(SQLiteDatabase db, int version_old, int version_new) {

            dbVersion = version_new;
            Log.d(TAG, "in onUpgrade()");

            // Each ALTER sits in its own try, so if the first fails (for example, the column
            // already exists) the second still runs; failures are only logged.
            try {
                db.execSQL("ALTER TABLE " + VILLAGE_TBL.TABLE_NAME + " ADD COLUMN " + VILLAGE_TBL.UUID + " text");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "failed to run command 1");
            }

            try {
                // Rows already in the table get 'OPEN' in the new column through the DEFAULT
                // clause.
                db.execSQL("ALTER TABLE " + VILLAGE_TBL.TABLE_NAME + " ADD COLUMN " + VILLAGE_TBL.STATUS + " text DEFAULT 'OPEN' ");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "failed to run command 2");
            }
        }


    }
}
