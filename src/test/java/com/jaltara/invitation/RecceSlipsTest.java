/*
 * Exercises RecceShopInfoActivity for a town shop opened with fixed extras: the signage photo once
 * its camera permission is granted, Back with and without a captured photo, and a shop photo that
 * survives recreation. The @Before method grants storage and location but not camera, so each test
 * decides when camera permission exists.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The town-shop recce screen's signage photo and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecceSlipsTest extends AppTest {

    @Before
    public void device() {
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        gpsOn();
        cameraReady();
    }

    /**
     * Builds the screen with the extras the town shop list passes: shop name, shop id 101 as a
     * long, district, village and village id.
     */
    private RecceShopInfoActivity open() {
        Intent intent = new Intent(ctx, RecceShopInfoActivity.class);
        intent.putExtra("shopname", "Laxmi Stores");
        intent.putExtra("shopId", 101L);
        intent.putExtra("district", "Nashik");
        intent.putExtra("village", "Nashik Town");
        intent.putExtra("villageId", 3);
        return Robolectric.buildActivity(RecceShopInfoActivity.class, intent).setup().get();
    }

    @Test
    public void signagePhotoIsTakenAfterItsOwnCameraPermission() throws Exception {
        RecceShopInfoActivity a = open();
        a.findViewById(R.id.add_signage).performClick();
        // The request made by the click is answered by hand with its own code and permissions,
        // after CAMERA is granted, as the system would after the user allowed it.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        camera(a);

        assertNotNull(((ImageView) a.findViewById(R.id.signage_img)).getDrawable());
        // Only the signage image is filled, so the photo went to the button that asked for it.
        assertNull(((ImageView) a.findViewById(R.id.shop_img)).getDrawable());
    }

    @Test
    public void backAsksOnlyOnceSomethingWasCaptured() throws Exception {
        RecceShopInfoActivity untouched = open();
        // With nothing captured, Back shows no dialog and goes straight to LocationCodeActivity.
        untouched.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        started(untouched, LocationCodeActivity.class);

        // Camera is granted before the second screen opens, so its shop photo needs no permission
        // round trip.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        RecceShopInfoActivity photographed = open();
        photographed.findViewById(R.id.add_shop).performClick();
        camera(photographed);
        photographed.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your current data will be lost. Do you wish to continue?", shadowOf(ask).getMessage().toString());
        // After a capture, Back only asks whether to drop the data and leaves the screen open.
        assertFalse(photographed.isFinishing());
    }

    @Test
    public void shopPhotoComesBackToTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(ctx, RecceShopInfoActivity.class).putExtra("shopname", "Laxmi Stores").putExtra("shopId", 101L);
        ActivityController<RecceShopInfoActivity> screen = Robolectric.buildActivity(RecceShopInfoActivity.class, intent).setup();
        screen.get().findViewById(R.id.add_shop).performClick();
        cameraOverRecreation(screen);
        assertNotNull(((ImageView) screen.get().findViewById(R.id.shop_img)).getDrawable());
    }
}
