/*
 * Applies UPDATE statements to the app's local SQLite tables: settings, recce and implementation
 * photo rows, shops, transaction data, metadata, start-day entries and villages. Each method gets
 * the DBAdapter for the given context, calls open() before using getDB(), and either builds a
 * ContentValues with the new values or takes one from the caller. It then runs one update whose
 * WHERE clause picks rows by an id, a name or a uuid, and returns the reported row count, so 0
 * means nothing matched. Three methods together move a shop's rows in SHOP_TBL, IMPL_TBL and
 * RECCE_TBL from a local shop id to a server id.
 */
package com.jaltara.invitation.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.tables.IMPL_TBL;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.RECCE_TBL;
import com.jaltara.invitation.tables.SETTINGS_TBL;
import com.jaltara.invitation.tables.SHOP_TBL;
import com.jaltara.invitation.tables.STARTDAY_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. Most of them are static synchronized, so they lock on this class and
 * no two of those run at once.
 */
public class UpdateQueries {

    private static final String TAG = UpdateQueries.class.getSimpleName();

    /**
     * Private so the class cannot be instantiated.
     */
    private UpdateQueries() {
    }

    public static synchronized long updateSetting(Context context, Settings name, String value) {

        Logger.d(TAG, "updateSetting Name = " + name);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        // Each method here calls open() before getDB(), because the update needs an opened
        // database.
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        updateValues.put(SETTINGS_TBL.STB_STNGS_VAL, value);

        // The name is wrapped in single quotes as a text literal, so a row matches only on the
        // exact string form of name. Only STB_STNGS_VAL changes, and a name with no row returns 0
        // rather than inserting one.
        long retVal = dbAdapter.getDB().update(SETTINGS_TBL.TABLE_NAME, updateValues, "" + SETTINGS_TBL.STB_STNGS_NM
                + " = '" + name + "'", null);
        Logger.d(TAG, " updateSetting retVal = " + retVal);

        return retVal;
    }


    public static synchronized long updateRecceStatus(Context context, int recceId, String status) {

        Logger.d(TAG, "updateRecceStatus recceId = " + recceId + "status = " + status);


        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        updateValues.put(RECCE_TBL.STATUS, status);
        // RECCE_ID is RECCE_TBL's autoincrement primary key, so at most one recce row changes.
        long retVal = dbAdapter.getDB().update(RECCE_TBL.TABLE_NAME, updateValues, "" + RECCE_TBL.RECCE_ID
                + " = " + recceId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateRecceStatus retVal = " + retVal);

        return retVal;
    }


    public static synchronized long updateRecceStatusInShop(Context context, long shopId, int recce_status) {

        Logger.d(TAG, "updateRecceStatusInShop shopId = " + shopId + "recceStatus = " + recce_status);


        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        // The int status goes into SHOP_TBL.RECCE_STATUS for every shop row whose SHOP_ID equals
        // shopId.
        updateValues.put(SHOP_TBL.RECCE_STATUS, recce_status);
        long retVal = dbAdapter.getDB().update(SHOP_TBL.TABLE_NAME, updateValues, "" + SHOP_TBL.SHOP_ID
                + " = " + shopId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateRecceStatusInShop retVal = " + retVal);

        return retVal;
    }


    public static synchronized long updateImplStatus(Context context, int implId, String status) {

        Logger.d(TAG, "updateImplStatus implId = " + implId + "status = " + status);


        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        updateValues.put(IMPL_TBL.STATUS, status);
        // IMPL_ID is IMPL_TBL's autoincrement primary key, so at most one implementation row
        // changes.
        long retVal = dbAdapter.getDB().update(IMPL_TBL.TABLE_NAME, updateValues, "" + IMPL_TBL.IMPL_ID
                + " = " + implId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateImplStatus retVal = " + retVal);

        return retVal;
    }

    public static synchronized long updateShopStatus(Context context, int shopId, JSONObject jsonObject) {

        Logger.d(TAG, "updateShopStatus shopId = " + shopId + "jsonObject = " + jsonObject);

        long retVal = 0;
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();

        try {
            // getString throws JSONException when a key is missing, so both recce_status and
            // impl_status must be present. If either is absent, the update line is skipped,
            // nothing is written, and retVal keeps its starting 0.
            updateValues.put(SHOP_TBL.RECCE_STATUS, jsonObject.getString("recce_status"));
            updateValues.put(SHOP_TBL.IMPL_STATUS, jsonObject.getString("impl_status"));

            retVal = dbAdapter.getDB().update(SHOP_TBL.TABLE_NAME, updateValues, "" + SHOP_TBL.SHOP_ID
                    + " = " + shopId, null);
            Logger.d(TAG, "retVal=" + retVal);
        } catch (JSONException jsonEx) {
            Logger.e(TAG, jsonEx);
        }
        Logger.d(TAG, " updateShopStatus retVal = " + retVal);

        return retVal;
    }

    public static long updateSerShopIdToImp(Context context, long shopId, int serShopId) {
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();


        updateValues.put(IMPL_TBL.SHOP_ID, serShopId);

        // Every IMPL_TBL row with SHOP_ID equal to the local shopId gets serShopId, so shopId 5
        // and serShopId 120 turn SHOP_ID 5 into 120. Repeating the call with the same arguments
        // then matches nothing and returns 0. Unlike most methods here, this one is not
        // synchronized.
        long retVal = dbAdapter.getDB().update(IMPL_TBL.TABLE_NAME, updateValues, "" + IMPL_TBL.SHOP_ID
                + " = " + shopId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateShopStatus retVal = " + retVal);

        return retVal;


    }


    public static long updateSerShopId(Context context, long shopId, int serShopId, String shopCode) {
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();


        updateValues.put(SHOP_TBL.SHOP_SER_ID, serShopId);
        // SHOP_ID itself is overwritten with the server id, not just SHOP_SER_ID. After this
        // update the shop is found under serShopId, and the old shopId no longer matches it.
        // updateSerShopIdToImp and updateRecceShopId still match the old id in their own tables.
        updateValues.put(SHOP_TBL.SHOP_ID, serShopId);
        updateValues.put(SHOP_TBL.SHOP_CODE, shopCode);
        // The same update that stores the server id and code also sets the shop's status to
        // CLOSED.
        updateValues.put(SHOP_TBL.SHOP_STATUS, "CLOSED");

        long retVal = dbAdapter.getDB().update(SHOP_TBL.TABLE_NAME, updateValues, "" + SHOP_TBL.SHOP_ID
                + " = " + shopId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateShopStatus retVal = " + retVal);

        return retVal;


    }

    public static long updateRecceShopId(Context context, long shopId, int serShopId) {
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();

        updateValues.put(RECCE_TBL.SHOP_ID, serShopId);

        // This is the same move as updateSerShopIdToImp, applied to RECCE_TBL rows that still
        // carry the local shop id.
        long retVal = dbAdapter.getDB().update(RECCE_TBL.TABLE_NAME, updateValues, "" + RECCE_TBL.SHOP_ID
                + " = " + shopId, null);
        Logger.d(TAG, "retVal=" + retVal);
        Logger.d(TAG, " updateShopStatus retVal = " + retVal);

        return retVal;


    }

    public static synchronized long updateDataTBL(Context context, ContentValues updateValues, String uuid) {
        Log.d(TAG, "updateDataTBL=" + uuid);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();


        // uuid is bound through the ? placeholder. The caller's ContentValues decides which
        // TRANSC_TBL columns change.
        long retVal = dbAdapter.getDB().update(TRANSC_TBL.TABLE_NAME, updateValues, "" + TRANSC_TBL.UUID
                + " = ?", new String[]{uuid});
        Log.d(TAG, "retVal=" + retVal);


        return retVal;
    }

    public static synchronized long updateVillagIdInDataTBL(Context context, ContentValues updateValues, int reference_id) {

        Log.d(TAG, "updateVillagIdInDataTBL=" + reference_id);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();


        // Rows match on VILLAGE_ID, so every transaction row for that village gets the same
        // values. The int is passed as a string argument.
        long retVal = dbAdapter.getDB().update(TRANSC_TBL.TABLE_NAME, updateValues, "" + TRANSC_TBL.VILLAGE_ID
                + " = ?", new String[]{String.valueOf(reference_id)});

        Log.d(TAG, "retVal=" + retVal);

        return retVal;
    }

    public static synchronized long updateMetaDataTBL(Context context, ContentValues updateValues, String uuid) {
        Log.d(TAG, "updateMetaDataTBL=" + uuid);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();


        // The uuid argument is compared with METADATA_TBL.ID, the table's primary key, so at most
        // one metadata row changes.
        long retVal = dbAdapter.getDB().update(METADATA_TBL.TABLE_NAME, updateValues, "" + METADATA_TBL.ID
                + " = ?", new String[]{uuid});
        Log.d(TAG, "retVal=" + retVal);


        return retVal;
    }

    /**
     * update the status for the corresponding start-day ID
     */
    public static synchronized long updateStartDayStatus(Context context, int id, String status) {

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        updateValues.put(STARTDAY_TBL.STATUS, status);

        // The id is inlined as a number. An id with no start-day row gives 0.
        long retVal = dbAdapter.getDB().update(STARTDAY_TBL.TABLE_NAME, updateValues, "" + STARTDAY_TBL.START_ID
                + " = " + id, null);
        Logger.d(TAG, "retVal=" + retVal);
        return retVal;
    }

    /**
     * update the serverVillageId (reference ID) for the specific start-day ID
     */
    public static synchronized long updateStartDayVillId(Context context, int id, String serverVilId) {

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();
        ContentValues updateValues = new ContentValues();
        // serverVilId is stored unchanged into REFERENCE_ID of the start-day row whose START_ID
        // equals id.
        updateValues.put(STARTDAY_TBL.REFERENCE_ID, serverVilId);

        long retVal = dbAdapter.getDB().update(STARTDAY_TBL.TABLE_NAME, updateValues, "" + STARTDAY_TBL.START_ID
                + " = " + id, null);
        Logger.d(TAG, "retVal=" + retVal);
        return retVal;
    }


    public static synchronized long updateVillageTBL(Context context, ContentValues updateValues, int villageId) {
        Log.d(TAG, "updateVillageTBL=" + villageId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();


        // villageId is bound as a string argument, and the caller's ContentValues chooses the
        // VILLAGE_TBL columns to set.
        long retVal = dbAdapter.getDB().update(VILLAGE_TBL.TABLE_NAME, updateValues, "" + VILLAGE_TBL.VILLAGE_ID
                + " = ?", new String[]{String.valueOf(villageId)});
        Log.d(TAG, "retVal=" + retVal);

        return retVal;
    }

}
