/*
 * Exercises installation end to end: reaching shops by the town and SCR routes, recording an
 * installation with a fix, two photos and a brand, and uploading it at once or later from the
 * pending screen. It also checks the completed list. Each test starts with location, camera and
 * storage granted and GPS on. It then drives real activities and reads the outcome from views,
 * toasts, started intents, the impl and shop rows, and what StandIn.received reports for
 * /shop/impl-upload. Small helpers build the shop-list and shop-info intents and run the shared
 * record steps. Background work is waited on with waitFor or by idling the main looper.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.internetTask.RecceUploadTask;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing shops (town and SCR routes, pending and completed installations) against the
 * stand-in, whose Amrutnagar (AMN01, Nashik) has Ganesh Kirana (101, recce pending) and Laxmi
 * General Store (102, recce done, brand Aqua Fresh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallationTest extends AppTest {

    @Before
    public void device() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gpsOn();
    }

    /** The extras the village pickers hand to the shop lists. */
    private Intent shopList(Class<?> screen, int villageId, String village) {
        // The district is always Nashik; the village id and name pass through as given.
        return new Intent(ctx, screen).putExtra("district", "Nashik").putExtra("villageId", villageId).putExtra("village", village);
    }

    private static View row(ListView list, int position) {
        // Idles first so an adapter set by posted work is in place, then builds the row view fresh
        // rather than reading a child, which works before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Clicks the row through the list's item-click listener, as a tap would.
        shadowOf(list).performItemClick(position);
    }

    /** Gets a fix, takes both photos, picks the last brand and taps Upload. */
    private void record(ImplShopInfoActivity screen) throws Exception {
        // The fix comes before the photos, since upload without one only toasts, as
        // installationWaitsForTheLocationFix shows.
        gpsFix();
        photosAndBrand(screen);
        screen.findViewById(R.id.uploadImpl).performClick();
    }

    private void photosAndBrand(ImplShopInfoActivity screen) throws Exception {
        screen.findViewById(R.id.add_impl).performClick();
        // camera() completes the photo request that each add button starts.
        camera(screen);
        screen.findViewById(R.id.add_impl2).performClick();
        camera(screen);
        Spinner brand = (Spinner) screen.findViewById(R.id.brand);
        // Picks the spinner's last brand, which the upload test expects to be Aqua Fresh.
        brand.setSelection(brand.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent laxmi() {
        // Shop 102 in village 1, as the shop list would open it; shopId is put as a long.
        return new Intent(ctx, ImplShopInfoActivity.class).putExtra("shopname", "Laxmi General Store")
                .putExtra("shopId", 102L).putExtra("district", "Nashik").putExtra("villageId", 1).putExtra("village", "Amrutnagar");
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void townInstallationIsRecordedAndUploaded() throws Exception {
        signIn();
        ImplTownScrActivity route = fromDashboard(R.id.btn_installation, ImplTownScrActivity.class);
        // The town button becomes enabled only later, so the test waits on it before clicking.
        waitFor(() -> route.findViewById(R.id.town).isEnabled());
        route.findViewById(R.id.town).performClick();
        LocationCodeImplActivity lookup = next(route, LocationCodeImplActivity.class);
        ((EditText) lookup.findViewById(R.id.search_location)).setText("AMN01");
        lookup.findViewById(R.id.button_search).performClick();
        // Search and then Next move on to the shop list for the found village.
        lookup.findViewById(R.id.next).performClick();
        ImplShopListActivity shops = next(lookup, ImplShopListActivity.class);
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        // The adapter is set only once the shops have loaded, so the count is read after one
        // exists.
        waitFor(() -> list.getAdapter() != null);
        // Only one of the village's shops is listed, and its status is OPEN.
        assertEquals(1, list.getCount());
        assertEquals("OPEN", text(row(list, 0), R.id.status));

        tap(list, 0);
        ImplShopInfoActivity install = next(shops, ImplShopInfoActivity.class);
        assertEquals("Shop Name : Laxmi General Store", text(install.getWindow().getDecorView(), R.id.shopname));
        record(install);
        waitFor(() -> install.isFinishing());
        // A good upload toasts, finishes the info screen and returns to home.
        assertEquals("Installation uploaded successfully", ShadowToast.getTextOfLatestToast());
        started(install, LocationCodeActivity.class);
        JSONObject sent = StandIn.received("/shop/impl-upload").get(0);
        // The request names the shop, the last-picked brand as impl_field1 and the fix's latitude.
        assertEquals("102", sent.getString("shop_id"));
        assertEquals("Aqua Fresh", sent.getString("impl_field1"));
        assertEquals("19.99", sent.getString("latitude"));
        // The local impl row is CLOSED once the upload has gone.
        assertEquals("CLOSED", SelectQueries.getImplByshopId(ctx, 102).status);

        // the list's Sync brings the stand-in's mark back
        shadowOf(shops).clickMenuItem(R.id.sync);
        // Sync fetches the shops again, and the impl_status 1 the server now reports ends up in
        // shop 102's row.
        waitFor(() -> "1".equals(SelectQueries.getShopByShopId(ctx, 102).implStatus));
    }

    @Test
    public void scrRouteHandsOnTheVillageName() throws Exception {
        signIn();
        ImplTownScrActivity route = fromDashboard(R.id.btn_installation, ImplTownScrActivity.class);
        waitFor(() -> route.findViewById(R.id.scr).isEnabled());
        // A local shop in village 2 is added after the route screen has loaded, so the SCR list
        // for village 2 has a row.
        ShopEntity scrShop = new ShopEntity();
        scrShop.outletName = "Om Traders";
        scrShop.villageId = 2;
        InsertQueries.insertShopByEntity(ctx, scrShop);
        route.findViewById(R.id.scr).performClick();
        ImplSelectVillageActivity pick = next(route, ImplSelectVillageActivity.class);
        // Index 1 of each spinner is picked in turn, district, then sub-district, then village,
        // idling after each so the next spinner can fill.
        for (int spinner : new int[]{R.id.district, R.id.subdistrict, R.id.village}) {
            ((Spinner) pick.findViewById(spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pick.findViewById(R.id.next).performClick();
        ImplScrShopListActivity shops = next(pick, ImplScrShopListActivity.class);
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        // The row shows the village name in its visit field and "INSTALLATION OPEN" as its status.
        assertEquals("Bhivpur", text(row(list, 0), R.id.visit));
        assertEquals("INSTALLATION OPEN", text(row(list, 0), R.id.status));

        tap(list, 0);
        // The info screen receives the picked village by name and id, with fromscr true.
        Intent install = started(shops, ImplShopInfoActivity.class);
        assertEquals("Bhivpur", install.getStringExtra("village"));
        assertEquals(2, install.getIntExtra("villageId", 0));
        assertTrue(install.getBooleanExtra("fromscr", false));
    }

    @Test
    public void installationIsRefusedWhileTheRecceIsPending() throws Exception {
        signIn();
        // download() brings in the shops, among them 101, whose recce is not uploaded.
        download();
        // as the town recce screen's installation button opens it
        Intent intent = new Intent(ctx, ImplShopInfoActivity.class).putExtra("shopname", "Ganesh Kirana")
                .putExtra("shopId", 101L).putExtra("district", "Nashik").putExtra("villageId", 1).putExtra("village", "Amrutnagar");
        ImplShopInfoActivity install = Robolectric.buildActivity(ImplShopInfoActivity.class, intent).setup().get();
        // Recording goes through locally, but the upload is refused while shop 101's recce is
        // pending.
        record(install);

        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Kindly Upload Recce for Shop - Ganesh Kirana before uploading Installation",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // Confirming the refusal opens the pending recce upload screen.
        ok();
        started(install, PendingUploadRecceActivity.class);
        assertTrue(StandIn.received("/shop/impl-upload").isEmpty());
        // Nothing is sent and the impl row stays INPROGRESS.
        assertEquals("INPROGRESS", SelectQueries.getImplByshopId(ctx, 101).status);
    }

    @Test
    public void offlineInstallationIsUploadedLaterFromThePendingScreen() throws Exception {
        signIn();
        download();
        ConnectivityManager network = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept for later; setting null leaves no active network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ImplShopListActivity shops = Robolectric.buildActivity(ImplShopListActivity.class,
                shopList(ImplShopListActivity.class, 1, "Amrutnagar")).setup().get();
        tap((ListView) shops.findViewById(R.id.list_view), 0);
        ImplShopInfoActivity install = next(shops, ImplShopInfoActivity.class);
        record(install);
        // Offline, a dialog takes the place of the upload, and confirming it returns to the shop
        // list for the same village.
        ok();
        assertEquals("Amrutnagar", started(install, ImplShopListActivity.class).getStringExtra("village"));
        assertEquals("INPROGRESS", SelectQueries.getImplByshopId(ctx, 102).status);

        // Back online, the dashboard's pending screen is where the saved installation gets sent.
        shadowOf(network).setActiveNetworkInfo(online);
        PendingUploadImplActivity pending = fromDashboard(R.id.btn_pendingupload, PendingUploadImplActivity.class);
        ListView list = (ListView) pending.findViewById(R.id.list_view_sales);
        // A hidden norecord view means the list has content.
        assertEquals(View.GONE, pending.findViewById(R.id.norecord).getVisibility());
        assertEquals("Laxmi General Store", text(row(list, 0), R.id.shop_name));
        // On the pending screen the date column shows the village name.
        assertEquals("Amrutnagar", text(row(list, 0), R.id.date));
        pending.findViewById(R.id.upload).performClick();
        waitFor(() -> pending.isFinishing());
        started(pending, LocationCodeActivity.class);
        // Upload from the pending screen closes the row and sends shop 102.
        assertEquals("CLOSED", SelectQueries.getImplByshopId(ctx, 102).status);
        assertEquals("102", StandIn.received("/shop/impl-upload").get(0).getString("shop_id"));
    }

    @Test
    public void completedListShowsTheUploadedInstallations() throws Exception {
        signIn();
        download();
        // One CLOSED and one INPROGRESS row; only the closed one may appear in the history.
        ImplEntity done = new ImplEntity();
        done.shopId = 102;
        done.status = "CLOSED";
        InsertQueries.insertImpl(ctx, done);
        ImplEntity pendingOne = new ImplEntity();
        pendingOne.shopId = 101;
        pendingOne.status = "INPROGRESS";
        InsertQueries.insertImpl(ctx, pendingOne);

        UploadCompleteImpl history = fromDashboard(R.id.btn_installation_history, UploadCompleteImpl.class);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        assertEquals(View.GONE, history.findViewById(R.id.norecord).getVisibility());
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("Laxmi General Store", text(row, R.id.shop_name));
        // The visit column shows the district.
        assertEquals("Nashik", text(row, R.id.visit));
        assertEquals("CLOSED", text(row, R.id.status));
    }

    @Test
    public void shopSearchShowsTheFoundShopsOwnCode() throws Exception {
        signIn();
        download();
        ImplScrShopListActivity shops = Robolectric.buildActivity(ImplScrShopListActivity.class,
                shopList(ImplScrShopListActivity.class, 1, "Amrutnagar")).setup().get();
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        // Both shops of village 1 are listed before the search narrows them.
        assertEquals(2, list.getCount());
        ((EditText) shops.findViewById(R.id.search_shop)).setText("laxmi");
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("Laxmi General Store", text(row, R.id.shop_name));
        // The row shows the shop's own code, SC102.
        assertEquals("SC102", text(row, R.id.shop_loc_code));
    }

    @Test
    public void installationWaitsForTheLocationFix() throws Exception {
        signIn();
        download();
        ImplShopInfoActivity install = Robolectric.buildActivity(ImplShopInfoActivity.class, laxmi()).setup().get();
        photosAndBrand(install);
        // Without a fix, upload only toasts and stores nothing; an implId of 0 from the lookup
        // means no row.
        install.findViewById(R.id.uploadImpl).performClick();
        assertEquals("Location not captured yet, please wait to proceed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SelectQueries.getImplByshopId(ctx, 102).implId);

        // Once the fix arrives and the looper runs, the same tap uploads with its latitude.
        gpsFix();
        shadowOf(Looper.getMainLooper()).idle();
        install.findViewById(R.id.uploadImpl).performClick();
        waitFor(() -> install.isFinishing());
        assertEquals("19.99", StandIn.received("/shop/impl-upload").get(0).getString("latitude"));
    }

    @Test
    public void photoComesBackToTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        signIn();
        download();
        ActivityController<ImplShopInfoActivity> screen = Robolectric.buildActivity(ImplShopInfoActivity.class, laxmi()).setup();
        screen.get().findViewById(R.id.add_impl).performClick();
        // The screen is recreated while the camera is out, and the first photo must appear in
        // impl_img of the new instance.
        cameraOverRecreation(screen);
        assertNotNull(((ImageView) screen.get().findViewById(R.id.impl_img)).getDrawable());
    }

    @Test
    public void syncThatLeavesNoShopEmptiesTheList() throws Exception {
        signIn();
        download();
        ImplShopListActivity shops = Robolectric.buildActivity(ImplShopListActivity.class,
                shopList(ImplShopListActivity.class, 1, "Amrutnagar")).setup().get();
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        assertEquals(1, list.getCount());
        // Laxmi General Store's recce is redone with its flag set, so it no longer takes an installation
        RecceEntity recce = new RecceEntity();
        recce.shopId = 102;
        recce.recceFlag = "true";
        // A one-element array, so the anonymous task's callback can set the flag from inside.
        final boolean[] sent = {false};
        // The recce is sent again with recceFlag true straight through RecceUploadTask, and
        // afterExecution records whether it went.
        new RecceUploadTask(ctx, InsertQueries.insertRecce(ctx, recce), "") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                sent[0] = result;
            }
        }.execute();
        waitFor(() -> sent[0]);

        // With the flag now on the server, Sync finds no shop for installation, toasts and empties
        // the list.
        shadowOf(shops).clickMenuItem(R.id.sync);
        waitFor(() -> "No shops available for Installation".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void failedPendingUploadKeepsTheDialogUntilTheOthersAnswer() throws Exception {
        signIn();
        download();
        ImplEntity lost = new ImplEntity();
        lost.shopId = 102;
        // Both photo paths lead to no file, so this upload fails.
        lost.shopImageId = lost.implImageId = "/nowhere/photo.jpg";
        lost.status = "INPROGRESS";
        InsertQueries.insertImpl(ctx, lost);
        ImplEntity good = new ImplEntity();
        good.shopId = 102;
        // A real file, so this one goes through.
        good.shopImageId = good.implImageId = new File("stubs/standin-image.png").getAbsolutePath();
        good.status = "INPROGRESS";
        InsertQueries.insertImpl(ctx, good);
        PendingUploadImplActivity pending = Robolectric.buildActivity(PendingUploadImplActivity.class).setup().get();
        pending.findViewById(R.id.upload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // the photo-less one fails first, while the other is still on its way
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Error sending impl", ShadowToast.getTextOfLatestToast());
        // The dialog stays up after the failure while the other upload is still running.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // One request at the upload path, the good row's.
        assertEquals(1, StandIn.received("/shop/impl-upload").size());

        // a second tap sends only the one that failed
        pending.findViewById(R.id.upload).performClick();
        // The second round ends with a second toast and the dialog closed; the count staying at
        // one means the failed row failed again and the sent row did not go twice.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, StandIn.received("/shop/impl-upload").size());
    }

    @Test
    public void routeScreenClosedDuringTheFirstDownloadTakesItsDialogAlong() throws Exception {
        signIn();
        // the download waits in the tasks' queue until the screen is gone
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { held.await(); } catch (InterruptedException e) { }
        });
        Dialog progress;
        try {
            // setup() shows the download's progress dialog, which must already be up.
            ActivityController<ImplTownScrActivity> route = Robolectric.buildActivity(ImplTownScrActivity.class).setup();
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The screen goes through pause, stop and destroy while the download is still queued.
            route.pause().stop().destroy();
        } finally {
            // Released in finally, so the executor is not left blocked if an assertion above
            // fails.
            held.countDown();
        }
        // Destroying the screen must also have dismissed its dialog.
        assertFalse(progress.isShowing());
        // The download still completes afterwards and sets FIRST_TIME to done.
        waitFor(() -> "done".equals(SelectQueries.getSetting(ctx, Settings.FIRST_TIME)));
    }
}
