/*
 * Walks a new household meeting from the day screen to the household picker and back, and checks
 * that the chosen household becomes the meeting's subtype. Two household rows and a started day
 * are seeded first. The meeting's id is read from the CURRENT_HHMID setting once the hub has
 * opened and is used for the final lookup.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The household meeting: the meeting list (type HM), the meeting hub and the household picker.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdMeetingTest extends AppTest {

    @Test
    public void aNewMeetingGetsAHouseholdFromThePicker() {
        // Device D1 and village 7 are the settings the meeting screens read, and the seeded rows
        // use the same values.
        InsertQueries.setSetting(ctx, Settings.DEVICE_ID, "D1");
        InsertQueries.setSetting(ctx, Settings.VILLAGE_ID, "7");
        // A household as the household download stores it.
        formRow("hh-1", 7, "HH", "{\"household\":{\"unique_caseid\":\"C-101\"}}", System.currentTimeMillis() / 1000, "CLOSED", "D1");
        // An older one whose household has no case id.
        formRow("hh-2", 7, "HH", "{\"household\":{\"head\":\"Gita\"}}", System.currentTimeMillis() / 1000 - 60, "CLOSED", "D1");

        // Today's start of the day, then the day screen as the dashboard's Next opens it.
        dayStarted("D1", 7);
        // Set before setup(), which runs the day screen's start-up, so that start-up sees
        // automatic time on.
        android.provider.Settings.Global.putInt(ctx.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        GaviActivityTypes days = Robolectric.buildActivity(GaviActivityTypes.class, new Intent(ctx, GaviActivityTypes.class)
                .putExtra("district", "Nashik").putExtra("villageId", 7).putExtra("village", "Rampur")).setup().get();
        days.findViewById(R.id.household_meeting).performClick();
        // The household meeting tile opens the meeting list, and its add button starts the hub.
        RecceShopListActivity meetings = next(days, RecceShopListActivity.class);
        meetings.findViewById(R.id.add).performClick();

        // The hub is built from the very intent the list started, so it gets the same extras.
        ActivityController<HHMInterMidiateActivity> hub = Robolectric.buildActivity(HHMInterMidiateActivity.class,
                started(meetings, HHMInterMidiateActivity.class)).setup();
        String meeting = SelectQueries.getSetting(ctx, Settings.CURRENT_HHMID);
        // Opening the hub creates a meeting and stores its id.
        assertTrue(meeting.length() > 0);
        hub.get().findViewById(R.id.button_addhh).performClick();

        HouseHoldListActivity picker = next(hub.get(), HouseHoldListActivity.class);
        ListView rows = (ListView) picker.findViewById(R.id.list_view_sales);
        shadowOf(rows).populateItems();
        // Rows come newest first, hh-1 then the minute-older hh-2; each shows its case id, and
        // hh-2, which has none, shows an empty string.
        assertEquals("C-101", ((TextView) rows.getChildAt(0).findViewById(R.id.fathername)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.fathername)).getText().toString());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.check)).setChecked(true);
        // Upload in the picker saves the checked household and closes the picker.
        picker.findViewById(R.id.upload).performClick();
        assertTrue(picker.isFinishing());

        // Resuming the hub reloads its list, which now holds the one chosen household.
        hub.pause().resume();
        ListView added = (ListView) hub.get().findViewById(R.id.listView);
        shadowOf(added).populateItems();
        assertEquals(1, added.getAdapter().getCount());
        assertEquals("C-101", ((TextView) added.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        // The meeting row's SUBTYPE holds the chosen household's uuid.
        assertEquals("hh-1", SelectQueries.getDataFrmDataid(ctx, meeting).SUBTYPE);
    }
}
