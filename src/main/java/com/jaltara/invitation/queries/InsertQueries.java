/*
 * Adds rows to the app's SQLite tables through the shared DBAdapter instance. Each insert method
 * opens the adapter, copies fields from an entity or a JSONObject into ContentValues, inserts one
 * row and returns the new row id, or -1 when SQLiteDatabase.insert fails. Every method is static
 * synchronized, so calls from different threads run one at a time on the class lock. Apart from
 * insertdata, exceptions are caught, written to the log file by Logger.e and not rethrown, so
 * callers learn of a failure only through the return value.
 */
package com.jaltara.invitation.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.tables.IMPL_TBL;
import com.jaltara.invitation.tables.RECCE_TBL;
import com.jaltara.invitation.tables.SHOP_TBL;
import com.jaltara.invitation.tables.STARTDAY_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import org.json.JSONObject;

public class InsertQueries {
	
	private static final String TAG = "InsertQueries";
	
	/**
	 * Only static methods are used, so no instance is created.
	 */
	private InsertQueries() {}
	
	/**
	 * Stores a setting by handing it to UpdateQueries.updateSetting and returning that result
	 * unchanged. The adapter is opened first so the database is ready for the select and update
	 * calls.
	 */
	public static synchronized long setSetting(Context context, Settings name, String value)
	{
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		Logger.d(TAG, "setSetting Name = " + name);
		dbAdapter.open();
		SelectQueries.getSetting(context, name);
		long retVal = UpdateQueries.updateSetting(context, name, value);
		
		Logger.d(TAG, " setSetting retVal = " + retVal);
		return retVal;
	}

	/**
	 * Copies every RecceEntity field into the matching RECCE_TBL column and inserts one row. The
	 * row id that insert returns as a long is cast to int here.
	 */
	public static synchronized int insertRecce(Context context, RecceEntity recceEntity)
	{
		Logger.d(TAG, "insertRecce entity = " + recceEntity);
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		// Stays -1 when building the values or the insert throws, which matches the value insert
		// itself returns on failure.
		int retVal = -1;
		try{
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(RECCE_TBL.SHOP_ID, recceEntity.shopId);
		initialValues.put(RECCE_TBL.DEVICE_ID, recceEntity.deviceId);
		initialValues.put(RECCE_TBL.CAPTURE_TIME, recceEntity.captureTime);
		initialValues.put(RECCE_TBL.RECCE_HEIGHT, recceEntity.recceHeight);
		initialValues.put(RECCE_TBL.RECCE_WIDTH, recceEntity.recceWidth);
		initialValues.put(RECCE_TBL.RECCE_IMAGE_ID, recceEntity.recceImageId);
		initialValues.put(RECCE_TBL.SHOP_IMAGE_ID, recceEntity.shopImageId);
		initialValues.put(RECCE_TBL.STATUS, recceEntity.status);
		initialValues.put(RECCE_TBL.CREATED, recceEntity.created);
		initialValues.put(RECCE_TBL.CREATED_BY, recceEntity.createdBy);
		initialValues.put(RECCE_TBL.UPDATED, recceEntity.updated);
		initialValues.put(RECCE_TBL.UPDATED_BY, recceEntity.updatedBy);
		initialValues.put(RECCE_TBL.LATITUDE, recceEntity.latitude);
		initialValues.put(RECCE_TBL.LONGITUDE, recceEntity.longitude);
		initialValues.put(RECCE_TBL.ACCURACY, recceEntity.accuracy);
		initialValues.put(RECCE_TBL.MOBILE_NUMBER, recceEntity.mobileNumber);
		initialValues.put(RECCE_TBL.REASON, recceEntity.reason);
		initialValues.put(RECCE_TBL.RECCE_FLAG, recceEntity.recceFlag);
		initialValues.put(RECCE_TBL.RECCE_FIELD1, recceEntity.recceField1);
		initialValues.put(RECCE_TBL.RECCE_FIELD2, recceEntity.recceField2);
		initialValues.put(RECCE_TBL.RECCE_FIELD3, recceEntity.recceField3);
		initialValues.put(RECCE_TBL.RECCE_FIELD4, recceEntity.recceField4);
		initialValues.put(RECCE_TBL.RECCE_FIELD5, recceEntity.recceField5);
		
		 // A null nullColumnHack is passed. SQLiteDatabase.insert returns -1 for a failed insert,
		 // such as a constraint conflict, and does not throw.
		 retVal  = (int) dbAdapter.getDB().insert(RECCE_TBL.TABLE_NAME,null, initialValues);
		 // Logs the full value set to logcat only; it does not go to the Logger file.
		 Log.d("initialValues", initialValues.toString());
		}
		catch(Exception e)
		{
			Logger.e(TAG,e);
			e.printStackTrace();

		}
		Logger.d(TAG, "insertRecce retval=" + retVal);
		return retVal;
	}

	/**
	 * Follows the same pattern as insertRecce but for IMPL_TBL, which has no height, width,
	 * mobile, reason or flag columns. The row id is also cast to int.
	 */
	public static synchronized int insertImpl(Context context, ImplEntity implEntity)
	{
		Logger.d(TAG, "insertImpl entity = " + implEntity);
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		int retVal = -1;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put(IMPL_TBL.SHOP_ID, implEntity.shopId);
			initialValues.put(IMPL_TBL.DEVICE_ID, implEntity.deviceId);
			initialValues.put(IMPL_TBL.CAPTURE_TIME, implEntity.captureTime);
			initialValues.put(IMPL_TBL.IMPL_IMAGE_ID, implEntity.implImageId);
			initialValues.put(IMPL_TBL.SHOP_IMAGE_ID, implEntity.shopImageId);
			initialValues.put(IMPL_TBL.STATUS, implEntity.status);
			initialValues.put(IMPL_TBL.CREATED, implEntity.created);
			initialValues.put(IMPL_TBL.CREATED_BY, implEntity.createdBy);
			initialValues.put(IMPL_TBL.UPDATED, implEntity.updated);
			initialValues.put(IMPL_TBL.UPDATED_BY, implEntity.updatedBy);
			initialValues.put(IMPL_TBL.LATITUDE, implEntity.latitude);
			initialValues.put(IMPL_TBL.LONGITUDE, implEntity.longitude);
			initialValues.put(IMPL_TBL.ACCURACY, implEntity.accuracy);
			initialValues.put(IMPL_TBL.IMPL_FIELD1, implEntity.implField1);
			initialValues.put(IMPL_TBL.IMPL_FIELD2, implEntity.implField2);
			initialValues.put(IMPL_TBL.IMPL_FIELD3, implEntity.implField3);
			initialValues.put(IMPL_TBL.IMPL_FIELD4, implEntity.implField4);
			initialValues.put(IMPL_TBL.IMPL_FIELD5, implEntity.implField5);

		 retVal  = (int) dbAdapter.getDB().insert(IMPL_TBL.TABLE_NAME,null, initialValues);
		}
		catch(Exception ex)
		{
			Logger.e(TAG,ex);
			ex.printStackTrace();
		}

		Logger.d(TAG, "insertImpl retval=" + retVal);
		return retVal;
	}

	/**
	 * Maps a shop JSON object into SHOP_TBL. Sixteen keys are read with getString, which throws
	 * JSONException when a key is missing. The catch then returns -1 and no row is inserted. Only
	 * brand is optional: optString stores an empty string in SHOP_FIELD2 when that key is absent.
	 */
	public static synchronized long insertShop(Context context, JSONObject jsonObject)
	{
		Logger.d(TAG, "insertShop jsonObject = " + jsonObject);
		// Writes the raw object to logcat at error level, apart from the Logger file entry above.
		Log.e("hahaha",String.valueOf(jsonObject));
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		long retVal = -1;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put(SHOP_TBL.SHOP_ID, jsonObject.getString("shop_id"));
			initialValues.put(SHOP_TBL.VID, jsonObject.getString("vid"));
			initialValues.put(SHOP_TBL.OUTLET_CODE, jsonObject.getString("outlet_code"));
			initialValues.put(SHOP_TBL.OUTLET_NAME, jsonObject.getString("outlet_name"));
			initialValues.put(SHOP_TBL.RECCE_PRODUCT, jsonObject.getString("recce_product"));
			initialValues.put(SHOP_TBL.MOBILE, jsonObject.getString("mobile"));
			initialValues.put(SHOP_TBL.ALT_MOBILE, jsonObject.getString("alt_mobile"));
			initialValues.put(SHOP_TBL.ADDRESS, jsonObject.getString("address"));
			initialValues.put(SHOP_TBL.VILLAGE_ID, jsonObject.getString("village_id"));
			initialValues.put(SHOP_TBL.CREATED, jsonObject.getString("created"));
			initialValues.put(SHOP_TBL.CREATED_BY, jsonObject.getString("created_by"));
			initialValues.put(SHOP_TBL.RECCE_STATUS, jsonObject.getString("recce_status"));
			initialValues.put(SHOP_TBL.IMPL_STATUS, jsonObject.getString("impl_status"));
			initialValues.put(SHOP_TBL.SHOP_CODE, jsonObject.getString("shop_code"));
			initialValues.put(SHOP_TBL.HEIGHT, jsonObject.getString("height"));
			initialValues.put(SHOP_TBL.WIDTH, jsonObject.getString("width"));
			initialValues.put(SHOP_TBL.SHOP_FIELD2, jsonObject.optString("brand"));

		 retVal  = dbAdapter.getDB().insert(SHOP_TBL.TABLE_NAME,null, initialValues);
		}
		catch(Exception ex)
		{
			Logger.e(TAG,ex);
			ex.printStackTrace();
		}

		Logger.d(TAG, "insertShop retval=" + retVal);
		return retVal;
	}

	/**
	 * Adds a shop created on the device. SHOP_ID is the current time in milliseconds, the shop and
	 * recce statuses start as INPROGRESS, and the impl status starts as "0". Only mobile, outlet
	 * name, village name, village id, created and SHOP_FIELD1 come from the entity.
	 */
	public static synchronized long insertShopByEntity(Context context, ShopEntity shopEntity)
	{
		Logger.d(TAG, "insertShop shopEntity = " + shopEntity);
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		// This timestamp is both the new shop id and the fallback result. If an exception occurs
		// before insert returns, the caller gets the timestamp. Otherwise it gets the row id, or
		// -1 on insert failure.
		long retVal = System.currentTimeMillis();
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put(SHOP_TBL.SHOP_ID, retVal);
			initialValues.put(SHOP_TBL.OUTLET_NAME, shopEntity.outletName);
			initialValues.put(SHOP_TBL.VIL_NAME, shopEntity.vilName);
			initialValues.put(SHOP_TBL.VILLAGE_ID, shopEntity.villageId);
			initialValues.put(SHOP_TBL.CREATED, shopEntity.created);
			initialValues.put(SHOP_TBL.SHOP_FIELD1, shopEntity.shopField1);
			initialValues.put(SHOP_TBL.SHOP_STATUS, "INPROGRESS");
			initialValues.put(SHOP_TBL.RECCE_STATUS, "INPROGRESS");
			initialValues.put(SHOP_TBL.IMPL_STATUS, "0");
			initialValues.put(SHOP_TBL.MOBILE, shopEntity.mobile);

			// Replaces the timestamp with insert's result, so after a normal return the caller
			// cannot recover the SHOP_ID value from the return.
			retVal  = dbAdapter.getDB().insert(SHOP_TBL.TABLE_NAME,null, initialValues);
		}
		catch(Exception ex)
		{
			Logger.e(TAG,ex);
			ex.printStackTrace();
		}

		Logger.d(TAG, "insertShop retval=" + retVal);
		return retVal;
	}

	/**
	 * Inserts a village received as JSON, with status CLOSED. Every field is read with optString
	 * and an empty default, so a missing key stores an empty string and does not abort the insert.
	 */
	public static synchronized long insertVillage(Context context, JSONObject jObj)
	{
		Logger.d(TAG, "insertVillage jsonObject = " + jObj);
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		long retVal = -1;
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put(VILLAGE_TBL.VILLAGE_ID, jObj.optString("village_id", ""));
			contentValues.put(VILLAGE_TBL.VILLAGE, jObj.optString("village", ""));
			contentValues.put(VILLAGE_TBL.LOC_CODE, jObj.optString("loc_code", ""));
			contentValues.put(VILLAGE_TBL.DISTRICT, jObj.optString("district", ""));
			contentValues.put(VILLAGE_TBL.SUB_DISTRICT, jObj.optString("sub_district", ""));
			contentValues.put(VILLAGE_TBL.CLUSTER, jObj.optString("cluster", ""));
			contentValues.put(VILLAGE_TBL.UUID, jObj.optString("uuid", ""));
			contentValues.put(VILLAGE_TBL.STATUS, "CLOSED");
		 retVal  = dbAdapter.getDB().insert(VILLAGE_TBL.TABLE_NAME,null, contentValues);
		}
		catch(Exception ex)
		{
			Logger.e(TAG,ex);
			ex.printStackTrace();
		}

		Logger.d(TAG, "insertVillage retval=" + retVal);
		return retVal;
	}
	/**
	 * Same as insertVillage except that the status is OPEN. Its log lines use the insertVillage
	 * text, so the two calls look identical in the log file.
	 */
	public static synchronized long userInsertVillage(Context context, JSONObject jObj)
	{
		Logger.d(TAG, "insertVillage jsonObject = " + jObj);
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		long retVal = -1;
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put(VILLAGE_TBL.VILLAGE_ID, jObj.optString("village_id", ""));
			contentValues.put(VILLAGE_TBL.VILLAGE, jObj.optString("village", ""));
			contentValues.put(VILLAGE_TBL.LOC_CODE, jObj.optString("loc_code", ""));
			contentValues.put(VILLAGE_TBL.DISTRICT, jObj.optString("district", ""));
			contentValues.put(VILLAGE_TBL.SUB_DISTRICT, jObj.optString("sub_district", ""));
			contentValues.put(VILLAGE_TBL.CLUSTER, jObj.optString("cluster", ""));
			contentValues.put(VILLAGE_TBL.UUID, jObj.optString("uuid", ""));
			contentValues.put(VILLAGE_TBL.STATUS, "OPEN");
			retVal  = dbAdapter.getDB().insert(VILLAGE_TBL.TABLE_NAME,null, contentValues);
		}
		catch(Exception ex)
		{
			Logger.e(TAG,ex);
			ex.printStackTrace();
		}

		Logger.d(TAG, "insertVillage retval=" + retVal);
		return retVal;
	}
	/**
	 * Inserts caller-built ContentValues into any table. Unlike the other methods it has no try
	 * block, so an exception from open or getDB reaches the caller. It logs the result to logcat
	 * only, not to the Logger file.
	 */
	public static synchronized long insertdata(Context context, String tableName, ContentValues cv){

		DBAdapter dbAdapter = DBAdapter.getInstance(context);

		dbAdapter.open();

		long retVal = dbAdapter.getDB().insert(tableName,null, cv);
		Log.d(TAG, tableName + " retval=" + retVal);
		return retVal;
	}

	/**
	 * Records a start-day entry from StartDayEntity, including two image paths, location and
	 * accuracy, and device, date and reference ids. It returns the row id, or -1 on failure.
	 */
	public static synchronized long insertStartDayData(Context context, StartDayEntity entity)
	{
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		long retVal = -1;
		try{

			ContentValues initialValues = new ContentValues();

			initialValues.put(STARTDAY_TBL.IMAGE_PATH, entity.imagePath);
			initialValues.put(STARTDAY_TBL.IMAGE_PATH_TWO, entity.imagePath2);
			initialValues.put(STARTDAY_TBL.START_DATE, entity.startDate);
			initialValues.put(STARTDAY_TBL.REMARKS, entity.remarks);
			initialValues.put(STARTDAY_TBL.LATITUDE, entity.latitude);
			initialValues.put(STARTDAY_TBL.LONGITUDE, entity.longitude);
			initialValues.put(STARTDAY_TBL.ACCURACY, entity.accuracy);
			// The status is set here whatever the entity holds, so every new start-day row begins
			// as INPROGRESS.
			initialValues.put(STARTDAY_TBL.STATUS, "INPROGRESS");
			initialValues.put(STARTDAY_TBL.STARTDAY, entity.day);
			initialValues.put(STARTDAY_TBL.DEVICE_ID,entity.deviceId);
			initialValues.put(STARTDAY_TBL.DATE_ID,entity.dateId);
			initialValues.put(STARTDAY_TBL.REFERENCE_ID,entity.referenceId);

			retVal  = dbAdapter.getDB().insert(STARTDAY_TBL.TABLE_NAME,null, initialValues);
		}
		catch(Exception e)
		{
			Logger.e(TAG,e);
			e.printStackTrace();

		}
		// This log line has no method name, unlike the other insert methods, so in the log file it
		// shows only the tag and the row id.
		Logger.d(TAG, "retval=" + retVal);

		return retVal;
	}
}
