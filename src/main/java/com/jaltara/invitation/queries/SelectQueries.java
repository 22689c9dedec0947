/*
 * Reads rows from the app's local SQLite tables (settings, villages, shops, recce and
 * implementation records, transactions, data and metadata, start-day entries) and turns them into
 * entity objects, strings, counts or flags for the caller. A typical method gets the DBAdapter for
 * the given Context, calls open(), runs one query, copies cursor columns into entity fields by
 * position, closes the cursor and returns; getSetting may also insert a row and query again.
 * Transaction and start-day readers that need this device's id fetch it through getSetting, so a
 * DEVICE_ID that was never stored is created as an empty value and those filters then match only
 * rows with an empty device id. Most methods are synchronized on the class and so run one at a
 * time; the unsynchronized task, metadata and upload readers can run alongside them. No state is
 * shared between calls beyond the constants TAG and SHOP_COLUMNS.
 */
package com.jaltara.invitation.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.Data_Entity;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.Metadata_Entity;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.entities.StateEntity;
import com.jaltara.invitation.entities.TransactionEntity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.entities.VillageEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.tables.DATA_TBL;
import com.jaltara.invitation.tables.IMPL_TBL;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.RECCE_TBL;
import com.jaltara.invitation.tables.SETTINGS_TBL;
import com.jaltara.invitation.tables.SHOP_TBL;
import com.jaltara.invitation.tables.STARTDAY_TBL;
import com.jaltara.invitation.tables.STATE_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import java.util.ArrayList;

public class SelectQueries {

	private final static String TAG = "SelectQueries";
	/**
	 * No instances are made; every reader is static, and the synchronized ones all lock on
	 * SelectQueries.class, so two of them never overlap.
	 */
	private SelectQueries(){};
	
	/**
	 * Returns the stored value for the setting named by type.toString(), creating that row first
	 * when it is missing. Example: on a fresh database the first call finds 0 rows, inserts the
	 * name with value "", queries again and returns ""; later calls return whatever has been
	 * written since. Other readers here call this method while already holding the class lock,
	 * which works because Java monitors are reentrant.
	 */
	public synchronized static String getSetting(final Context context, final Settings type) {

		Logger.d(TAG, " getSetting type = " + type);

		// Every reader in this class calls open() on the adapter before using getDB(), so none
		// relies on an earlier call having left the database open.
		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		// Only the value column is projected, so the result is read at index 0 below, and the name
		// is bound as an argument rather than written into the SQL.
		Cursor cursor = database.getDB().query(SETTINGS_TBL.TABLE_NAME,
		        new String[] { SETTINGS_TBL.STB_STNGS_VAL },
		        SETTINGS_TBL.STB_STNGS_NM + " = ? "
		        , new String[] { type.toString() }, null, null, null);

		/*
		 * No Setting Found
		 */
		if (cursor.getCount() == 0) {

			// The missing setting is stored with an empty value, so later reads find the row and
			// return "" instead of taking this branch again.
			final ContentValues contentValue = new ContentValues();
			contentValue.put(SETTINGS_TBL.STB_STNGS_NM, type.toString());
			contentValue.put(SETTINGS_TBL.STB_STNGS_VAL, "");
			database.getDB().insert(SETTINGS_TBL.TABLE_NAME, null, contentValue);
			// The first cursor is closed before the variable is pointed at the re-query, so it is
			// not left open.
			cursor.close();

			/*
			 * Query again
			 */
			cursor = database.getDB().query(SETTINGS_TBL.TABLE_NAME,
			        new String[] { SETTINGS_TBL.STB_STNGS_VAL },
			        SETTINGS_TBL.STB_STNGS_NM + " = ? "
			        , new String[] { type.toString() }, null, null, null);
		}

		/*
		 * Extracting Data from cursor
		 */
		cursor.moveToFirst();
		// If several rows share this name, the first row the cursor returns supplies the value.
		final String retVal = cursor.getString(0);

		cursor.close();

		Logger.d(TAG, " getSetting retVal read for " + type);

		return retVal;
	}

	/**
	 * Lists villages whose CLUSTER is the empty string. A NULL cluster does not compare equal to
	 * '' in SQL, so such rows are left out. Only five columns are read, so sub_district, loc_code
	 * and uuid keep their VillageEntity defaults.
	 */
	public synchronized static ArrayList<VillageEntity> getVillage(final Context context) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE_ID, VILLAGE_TBL.VILLAGE, VILLAGE_TBL.STATE_ID, VILLAGE_TBL.DISTRICT, VILLAGE_TBL.CLUSTER},
		        VILLAGE_TBL.CLUSTER + " = " + "''"
		        , null, null, null, null);

		// The loop below runs exactly recCount times after moveToFirst, reading one row and then
		// advancing; most list readers in this class follow the same pattern.
		final int recCount = cursor.getCount();

		// The list is created before the count check, so a query with no rows returns an empty
		// list rather than null.
		final ArrayList<VillageEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			VillageEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new VillageEntity();

				// Indices 0–4 follow the projection above in order: id, name, state id, district,
				// cluster.
				entity.villageId = cursor.getInt(0);
				entity.village = cursor.getString(1);
				entity.stateId= cursor.getInt(2);
				entity.district= cursor.getString(3);
				entity.cluster= cursor.getString(4);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

	/**
	 * Returns every DATA_TBL row whose STATUS is the text 'INCOMPLETE', in whatever order SQLite
	 * yields since there is no ORDER BY. This method is not synchronized, so it can run while a
	 * synchronized reader holds the class lock.
	 */
	public static ArrayList<Data_Entity> getInCompleteTasks(final Context context)
	{
		Logger.d("select query ","getInCompleteTasks");
		DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		Cursor cur = null;

			ArrayList<Data_Entity> transcvillageEntitys = new ArrayList<Data_Entity>();

			// The query selects *, so indices 0–8 below follow the table's declared column order
			// rather than a projection in this file; adding or reordering DATA_TBL columns shifts
			// every one of them.
			String getTranscIds = "select * from "+DATA_TBL.TABLE_NAME+" where "+DATA_TBL.STATUS+" = " +
					"'INCOMPLETE'";
			Log.d("query",getTranscIds);
			cur = database.getDB().rawQuery(getTranscIds, null);

			// A count of 0 skips the loop and returns the empty list created above.
			int transcCnt = cur.getCount();

			if(transcCnt >0)
			{
				cur.moveToFirst();
				for (int j=0;j<transcCnt;j++)
				{
					Data_Entity data_entity = new Data_Entity();
					data_entity.DATA_ID = cur.getString(0);
					data_entity.SELECTION_ID = cur.getString(1);
					data_entity.SELECTION_SERVER_ID = cur.getString(2);
					data_entity.DATA_SERVER_ID = cur.getString(3);
					data_entity.TYPE = cur.getString(4);
					data_entity.SUBTYPE = cur.getString(5);
					data_entity.JSON = cur.getString(6);
					data_entity.CREATED = cur.getString(7);
					data_entity.STATUS = cur.getString(8);

					transcvillageEntitys.add(data_entity);
					cur.moveToNext();

				}


			}

			cur.close();

			return transcvillageEntitys;

	}

    /**
     * Finds villages whose LOC_CODE starts with loc_code_prefix; locationCode is only written to
     * the log. Example: prefix "27" becomes the pattern "27%", which matches "27" and "2705" but
     * not "1275".
     */
    public synchronized static ArrayList<VillageEntity> getFilteredVillageFromLocCode(final Context context, final String locationCode, String loc_code_prefix) {

        Logger.d(TAG, " getFilteredVillageFromLocCode locationCode = " + locationCode);

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();

        final String query = "Select * from " + VILLAGE_TBL.TABLE_NAME + " where " + VILLAGE_TBL.LOC_CODE + " LIKE ?";
        Log.d("search_filter", query);
        // The prefix is bound as an argument, but any % or _ inside it still acts as a LIKE
        // wildcard; a null prefix is concatenated as the text "null".
        Cursor cursor = database.getDB().rawQuery(query, new String[] { loc_code_prefix + "%" });

        final int recCount = cursor.getCount();

        final ArrayList<VillageEntity> entities = new ArrayList<>();
        if (recCount > 0) {

            cursor.moveToFirst();
            VillageEntity entity;

            for (int i = 0; i < recCount; i++) {

                entity = new VillageEntity();

                // Positions 0–6 rely on VILLAGE_TBL's column order because the query selects *.
                entity.villageId = cursor.getInt(0);
                entity.village = cursor.getString(1);
                entity.stateId= cursor.getInt(2);
                entity.district= cursor.getString(3);
                entity.cluster= cursor.getString(4);
                entity.sub_district= cursor.getString(5);
                entity.loc_code= cursor.getString(6);
                // UUID is found by name with getColumnIndex, so its place in the table does not
                // matter; getColumnIndex returns -1 when no column has that name.
                entity.uuid= cursor.getString(cursor.getColumnIndex(VILLAGE_TBL.UUID));

                entities.add(entity);


                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());
        Logger.d(TAG, " getFilteredVillageFromLocCode entities = " + entities);

        return entities;
    }

    /**
     * Returns the village rows with this numeric id, mapped exactly like
     * getFilteredVillageFromLocCode; an id with no row gives an empty list. villId is an int, so
     * the concatenated condition is a plain number such as VILLAGE_ID=42.
     */
    public synchronized static ArrayList<VillageEntity> getFilteredVillageFromVillId(final Context context, final int villId) {

        Logger.d(TAG, " getFilteredVillageFromVillId villageId = " + villId);

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();

        final String query = "Select * from " + VILLAGE_TBL.TABLE_NAME + " where " + VILLAGE_TBL.VILLAGE_ID + "=" + villId;
        Log.d("search_filter", query);
        Cursor cursor = database.getDB().rawQuery(query, null);

        final int recCount = cursor.getCount();

        final ArrayList<VillageEntity> entities = new ArrayList<>();
        if (recCount > 0) {

            cursor.moveToFirst();
            VillageEntity entity;

            for (int i = 0; i < recCount; i++) {

                entity = new VillageEntity();
                entity.villageId = cursor.getInt(0);
                entity.village = cursor.getString(1);
                entity.stateId= cursor.getInt(2);
                entity.district= cursor.getString(3);
                entity.cluster= cursor.getString(4);
                entity.sub_district= cursor.getString(5);
                entity.loc_code= cursor.getString(6);
                entity.uuid= cursor.getString(cursor.getColumnIndex(VILLAGE_TBL.UUID));

                entities.add(entity);


                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());
        Logger.d(TAG, " getFilteredVillageFromVillId entities = " + entities);

        return entities;
    }

    /**
     * Exact-match counterpart of getFilteredVillageFromLocCode: LOC_CODE must equal locationCode.
     * The seven-column projection leaves out UUID, so uuid is not set on these entities.
     */
    public synchronized static ArrayList<VillageEntity> getVillageFromLocCode(final Context context, final String locationCode) {

		ArrayList<VillageEntity> entities = new ArrayList<>();
		
		Logger.d("select query", "getVillageFromLocCode");

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		
		// locationCode is bound to the single placeholder, so the text is compared as given with
		// no wildcard handling.
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] {  VILLAGE_TBL.VILLAGE_ID,
                                VILLAGE_TBL.VILLAGE,
                                VILLAGE_TBL.STATE_ID,
                                VILLAGE_TBL.DISTRICT,
                                VILLAGE_TBL.CLUSTER,
                                VILLAGE_TBL.SUB_DISTRICT,
                                VILLAGE_TBL.LOC_CODE},

		        VILLAGE_TBL.LOC_CODE  + " = ?"
		        , new String[] { locationCode }, null, null, null);

		final int recCount = cursor.getCount();

		if (recCount > 0) {

			cursor.moveToFirst();
            VillageEntity entity;
			for (int i = 0; i < recCount; i++) {

                entity = new VillageEntity();

				// Indices 0–6 follow the seven-column projection above, which happens to match the
				// order getFilteredVillageFromLocCode gets from select *.
				entity.villageId = cursor.getInt(0);
				entity.village = cursor.getString(1);
				entity.stateId= cursor.getInt(2);
				entity.district= cursor.getString(3);
				entity.cluster= cursor.getString(4);
                entity.sub_district= cursor.getString(5);
                entity.loc_code= cursor.getString(6);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

    /**
     * Counts DATA_TBL rows with the given selection id and type whose status is 'INCOMPLETE'. The
     * returned number equals the cursor count, 0 when nothing matches. Not synchronized.
     */
    public static int getInCompleteTasksFrmLoc_code(final Context context, String selection_id, String type)
    {
        Logger.d("select query ","getInCompleteTasksFrmLoc_code");
        DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        Cursor cur = null;
        String getTranscIds = "select * from "+DATA_TBL.TABLE_NAME+" where "
                +DATA_TBL.SELECTION_ID+" = ?"
                +" AND "
                +DATA_TBL.TYPE+"=?"
                +" AND "
                +DATA_TBL.STATUS+"="+"'INCOMPLETE'";

        Log.d("query",getTranscIds);
        // Arguments bind in placeholder order: selection_id to SELECTION_ID, then type to TYPE;
        // swapping them would silently return 0.
        cur = database.getDB().rawQuery(getTranscIds, new String[] { selection_id, type });


        // Only the count is needed, so no row is read, and each branch closes the cursor before
        // returning.
        int transcCnt = cur.getCount();

        if(transcCnt >0)
        {
            cur.close();
            return transcCnt;
        }
        cur.close();
        return 0;
    }

	/**
	 * Same rows and mapping as getVillage(Context), sorted by DISTRICT ascending; the order of
	 * villages within one district is left to SQLite.
	 */
	public synchronized static ArrayList<VillageEntity> getVillageInOrder(final Context context) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE_ID, VILLAGE_TBL.VILLAGE, VILLAGE_TBL.STATE_ID, VILLAGE_TBL.DISTRICT, VILLAGE_TBL.CLUSTER },
		        VILLAGE_TBL.CLUSTER + " = " + "''"
		        , null, null, null, VILLAGE_TBL.DISTRICT + " ASC");

		final int recCount = cursor.getCount();

		final ArrayList<VillageEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            VillageEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new VillageEntity();

				entity.villageId = cursor.getInt(0);
				entity.village = cursor.getString(1);
				entity.stateId= cursor.getInt(2);
				entity.district= cursor.getString(3);
				entity.cluster= cursor.getString(4);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

	/**
	 * Returns each distinct district among villages whose cluster is non-empty. A NULL cluster
	 * makes the != test not true, so villages with a NULL or empty cluster add no district. This
	 * is the opposite cluster filter to getVillage and getVillageInOrder.
	 */
	public synchronized static ArrayList<String> getVillageDistrict(final Context context) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] {"DISTINCT(" + VILLAGE_TBL.DISTRICT + ")"},
		        VILLAGE_TBL.CLUSTER + " != " + "''"
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<String> districtArray = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			for (int i = 0; i < recCount; i++) {
				districtArray.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage districtArray = " + districtArray);

		return districtArray;
	}

	/**
	 * The townArea argument is matched against DISTRICT, and the method returns the distinct
	 * non-empty CLUSTER values in that district. Those cluster values are the input
	 * getVillageFromSbDis expects, so the district, cluster and village readers can be chained
	 * down to getVillageId.
	 */
	public synchronized static ArrayList<String> getVillageSubDistrict(final Context context, final String townArea) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { "DISTINCT(" + VILLAGE_TBL.CLUSTER + ")" },
		        VILLAGE_TBL.DISTRICT + " = ? AND " + VILLAGE_TBL.CLUSTER + " <> ''"
		        , new String[] { townArea }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<String> districtArray = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			for (int i = 0; i < recCount; i++) {
				districtArray.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage districtArray = " + districtArray);

		return districtArray;
	}

	/**
	 * Returns the names of villages whose CLUSTER equals subDistrict, one entry per row, so two
	 * villages with the same name in that cluster appear twice.
	 */
	public synchronized static ArrayList<String> getVillageFromSbDis(final Context context, final String subDistrict) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE },
		        VILLAGE_TBL.CLUSTER + " = ?"
		        , new String[] { subDistrict }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<String> districtArray = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			for (int i = 0; i < recCount; i++) {
				districtArray.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage districtArray = " + districtArray);

		return districtArray;
	}

	/**
	 * Resolves a district, cluster and village name, the values the three methods above return, to
	 * a VILLAGE_ID. All three must match exactly; -1 means no row matched, and if several match,
	 * the first row returned supplies the id.
	 */
	public synchronized static int getVillageId(final Context context, final String district, final String subdistrict, String village) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE_ID },
		        VILLAGE_TBL.DISTRICT + " = ?" + " AND " + VILLAGE_TBL.CLUSTER + " = ?" + " AND " + VILLAGE_TBL.VILLAGE  + " = ?"
		        , new String[] { district, subdistrict, village }, null, null, null);

		final int recCount = cursor.getCount();

		// -1 is the not-found marker returned when recCount is 0.
		int villId = -1;

		if (recCount > 0) {

			cursor.moveToFirst();
			villId = cursor.getInt(0);
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillageId villId = " + villId);

		return villId;
	}
	/**
	 * Returns the largest VILLAGE_ID in the table. An aggregate without GROUP BY always yields
	 * exactly one row, so the -1 default is not what an empty table produces; there MAX is NULL
	 * and the result is whatever getInt returns for a NULL column.
	 */
	public synchronized static int getMaxVillageId(final Context context) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { "MAX(" + VILLAGE_TBL.VILLAGE_ID + ")"  },
		        null
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		int villId = -1;

		if (recCount > 0) {

			cursor.moveToFirst();
			villId = cursor.getInt(0);
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillageId villId = " + villId);

		return villId;
	}

	/**
	 * Returns the district of the village with this id, or "" when no such village exists. A
	 * caller cannot tell a missing village from one stored with an empty district.
	 */
	public synchronized static String getDistrictByVillageId(final Context context, final int villId) {

		Logger.d(TAG, " getDistrictByVillageId villId = " + villId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.DISTRICT },
		        VILLAGE_TBL.VILLAGE_ID + " = " + villId
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		// "" is returned unchanged when the id has no row.
		String town = "";

		if (recCount > 0) {

			cursor.moveToFirst();
			town = cursor.getString(0);
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getDistrictByVillageId town = " + town);

		return town;
	}

	/**
	 * Same lookup as getDistrictByVillageId but returns the VILLAGE name column, or "" when the id
	 * is unknown.
	 */
	public synchronized static String getVillageByVillageId(final Context context, final int villId) {

		Logger.d(TAG, " getDistrictByVillageId villId = " + villId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE },
		        VILLAGE_TBL.VILLAGE_ID + " = " + villId
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		String town = "";

		if (recCount > 0) {

			cursor.moveToFirst();
			town = cursor.getString(0);
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getDistrictByVillageId town = " + town);

		return town;
	}


	/**
	 * Loads one shop by SHOP_ID with the full 27-column projection, in the same order as
	 * SHOP_COLUMNS. When no row matches, it returns a freshly constructed ShopEntity with default
	 * field values rather than null, so a caller has to inspect the fields to recognise a miss.
	 */
	public synchronized static ShopEntity getShopByShopId(final Context context, final long shopID) {

		Logger.d(TAG, " getShopByShopId shopId = " + shopID);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(SHOP_TBL.TABLE_NAME,
		        new String[] { SHOP_TBL.SHOP_ID, SHOP_TBL.VID, SHOP_TBL.OUTLET_CODE, SHOP_TBL.OUTLET_NAME, SHOP_TBL.RECCE_PRODUCT
		                , SHOP_TBL.MOBILE, SHOP_TBL.ALT_MOBILE, SHOP_TBL.ADDRESS, SHOP_TBL.VILLAGE_ID, SHOP_TBL.CREATED, SHOP_TBL.CREATED_BY
		                , SHOP_TBL.UPDATED, SHOP_TBL.UPDATED_BY, SHOP_TBL.SHOP_FIELD1, SHOP_TBL.SHOP_FIELD2, SHOP_TBL.SHOP_FIELD3
		                , SHOP_TBL.SHOP_FIELD4, SHOP_TBL.SHOP_FIELD5, SHOP_TBL.SHOP_STATUS,SHOP_TBL.SHOP_SER_ID, SHOP_TBL.TOWN_SRC_FLAG,
                SHOP_TBL.RECCE_STATUS,SHOP_TBL.IMPL_STATUS,SHOP_TBL.VIL_NAME,SHOP_TBL.SHOP_CODE,SHOP_TBL.HEIGHT,SHOP_TBL.WIDTH},
		        SHOP_TBL.SHOP_ID + " = " + shopID
		        , null, null, null, null);

		final int recCount = cursor.getCount();

        // The entity is created before the count check; that is what makes a miss return an empty
        // entity instead of null.
        ShopEntity shopEntity=new ShopEntity();
		if (recCount > 0) {

			cursor.moveToFirst();

			// shopId is read with getLong to match the long parameter; the other id columns here
			// are read as int.
			shopEntity.shopId = cursor.getLong(0);
			shopEntity.vid = cursor.getInt(1);
			shopEntity.outletCode = cursor.getString(2);
			shopEntity.outletName = cursor.getString(3);
			shopEntity.recceProduct = cursor.getString(4);
			shopEntity.mobile = cursor.getString(5);
			shopEntity.altMobile = cursor.getString(6);
			shopEntity.address = cursor.getString(7);
			shopEntity.villageId = cursor.getInt(8);
			shopEntity.created = cursor.getInt(9);
			shopEntity.createdBy = cursor.getInt(10);
			shopEntity.updated = cursor.getInt(11);
			shopEntity.updatedBy = cursor.getInt(12);
			shopEntity.shopField1 = cursor.getString(13);
			shopEntity.shopField2 = cursor.getString(14);
			shopEntity.shopField3 = cursor.getString(15);
			shopEntity.shopField4 = cursor.getString(16);
			shopEntity.shopField5 = cursor.getString(17);
			shopEntity.shopStatus = cursor.getString(18);
			shopEntity.shopSerId = cursor.getInt(19);
			// isCheck comes from TOWN_SRC_FLAG at index 20. Boolean.parseBoolean gives true only
			// for the text "true" in any letter case, so "1", "yes" or NULL all give false.
			shopEntity.isCheck=Boolean.parseBoolean(cursor.getString(20));
            shopEntity.recceStatus = cursor.getString(21);
            shopEntity.implStatus = cursor.getString(22);
            shopEntity.vilName = cursor.getString(23);
            shopEntity.shopCode= cursor.getString(24);

            // HEIGHT and WIDTH are read as strings, so any number stored there reaches the entity
            // as text.
            shopEntity.height= cursor.getString(25);
            shopEntity.width= cursor.getString(26);
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getShopByShopId shopEntity = " + shopEntity);

		return shopEntity;
	}


	/**
	 * Lists every shop in one village, whatever its recce status, with the same 27-column mapping
	 * as getShopByShopId; villageId is an int written straight into the condition.
	 */
	public synchronized static ArrayList<ShopEntity> getScrShopImpl(final Context context, final int villageId) {

		Logger.d(TAG, " getScrShopImpl villageId = " + villageId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(SHOP_TBL.TABLE_NAME,
		        new String[] { SHOP_TBL.SHOP_ID, SHOP_TBL.VID, SHOP_TBL.OUTLET_CODE, SHOP_TBL.OUTLET_NAME, SHOP_TBL.RECCE_PRODUCT
		                , SHOP_TBL.MOBILE, SHOP_TBL.ALT_MOBILE, SHOP_TBL.ADDRESS, SHOP_TBL.VILLAGE_ID, SHOP_TBL.CREATED, SHOP_TBL.CREATED_BY
		                , SHOP_TBL.UPDATED, SHOP_TBL.UPDATED_BY, SHOP_TBL.SHOP_FIELD1, SHOP_TBL.SHOP_FIELD2, SHOP_TBL.SHOP_FIELD3
		                , SHOP_TBL.SHOP_FIELD4, SHOP_TBL.SHOP_FIELD5, SHOP_TBL.SHOP_STATUS,SHOP_TBL.SHOP_SER_ID, SHOP_TBL.TOWN_SRC_FLAG,
                         SHOP_TBL.RECCE_STATUS,SHOP_TBL.IMPL_STATUS,SHOP_TBL.VIL_NAME,SHOP_TBL.SHOP_CODE,SHOP_TBL.HEIGHT,SHOP_TBL.WIDTH},
		        SHOP_TBL.VILLAGE_ID + " = " + villageId
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<ShopEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            ShopEntity shopEntity;
			for (int i = 0; i < recCount; i++) {

				shopEntity = new ShopEntity();

				// Indices 0–26 must stay in step with the projection above; getShopByShopId and
				// the search readers below use the same order.
				shopEntity.shopId = cursor.getLong(0);
				shopEntity.vid = cursor.getInt(1);
				shopEntity.outletCode = cursor.getString(2);
				shopEntity.outletName = cursor.getString(3);
				shopEntity.recceProduct = cursor.getString(4);
				shopEntity.mobile = cursor.getString(5);
				shopEntity.altMobile = cursor.getString(6);
				shopEntity.address = cursor.getString(7);
				shopEntity.villageId = cursor.getInt(8);
				shopEntity.created = cursor.getInt(9);
				shopEntity.createdBy = cursor.getInt(10);
				shopEntity.updated = cursor.getInt(11);
				shopEntity.updatedBy = cursor.getInt(12);
				shopEntity.shopField1 = cursor.getString(13);
				shopEntity.shopField2 = cursor.getString(14);
				shopEntity.shopField3 = cursor.getString(15);
				shopEntity.shopField4 = cursor.getString(16);
				shopEntity.shopField5 = cursor.getString(17);
				shopEntity.shopStatus = cursor.getString(18);
				shopEntity.shopSerId = cursor.getInt(19);
				shopEntity.isCheck=Boolean.parseBoolean(cursor.getString(20));
				shopEntity.recceStatus = cursor.getString(21);
                shopEntity.implStatus = cursor.getString(22);
                shopEntity.vilName = cursor.getString(23);
                shopEntity.shopCode= cursor.getString(24);
                shopEntity.height= cursor.getString(25);
                shopEntity.width= cursor.getString(26);

				entities.add(shopEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getScrShopImpl entities = " + entities);

		return entities;
	}

	/**
	 * Lists transactions for one village recorded by this device, newest CREATED first. The device
	 * id comes from getSetting, which is called while this method already holds the class lock.
	 */
	public synchronized static ArrayList<TransactionEntity> getVillageAllType(final Context context, final int villId) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		// If DEVICE_ID was never stored, getSetting creates it as "", and only rows whose DEVICEID
		// is empty then match.
		String deviceId = getSetting(context,Settings.DEVICE_ID);
		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID, TRANSC_TBL.VILLAGE_ID, TRANSC_TBL.TYPE, TRANSC_TBL.SUBTYPE, TRANSC_TBL.JSON,
		                TRANSC_TBL.CREATED , TRANSC_TBL.STATUS, TRANSC_TBL.DEVICEID},
		         TRANSC_TBL.VILLAGE_ID + " = " + villId  + " AND " + TRANSC_TBL.DEVICEID + " = ?"
		        , new String[] { deviceId }, null, null, TRANSC_TBL.CREATED + " DESC");

		// Rows arrive in CREATED DESC order, and the loop keeps that order in the list.
		final int recCount = cursor.getCount();

		final ArrayList<TransactionEntity> entities = new ArrayList<>();

		if (recCount > 0) {

			cursor.moveToFirst();
            TransactionEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new TransactionEntity();

				// Indices 0–7 follow the eight-column projection: uuid, village id, type, subtype,
				// json, created, status, device id.
				entity.uuid = cursor.getString(0);
				entity.village_id = cursor.getInt(1);
				entity.type = cursor.getString(2);
				entity.subtype = cursor.getString(3);
				entity.json  = cursor.getString(4);
				// CREATED is read as an int here, while the Transc_Entitiy readers further down
				// read the same column as a string.
				entity.created= cursor.getInt(5);
				entity.status = cursor.getString(6);
				entity.deviceid = cursor.getString(7);

				entities.add(entity);

				cursor.moveToNext();
			}
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

	/**
	 * Like getVillageAllType but also requires TYPE to equal type. The two placeholders take, in
	 * order, type and then this device's id.
	 */
	public synchronized static ArrayList<TransactionEntity> getVillage(final Context context, final String type, final int villId) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		String deviceId = getSetting(context,Settings.DEVICE_ID);
		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID, TRANSC_TBL.VILLAGE_ID, TRANSC_TBL.TYPE, TRANSC_TBL.SUBTYPE, TRANSC_TBL.JSON,
		                TRANSC_TBL.CREATED  ,TRANSC_TBL.STATUS, TRANSC_TBL.DEVICEID},
		         TRANSC_TBL.TYPE + " = ?"  + " AND " + TRANSC_TBL.VILLAGE_ID + " = " + villId  + " AND " + TRANSC_TBL.DEVICEID + " = ?"
		        , new String[] { type, deviceId }, null, null, TRANSC_TBL.CREATED + " DESC");

		final int recCount = cursor.getCount();

		final ArrayList<TransactionEntity> entities = new ArrayList<>();

		if (recCount > 0) {

			cursor.moveToFirst();
            TransactionEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new TransactionEntity();

				entity.uuid = cursor.getString(0);
				entity.village_id = cursor.getInt(1);
				entity.type = cursor.getString(2);
				entity.subtype = cursor.getString(3);
				entity.json  = cursor.getString(4);
				entity.created= cursor.getInt(5);
				entity.status = cursor.getString(6);
				entity.deviceid = cursor.getString(7);
				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}


	/**
	 * Returns transactions of one type for one village from any device. No ORDER BY is applied, so
	 * rows come in SQLite's order, and DEVICEID is neither filtered nor read.
	 */
	public synchronized static ArrayList<TransactionEntity> getVillageInDescOrder(final Context context, final String type, final int villId) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID, TRANSC_TBL.VILLAGE_ID, TRANSC_TBL.TYPE, TRANSC_TBL.SUBTYPE, TRANSC_TBL.JSON, TRANSC_TBL.CREATED, TRANSC_TBL.STATUS},
		         TRANSC_TBL.TYPE + " = ?"  + " AND " + TRANSC_TBL.VILLAGE_ID + " = " + villId
		        , new String[] { type }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<TransactionEntity> entities = new ArrayList<>();

		if (recCount > 0) {

			cursor.moveToFirst();
            TransactionEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new TransactionEntity();

				entity.uuid = cursor.getString(0);
				entity.village_id = cursor.getInt(1);
				entity.type = cursor.getString(2);
				entity.subtype = cursor.getString(3);
				entity.json  = cursor.getString(4);
				entity.created= cursor.getInt(5);
				entity.status = cursor.getString(6);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

	/**
	 * Filters by type, village and status. status is written into the SQL text as given rather
	 * than bound, so a text status has to arrive already quoted, for example 'CLOSED'; only type
	 * fills the single placeholder.
	 */
	public synchronized static ArrayList<TransactionEntity> getVillageStaus(final Context context, final String type, final int villId, final String status) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID, TRANSC_TBL.VILLAGE_ID, TRANSC_TBL.TYPE, TRANSC_TBL.SUBTYPE, TRANSC_TBL.JSON, TRANSC_TBL.CREATED, TRANSC_TBL.STATUS},
		         TRANSC_TBL.TYPE + " = ?"  + " AND " + TRANSC_TBL.VILLAGE_ID + " = " + villId  + " AND " + TRANSC_TBL.STATUS + " = " + status
		        , new String[] { type }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<TransactionEntity> entities = new ArrayList<>();

		if (recCount > 0) {

			cursor.moveToFirst();
            TransactionEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new TransactionEntity();

				entity.uuid = cursor.getString(0);
				entity.village_id = cursor.getInt(1);
				entity.type = cursor.getString(2);
				entity.subtype = cursor.getString(3);
				entity.json  = cursor.getString(4);
				entity.created= cursor.getInt(5);
				entity.status = cursor.getString(6);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}

	/**
	 * Reads the same rows as getVillageInDescOrder, with no device filter, but returns each one as
	 * String.valueOf(entity), the text that TransactionEntity's toString produces. DEVICEID is
	 * projected at index 7 but not copied into the entity.
	 */
	public synchronized static ArrayList<String> getVillageString(final Context context, final String type, final int villId) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID, TRANSC_TBL.VILLAGE_ID, TRANSC_TBL.TYPE, TRANSC_TBL.SUBTYPE, TRANSC_TBL.JSON,
		                TRANSC_TBL.CREATED , TRANSC_TBL.STATUS, TRANSC_TBL.DEVICEID},
		         TRANSC_TBL.TYPE + " = ?"  + " AND " + TRANSC_TBL.VILLAGE_ID + " = " + villId
		        , new String[] { type }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<String> entities = new ArrayList<>();

		if (recCount > 0) {

			cursor.moveToFirst();
            TransactionEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new TransactionEntity();

				entity.uuid = cursor.getString(0);
				entity.village_id = cursor.getInt(1);
				entity.type = cursor.getString(2);
				entity.subtype = cursor.getString(3);
				entity.json  = cursor.getString(4);
				entity.created= cursor.getInt(5);
				entity.status = cursor.getString(6);

				entities.add(String.valueOf(entity));

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getVillage entities = " + entities);

		return entities;
	}


	// The columns in the order that the shop search readers below map by index.
	private static final String SHOP_COLUMNS = android.text.TextUtils.join(", ", new String[] { SHOP_TBL.SHOP_ID, SHOP_TBL.VID,
			SHOP_TBL.OUTLET_CODE, SHOP_TBL.OUTLET_NAME, SHOP_TBL.RECCE_PRODUCT, SHOP_TBL.MOBILE, SHOP_TBL.ALT_MOBILE, SHOP_TBL.ADDRESS,
			SHOP_TBL.VILLAGE_ID, SHOP_TBL.CREATED, SHOP_TBL.CREATED_BY, SHOP_TBL.UPDATED, SHOP_TBL.UPDATED_BY, SHOP_TBL.SHOP_FIELD1,
			SHOP_TBL.SHOP_FIELD2, SHOP_TBL.SHOP_FIELD3, SHOP_TBL.SHOP_FIELD4, SHOP_TBL.SHOP_FIELD5, SHOP_TBL.SHOP_STATUS,
			SHOP_TBL.SHOP_SER_ID, SHOP_TBL.TOWN_SRC_FLAG, SHOP_TBL.RECCE_STATUS, SHOP_TBL.IMPL_STATUS, SHOP_TBL.VIL_NAME,
			SHOP_TBL.SHOP_CODE, SHOP_TBL.HEIGHT, SHOP_TBL.WIDTH });

	/**
	 * Searches one village's shops whose RECCE_STATUS equals 1 and whose outlet code or name
	 * contains searchText. Example: "ram" gives the pattern "%ram%", which matches an outlet named
	 * "Shriram Stores"; SQLite's LIKE ignores ASCII letter case by default, so "RAM" matches too.
	 */
	public synchronized static ArrayList<ShopEntity> getFilteredShops(final Context context, final int villageId, String searchText) {

		Logger.d(TAG, " getScrShopImpl villageId = " + villageId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		// search text is bound as an argument, not concatenated into the SQL
		final String query = "Select " + SHOP_COLUMNS + " from " + SHOP_TBL.TABLE_NAME + " where " + SHOP_TBL.VILLAGE_ID + "=" + villageId + " and "+SHOP_TBL.RECCE_STATUS+"= 1 and (" + SHOP_TBL.OUTLET_CODE + " LIKE ? or " + SHOP_TBL.OUTLET_NAME + " LIKE ?)";
		Log.d("search_filter", query);

		// The same pattern fills both placeholders. An empty searchText gives "%%", which matches
		// every non-NULL code or name; a null one is concatenated as the text "null".
		final String pattern = "%" + searchText + "%";
		final Cursor cursor = database.getDB().rawQuery(query, new String[] { pattern, pattern });

		final int recCount = cursor.getCount();

		final ArrayList<ShopEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            ShopEntity shopEntity;
			for (int i = 0; i < recCount; i++) {

				shopEntity = new ShopEntity();

				// Indices 0–26 follow SHOP_COLUMNS, the order of getShopByShopId's projection.
				shopEntity.shopId = cursor.getLong(0);
				shopEntity.vid = cursor.getInt(1);
				shopEntity.outletCode = cursor.getString(2);
				shopEntity.outletName = cursor.getString(3);
				shopEntity.recceProduct = cursor.getString(4);
				shopEntity.mobile = cursor.getString(5);
				shopEntity.altMobile = cursor.getString(6);
				shopEntity.address = cursor.getString(7);
				shopEntity.villageId = cursor.getInt(8);
				shopEntity.created = cursor.getInt(9);
				shopEntity.createdBy = cursor.getInt(10);
				shopEntity.updated = cursor.getInt(11);
				shopEntity.updatedBy = cursor.getInt(12);
				shopEntity.shopField1 = cursor.getString(13);
				shopEntity.shopField2 = cursor.getString(14);
				shopEntity.shopField3 = cursor.getString(15);
				shopEntity.shopField4 = cursor.getString(16);
				shopEntity.shopField5 = cursor.getString(17);
				shopEntity.shopStatus = cursor.getString(18);
				shopEntity.shopSerId = cursor.getInt(19);
				// The TOWN_SRC_FLAG text becomes true only when it reads "true" in any case; other
				// text or NULL gives false.
				shopEntity.isCheck=Boolean.parseBoolean(cursor.getString(20));
                shopEntity.recceStatus=cursor.getString(21);
                shopEntity.implStatus=cursor.getString(22);
                shopEntity.vilName = cursor.getString(23);
                shopEntity.shopCode= cursor.getString(24);
                shopEntity.height= cursor.getString(25);
                shopEntity.width= cursor.getString(26);

				entities.add(shopEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getScrShopImpl entities = " + entities);

		return entities;
	}

	/**
	 * Same search as getFilteredShops but without the RECCE_STATUS condition, so shops at any
	 * recce stage in the village can match.
	 */
	public synchronized static ArrayList<ShopEntity> getFilteredShopsForScr(final Context context, final int villageId, String searchText) {

		Logger.d(TAG, " getScrShopImpl villageId = " + villageId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		// search text is bound as an argument, not concatenated into the SQL
		final String query = "Select " + SHOP_COLUMNS + " from " + SHOP_TBL.TABLE_NAME + " where " + SHOP_TBL.VILLAGE_ID + "=" + villageId + " and (" + SHOP_TBL.OUTLET_CODE + " LIKE ? or " + SHOP_TBL.OUTLET_NAME + " LIKE ?)";
		Log.d("search_filter", query);

		// Both LIKE placeholders take this one pattern, so a shop matches when either its code or
		// its name contains the text.
		final String pattern = "%" + searchText + "%";
		final Cursor cursor = database.getDB().rawQuery(query, new String[] { pattern, pattern });

		final int recCount = cursor.getCount();

		final ArrayList<ShopEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            ShopEntity shopEntity;
			for (int i = 0; i < recCount; i++) {

				shopEntity = new ShopEntity();

				shopEntity.shopId = cursor.getLong(0);
				shopEntity.vid = cursor.getInt(1);
				shopEntity.outletCode = cursor.getString(2);
				shopEntity.outletName = cursor.getString(3);
				shopEntity.recceProduct = cursor.getString(4);
				shopEntity.mobile = cursor.getString(5);
				shopEntity.altMobile = cursor.getString(6);
				shopEntity.address = cursor.getString(7);
				shopEntity.villageId = cursor.getInt(8);
				shopEntity.created = cursor.getInt(9);
				shopEntity.createdBy = cursor.getInt(10);
				shopEntity.updated = cursor.getInt(11);
				shopEntity.updatedBy = cursor.getInt(12);
				shopEntity.shopField1 = cursor.getString(13);
				shopEntity.shopField2 = cursor.getString(14);
				shopEntity.shopField3 = cursor.getString(15);
				shopEntity.shopField4 = cursor.getString(16);
				shopEntity.shopField5 = cursor.getString(17);
				shopEntity.shopStatus = cursor.getString(18);
				shopEntity.shopSerId = cursor.getInt(19);
				shopEntity.isCheck=Boolean.parseBoolean(cursor.getString(20));
                shopEntity.recceStatus = cursor.getString(21);
                shopEntity.implStatus = cursor.getString(22);
                shopEntity.vilName = cursor.getString(23);
                shopEntity.shopCode= cursor.getString(24);

                shopEntity.height= cursor.getString(25);
                shopEntity.width= cursor.getString(26);


				entities.add(shopEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getScrShopImpl entities = " + entities);

		return entities;
	}

	/**
	 * Lists shops in a village whose RECCE_STATUS equals the text '1'. This projection has 21
	 * columns and leaves out SHOP_STATUS, SHOP_SER_ID, TOWN_SRC_FLAG, VIL_NAME, HEIGHT and WIDTH,
	 * so those fields keep ShopEntity defaults and the indices differ from the 27-column readers.
	 */
	public synchronized static ArrayList<ShopEntity> getShopForImpl(final Context context, final int villageId) {

		Logger.d(TAG, " getScrShopImpl villageId = " + villageId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(SHOP_TBL.TABLE_NAME,
		        new String[] { SHOP_TBL.SHOP_ID, SHOP_TBL.VID, SHOP_TBL.OUTLET_CODE, SHOP_TBL.OUTLET_NAME, SHOP_TBL.RECCE_PRODUCT
		                , SHOP_TBL.MOBILE, SHOP_TBL.ALT_MOBILE, SHOP_TBL.ADDRESS, SHOP_TBL.VILLAGE_ID, SHOP_TBL.CREATED, SHOP_TBL.CREATED_BY
		                , SHOP_TBL.UPDATED, SHOP_TBL.UPDATED_BY, SHOP_TBL.SHOP_FIELD1, SHOP_TBL.SHOP_FIELD2, SHOP_TBL.SHOP_FIELD3
		                , SHOP_TBL.SHOP_FIELD4, SHOP_TBL.SHOP_FIELD5, SHOP_TBL.RECCE_STATUS,SHOP_TBL.IMPL_STATUS,SHOP_TBL.SHOP_CODE},
		        SHOP_TBL.VILLAGE_ID + " = " + villageId + " AND " + SHOP_TBL.RECCE_STATUS + " = " + "'1'"
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<ShopEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            ShopEntity shopEntity;
			for (int i = 0; i < recCount; i++) {

				shopEntity = new ShopEntity();

				shopEntity.shopId = cursor.getLong(0);
				shopEntity.vid = cursor.getInt(1);
				shopEntity.outletCode = cursor.getString(2);
				shopEntity.outletName = cursor.getString(3);
				shopEntity.recceProduct = cursor.getString(4);
				shopEntity.mobile = cursor.getString(5);
				shopEntity.altMobile = cursor.getString(6);
				shopEntity.address = cursor.getString(7);
				shopEntity.villageId = cursor.getInt(8);
				shopEntity.created = cursor.getInt(9);
				shopEntity.createdBy = cursor.getInt(10);
				shopEntity.updated = cursor.getInt(11);
				shopEntity.updatedBy = cursor.getInt(12);
				shopEntity.shopField1 = cursor.getString(13);
				shopEntity.shopField2 = cursor.getString(14);
				shopEntity.shopField3 = cursor.getString(15);
				shopEntity.shopField4 = cursor.getString(16);
				shopEntity.shopField5 = cursor.getString(17);
				// Index 18 is RECCE_STATUS here, where the full projection has SHOP_STATUS; a
				// mapping can only be copied between readers together with its projection.
				shopEntity.recceStatus = cursor.getString(18);
                shopEntity.implStatus = cursor.getString(19);
                shopEntity.shopCode = cursor.getString(20);


				entities.add(shopEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getScrShopImpl entities = " + entities);

		return entities;
	}

	/**
	 * Lists recce rows with the given STATUS, bound as an argument, across every shop. The 24
	 * projected columns map to indices 0–23 in projection order.
	 */
	public synchronized static ArrayList<RecceEntity> getRecceByStatus(final Context context,final String status) {

		Logger.d(TAG, " getRecceByStatus status = " + status);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(RECCE_TBL.TABLE_NAME,
		        new String[] { RECCE_TBL.RECCE_ID, RECCE_TBL.SHOP_ID, RECCE_TBL.DEVICE_ID, RECCE_TBL.CAPTURE_TIME, RECCE_TBL.RECCE_HEIGHT,
		                RECCE_TBL.RECCE_WIDTH, RECCE_TBL.RECCE_IMAGE_ID , RECCE_TBL.SHOP_IMAGE_ID,RECCE_TBL.STATUS,RECCE_TBL.CREATED,RECCE_TBL.CREATED_BY,
		                RECCE_TBL.UPDATED, RECCE_TBL.UPDATED_BY, RECCE_TBL.LATITUDE, RECCE_TBL.LONGITUDE, RECCE_TBL.ACCURACY, RECCE_TBL.MOBILE_NUMBER,
		                RECCE_TBL.REASON,RECCE_TBL.RECCE_FLAG, RECCE_TBL.RECCE_FIELD1, RECCE_TBL.RECCE_FIELD2, RECCE_TBL.RECCE_FIELD3, RECCE_TBL.RECCE_FIELD4
		                , RECCE_TBL.RECCE_FIELD5},
		         RECCE_TBL.STATUS + " = ?"
		        , new String[] { status }, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<RecceEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            RecceEntity recceEntity;
			for (int i = 0; i < recCount; i++) {

				recceEntity = new RecceEntity();

				// recceId is read as an int and shopId as a long, matching the id parameter types
				// used by the single-recce lookups below.
				recceEntity.recceId = cursor.getInt(0);
				recceEntity.shopId = cursor.getLong(1);
				recceEntity.deviceId = cursor.getString(2);
				recceEntity.captureTime = cursor.getInt(3);
				recceEntity.recceHeight = cursor.getString(4);
				recceEntity.recceWidth = cursor.getString(5);
				recceEntity.recceImageId = cursor.getString(6);
				recceEntity.shopImageId = cursor.getString(7);
				recceEntity.status  = cursor.getString(8);
				recceEntity.created  = cursor.getInt(9);
				recceEntity.createdBy  = cursor.getInt(10);
				recceEntity.updated  = cursor.getInt(11);
				recceEntity.updatedBy  = cursor.getInt(12);
				recceEntity.latitude  = cursor.getString(13);
				recceEntity.longitude  = cursor.getString(14);
				recceEntity.accuracy  = cursor.getString(15);
				recceEntity.mobileNumber  = cursor.getString(16);
				recceEntity.reason  = cursor.getString(17);
				recceEntity.recceFlag  = cursor.getString(18);
				recceEntity.recceField1  = cursor.getString(19);
				recceEntity.recceField2  = cursor.getString(20);
				recceEntity.recceField3  = cursor.getString(21);
				recceEntity.recceField4  = cursor.getString(22);
				recceEntity.recceField5  = cursor.getString(23);

				entities.add(recceEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getRecceByStatus entities = " + entities);

		return entities;
	}
	
	/**
	 * Returns only the id, shop id and status of a recce for the shop; the shop id is written into
	 * the SQL as quoted text, for example '1024'. A miss returns an empty RecceEntity rather than
	 * null.
	 */
	public synchronized static RecceEntity getRecceByshopId(final Context context,final long shopId)
	{
		Logger.d(TAG, " getRecceByshopId shopId = " + shopId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(RECCE_TBL.TABLE_NAME,
		        new String[] { RECCE_TBL.RECCE_ID, RECCE_TBL.SHOP_ID, RECCE_TBL.STATUS},
		         RECCE_TBL.SHOP_ID + " = " + "'" + shopId + "'"
		        , null, null, null, null);
		final int recCount = cursor.getCount();

		RecceEntity entity = new RecceEntity();
		if (recCount > 0)
		{
			// With several recces for one shop, the last row returned supplies the result; with no
			// ORDER BY, that position follows SQLite's scan order.
			cursor.moveToLast();
			
			entity.recceId = cursor.getInt(0);
			entity.shopId = cursor.getLong(1);
			entity.status = cursor.getString(2);
			
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getRecceByshopId entity = " + entity);

		return entity;
	}

	/**
	 * Implementation counterpart of getRecceByshopId: three columns from IMPL_TBL, the last row
	 * returned when a shop has several, and an empty ImplEntity on a miss.
	 */
	public synchronized static ImplEntity getImplByshopId(final Context context,final long shopId)
	{
		Logger.d(TAG, " getImplByshopId shopId = " + shopId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(IMPL_TBL.TABLE_NAME,
		        new String[] { IMPL_TBL.IMPL_ID, IMPL_TBL.SHOP_ID, IMPL_TBL.STATUS},
		        IMPL_TBL.SHOP_ID + " = " + "'" + shopId + "'"
		        , null, null, null, null);
		final int recCount = cursor.getCount();

		ImplEntity entity = new ImplEntity();
        
		if (recCount > 0)
		{
			cursor.moveToLast();
			
			entity.implId = cursor.getInt(0);
			entity.shopId = cursor.getLong(1);
			entity.status = cursor.getString(2);
			
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getImplByshopId entity = " + entity);

		return entity;
	}


	/**
	 * Full 24-column read of one recce by RECCE_ID; a miss returns a RecceEntity whose fields keep
	 * their defaults.
	 */
	public synchronized static RecceEntity getRecceByRecceId(final Context context,final long recceId)
	{
		Logger.d(TAG, " getRecceByRecceId recceId = " + recceId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(RECCE_TBL.TABLE_NAME,
		        new String[] { RECCE_TBL.RECCE_ID, RECCE_TBL.SHOP_ID, RECCE_TBL.DEVICE_ID, RECCE_TBL.CAPTURE_TIME, RECCE_TBL.RECCE_HEIGHT,
		                RECCE_TBL.RECCE_WIDTH, RECCE_TBL.RECCE_IMAGE_ID , RECCE_TBL.SHOP_IMAGE_ID,RECCE_TBL.STATUS,RECCE_TBL.CREATED,RECCE_TBL.CREATED_BY,
		                RECCE_TBL.UPDATED, RECCE_TBL.UPDATED_BY, RECCE_TBL.LATITUDE, RECCE_TBL.LONGITUDE, RECCE_TBL.ACCURACY, RECCE_TBL.MOBILE_NUMBER,
		                RECCE_TBL.REASON,RECCE_TBL.RECCE_FLAG, RECCE_TBL.RECCE_FIELD1, RECCE_TBL.RECCE_FIELD2, RECCE_TBL.RECCE_FIELD3, RECCE_TBL.RECCE_FIELD4
		                , RECCE_TBL.RECCE_FIELD5},
		        RECCE_TBL.RECCE_ID + " = " + recceId
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		RecceEntity entity = new RecceEntity();
		if (recCount > 0) {
			
			cursor.moveToFirst();
			
			// Indices here match getRecceByStatus because the two projections list the same
			// columns in the same order.
			entity.recceId = cursor.getInt(0);
			entity.shopId = cursor.getLong(1);
			entity.deviceId = cursor.getString(2);
			entity.captureTime = cursor.getInt(3);
			entity.recceHeight = cursor.getString(4);
			entity.recceWidth = cursor.getString(5);
			entity.recceImageId = cursor.getString(6);
			entity.shopImageId = cursor.getString(7);
			entity.status = cursor.getString(8);
			entity.created  = cursor.getInt(9);
			entity.createdBy  = cursor.getInt(10);
			entity.updated  = cursor.getInt(11);
			entity.updatedBy  = cursor.getInt(12);
			entity.latitude  = cursor.getString(13);
			entity.longitude  = cursor.getString(14);
			entity.accuracy  = cursor.getString(15);
			entity.mobileNumber  = cursor.getString(16);
			entity.reason  = cursor.getString(17);
			entity.recceFlag = cursor.getString(18);
			entity.recceField1  = cursor.getString(19);
			entity.recceField2  = cursor.getString(20);
			entity.recceField3  = cursor.getString(21);
			entity.recceField4  = cursor.getString(22);
			entity.recceField5  = cursor.getString(23);
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getRecceByRecceId entity = " + entity);

		return entity;
	}

	/**
	 * Reads one implementation row by IMPL_ID with its 19 columns; a miss returns an ImplEntity
	 * with default fields.
	 */
	public synchronized static ImplEntity getImplByImplId(final Context context,final long implId)
	{
		Logger.d(TAG, " getImplByImplId implId = " + implId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(IMPL_TBL.TABLE_NAME,
		        new String[] { IMPL_TBL.IMPL_ID, IMPL_TBL.SHOP_ID, IMPL_TBL.DEVICE_ID, IMPL_TBL.CAPTURE_TIME, IMPL_TBL.IMPL_IMAGE_ID
                , IMPL_TBL.SHOP_IMAGE_ID, IMPL_TBL.STATUS, IMPL_TBL.CREATED, IMPL_TBL.CREATED_BY, IMPL_TBL.UPDATED, IMPL_TBL.UPDATED_BY
                , IMPL_TBL.LATITUDE, IMPL_TBL.LONGITUDE, IMPL_TBL.ACCURACY, IMPL_TBL.IMPL_FIELD1, IMPL_TBL.IMPL_FIELD2, IMPL_TBL.IMPL_FIELD3, IMPL_TBL.IMPL_FIELD4
                , IMPL_TBL.IMPL_FIELD5},
		        IMPL_TBL.IMPL_ID + " = " + implId
		        , null, null, null, null);

		final int recCount = cursor.getCount();

		ImplEntity entity = new ImplEntity();
		if (recCount > 0) {

			cursor.moveToFirst();

            entity.implId = cursor.getInt(0);
            entity.shopId = cursor.getLong(1);
            entity.deviceId = cursor.getString(2);
            entity.captureTime = cursor.getInt(3);
            entity.implImageId = cursor.getString(4);
            entity.shopImageId = cursor.getString(5);
            // STATUS sits at index 6 in the implementation projection but at 8 in the recce one,
            // because IMPL_TBL has no height and width columns here.
            entity.status = cursor.getString(6);
            entity.created  = cursor.getInt(7);
            entity.createdBy  = cursor.getInt(8);
            entity.updated  = cursor.getInt(9);
            entity.updatedBy  = cursor.getInt(10);
            entity.latitude  = cursor.getString(11);
            entity.longitude  = cursor.getString(12);
            entity.accuracy  = cursor.getString(13);
            entity.implField1  = cursor.getString(14);
            entity.implField2  = cursor.getString(15);
            entity.implField3  = cursor.getString(16);
            entity.implField4  = cursor.getString(17);
            entity.implField5  = cursor.getString(18);
            cursor.moveToNext();
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getImplByImplId entity = " + entity);

		return entity;
	}

	/**
	 * Lists implementation rows with the given STATUS, bound as an argument, using the same
	 * 19-column mapping as getImplByImplId.
	 */
	public synchronized static ArrayList<ImplEntity> getImplByStatus(final Context context,final String status)
	{
		Logger.d(TAG, " getImplByStatus status = " + status);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(IMPL_TBL.TABLE_NAME,
		        new String[] { IMPL_TBL.IMPL_ID, IMPL_TBL.SHOP_ID, IMPL_TBL.DEVICE_ID, IMPL_TBL.CAPTURE_TIME, IMPL_TBL.IMPL_IMAGE_ID
                , IMPL_TBL.SHOP_IMAGE_ID, IMPL_TBL.STATUS, IMPL_TBL.CREATED, IMPL_TBL.CREATED_BY, IMPL_TBL.UPDATED, IMPL_TBL.UPDATED_BY
                , IMPL_TBL.LATITUDE, IMPL_TBL.LONGITUDE, IMPL_TBL.ACCURACY, IMPL_TBL.IMPL_FIELD1, IMPL_TBL.IMPL_FIELD2, IMPL_TBL.IMPL_FIELD3, IMPL_TBL.IMPL_FIELD4
                , IMPL_TBL.IMPL_FIELD5},
		        IMPL_TBL.STATUS + " = ?"
		        , new String[] { status }, null, null, null);

		final int recCount = cursor.getCount();
		// Created before the count check, so a status with no rows gives an empty list.
		final ArrayList<ImplEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
            ImplEntity entity;
			for (int i = 0; i < recCount; i++) {

                entity = new ImplEntity();

                entity.implId = cursor.getInt(0);
                entity.shopId = cursor.getLong(1);
                entity.deviceId = cursor.getString(2);
                entity.captureTime = cursor.getInt(3);
                entity.implImageId = cursor.getString(4);
                entity.shopImageId = cursor.getString(5);
                entity.status = cursor.getString(6);
                entity.created  = cursor.getInt(7);
                entity.createdBy  = cursor.getInt(8);
                entity.updated  = cursor.getInt(9);
                entity.updatedBy  = cursor.getInt(10);
                entity.latitude  = cursor.getString(11);
                entity.longitude  = cursor.getString(12);
                entity.accuracy  = cursor.getString(13);
                entity.implField1  = cursor.getString(14);
                entity.implField2  = cursor.getString(15);
                entity.implField3  = cursor.getString(16);
                entity.implField4  = cursor.getString(17);
                entity.implField5  = cursor.getString(18);

				entities.add(entity);
				
				cursor.moveToNext();
			}
		}
		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " getImplByStatus entities = " + entities);

		return entities;
	}

	/**
	 * Returns true exactly when a village row with this id exists; whichever branch runs
	 * overwrites the initial value.
	 */
	public synchronized static boolean checkIfVillagePresent(final Context context, final int villageId) {

		Logger.d(TAG, " checkIfVillagePresent villageId = " + villageId);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(VILLAGE_TBL.TABLE_NAME,
		        new String[] { VILLAGE_TBL.VILLAGE_ID },
		        VILLAGE_TBL.VILLAGE_ID + " = " + villageId
		        , null, null, null, null);

		boolean present = true;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			present = true;
		}
		else
		{
			present = false;
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " checkIfVillagePresent present = " + present);

		return present;
	}


	/**
	 * Returns true when any transaction row has this UUID, whatever its device or status.
	 */
	public synchronized static boolean checkIfUUIDPresent(final Context context, final String uuid) {

		Logger.d(TAG, " checkIfUUIDPresent uuid = " + uuid);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		        new String[] { TRANSC_TBL.UUID },
		        TRANSC_TBL.UUID + " = ?"
		        , new String[] { uuid }, null, null, null);

		boolean present = true;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			present = true;
		}
		else
		{
			present = false;
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " checkIfUUIDPresent present = " + present);

		return present;
	}
	/**
	 * Returns true only when a row with this UUID also has STATUS 'CLOSED'. An absent UUID and one
	 * that is present but not closed both give false; checkIfUUIDPresent tells those two apart.
	 */
	public synchronized static boolean checkIfUUIDStatusIsClosed(final Context context, final String uuid) {

		Logger.d(TAG, " checkIfUUIDStatusIsClosed uuid = " + uuid);

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(TRANSC_TBL.TABLE_NAME,
		         new String[] { TRANSC_TBL.UUID },
		         TRANSC_TBL.UUID + " = ?" + " and "+TRANSC_TBL.STATUS+"="+"'"+"CLOSED"+"'"
		         , new String[] { uuid }, null, null, null);

		boolean present = true;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			present = true;
		}
		else
		{
			present = false;
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());
		Logger.d(TAG, " checkIfUUIDStatusIsClosed present = " + present);

		return present;
	}

	/**
	 * Returns every state row with no filter or ordering; indices 0–5 follow the six-column
	 * projection.
	 */
	public synchronized static ArrayList<StateEntity> getState(final Context context) {


		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		final Cursor cursor = database.getDB().query(STATE_TBL.TABLE_NAME,
				new String[] {STATE_TBL.STATE_ID,STATE_TBL.NAME,STATE_TBL.CREATED,STATE_TBL.CREATED_BY,STATE_TBL.UPDATED,STATE_TBL.UPDATED_BY},
				null
				, null, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<StateEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			StateEntity entity;
			for (int i = 0; i < recCount; i++) {

				entity = new StateEntity();

				entity.stateId = cursor.getInt(0);
				entity.name = cursor.getString(1);
				entity.created = cursor.getInt(2);
				entity.createdBy = cursor.getInt(3);
				entity.updated = cursor.getInt(4);
				entity.updatedBy = cursor.getInt(5);

				entities.add(entity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());

		return entities;

	}

	/**
	 * Returns every shop in every village with 20 columns. SHOP_STATUS, SHOP_SER_ID,
	 * TOWN_SRC_FLAG, VIL_NAME, SHOP_CODE, HEIGHT and WIDTH are not read, so those fields keep
	 * ShopEntity defaults.
	 */
	public synchronized static ArrayList<ShopEntity> getAllShops(final Context context) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(SHOP_TBL.TABLE_NAME,
				new String[] { SHOP_TBL.SHOP_ID, SHOP_TBL.VID, SHOP_TBL.OUTLET_CODE, SHOP_TBL.OUTLET_NAME, SHOP_TBL.RECCE_PRODUCT
						, SHOP_TBL.MOBILE, SHOP_TBL.ALT_MOBILE, SHOP_TBL.ADDRESS, SHOP_TBL.VILLAGE_ID, SHOP_TBL.CREATED, SHOP_TBL.CREATED_BY
						, SHOP_TBL.UPDATED, SHOP_TBL.UPDATED_BY, SHOP_TBL.SHOP_FIELD1, SHOP_TBL.SHOP_FIELD2, SHOP_TBL.SHOP_FIELD3
						, SHOP_TBL.SHOP_FIELD4, SHOP_TBL.SHOP_FIELD5, SHOP_TBL.RECCE_STATUS,SHOP_TBL.IMPL_STATUS },
				null
				, null, null, null, null);

		final int recCount = cursor.getCount();

		final ArrayList<ShopEntity> entities = new ArrayList<>();
		if (recCount > 0) {

			cursor.moveToFirst();
			ShopEntity shopEntity;
			for (int i = 0; i < recCount; i++) {

				shopEntity = new ShopEntity();

				shopEntity.shopId = cursor.getLong(0);
				shopEntity.vid = cursor.getInt(1);
				shopEntity.outletCode = cursor.getString(2);
				shopEntity.outletName = cursor.getString(3);
				shopEntity.recceProduct = cursor.getString(4);
				shopEntity.mobile = cursor.getString(5);
				shopEntity.altMobile = cursor.getString(6);
				shopEntity.address = cursor.getString(7);
				shopEntity.villageId = cursor.getInt(8);
				shopEntity.created = cursor.getInt(9);
				shopEntity.createdBy = cursor.getInt(10);
				shopEntity.updated = cursor.getInt(11);
				shopEntity.updatedBy = cursor.getInt(12);
				shopEntity.shopField1 = cursor.getString(13);
				shopEntity.shopField2 = cursor.getString(14);
				shopEntity.shopField3 = cursor.getString(15);
				shopEntity.shopField4 = cursor.getString(16);
				shopEntity.shopField5 = cursor.getString(17);
				// Index 18 is RECCE_STATUS and 19 is IMPL_STATUS, the same positions
				// getShopForImpl uses, because both projections drop the same middle columns.
				shopEntity.recceStatus = cursor.getString(18);
				shopEntity.implStatus = cursor.getString(19);

				entities.add(shopEntity);

				cursor.moveToNext();
			}
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());

		return entities;
	}

	/**
	 * Presence check by SHOP_ID. It takes an int, while the shop readers above take a long, so ids
	 * above Integer.MAX_VALUE cannot be passed here.
	 */
	public synchronized static boolean checkIfShopPresent(final Context context, final int shopId) {

		final DBAdapter database = DBAdapter.getInstance(context);
		database.open();

		final Cursor cursor = database.getDB().query(SHOP_TBL.TABLE_NAME,
				new String[] { SHOP_TBL.SHOP_ID },
				SHOP_TBL.SHOP_ID + " = " + shopId
				, null, null, null, null);

		boolean present = true;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			present = true;
		}
		else
		{
			present = false;
		}

		cursor.close();

		Logger.d(TAG, "cursor count=" + cursor.getCount());

		return present;
	}

	/**
	 * Lists the metadata rows that belong to one data record through DATA_ID. The query selects *,
	 * so indices 0–10 follow METADATA_TBL's column order, with VIEWID read as an int at index 10.
	 * Not synchronized.
	 */
	public static ArrayList<Metadata_Entity> getMetadataFromDataId(final Context context,final String dataId)
	{
		Log.d("getMetadataIDFromDataId",dataId);
		DBAdapter database = DBAdapter.getInstance(context);
		database.open();
		Cursor cur = null;
		ArrayList<Metadata_Entity> metadataArrayList = new ArrayList<Metadata_Entity>();

		String getTranscIds = "select * from "+METADATA_TBL.TABLE_NAME+" where "+METADATA_TBL.DATA_ID+"= ?";
		Log.d("query",getTranscIds);

		cur = database.getDB().rawQuery(getTranscIds, new String[] { dataId });

		int transcCnt = cur.getCount();

		if(transcCnt > 0)
		{
			cur.moveToFirst();

			Metadata_Entity metadata_entity ;

			for(int i = 0; i < transcCnt; i++)
			{
				metadata_entity = new Metadata_Entity();
				metadata_entity.ID = cur.getString(0);
				metadata_entity.TAG = cur.getString(1);
				metadata_entity.DATA_ID = cur.getString(2);
				metadata_entity.PATH = cur.getString(3);
				metadata_entity.LAT = cur.getString(4);
				metadata_entity.LNG = cur.getString(5);
				metadata_entity.ACCURACY = cur.getString(6);
				metadata_entity.CREATED = cur.getString(7);
				metadata_entity.STATUS = cur.getString(8);
				metadata_entity.DATA_SERVER_ID=cur.getString(9);
				metadata_entity.VIEWID=cur.getInt(10);
				metadataArrayList.add(metadata_entity);
				cur.moveToNext();

			}
		}

		cur.close();

		return metadataArrayList;
	}

    /**
     * Same mapping as getMetadataFromDataId, but the argument is matched against METADATA_TBL.ID,
     * the row's own id, despite the parameter name dataId.
     */
    public static ArrayList<Metadata_Entity> getMetadataFromId(final Context context,final String dataId)
    {
        Log.d("getMetadataFromId",dataId);
        DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        Cursor cur = null;
        ArrayList<Metadata_Entity> metadataArrayList = new ArrayList<Metadata_Entity>();

        String getTranscIds = "select * from "+METADATA_TBL.TABLE_NAME+" where "+METADATA_TBL.ID+"= ?";
        Log.d("query",getTranscIds);

        cur = database.getDB().rawQuery(getTranscIds, new String[] { dataId });

        int transcCnt = cur.getCount();

        if(transcCnt > 0)
        {
            cur.moveToFirst();

            Metadata_Entity metadata_entity ;

            for(int i = 0; i < transcCnt; i++)
            {
                metadata_entity = new Metadata_Entity();
                metadata_entity.ID = cur.getString(0);
                metadata_entity.TAG = cur.getString(1);
                metadata_entity.DATA_ID = cur.getString(2);
                metadata_entity.PATH = cur.getString(3);
                metadata_entity.LAT = cur.getString(4);
                metadata_entity.LNG = cur.getString(5);
                metadata_entity.ACCURACY = cur.getString(6);
                metadata_entity.CREATED = cur.getString(7);
                metadata_entity.STATUS = cur.getString(8);
                metadata_entity.DATA_SERVER_ID=cur.getString(9);
                metadata_entity.VIEWID=cur.getInt(10);
                metadataArrayList.add(metadata_entity);

                cur.moveToNext();

            }
        }

        cur.close();

        return metadataArrayList;
    }


    /**
     * Returns transactions for the given device whose STATUS is 'INPROGRESS'. Unlike
     * getVillageAllType, the device id comes from the caller, not from settings. The query selects
     * *, so indices 0–7 follow TRANSC_TBL's column order.
     */
    public static ArrayList<Transc_Entitiy> getAllPendingUploads(Context c, String deviceId)
    {
        Log.d(TAG, "in getAllPendingUploads()");
        ArrayList<Transc_Entitiy> transcvillageEntity = new ArrayList<Transc_Entitiy>();

        DBAdapter database = DBAdapter.getInstance(c);
        database.open();

        Cursor cur = database.getDB().rawQuery("select * from "+TRANSC_TBL.TABLE_NAME+" where "+TRANSC_TBL.DEVICEID+"=? AND "+TRANSC_TBL.STATUS+"='"+"INPROGRESS"+"'", new String[] { deviceId });
        int transcCnt = cur.getCount();

        if(transcCnt>0)
        {
            cur.moveToFirst();
            for (int j=0;j<transcCnt;j++)
            {
                Transc_Entitiy entity = new Transc_Entitiy();
                entity.UUID = cur.getString(0);
                entity.VILLAGE_ID = cur.getInt(1);
                entity.TYPE = cur.getString(2);
                entity.SUBTYPE = cur.getString(3);
                entity.JSON = cur.getString(4);
                // CREATED is read as a string here, whereas the TransactionEntity readers above
                // read it with getInt.
                entity.CREATED = cur.getString(5);
                entity.STATUS = cur.getString(6);
                entity.DEVICEID = cur.getString(7);

                transcvillageEntity.add(entity);

                cur.moveToNext();
            }
        }
        cur.close();

        return transcvillageEntity;
    }

    /**
     * Returns 'INPROGRESS' transactions of one village from any device; DEVICEID at index 7 is not
     * copied.
     */
    public static ArrayList<Transc_Entitiy> getDataFrmVillId(final Context context,int villId)
    {
        Log.d("getDataFrmVillId", String.valueOf(villId));
        ArrayList<Transc_Entitiy> transcvillageEntity = new ArrayList<Transc_Entitiy>();
        DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        Cursor cur = null;

        String getTranscIds = "select * from "+TRANSC_TBL.TABLE_NAME+" where "+TRANSC_TBL.VILLAGE_ID+"="+villId+ " AND " + TRANSC_TBL.STATUS + "='"+"INPROGRESS"+"'";
        cur = database.getDB().rawQuery(getTranscIds, null);

        int transcCnt = cur.getCount();

        if(transcCnt>0)
        {
            cur.moveToFirst();
            for (int j=0;j<transcCnt;j++)
            {
                Transc_Entitiy entity = new Transc_Entitiy();
                entity.UUID = cur.getString(0);
                entity.VILLAGE_ID = cur.getInt(1);
                entity.TYPE = cur.getString(2);
                entity.SUBTYPE = cur.getString(3);
                entity.JSON = cur.getString(4);
                entity.CREATED = cur.getString(5);
                entity.STATUS = cur.getString(6);

                transcvillageEntity.add(entity);
                cur.moveToNext();

            }
        }

        cur.close();
        return transcvillageEntity;
    }

    /**
     * Looks up one transaction by UUID, limited to this device's id from settings. A miss returns
     * an empty Transc_Entitiy, and if several rows match, the first one is used.
     */
    public static Transc_Entitiy getDataFrmDataid(final Context context,String dataid)
    {
        Log.d("getDataFrmDataid",dataid);
        Transc_Entitiy entity = new Transc_Entitiy();
        DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        String deviceId = getSetting(context,Settings.DEVICE_ID);
        Cursor cur = null;

        String getTranscIds = "select * from "+TRANSC_TBL.TABLE_NAME+" where "+TRANSC_TBL.UUID+"=?"
                +" and "
                +TRANSC_TBL.DEVICEID+"=?";
        // Arguments bind in order: dataid to UUID, then the settings device id to DEVICEID.
        cur = database.getDB().rawQuery(getTranscIds, new String[] { dataid, deviceId });

        int transcCnt = cur.getCount();

        if(transcCnt > 0)
        {
            cur.moveToFirst();

            entity.UUID = cur.getString(0);
            entity.VILLAGE_ID = cur.getInt(1);
            entity.TYPE = cur.getString(2);
            entity.SUBTYPE = cur.getString(3);
            entity.JSON = cur.getString(4);
            entity.CREATED = cur.getString(5);
            entity.STATUS = cur.getString(6);
        }

        cur.close();
        return entity;
    }

    /**
     * Returns true when no row with this village id has a STATUS other than 'CLOSED'. Example: an
     * id with no village row also gives true, and a row whose status is NULL fails the != test, so
     * it too counts as uploaded.
     */
    public static boolean isVillageUploaded(Context context,int villId)
    {
        Log.d("isVillageUploaded",""+villId);
        DBAdapter database = DBAdapter.getInstance(context);
        database.open();

        Cursor cur = database.getDB().rawQuery("select * from "+VILLAGE_TBL.TABLE_NAME+" where "+VILLAGE_TBL.VILLAGE_ID+"="+villId+ " and "+ VILLAGE_TBL.STATUS+"!='CLOSED'", null);

        // Only the count matters; the cursor is closed before the comparison, and the result
        // depends on that count alone.
        int transcCnt = cur.getCount();
        cur.close();
        return transcCnt <= 0;
    }

    /**
     * Returns start-day entries for a device, date id, reference id and STARTDAY tag, mapped from
     * a 13-column projection in the order listed.
     */
    public synchronized static ArrayList<StartDayEntity> getStartDayByDeviceIdTagAndDate(final Context context, final String device_id, final String tag,final String dateId,final int reference_id) {

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        // The where clause has four placeholders, bound in order device_id, dateId, device_id and
        // tag, while reference_id is an int concatenated directly. The device condition appears
        // twice, so device_id is passed twice to keep the arguments aligned.
        final Cursor cursor = database.getDB().query(STARTDAY_TBL.TABLE_NAME,
                new String[] {	STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO
                },
                STARTDAY_TBL.DEVICE_ID +" = ?"+" AND "+STARTDAY_TBL.DATE_ID+" = ?"+" AND "
                        +STARTDAY_TBL.DEVICE_ID +" = ?"+" AND "+STARTDAY_TBL.REFERENCE_ID +" = "+reference_id+""
                        +" AND "+STARTDAY_TBL.STARTDAY+" = ?"
                , new String[] { device_id, dateId, device_id, tag }, null, null, null);

        final int recCount = cursor.getCount();

        final ArrayList<StartDayEntity> entities = new ArrayList<>();
        if (recCount > 0) {

            cursor.moveToFirst();
            StartDayEntity entity;
            for (int i = 0; i < recCount; i++) {

                String dateEntity = cursor.getString(10);

                // SQL equality already required DATE_ID to equal dateId, so dateEntity is never
                // NULL here and this case-insensitive comparison accepts each returned row.
                if(dateEntity.equalsIgnoreCase(dateId))
                {

                    entity = new StartDayEntity();

                    entity.startId = cursor.getInt(0);
                    entity.imagePath = cursor.getString(1);
                    entity.startDate = cursor.getInt(2);
                    entity.remarks = cursor.getString(3);
                    entity.latitude = cursor.getString(4);
                    entity.longitude = cursor.getString(5);
                    entity.accuracy = cursor.getString(6);
                    entity.status = cursor.getString(7);
                    entity.day = cursor.getString(8);
                    entity.deviceId = cursor.getString(9);
                    entity.dateId = cursor.getString(10);
                    entity.referenceId = cursor.getInt(11);
                    entity.imagePath2 = cursor.getString(12);
                    entities.add(entity);
                }
                // The cursor advances whether or not the row was kept, so the loop still visits
                // exactly recCount rows.
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;
    }

    /**
     * Returns every start-day entry for a device and reference id, whatever its tag, date or
     * status; both placeholders take device_id.
     */
    public synchronized static ArrayList<StartDayEntity> getStartDayByVillageId(final Context context, final String device_id,final int reference_id) {

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();

        final Cursor cursor = database.getDB().query(STARTDAY_TBL.TABLE_NAME,
                new String[] {	STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO
                },

                STARTDAY_TBL.DEVICE_ID +" = ?"+" AND "
                        +STARTDAY_TBL.DEVICE_ID +" = ?"+" AND "+STARTDAY_TBL.REFERENCE_ID +" = "+reference_id
                , new String[] { device_id, device_id }, null, null, null);

        final int recCount = cursor.getCount();

        // An empty list, not null, is returned when the device has no entry for this reference id.
        final ArrayList<StartDayEntity> entities = new ArrayList<>();
        if (recCount > 0) {

            cursor.moveToFirst();
            StartDayEntity entity;
            for (int i = 0; i < recCount; i++) {

                entity = new StartDayEntity();

                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.startDate = cursor.getInt(2);
                entity.remarks = cursor.getString(3);
                entity.latitude = cursor.getString(4);
                entity.longitude = cursor.getString(5);
                entity.accuracy = cursor.getString(6);
                entity.status = cursor.getString(7);
                entity.day = cursor.getString(8);
                entity.deviceId = cursor.getString(9);
                entity.dateId = cursor.getString(10);
                entity.referenceId = cursor.getInt(11);
                entity.imagePath2 = cursor.getString(12);
                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;
    }

    /**
     * Returns entries for a device and tag that are still in STATUS 'INPROGRESS', mapped in the
     * same 13-column order as the two readers above.
     */
    public synchronized static ArrayList<StartDayEntity> getStartDayPendingUploads(final Context context, final String device_id, final String tag) {

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        final Cursor cursor = database.getDB().query(STARTDAY_TBL.TABLE_NAME,
                new String[] {	STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO},
                STARTDAY_TBL.DEVICE_ID +" = ?"+" AND "
                        +STARTDAY_TBL.STARTDAY+" = ?"+" AND "
                        +STARTDAY_TBL.STATUS+" = "+"'"+"INPROGRESS"+"'"
                , new String[] { device_id, tag }, null, null, null);

        final int recCount = cursor.getCount();

        final ArrayList<StartDayEntity> entities = new ArrayList<>();
        if (recCount > 0) {

            cursor.moveToFirst();
            StartDayEntity entity;
            for (int i = 0; i < recCount; i++) {

                entity = new StartDayEntity();

                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.startDate = cursor.getInt(2);
                entity.remarks = cursor.getString(3);
                entity.latitude = cursor.getString(4);
                entity.longitude = cursor.getString(5);
                entity.accuracy = cursor.getString(6);
                entity.status = cursor.getString(7);
                entity.day = cursor.getString(8);
                entity.deviceId = cursor.getString(9);
                entity.dateId = cursor.getString(10);
                entity.referenceId = cursor.getInt(11);
                entity.imagePath2 = cursor.getString(12);
                entities.add(entity);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;
    }

    /**
     * Reads one entry by START_ID and returns null when none matches, unlike the single-row
     * readers above, which return an empty entity. Its projection puts IMAGE_PATH_TWO at index 2,
     * so each later index is one higher than in the other start-day readers.
     */
    public synchronized static StartDayEntity getStartDayElementsByStartId(final Context context, final int startId) {

        final DBAdapter database = DBAdapter.getInstance(context);
        database.open();
        final Cursor cursor = database.getDB().query(STARTDAY_TBL.TABLE_NAME,
                new String[] {	STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID
                },
                STARTDAY_TBL.START_ID  +" = " + startId
                , null, null, null, null);

        final int recCount = cursor.getCount();

        // entity stays null unless the cursor has a row, and a caller receiving null must treat
        // the start id as unknown.
        StartDayEntity entity = null;
        if (recCount > 0) {

            cursor.moveToLast();

            for (int i = 0; i < recCount; i++) {

                entity = new StartDayEntity();

                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                // imagePath2 is read at index 2 here, matching this method's own projection rather
                // than the index-12 position used elsewhere.
                entity.imagePath2 = cursor.getString(2);
                entity.startDate = cursor.getInt(3);
                entity.remarks = cursor.getString(4);
                entity.latitude = cursor.getString(5);
                entity.longitude = cursor.getString(6);
                entity.accuracy = cursor.getString(7);
                entity.status = cursor.getString(8);
                entity.day = cursor.getString(9);
                entity.deviceId = cursor.getString(10);
                entity.dateId = cursor.getString(11);
                entity.referenceId = cursor.getInt(12);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entity;
    }

}
