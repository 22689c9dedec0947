/*
 * Runs the app's network tasks against the server that the AppTest base sets up. Each test checks
 * both what the server received, read by path through StandIn.received, and what reached the local
 * database. Each task is an anonymous subclass whose afterExecution stores its outcome in the done
 * map under a key, and await waits for that key. Tests therefore chain tasks from inside callbacks
 * and assert once the last key appears. Expected rows are read from stubs/standin-data.json, the
 * data the downloads are compared with.
 */
package com.jaltara.invitation.internetTask;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltara.invitation.AppTest;
import com.jaltara.invitation.Constants;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.synenix.metadatainfo.LDRCaptureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends AppTest {

    /**
     * The outcome of each task, written by its afterExecution callback and read after await. Keys
     * are chosen per test, for example "taluka" or a record's uuid.
     */
    private final Map<String, Object> done = new HashMap<>();

    /**
     * Reads one top-level array, for example "villages" or "shops", from the data file, resolved
     * against the working directory.
     */
    private static JSONArray data(String key) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8))
                .getJSONArray(key);
    }

    /**
     * The SQL's first column must be a long id and its second a string. A repeated id keeps the
     * last row's string. The queries join columns with '/' so that one string compares a whole
     * row.
     */
    private Map<Long, String> rows(String sql) {
        Map<Long, String> rows = new HashMap<>();
        Cursor cursor = DBAdapter.getInstance(ctx).open().getDB().rawQuery(sql, null);
        while (cursor.moveToNext()) rows.put(cursor.getLong(0), cursor.getString(1));
        cursor.close();
        return rows;
    }

    private void await(String key) throws Exception {
        // Only householdDownload removes its key beforehand, so any other key already in done
        // returns at once.
        waitFor(() -> done.containsKey(key));
    }

    @Test
    public void villageDownloadStoresTheServersVillages() throws Exception {
        signIn();
        // The metadata string from LDRCaptureTask is passed to GetTalukaTask. The test checks that
        // it arrives unchanged as the metadata field of /app/get_taluka.
        new LDRCaptureTask(ctx) {
            @Override
            public void afterExecution(String metadata) {
                done.put("metadata", metadata);
                new GetTalukaTask(ctx, metadata) {
                    @Override
                    protected void afterExecution(boolean result, String errMsg) {
                        done.put("taluka", result);
                    }
                }.execute();
            }
        }.execute();
        await("taluka");
        assertEquals(true, done.get("taluka"));
        assertEquals(done.get("metadata"), StandIn.received("/app/get_taluka").get(0).getString("metadata"));

        JSONArray villages = data("villages");
        // Each village is stored as one row. Both the count and each joined
        // village/loc_code/district/cluster string must match the data file, keyed by village_id.
        Map<Long, String> stored = rows("select VILLAGE_ID, VILLAGE || '/' || LOC_CODE || '/' || DISTRICT || '/' || CLUSTER from VILLAGE_TBL");
        assertEquals(villages.length(), stored.size());
        for (int i = 0; i < villages.length(); i++) {
            JSONObject v = villages.getJSONObject(i);
            assertEquals(v.getString("village") + "/" + v.getString("loc_code") + "/" + v.getString("district") + "/"
                    + v.getString("cluster"), stored.get(v.getLong("village_id")));
        }
    }

    /** Sends a household record up as the forms do, then drops it here, as on another device. */
    private void uploadHousehold(final String uuid, String json) throws Exception {
        // Creates a CLOSED HH record for village 1 with this device's id and uploads it with
        // DATA_WEBSERVICE, asserting success.
        formRow(uuid, 1, "HH", json, 1700000000L, "CLOSED", SelectQueries.getSetting(ctx, Settings.DEVICE_ID));
        new DATA_WEBSERVICE(ctx, uuid, "1") {
            @Override
            public void beforeExecution() {
            }

            @Override
            protected void afterExecution(boolean status, String dataServerId) {
                done.put(uuid, status);
            }
        }.execute();
        await(uuid);
        assertEquals(true, done.get(uuid));
        // Every transaction row is deleted, not just this uuid, so a later download has to bring
        // each record back from the server.
        DBAdapter.getInstance(ctx).open().getDB().delete(TRANSC_TBL.TABLE_NAME, null, null);
    }

    private Object householdDownload(String metadata) throws Exception {
        // The key is cleared first, so await waits for this download rather than returning the
        // previous one's result.
        done.remove("households");
        new GetHouseHoldList(ctx, metadata) {
            @Override
            protected void afterExecution(boolean status, String errorMsg) {
                done.put("households", status);
            }
        }.execute();
        await("households");
        return done.get("households");
    }

    /** A household without its form is passed over; one whose form cannot be read fails the download. */
    @Test
    public void householdDownloadSendsItsMetadataAndStoresEachHousehold() throws Exception {
        signIn();
        // hh-blank goes up with an empty JSON string and comes back with a null JSON. hh-0001-demo
        // is never uploaded here, so it can only come from the server's data.
        uploadHousehold("hh-blank", "");
        uploadHousehold("hh-0002", "{\"household\":{\"head_name\":\"Sita More\"}}");
        assertEquals(true, householdDownload("meta-1"));
        assertEquals("meta-1", StandIn.received("/app/fetch-household").get(0).optString("metadata"));
        assertEquals("Ramesh Jadhav", new JSONObject(SelectQueries.getDataFrmDataid(ctx, "hh-0001-demo").JSON)
                .getJSONObject("household").getString("head_name"));
        assertNull(SelectQueries.getDataFrmDataid(ctx, "hh-blank").JSON);
        assertEquals("Sita More", new JSONObject(SelectQueries.getDataFrmDataid(ctx, "hh-0002").JSON)
                .getJSONObject("household").getString("head_name"));

        // One truncated JSON makes the whole download report false.
        uploadHousehold("hh-0003", "{\"household\":");
        assertEquals(false, householdDownload("meta-2"));
    }

    @Test
    public void shopDownloadStoresTheDistrictsShops() throws Exception {
        signIn();
        new FetchShopByTownTask(ctx, "Nashik", "") {
            @Override
            protected void afterExecution(boolean status, String errMsg) {
                done.put("shops", status);
            }
        }.execute();
        await("shops");
        assertEquals(true, done.get("shops"));

        Map<Long, String> stored = rows("select SHOP_ID, OUTLET_NAME || '/' || RECCE_STATUS from SHOP_TBL");
        // A shop belongs to Nashik when its village_id maps to that district in the villages
        // array. The stored table must hold exactly those shops and no others.
        Map<Integer, String> districts = new HashMap<>();
        JSONArray villages = data("villages");
        for (int i = 0; i < villages.length(); i++) {
            districts.put(villages.getJSONObject(i).getInt("village_id"), villages.getJSONObject(i).getString("district"));
        }
        JSONArray shops = data("shops");
        int inDistrict = 0;
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            if (!"Nashik".equals(districts.get(s.getInt("village_id")))) continue;
            inDistrict++;
            assertEquals(s.getString("outlet_name") + "/" + s.getString("recce_status"), stored.get(s.getLong("shop_id")));
        }
        assertEquals(inDistrict, stored.size());
    }

    /** The SCR recce's chain: the new shop is created on the server, then the recce goes up with its photo. */
    @Test
    public void newShopAndItsRecceReachTheServer() throws Exception {
        signIn();
        final ShopEntity shop = new ShopEntity();
        shop.outletName = "Tea Point";
        shop.mobile = "9811111111";
        shop.vilName = "Bhivpur";
        shop.villageId = 2;
        // insertShopByEntity returns the local id, which localId keeps. CreateShopTask replaces
        // shop.shopId with the server's id, and the assertNotEquals below checks that it did.
        shop.shopId = InsertQueries.insertShopByEntity(ctx, shop);
        long localId = shop.shopId;
        byte[] photo = Files.readAllBytes(Paths.get("stubs/standin-image.png"));
        // The photo is written into the app's files directory so that the upload reads a real
        // file. The bytes the server got are compared with these.
        File photoFile = new File(ctx.getFilesDir(), "shop.jpg");
        Files.write(photoFile.toPath(), photo);
        RecceEntity recce = new RecceEntity();
        recce.shopId = localId;
        recce.shopImageId = photoFile.getPath();
        recce.latitude = "19.75";
        recce.mobileNumber = "9822222222";
        recce.status = "INPROGRESS";
        final int recceId = InsertQueries.insertRecce(ctx, recce);

        // RecceUploadTask starts only inside a successful create's callback, with the recceId the
        // create passes back. The recce is then sent with the server's shop id, and the stored
        // recce points to that id.
        new CreateShopTask(ctx, shop, recceId, "") {
            @Override
            protected void afterExecution(boolean result, String errorMessage, int recceId) {
                done.put("create", result);
                if (!result) return;
                new RecceUploadTask(ctx, recceId, "") {
                    @Override
                    protected void afterExecution(boolean result, String errMsg) {
                        done.put("recce", result);
                    }
                }.execute();
            }
        }.execute();
        // create is asserted before recce is awaited, because a failed create never starts the
        // upload and "recce" would never appear.
        await("create");
        assertEquals(true, done.get("create"));
        await("recce");
        assertEquals(true, done.get("recce"));

        JSONObject created = StandIn.received("/shop/create").get(0);
        assertEquals("Tea Point", created.getString("outlet_name"));
        assertEquals("2", created.getString("village_id"));
        assertNotEquals(localId, shop.shopId);
        ShopEntity stored = SelectQueries.getShopByShopId(ctx, shop.shopId);
        assertEquals("Tea Point", stored.outletName);
        assertEquals("CLOSED", stored.shopStatus);
        assertFalse(stored.shopCode.isEmpty());

        JSONObject upload = StandIn.received("/shop/recce-upload").get(0);
        assertEquals("" + shop.shopId, upload.getString("shop_id"));
        assertEquals("19.75", upload.getString("latitude"));
        assertEquals("9822222222", upload.getString("mobile_number"));
        // The server keeps the upload's file part at a path, and the file there must hold the same
        // bytes as the original photo.
        assertArrayEquals(photo, Files.readAllBytes(Paths.get(upload.getString("shop-image"))));
        RecceEntity closed = SelectQueries.getRecceByRecceId(ctx, recceId);
        assertEquals("CLOSED", closed.status);
        assertEquals(shop.shopId, closed.shopId);
    }

    /** Both steps of the SCR recce, the JSON call and the multipart one, end in the callers' "403" for a session the server does not know. */
    @Test
    public void unknownSessionEndsInLoginAgain() throws Exception {
        signIn();
        // The token is replaced after signIn, so both requests carry a session the server does not
        // know.
        InsertQueries.setSetting(ctx, Settings.TOKEN, "stale");
        ShopEntity shop = new ShopEntity();
        shop.outletName = "Tea Point";
        shop.villageId = 2;
        shop.shopId = InsertQueries.insertShopByEntity(ctx, shop);
        RecceEntity recce = new RecceEntity();
        recce.shopId = 101;
        recce.status = "INPROGRESS";
        final int recceId = InsertQueries.insertRecce(ctx, recce);

        // Here the two tasks run side by side rather than chained, so each reports its own "403".
        // Neither the shop nor the recce leaves INPROGRESS.
        new CreateShopTask(ctx, shop, recceId, "") {
            @Override
            protected void afterExecution(boolean result, String errorMessage, int recceId) {
                done.put("create", errorMessage);
            }
        }.execute();
        new RecceUploadTask(ctx, recceId, "") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done.put("recce", errMsg);
            }
        }.execute();
        await("create");
        await("recce");
        assertEquals("403", done.get("create"));
        assertEquals("403", done.get("recce"));
        assertEquals("INPROGRESS", SelectQueries.getShopByShopId(ctx, shop.shopId).shopStatus);
        assertEquals("INPROGRESS", SelectQueries.getRecceByRecceId(ctx, recceId).status);
    }

    /** A photo that cannot be sent leaves the record open, so it is offered for upload again. */
    @Test
    public void photoUploadFailureLeavesTheRecordOpen() throws Exception {
        signIn();
        ContentValues record = new ContentValues();
        record.put(TRANSC_TBL.UUID, "rec-1");
        record.put(TRANSC_TBL.STATUS, "INPROGRESS");
        record.put(TRANSC_TBL.DEVICEID, SelectQueries.getSetting(ctx, Settings.DEVICE_ID));
        InsertQueries.insertdata(ctx, Constants.TB3_DATA, record);
        ContentValues photo = new ContentValues();
        photo.put(METADATA_TBL.DATA_ID, "rec-1");
        // The metadata row points to a file that is never written, so the photo cannot be sent.
        photo.put(METADATA_TBL.PATH, new File(ctx.getFilesDir(), "missing.jpg").getPath());
        photo.put(METADATA_TBL.STATUS, "INPROGRESS");
        InsertQueries.insertdata(ctx, Constants.TB2_METADATA, photo);

        // The task reports false, nothing reaches /app/metadata, and the record stays INPROGRESS.
        new METADATA_WEBSERVICE(ctx, "rec-1", "1", "") {
            @Override
            public void beforeExecution() {
            }

            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done.put("metadata", result);
            }
        }.execute();
        await("metadata");
        assertFalse((Boolean) done.get("metadata"));
        assertEquals("INPROGRESS", SelectQueries.getDataFrmDataid(ctx, "rec-1").STATUS);
        assertTrue(StandIn.received("/app/metadata").isEmpty());
    }
}
