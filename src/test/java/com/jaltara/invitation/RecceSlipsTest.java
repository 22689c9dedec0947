package com.jaltara.invitation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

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
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cameraReady();
    }

    /**
     * The device's media provider, which the platform asks to turn a camera's file:// target into
     * a content Uri; here it keeps the file Uri.
     */
    static void cameraReady() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private RecceShopInfoActivity open() {
        Intent intent = new Intent(ctx, RecceShopInfoActivity.class);
        intent.putExtra("shopname", "Laxmi Stores");
        intent.putExtra("shopId", 101L);
        intent.putExtra("district", "Nashik");
        intent.putExtra("village", "Nashik Town");
        intent.putExtra("villageId", 3);
        return Robolectric.buildActivity(RecceShopInfoActivity.class, intent).setup().get();
    }

    /** Plays the camera: writes a JPEG where the screen asked for it and returns RESULT_OK. */
    static void camera(Activity a) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = "file".equals(out.getScheme()) ? new File(out.getPath())
                : new File(Environment.getExternalStorageDirectory(), out.getPath().substring(out.getPath().indexOf('/', 1)));
        FileOutputStream stream = new FileOutputStream(file);
        Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void signagePhotoIsTakenAfterItsOwnCameraPermission() throws Exception {
        RecceShopInfoActivity a = open();
        a.findViewById(R.id.add_signage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        camera(a);

        assertNotNull(((ImageView) a.findViewById(R.id.signage_img)).getDrawable());
        assertNull(((ImageView) a.findViewById(R.id.shop_img)).getDrawable());
    }

    @Test
    public void backAsksOnlyOnceSomethingWasCaptured() throws Exception {
        RecceShopInfoActivity untouched = open();
        untouched.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LocationCodeActivity.class.getName(), shadowOf(untouched).getNextStartedActivity().getComponent().getClassName());

        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        RecceShopInfoActivity photographed = open();
        photographed.findViewById(R.id.add_shop).performClick();
        camera(photographed);
        photographed.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your current data will be lost. Do you wish to continue?", shadowOf(ask).getMessage().toString());
        assertFalse(photographed.isFinishing());
    }
}
