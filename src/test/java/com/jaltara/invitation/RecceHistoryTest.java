/*
 * Seeds one village with two shops, one whose recce is CLOSED and one whose recce is INPROGRESS.
 * It then opens UploadCompleteRecce from the dashboard and checks that only the closed recce is
 * listed, with its shop name, district and status.
 */
package com.jaltara.invitation;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.queries.InsertQueries;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recce history (UploadCompleteRecce): uploaded recces with their shop and district.
 */
@RunWith(RobolectricTestRunner.class)
public class RecceHistoryTest extends AppTest {

    @Test
    public void listsTheUploadedRecceOnly() throws Exception {
        InsertQueries.insertVillage(ctx, new JSONObject("{\"village_id\":12,\"village\":\"Rampur\",\"district\":\"Nashik\",\"cluster\":\"C1\"}"));
        ShopEntity shop = new ShopEntity();
        shop.outletName = "Laxmi Stores";
        shop.villageId = 12;
        long shopId = InsertQueries.insertShopByEntity(ctx, shop);
        RecceEntity done = new RecceEntity();
        done.shopId = shopId;
        // The CLOSED status is what puts this recce in the history; the second shop's INPROGRESS
        // recce must be left out.
        done.status = "CLOSED";
        InsertQueries.insertRecce(ctx, done);
        ShopEntity other = new ShopEntity();
        other.outletName = "Pending Shop";
        other.villageId = 12;
        RecceEntity pending = new RecceEntity();
        pending.shopId = InsertQueries.insertShopByEntity(ctx, other);
        pending.status = "INPROGRESS";
        InsertQueries.insertRecce(ctx, pending);

        UploadCompleteRecce a = fromDashboard(R.id.btn_recce_history, UploadCompleteRecce.class);
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // The no-record view is hidden once at least one recce is listed.
        assertEquals(View.GONE, a.findViewById(R.id.norecord).getVisibility());
        // populateItems lays out the adapter's rows so that getChildAt can return the first one.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Laxmi Stores", ((TextView) row.findViewById(R.id.shop_name)).getText().toString());
        // The row's visit field carries the district, Nashik, reached through the shop's villageId
        // 12.
        assertEquals("Nashik", ((TextView) row.findViewById(R.id.visit)).getText().toString());
        assertEquals("CLOSED", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
