/*
 * Follows a town shop that is not recced. Location code AMN01 finds the village, the shop list in
 * recce mode shows only the shop still to be recced, and its recce screen uploads a reason instead
 * of photos. The request StandIn recorded for /shop/recce-upload must carry the shop id, the
 * chosen reason and the recce flag.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recce of a town shop: the dashboard's Town Recce, the village's location code, the town shop
 * list in recce mode and the recce screen of the tapped shop.
 */
@RunWith(RobolectricTestRunner.class)
public class RecceTownShopTest extends AppTest {

    @Test
    public void shopNotReccedIsUploadedWithTheChosenReason() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gpsOn();
        signIn();

        download();
        LocationCodeImplActivity lookup = fromDashboard(R.id.btn_town_recce, LocationCodeImplActivity.class);
        ((EditText) lookup.findViewById(R.id.search_location)).setText("AMN01");
        lookup.findViewById(R.id.button_search).performClick();
        lookup.findViewById(R.id.next).performClick();
        ImplShopListActivity shops = next(lookup, ImplShopListActivity.class);
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        // only Ganesh Kirana (101) is still to be recced (recce "0"), Laxmi General Store is done
        assertEquals(1, list.getCount());
        // Clicking the only row opens the recce screen with the village, village id and district
        // of the shop's village.
        shadowOf(list).performItemClick(0);

        Intent toRecce = started(shops, RecceShopInfoActivity.class);
        assertEquals("Amrutnagar", toRecce.getStringExtra("village"));
        assertEquals(1, toRecce.getIntExtra("villageId", -1));
        assertEquals("Nashik", toRecce.getStringExtra("district"));
        RecceShopInfoActivity recce = Robolectric.buildActivity(RecceShopInfoActivity.class, toRecce).setup().get();
        assertEquals("Shop Name : Ganesh Kirana", ((TextView) recce.findViewById(R.id.shopName)).getText().toString());
        ((CheckBox) recce.findViewById(R.id.check)).setChecked(true);
        // Ticking the check box opened a list dialog of reasons; item 1 is Owner not available,
        // which then appears in reasonText.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Reason : Owner not available", ((TextView) recce.findViewById(R.id.reasonText)).getText().toString());
        gpsFix();
        // As in the new-shop flow, the looper is drained after the fix so it has been handled
        // before upload.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        recce.findViewById(R.id.upload).performClick();
        waitFor(AppTest::popupShown);

        List<JSONObject> sent = StandIn.received("/shop/recce-upload");
        assertEquals(1, sent.size());
        assertEquals("101", sent.get(0).getString("shop_id"));
        assertEquals("Owner not available", sent.get(0).getString("reason"));
        // recce_flag is sent as the string true when the shop is marked as not recced with a
        // reason.
        assertEquals("true", sent.get(0).getString("recce_flag"));
    }
}
