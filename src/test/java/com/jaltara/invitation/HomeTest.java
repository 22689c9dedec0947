/*
 * Exercises the home screen, LocationCodeActivity, from a fresh install's first download through
 * village search to the drawer's logout and send-logs items. Villages are seeded with
 * InsertQueries and the drawer is driven through its menu. Results are read back from views,
 * started intents, settings, toasts and what StandIn.received reports per path.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONObject;
import standin.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (LocationCodeActivity): the first download, village search, the drawer's logout
 * and send logs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * Seeds one village from the JSON shape the village download stores; sub_district is built
     * from the id, so id 11 gives "Block 11", and cluster is left empty.
     */
    private void village(int id, String name, String code, String district) throws Exception {
        JSONObject village = new JSONObject().put("village_id", id).put("village", name).put("loc_code", code)
                .put("district", district).put("sub_district", "Block " + id).put("cluster", "");
        InsertQueries.insertVillage(ctx, village);
    }

    /**
     * Fires a drawer item by id as if tapped, without opening the drawer.
     */
    private void drawer(LocationCodeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private String text(LocationCodeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** What a fresh install shows once logged in: the download dialog until the chain ends. */
    private ProgressDialog firstDownload() {
        // On a fresh install, setup() starts the download, so the latest dialog at this point is
        // its progress dialog.
        Robolectric.buildActivity(LocationCodeActivity.class).setup();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunDownloadsVillagesThenLogsInAgainThenHouseholds() throws Exception {
        signIn();
        ProgressDialog dialog = firstDownload();
        // The dialog stays up for the whole chain, so its closing marks the end.
        waitFor(() -> !dialog.isShowing());

        // CNFRM_NECCE at 1 is what the finished chain leaves behind.
        assertEquals("1", SelectQueries.getSetting(ctx, Settings.CNFRM_NECCE));
        // Empty search terms return every village: four downloaded.
        assertEquals(4, SelectQueries.getFilteredVillageFromLocCode(ctx, "", "").size());
        // Two logins, the second one coming after the villages, then a single household fetch.
        assertEquals(2, StandIn.received("/device/app/login").size());
        assertEquals(1, StandIn.received("/app/fetch-household").size());
        // The household download stores its rows under type HH for village 1, each with its uuid.
        assertEquals("hh-0001-demo", SelectQueries.getVillage(ctx, "HH", 1).get(0).uuid);
    }

    @Test
    public void aRefusedReloginClosesTheDownloadDialogAndSaysWhy() throws Exception {
        signIn();
        // A password the server refuses makes the second login fail in the middle of the chain.
        InsertQueries.setSetting(ctx, Settings.PASSWORD, "changed on the server");
        ProgressDialog dialog = firstDownload();
        waitFor(() -> !dialog.isShowing());
        // The dialog is still closed, and the toast gives the server's reason.
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsAVillageByCodeAndOpensItsDay() throws Exception {
        village(11, "Amber", "LC11", "North");
        village(12, "Birch", "LC12", "South");
        LocationCodeActivity home = home();
        EditText search = (EditText) home.findViewById(R.id.search_location);

        // Searching with an empty field sets an error on the field itself, not a toast.
        home.findViewById(R.id.button_search).performClick();
        assertEquals("Please provide value for Village Name", search.getError().toString());
        search.setText("XY");
        home.findViewById(R.id.button_search).performClick();
        // A term matching nothing gives a toast and leaves Next disabled.
        assertEquals("Invalid village!", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.findViewById(R.id.next).isEnabled());

        // "LC1" matches both codes, so a choice dialog opens; item 1 picks the second village.
        search.setText("LC1");
        home.findViewById(R.id.button_search).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The chosen village fills the code, district and name labels.
        assertEquals("LC12", text(home, R.id.text_country));
        assertEquals("South", text(home, R.id.text_district));
        assertEquals("Birch", text(home, R.id.tlarea));
        home.findViewById(R.id.next).performClick();
        // Next passes id and name as extras and also stores the id in the VILLAGE_ID setting, as a
        // string.
        Intent day = started(home, GaviActivityTypes.class);
        assertEquals(12, day.getIntExtra("villageId", 0));
        assertEquals("Birch", day.getStringExtra("village"));
        assertEquals("12", SelectQueries.getSetting(ctx, Settings.VILLAGE_ID));
    }

    @Test
    public void logoutBlanksThePasswordAndOpensTheLoginForm() {
        InsertQueries.setSetting(ctx, Settings.PASSWORD, "demo123");
        LocationCodeActivity home = home();
        // The drawer header shows the signed-in user id, "demo".
        assertEquals("demo", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.id_text)).getText().toString());
        drawer(home, R.id.logout);
        // Logout asks first; the password is cleared only after the positive button and an idle
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SelectQueries.getSetting(ctx, Settings.PASSWORD));
        Intent intent = started(home, LoginActivity.class);
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the earlier screens are
        // cleared from the task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Built from that intent, with the password now empty, the login screen must stay open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(!login.isFinishing());
    }

    @Test
    public void sendLogsMailsTheZippedDatabaseAndLog() throws Exception {
        // Granted beforehand so the send-logs item can run through to the mail intent.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Writes a line so the log has content to zip.
        Logger.d("HomeTest", "a line for the log");
        LocationCodeActivity home = home();
        drawer(home, R.id.send_log);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a multi-attachment send intent addressed to the support mailbox.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@vendor-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri zip = streams.get(0);
        // The zip is shared through the app's FileProvider, and its last path segment is its file
        // name inside Constants.fldr.
        assertEquals("com.jaltara.invitation.fileprovider", zip.getAuthority());
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(new File(Constants.fldr, zip.getLastPathSegment()))) {
            for (ZipEntry entry : Collections.list(file.entries())) names.add(entry.getName());
        }
        assertTrue(names.toString(), names.contains("logfile.txt"));
        // The first entry must be a database file, and the log file must be among the entries.
        assertTrue(names.toString(), names.get(0).endsWith(".db"));
    }
}
