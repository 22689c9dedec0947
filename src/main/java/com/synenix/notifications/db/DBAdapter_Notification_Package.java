package com.synenix.notifications.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.synenix.notifications.Constants;
import com.synenix.notifications.Logger;
import com.synenix.notifications.tables.NOTIFICATION_TBL;
import com.synenix.notifications.tables.SETTINGS_TBL;

/**
 * Class that manages the notification database connection and holds the DB version
 */
public class DBAdapter_Notification_Package {

    private static final String TAG = "DBAdapter";


    private final DatabaseHelper dbHelper;

    private SQLiteDatabase dbObject;
    private static DBAdapter_Notification_Package adapter;

    /**
     * Passed to every DatabaseHelper; raising it makes SQLiteOpenHelper call onUpgrade, which
     * drops and recreates both tables, so all stored notifications and settings are lost.
     */
    private static int dbVersion = 2;


    /**
     * Method that returns the field dbObject
     *
     * @return
     */
    public SQLiteDatabase getDB() {
        return dbObject;
    }

    /**
     * Constructor method of Class DBAdapter
     *
     * @param ctx
     * @param dbPath
     */
    public DBAdapter_Notification_Package(final Context ctx, String dbPath) {
        // The path is stored in preferences so that getInstance, which receives only a Context,
        // can rebuild the adapter against the same file.
        Log.d("db_name_appender",dbPath);
        //Storing DB Name in Shared Preference
        SharedPreferences pref = ctx.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();


        editor.putString(Constants.PREF_KEY, dbPath);
        editor.apply();

        dbHelper = new DatabaseHelper(ctx, dbPath);
    }

    /**
     * Method that returns the Current Instance of the DBAdapter
     *
     * @param context
     * @return
     */
    public static DBAdapter_Notification_Package getInstance(Context context) {
        // Only the first call creates the adapter; later calls return it whatever context they
        // pass.
        Logger.d(TAG, "adapter : " + adapter + " : context : " + context);
        synchronized (DBAdapter_Notification_Package.class) {
            if (adapter == null) {
                String dbName = "";
                SharedPreferences pref = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
                try {
                    // Null when no constructor has stored a name yet.
                    dbName = pref.getString(Constants.PREF_KEY, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The adapter is created once and kept in a static field for the life of the
                // process.
                adapter = new DBAdapter_Notification_Package(context, dbName);
            }
            return adapter;
        }
    }

    /**
     * Method that opens the Database Connection
     *
     * @return
     * @throws SQLException
     */
    public DBAdapter_Notification_Package open() throws SQLException {
        // Creates the tables or runs onUpgrade on first use; SQLiteOpenHelper keeps the open
        // database, so each query calling open() gets the same connection back.
        dbObject = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Method that closes the Database Connection
     */
    public void close() {
        // Closes the helper's database; a later open() reopens it.
        dbHelper.close();
    }

    /**
     * A Class that helps in creating new Instance and managing Database Creation
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {


        DatabaseHelper(Context context, String dbpath) {
            super(context, dbpath, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Errors are only printed, so a failed statement leaves that table missing without
            // stopping startup.
            Logger.d(TAG, "Inside onCreate");
            try {
                db.execSQL(SETTINGS_TBL.createTable());
                db.execSQL(NOTIFICATION_TBL.createTable());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Only helpers created after this upgrade see the new value.
                dbVersion = newVersion;
                // Drops both tables first so that onCreate can run its CREATE statements without a
                // name clash.
                db.execSQL(NOTIFICATION_TBL.dropTable());
                db.execSQL(SETTINGS_TBL.dropTable());
                onCreate(db);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
