package com.jaltara.invitation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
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
 * The recce of a town shop, started from the town shop list in recce mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RecceTownShopTest extends AppTest {

    @Test
    public void shopNotReccedIsUploadedWithTheChosenReason() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        signIn();

        // As the dashboard's Town Recce reaches it through the location-code screen.
        Intent town = new Intent(ctx, ImplShopListActivity.class);
        town.putExtra("type", "recce");
        town.putExtra("district", "Nashik");
        town.putExtra("villageId", 1);
        town.putExtra("village", "Amrutnagar");
        final ImplShopListActivity shops = Robolectric.buildActivity(ImplShopListActivity.class, town).setup().get();
        final ListView list = (ListView) shops.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);

        Intent toRecce = shadowOf(shops).getNextStartedActivity();
        RecceShopInfoActivity recce = Robolectric.buildActivity(RecceShopInfoActivity.class, toRecce).setup().get();
        assertEquals("Shop Name : Ganesh Kirana", ((TextView) recce.findViewById(R.id.shopName)).getText().toString());
        ((CheckBox) recce.findViewById(R.id.check)).setChecked(true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Reason : Owner not available", ((TextView) recce.findViewById(R.id.reasonText)).getText().toString());
        recce.findViewById(R.id.upload).performClick();
        waitFor(() -> {
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            return popup.isShowing() && popup.findViewById(R.id.btn_installation) != null;
        });

        List<JSONObject> sent = StandIn.received("/shop/recce-upload");
        assertEquals(1, sent.size());
        assertEquals("101", sent.get(0).getString("shop_id"));
        assertEquals("Owner not available", sent.get(0).getString("reason"));
        assertEquals("true", sent.get(0).getString("recce_flag"));
    }
}
