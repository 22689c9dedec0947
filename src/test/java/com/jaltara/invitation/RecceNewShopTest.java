/*
 * Walks a new-shop recce from the dashboard through village selection, AddShopActivity and
 * RecceScrShopInfoActivity, then uploads it or keeps it on the device. The @Before method grants
 * permissions, prepares GPS and camera, signs in and runs GetTalukaTask to success so the
 * district, sub-district and village spinners have entries. fillInRecce then gives every test the
 * same filled-in screen. The tests read the requests StandIn recorded, the stored recce and shop
 * status, and the permission check on upload.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.internetTask.GetTalukaTask;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recce of a new SCR shop: village, shop name and owner, then photos, sizes and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class RecceNewShopTest extends AppTest {

    @Before
    public void device() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        gpsOn();
        cameraReady();
        signIn();
        // A one-element array lets the anonymous task write its result where the lambda passed to
        // waitFor can read it; the wait ends only when the task reports success.
        final boolean[] done = {false};
        new GetTalukaTask(ctx, "") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done[0] = result;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** From the dashboard's Recce button to the filled-in recce of a new shop in Bhivpur, Nashik. */
    private RecceScrShopInfoActivity fillInRecce() throws Exception {
        RecceSelectVillageActivity select = fromDashboard(R.id.btn_recce, RecceSelectVillageActivity.class);
        choose(select, R.id.district, "Nashik");
        choose(select, R.id.subdistrict, "Igatpuri North");
        choose(select, R.id.village, "Bhivpur");
        select.findViewById(R.id.next).performClick();
        // started returns the intent the selection screen launched, and its district extra is
        // checked before that intent builds AddShopActivity.
        Intent toAddShop = started(select, AddShopActivity.class);
        assertEquals("Nashik", toAddShop.getStringExtra("district"));

        AddShopActivity add = Robolectric.buildActivity(AddShopActivity.class, toAddShop).setup().get();
        ((EditText) add.findViewById(R.id.shop_name)).setText("Om Sai Traders");
        ((EditText) add.findViewById(R.id.owner_number)).setText("9811122233");
        add.findViewById(R.id.next).performClick();

        RecceScrShopInfoActivity recce = next(add, RecceScrShopInfoActivity.class);
        gpsFix();
        // The main looper is drained after the fix so anything the fix posted has run before the
        // photo buttons are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        recce.findViewById(R.id.add_shop).performClick();
        camera(recce);
        recce.findViewById(R.id.add_signage).performClick();
        camera(recce);
        ((EditText) recce.findViewById(R.id.width)).setText("6");
        ((EditText) recce.findViewById(R.id.height)).setText("3");
        return recce;
    }

    /**
     * Scans every position and selects each one equal to item, so the last match wins; with no
     * match the selection is left as it was. Draining the looper afterwards lets any selection
     * listener run before the caller chooses the next spinner.
     */
    private static void choose(android.app.Activity a, int spinnerId, String item) {
        Spinner spinner = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newShopAndItsRecceReachTheServerAndInstallationIsOffered() throws Exception {
        RecceScrShopInfoActivity recce = fillInRecce();
        recce.findViewById(R.id.upload).performClick();
        // Upload finishes asynchronously; the popup is the sign it is done, so the recorded
        // requests are only read after it appears.
        waitFor(AppTest::popupShown);

        List<JSONObject> shops = StandIn.received("/shop/create");
        assertEquals(1, shops.size());
        assertEquals("Om Sai Traders", shops.get(0).getString("outlet_name"));
        assertEquals("9811122233", shops.get(0).getString("mobile"));
        List<JSONObject> recces = StandIn.received("/shop/recce-upload");
        assertEquals(1, recces.size());
        JSONObject sent = recces.get(0);
        // The shop_id sent with the recce is the id under which the local recce is then found
        // CLOSED, and the one the installation intent must carry.
        int serverShopId = Integer.parseInt(sent.getString("shop_id"));
        assertEquals("6", sent.getString("recce_width"));
        assertEquals("19.99", sent.getString("latitude"));
        // The image fields hold file paths, and each file must exist with some content.
        assertTrue(new File(sent.getString("shop-image")).length() > 0);
        assertTrue(new File(sent.getString("recce-image")).length() > 0);
        assertEquals("CLOSED", SelectQueries.getRecceByshopId(ctx, serverShopId).status);

        // The popup's installation button continues into ImplShopInfoActivity with the shop id,
        // village, district and the fromscr flag set.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_installation).performClick();
        Intent install = started(recce, ImplShopInfoActivity.class);
        assertEquals(serverShopId, install.getLongExtra("shopId", -1));
        assertEquals("Bhivpur", install.getStringExtra("village"));
        assertEquals("Nashik", install.getStringExtra("district"));
        assertTrue(install.getBooleanExtra("fromscr", false));
    }

    @Test
    public void offlineRecceStaysPendingOnTheDevice() throws Exception {
        RecceScrShopInfoActivity recce = fillInRecce();
        // The network is removed only after the form is filled, so the upload itself is what runs
        // offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        recce.findViewById(R.id.upload).performClick();

        assertEquals(ctx.getString(R.string.recce_not_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(popupShown());
        assertTrue(StandIn.received("/shop/create").isEmpty());
        // Offline, the recce and its shop are both kept INPROGRESS and nothing is sent.
        ArrayList<RecceEntity> pending = SelectQueries.getRecceByStatus(ctx, "INPROGRESS");
        assertEquals(1, pending.size());
        ShopEntity shop = SelectQueries.getShopByShopId(ctx, pending.get(0).shopId);
        assertEquals("Om Sai Traders", shop.outletName);
        assertEquals("INPROGRESS", shop.shopStatus);
    }

    @Test
    public void recceWaitsForTheLocationPermission() throws Exception {
        RecceScrShopInfoActivity recce = fillInRecce();
        // Denying location after the form is filled makes upload refuse with a toast and store
        // nothing; granting it again lets the same screen upload.
        shadowOf(ctx).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        recce.findViewById(R.id.upload).performClick();
        assertEquals("Please give Location permission to proceed further.", ShadowToast.getTextOfLatestToast());
        assertTrue(SelectQueries.getRecceByStatus(ctx, "INPROGRESS").isEmpty());
        assertTrue(StandIn.received("/shop/create").isEmpty());

        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        recce.findViewById(R.id.upload).performClick();
        waitFor(AppTest::popupShown);
    }

    @Test
    public void shopPhotoComesBackToTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        ActivityController<RecceScrShopInfoActivity> screen = Robolectric.buildActivity(RecceScrShopInfoActivity.class,
                new Intent(ctx, RecceScrShopInfoActivity.class).putExtra("shopname", "Om Sai Traders")).setup();
        screen.get().findViewById(R.id.add_shop).performClick();
        // The image is read from screen.get() after cameraOverRecreation, so the photo must be on
        // the current instance of the screen.
        cameraOverRecreation(screen);
        assertNotNull(((ImageView) screen.get().findViewById(R.id.shop_img)).getDrawable());
    }
}
