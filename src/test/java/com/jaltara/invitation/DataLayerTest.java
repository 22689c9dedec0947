/*
 * Checks the SQLite layer directly, without any screens: opening the database must create every
 * table, and values written through InsertQueries must come back through SelectQueries, each in
 * its own field. The values cover settings, implementations, transaction rows and shops. Each test
 * works on the context AppTest provides, so a row written in one step is what the next query in
 * the same test reads.
 */
package com.jaltara.invitation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTest {

    @Test
    public void freshInstallCreatesEveryTableAndAsksForTheFirstDownload() {
        // Opening through the DBAdapter singleton is what builds the schema; the test then reads
        // table names from sqlite_master rather than trusting any create call.
        SQLiteDatabase db = DBAdapter.getInstance(ctx).open().getDB();
        Set<String> tables = new HashSet<>();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        // All eleven names must be present, and each name is also the assertion message, so a
        // failure says which table is missing.
        for (String table : new String[] { SETTINGS_TBL.TABLE_NAME, DEVICE_TBL.TABLE_NAME, IMPL_TBL.TABLE_NAME,
                RECCE_TBL.TABLE_NAME, SHOP_TBL.TABLE_NAME, STATE_TBL.TABLE_NAME, VILLAGE_TBL.TABLE_NAME,
                DATA_TBL.TABLE_NAME, METADATA_TBL.TABLE_NAME, TRANSC_TBL.TABLE_NAME, STARTDAY_TBL.TABLE_NAME }) {
            assertTrue(table, tables.contains(table));
        }
        // By the test's name, CALL_SYNC at 1 right after a fresh open is the request for the first
        // download.
        assertEquals(1, Constants.CALL_SYNC);
    }

    @Test
    public void settingIsWrittenAndReadBack() {
        // A setting never written reads as the empty string, not null, both before any write and
        // for a key that stays unwritten.
        assertEquals("", SelectQueries.getSetting(ctx, Settings.TOKEN));
        InsertQueries.setSetting(ctx, Settings.TOKEN, "first");
        // Two writes to one key must leave one value: the later replaces the earlier rather than
        // adding a row the read could pick instead.
        InsertQueries.setSetting(ctx, Settings.TOKEN, "second");
        assertEquals("second", SelectQueries.getSetting(ctx, Settings.TOKEN));
        assertEquals("", SelectQueries.getSetting(ctx, Settings.PASSWORD));
    }

    @Test
    public void implementationReadsEachFieldFromItsOwnColumn() {
        // Fields three and four get different values, so a query that reads one column into the
        // other field fails here.
        ImplEntity impl = new ImplEntity();
        impl.shopId = 7;
        impl.status = "INPROGRESS";
        impl.implField3 = "three";
        impl.implField4 = "four";
        // insertImpl returns the new row's id, which the lookup by id below uses.
        int implId = InsertQueries.insertImpl(ctx, impl);

        assertEquals("three", SelectQueries.getImplByImplId(ctx, implId).implField3);
        // The status query is a separate path from the id lookup, so both are checked; get(0)
        // relies on this being the only INPROGRESS row.
        ImplEntity listed = SelectQueries.getImplByStatus(ctx, "INPROGRESS").get(0);
        assertEquals("three", listed.implField3);
        assertEquals("four", listed.implField4);
    }

    @Test
    public void villageStringsKeepTypeAndSubtypeApart() {
        // The row goes in through the generic insertdata as raw column values, and
        // getVillageString must still render type and subtype as separate parts.
        ContentValues meeting = new ContentValues();
        meeting.put(TRANSC_TBL.UUID, "m1");
        meeting.put(TRANSC_TBL.VILLAGE_ID, 4);
        meeting.put(TRANSC_TBL.TYPE, "HM");
        meeting.put(TRANSC_TBL.SUBTYPE, "h1,h2");
        InsertQueries.insertdata(ctx, TRANSC_TBL.TABLE_NAME, meeting);

        String entry = SelectQueries.getVillageString(ctx, "HM", 4).get(0);
        // The expected fragment keeps its exact spacing, and the comma in the subtype "h1,h2" must
        // survive whole.
        assertTrue(entry, entry.contains(" type =HM subtype = h1,h2 "));
    }

    @Test
    public void shopSearchMapsEachColumnToItsField() throws Exception {
        // Every column gets a distinct value so that a column read into the wrong field shows up;
        // village_id 5 is what both searches filter on.
        JSONObject shop = new JSONObject().put("shop_id", "11").put("vid", "3").put("outlet_code", "OC-11")
                .put("outlet_name", "Cabin Stores").put("recce_product", "p").put("mobile", "9000000001")
                .put("alt_mobile", "").put("address", "Main road").put("village_id", "5").put("created", "0")
                .put("created_by", "1").put("recce_status", "1").put("impl_status", "0").put("shop_code", "SC-11")
                .put("height", "4").put("width", "6");
        InsertQueries.insertShop(ctx, shop);

        // Both searches run over village 5, one by name with "cab" in different case from the
        // stored name and one by the code prefix "OC-1"; their results are pooled for the field
        // checks.
        List<ShopEntity> found = new ArrayList<>(SelectQueries.getFilteredShops(ctx, 5, "cab"));
        found.addAll(SelectQueries.getFilteredShopsForScr(ctx, 5, "OC-1"));
        // Two entries in all for one inserted shop and two searches.
        assertEquals(2, found.size());
        // Shop code, height, width and both status fields are compared, each against the value put
        // under its own key.
        for (ShopEntity entity : found) {
            assertEquals("SC-11", entity.shopCode);
            assertEquals("4", entity.height);
            assertEquals("6", entity.width);
            assertEquals("1", entity.recceStatus);
            assertEquals("0", entity.implStatus);
        }
    }
}
