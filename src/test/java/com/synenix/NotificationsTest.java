/*
 * Robolectric tests drive the notification module through the app's UI and check its network
 * traffic, database, tray posts, logs and log archive. Each test reaches the list screen from the
 * home screen's drawer, and `openFetchedList` first signs in and grants storage permission. It
 * then waits for the one expected tray notification, which marks the end of fetching, downloading
 * and showing. The helpers read the list's row views, the resource id behind the read icon, and
 * the pull-to-refresh listener. `StandIn.received` returns the decoded fields of each fetch
 * request, which lets the tests assert what the module sent.
 */
package com.synenix;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.AppTest;
import com.jaltara.invitation.LocationCodeActivity;
import com.synenix.notifications.NotificationEntity;
import com.synenix.notifications.NotificationFullScreenActivity;
import com.synenix.notifications.NotificationListActivity;
import com.synenix.notifications.R;
import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.InsertQueries;
import com.synenix.notifications.queries.SelectQueries;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

    /** The home screen sets the module up; its drawer item opens the list. */
    private NotificationListActivity openListFromDrawer() throws Exception {
        LocationCodeActivity home = home();
        NavigationView drawer = home.findViewById(com.jaltara.invitation.R.id.nav_view);
        // The drawer's callback is called directly with the menu item, so the drawer never has to
        // be opened or clicked.
        home.onNavigationItemSelected(drawer.getMenu().findItem(com.jaltara.invitation.R.id.notification));
        return next(home, NotificationListActivity.class);
    }

    /** The list fetches, downloads the images, shows the rows, then posts the tray notifications. */
    private NotificationListActivity openFetchedList() throws Exception {
        signIn();
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationListActivity list = openListFromDrawer();
        // Exactly one tray post is expected, so this wait also fixes how many notifications the
        // fetched data must hold.
        waitFor(() -> posted().size() == 1);
        return list;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static View row(NotificationListActivity list) {
        ListView listView = list.findViewById(R.id.list_view);
        // Every caller depends on this check, so each test that reads a row also asserts that the
        // list shows exactly one notification.
        assertEquals(1, listView.getAdapter().getCount());
        // Passing null as the recycled view makes the adapter build the row afresh, so a later
        // call reflects the row's current data.
        return listView.getAdapter().getView(0, null, listView);
    }

    private static int readIcon(View row) {
        // `getCreatedFromResId` gives the resource the drawable was loaded from, so the result can
        // be compared with `R.mipmap` ids.
        return shadowOf(((ImageView) row.findViewById(R.id.readImg)).getDrawable()).getCreatedFromResId();
    }

    private static void pullToRefresh(NotificationListActivity list) throws Exception {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeToRefresh);
        // `SwipeRefreshLayout` has no public way to fire its listener, so the private `mListener`
        // field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first so the wait below can see it turned off when the refresh ends;
        // otherwise `isRefreshing` would already be false and the wait would pass at once.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    private static String base64(String text) {
        // `getBytes` uses the platform's default charset, which does not matter here because every
        // text passed in is ASCII.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @Test
    public void listFetchesTheNotificationShowsItAndPostsItsBigPicture() throws Exception {
        NotificationListActivity list = openFetchedList();

        View row = row(list);
        assertEquals("Branding week", ((TextView) row.findViewById(R.id.heading)).getText().toString());
        assertEquals("Finish the recce of your town shops this week.", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        // A row that has not been tapped shows the unread icon.
        assertEquals(R.mipmap.unread_notification, readIcon(row));

        Notification posted = posted().get(0);
        assertNotNull(posted.getSmallIcon());
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tapMarksReadOpensTheFullViewAndTheNextFetchSendsTheReadFlag() throws Exception {
        NotificationListActivity list = openFetchedList();
        ListView listView = list.findViewById(R.id.list_view);

        listView.performItemClick(row(list), 0, 0);
        // The tap alone switches the row to the read icon, before any sync takes place.
        assertEquals(R.mipmap.read_notification, readIcon(row(list)));
        NotificationFullScreenActivity full = next(list, NotificationFullScreenActivity.class);
        assertEquals("Branding week", ((TextView) full.findViewById(R.id.noti_header)).getText().toString());
        // The full view shows the details text, which differs from the summary description in the
        // row.
        assertEquals("Every town shop with a finished recce can be installed.", ((TextView) full.findViewById(R.id.noti_desc)).getText().toString());
        assertNotNull(((ImageView) full.findViewById(R.id.noti_image)).getDrawable());

        pullToRefresh(list);

        List<JSONObject> fetches = StandIn.received("/device/notification_fetch");
        assertEquals(2, fetches.size());
        // The second fetch sends the highest id it already holds as `last_id`, together with the
        // locally recorded read flag for notification 1.
        assertEquals("1", fetches.get(1).getString("last_id"));
        JSONObject read = fetches.get(1).getJSONArray("read_notifications").getJSONObject(0);
        assertEquals(1, read.getInt("id"));
        assertEquals("1", read.getString("read_flag"));
        // The first fetch had no reads to report, so its list is empty.
        assertEquals(0, fetches.get(0).getJSONArray("read_notifications").length());
        // After the refresh, no local read flags are left waiting to be sent.
        assertTrue(SelectQueries.getNotificationNotSynced(ctx).isEmpty());
    }

    @Test
    public void aSummaryImageThatFailsIsReportedThoughLaterImagesArrive() throws Exception {
        NotificationListActivity list = openFetchedList();
        NotificationEntity stored = new NotificationEntity();
        stored.serverId = 2;
        // Each summary value is Base64 text, as fetched notifications store it. The image path
        // lies outside `/images/`, so downloading it fails, while the icon under `/images/`
        // downloads.
        stored.noti_json = new JSONObject().put("summary", new JSONObject()
                .put("header", base64("Stock week")).put("description", base64("<p>Count the stock.</p>"))
                .put("image", base64("https://app-server.example/notice-2.png")) // not on the server
                .put("icon", base64("https://app-server.example/images/notice-2-icon.png"))
                .put("clickable", base64("0")).put("start_date", base64("1700000000"))
                .put("expiry_date", base64("4102444800"))).toString();
        // The row goes straight into the local database with server id 2, so it is not in the
        // fetched data.
        InsertQueries.insertNotification(ctx, stored);

        pullToRefresh(list);
        // The failure is still reported as a toast, even though other downloads in the same
        // refresh succeed.
        assertEquals("Error downloading images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionShowsTheSessionExpiredDialog() throws Exception {
        // Without `signIn`, the fetch has no session, so the request is refused.
        openListFromDrawer();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Session expired. Please login again.", message.getText().toString());
    }

    @Test
    public void storingThePasswordKeepsItOutOfTheLog() throws Exception {
        home();
        // Both values contain "secret", so any log line that echoes either password fails the loop
        // below. The assertion message shows the offending line.
        InsertQueries.setSetting(ctx, Settings.PASSWORD, "first-secret");
        InsertQueries.setSetting(ctx, Settings.PASSWORD, "second-secret");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret"));
        }
    }

    @Test
    public void logZipNeedsSetupThenHoldsTheDatabaseAndTheLog() throws Exception {
        // Before `home()` has set the module up, zipping the log throws
        // `SetupIncompleteException`.
        assertThrows(SetupIncompleteException.class, () -> B1SNotifications.zipLogFileB1SNotifications(ctx));

        home();
        ZipFile zip = new ZipFile(new File(B1SNotifications.zipLogFileB1SNotifications(ctx)));
        List<? extends ZipEntry> entries = Collections.list(zip.entries());
        zip.close();
        // The archive holds exactly two entries: first a non-empty `.db` file, then `logfile.txt`.
        assertEquals(2, entries.size());
        assertTrue(entries.get(0).getName().endsWith(".db"));
        assertTrue(entries.get(0).getSize() > 0);
        assertEquals("logfile.txt", entries.get(1).getName());
    }
}
