/*
 * Robolectric tests of RecceShopListActivity opened for type JJSF in village 7 on device D1.
 * Customer rows are seeded directly into TRANSC_TBL with formRow, and the screen is opened with
 * the intent the day screen's tile uses. The tests check which rows the list shows and in which
 * colour, the search filter, which screen a tap opens for each status, that the search bar comes
 * back on resume once a customer exists, and the history button's web page.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.queries.InsertQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer list of the day screen (RecceShopListActivity, type JJSF) and its history page.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest extends AppTest {

    /**
     * The same id goes into the intent and into every seeded row, so the rows belong to the opened
     * village.
     */
    private static final int VILLAGE = 7;

    @Before
    public void device() {
        // Runs after the superclass's freshInstall, so the setting lands in the new database. D1
        // matches the device column written by customer.
        InsertQueries.setSetting(ctx, Settings.DEVICE_ID, "D1");
    }

    private void customer(String uuid, String name, String status, long created) {
        // The list reads invitation.name from the row's JSON.
        formRow(uuid, VILLAGE, "JJSF", "{\"invitation\":{\"name\":\"" + name + "\",\"type\":\"Retail\"}}", created, status, "D1");
    }

    /** As the day screen's household_visit tile opens it. */
    private RecceShopListActivity open() {
        return screen().get();
    }

    /**
     * Returns the controller, not the activity, so a test can pause and resume the screen.
     */
    private ActivityController<RecceShopListActivity> screen() {
        Intent intent = new Intent(ctx, RecceShopListActivity.class);
        intent.putExtra("type", "JJSF");
        intent.putExtra("villageId", VILLAGE);
        intent.putExtra("day", "JJSF");
        intent.putExtra("title", ctx.getString(R.string.mechanic_contact));
        return Robolectric.buildActivity(RecceShopListActivity.class, intent).setup();
    }

    @Test
    public void showsTodaysCustomersWithTheirStatusAndOpensFormOrSummary() {
        long now = System.currentTimeMillis() / 1000;
        customer("u-open", "Asha", "OPEN", now);
        customer("u-closed", "Ravi", "CLOSED", now - 1);
        // Three days old (3 × 86400 s), so the list should leave it out.
        customer("u-old", "Old", "CLOSED", now - 3 * 86400);
        RecceShopListActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        shadowOf(list).populateItems();

        // Of the three rows, only the two from today are shown.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Asha", ((TextView) first.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("Name  : ", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        // An OPEN row gets the status_open colour and a CLOSED row the status_closed colour.
        assertEquals(a.getResources().getColor(R.color.status_open), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(a.getResources().getColor(R.color.status_closed), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(View.GONE, a.findViewById(R.id.add).getVisibility());

        ((EditText) a.findViewById(R.id.search_shop)).setText("rav");
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.search_shop)).setText("");
        shadowOf(list).populateItems();

        // Tapping the OPEN row opens the form (GaviSchoolActivity). Tapping the CLOSED row opens
        // SummaryActivity and stores that row's uuid as CURRENT_DATAID.
        shadowOf(list).performItemClick(0);
        started(a, GaviSchoolActivity.class);
        shadowOf(list).performItemClick(1);
        started(a, SummaryActivity.class);
        assertEquals("u-closed", com.jaltara.invitation.queries.SelectQueries.getSetting(ctx, Settings.CURRENT_DATAID));
    }

    @Test
    public void searchBarComesBackWhenTheFirstCustomerOfTheDayIsAdded() {
        ActivityController<RecceShopListActivity> c = screen();
        View search = c.get().findViewById(R.id.linear_search);
        // With no customers today, the search bar starts hidden.
        assertEquals(View.GONE, search.getVisibility());
        customer("u-new", "Asha", "OPEN", System.currentTimeMillis() / 1000);
        // pause then resume makes the screen reload, and it now finds the new row.
        c.pause().resume();
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void historyButtonShowsTheStoredHistoryPage() {
        // Setting both the history label and link makes the history button visible.
        InsertQueries.setSetting(ctx, Settings.VIEW_HISTRY_LABEL, "History");
        InsertQueries.setSetting(ctx, Settings.VIEW_HISTRY_LINK, "https://portal.example/history");
        RecceShopListActivity a = open();
        View history = a.findViewById(R.id.history);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        DetailedSearchWebView web = next(a, DetailedSearchWebView.class);
        // The web screen loads exactly the stored link.
        assertEquals("https://portal.example/history",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
