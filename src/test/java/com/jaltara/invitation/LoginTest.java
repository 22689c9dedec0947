/*
 * Drives LoginActivity under Robolectric by typing credentials and clicking login, then checks
 * where the app went and what settings it stored. The submit and assertWentHome helpers let a
 * successful login and a stored password be judged by one end state. A last test starts
 * SyncService directly, once offline and once signed in.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import standin.StandIn;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: a login against the stand-in, a refused one, and the way straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private LoginActivity submit(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Going home means three things together: the activity is finishing, LocationCodeActivity was
     * started from it, and the next started service is SyncService.
     */
    private void assertWentHome(LoginActivity login) {
        assertTrue(login.isFinishing());
        started(login, LocationCodeActivity.class);
        // getNextStartedService takes the service off Robolectric's queue, so a second call in the
        // same test would look past it.
        assertEquals(SyncService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        // Removing the folder first lets the test show that logging in creates it again.
        for (File f : new File(Constants.fldr).listFiles()) f.delete();
        new File(Constants.fldr).delete();
        final LoginActivity login = submit("demo", "demo123");

        assertTrue(new File(Constants.fldr).isDirectory());
        // containsAll lets the request ask for more than the three permissions checked here.
        List<String> asked = Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        waitFor(login::isFinishing);
        assertWentHome(login);
        assertEquals("demo", SelectQueries.getSetting(ctx, Settings.USER_ID));
        assertEquals("demo123", SelectQueries.getSetting(ctx, Settings.PASSWORD));
        assertNotEquals("", SelectQueries.getSetting(ctx, Settings.TOKEN));
        assertNotEquals("", SelectQueries.getSetting(ctx, Settings.DEVICE_ID));
        String token = SelectQueries.getSetting(ctx, Settings.TOKEN);
        // Every log line is scanned so that neither the password nor the issued token is ever
        // written to the log; the message itself is the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("demo123") || item.msg.contains(token));
        }
    }

    @Test
    public void aRefusedLoginShowsTheReasonAndStays() throws Exception {
        LoginActivity login = submit("demo", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An empty PASSWORD setting shows that the refused password was not kept.
        assertEquals("", SelectQueries.getSetting(ctx, Settings.PASSWORD));
    }

    @Test
    public void aStoredPasswordGoesStraightHome() {
        // Only the password is set, and that alone must send the launcher home without any click.
        InsertQueries.setSetting(ctx, Settings.PASSWORD, "demo123");
        assertWentHome(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    @Test
    public void theSyncServiceStopsOfflineAndWhenNoVillageHasShops() throws Exception {
        ConnectivityManager network = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network the service must stop itself at once, so this check needs no
        // waiting.
        SyncService offline = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(offline).isStoppedBySelf());

        shadowOf(network).setActiveNetworkInfo(online);
        signIn();
        final SyncService sync = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        // Online and signed in, the service stops only after its work, so the test waits for that
        // and then expects exactly one /app/get_taluka request.
        waitFor(() -> shadowOf(sync).isStoppedBySelf());
        assertEquals(1, StandIn.received("/app/get_taluka").size());
    }
}
