/*
 * Drives the app's data-entry forms end to end under Robolectric. Each test stores the settings
 * that pick a form type, layout and JSON key, opens GaviSchoolActivity or SummaryActivity, fills
 * views by id, presses buttons, and then checks the saved record, the screen and the toasts.
 * Button validation goes through the web view: press takes the JavaScript call the form evaluated,
 * runs it with the validator page's script in Rhino, and passes the result to the page's "Android"
 * interface. Every opened controller is kept in screens and torn down after each test, or earlier
 * when a test moves on to the next screen.
 */
package com.jaltara.invitation.formbuilder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.jaltara.invitation.AppTest;
import com.jaltara.invitation.GaviSchoolActivity;
import com.jaltara.invitation.ImageActivity;
import com.jaltara.invitation.ImageViewer;
import com.jaltara.invitation.R;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.SummaryActivity;
import com.jaltara.invitation.VideoActivity;
import com.jaltara.invitation.entities.Metadata_Entity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forms as GaviActivityTypes opens them (its settings, then GaviSchoolActivity or
 * SummaryActivity). Robolectric's WebView runs no script, so the validator page's own script runs
 * in Rhino on the call the form made, and its answer is handed to the page's interface.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTest {

    /**
     * Controllers of every activity opened through open or as a host. closeScreens drives each
     * through pause, stop and destroy and empties the list, so it can also be called mid-test to
     * end one screen before the next one on the same record opens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs before every test so that each form finds a device id, village 1 and the presentation
     * flag already stored.
     */
    @Before
    public void village() {
        InsertQueries.setSetting(ctx, Settings.DEVICE_ID, "D1");
        InsertQueries.setSetting(ctx, Settings.VILLAGE_ID, "1");
        InsertQueries.setSetting(ctx, Settings.PRESENTATION, "Yes");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs what the main looper has, frames included. */
    private static void settle() {
        // Idling the main looper for 100 ms runs what is posted and what is delayed by up to that
        // time. Work scheduled further out stays queued for a later settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Settings are stored before buildActivity because setup runs onCreate, which reads them to
     * pick the form. The intent carries villageId 1. The wait holds until the form has put a child
     * into R.id.scrollview, so callers get a built form rather than an empty screen.
     */
    private <T extends Activity> T open(Class<T> screen, String type, String layout, String key) throws Exception {
        InsertQueries.setSetting(ctx, Settings.TYPE, type);
        InsertQueries.setSetting(ctx, Settings.LAYOUT_FILENAME, layout);
        InsertQueries.setSetting(ctx, Settings.JSONARRAY_KEY, key);
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtra("villageId", 1)).setup();
        screens.add(controller);
        final T activity = controller.get();
        waitFor(() -> ((ScrollView) activity.findViewById(R.id.scrollview)).getChildCount() > 0);
        return activity;
    }

    /**
     * Clearing CURRENT_DATAID makes the form start a new record. The tests rely on open alone
     * reopening the record whose id is still in CURRENT_DATAID.
     */
    private GaviSchoolActivity openNew(String type, String layout, String key) throws Exception {
        InsertQueries.setSetting(ctx, Settings.CURRENT_DATAID, "");
        return open(GaviSchoolActivity.class, type, layout, key);
    }

    /** An EditText's text, a spinner's item, or a radio group's button (by id). */
    private static void fill(Activity form, int id, String value) throws Exception {
        View view = form.findViewById(id);
        if (view instanceof EditText) {
            ((EditText) view).setText(value);
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
        } else {
            ((RadioGroup) view).check(Integer.parseInt(value));
        }
        // Settling lets listeners that react to the change, such as dependent-field visibility,
        // run before the next step.
        settle();
    }

    /** Clicks the button, and answers the validation it asks for as the page does. */
    private static void press(Activity form, int id) throws Exception {
        // The last evaluated script is captured before the click. Only a different value
        // afterwards counts as a validation request, so a click that evaluates no script sends no
        // answer.
        String before = shadowOf(GaviSchoolActivity.webView).getLastEvaluatedJavascript();
        form.findViewById(id).performClick();
        settle();
        String call = shadowOf(GaviSchoolActivity.webView).getLastEvaluatedJavascript();
        if (call != null && call != before) {
            // The object registered under "Android" is the app's JavaScriptMethods. Its response
            // method gets the validator's answer as the real page would deliver it, and settle
            // then runs whatever that answer triggers, such as saving, showing an error or paging.
            JavaScriptMethods page = (JavaScriptMethods) shadowOf(GaviSchoolActivity.webView).getJavascriptInterface("Android");
            page.response(runValidator(call));
            settle();
        }
    }

    /** Runs the validator page's script on a call, with the app's interface collecting the answer. */
    static String runValidator(String call) throws Exception {
        // The file path is relative to the working directory, so the test must run from the module
        // root. Only the text between the first <script> and the first </script> is used, so the
        // page's script must sit in one inline block.
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/validator.html")), StandardCharsets.UTF_8);
        String script = page.substring(page.indexOf("<script>") + "<script>".length(), page.indexOf("</script>"));
        // Context.enter binds a Rhino context to the current thread, and the exit in finally must
        // pair with it even when evaluation throws.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            StringBuilder answer = new StringBuilder();
            // javaToJS wraps the StringBuilder so the script can call its append method directly.
            ScriptableObject.putProperty(scope, "answer", org.mozilla.javascript.Context.javaToJS(answer, scope));
            // The stub Android object is defined first and the page script next, so the form's
            // call, appended last, finds validate already defined. Every string passed to response
            // is concatenated into the returned answer.
            js.evaluateString(scope, "var Android = {response: function (s) { answer.append(s); }};\n" + script + "\n" + call,
                    "validator.html", 1, null);
            return answer.toString();
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Reads the transaction row whose id the app left in CURRENT_DATAID, that is, the record the
     * last opened form worked on.
     */
    private Transc_Entitiy record() {
        return SelectQueries.getDataFrmDataid(ctx, SelectQueries.getSetting(ctx, Settings.CURRENT_DATAID));
    }

    private String saved(String key, String jsonkey) throws Exception {
        // The record's JSON nests the form's fields under its array key. For example, after the
        // closure form, saved("closure", "closing_pink") reads "12" from
        // {"closure":{"closing_pink":"12",…}}. A missing key throws JSONException.
        return new JSONObject(record().JSON).getJSONObject(key).getString(jsonkey);
    }

    /**
     * Back on a form opens a confirm dialog whose positive button saves. The toast and the
     * finishing state show the save went through, so callers can close the screen and read the
     * record.
     */
    private static void leaveSaving(Activity form) {
        form.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Data has been saved. You can edit it from Incomplete Upload Page", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachFormIsSavedOnBackReloadedSubmittedAndShownReadOnly() throws Exception {
        // type, form, key; the fields to fill (id, value); the buttons that submit; the field checked
        Object[][] forms = {
                {"KOL", "confirmform", "kolmeeting", new String[]{"102", "Ravi Kumar", "103", "9876543210", "104", "Store"}, new int[]{111}, 102, "outler_owner"},
                {"HH", "confirmform2", "household", new String[]{"202", "C-17", "203", "Sita Devi", "12", "13", "26", "27"}, new int[]{204}, 202, "unique_caseid"},
                {"JJSF", "invitation_form", "invitation", new String[]{"303", "Meena", "304", "New", "3601", "9876543210", "725", "726"}, new int[]{305, 307}, 303, "name"},
                {"CL", "closureform", "closure", new String[]{"402", "12", "403", "8"}, new int[]{405}, 402, "closing_pink"},
                {"HM", "hhmform", "housemeeting", new String[]{"503", "25"}, new int[]{505}, 503, "participants"},
        };
        // value is fields[1], the value of the first field filled, and f[5] is that same field's
        // id. One value therefore checks the saved JSON under f[6], the reloaded form, and the
        // summary. For KOL, id 102 gets "Ravi Kumar", which is read back as outler_owner.
        for (Object[] f : forms) {
            String type = (String) f[0], layout = (String) f[1], key = (String) f[2];
            String[] fields = (String[]) f[3];
            int checked = (Integer) f[5];
            String value = fields[1];

            GaviSchoolActivity form = openNew(type, layout, key);
            for (int i = 0; i < fields.length; i += 2) fill(form, Integer.parseInt(fields[i]), fields[i + 1]);
            leaveSaving(form);
            // The form's controller is ended before the record is read and the form reopened, so
            // the next activity is the only one alive.
            closeScreens();
            assertEquals(layout, value, saved(key, (String) f[6]));

            // open rather than openNew keeps CURRENT_DATAID, so the saved record is loaded back
            // into the form.
            GaviSchoolActivity again = open(GaviSchoolActivity.class, type, layout, key);
            assertEquals(layout, value, ((EditText) again.findViewById(checked)).getText().toString());
            // JJSF needs two presses: 305 passes the first page's validation and moves to the next
            // page, and 307 submits. Each press answers its own validation call.
            for (int button : (int[]) f[4]) press(again, button);
            // A submitted record moves from OPEN to INPROGRESS and the form finishes. The refusal
            // tests below check the opposite: OPEN, with the form still open.
            assertEquals(layout, "INPROGRESS", record().STATUS);
            assertTrue(layout, again.isFinishing());
            closeScreens();

            SummaryActivity summary = open(SummaryActivity.class, type, layout, key);
            EditText shown = summary.findViewById(checked);
            // The summary fills its fields after opening, so the test waits for the value. Fields
            // shown there are disabled, which makes them read-only.
            waitFor(() -> shown.getText().toString().equals(value));
            assertFalse(layout, shown.isEnabled());
            closeScreens();
        }
    }

    @Test
    public void aDependentFieldShowsAndHides() throws Exception {
        GaviSchoolActivity form = openNew("KOL", "confirmform", "kolmeeting");
        View otherPlace = form.findViewById(1111);
        // Field 1111 depends on spinner 104. It is shown only while "Other" is selected and hides
        // again when the selection goes back to "Store".
        assertFalse(otherPlace.isShown());
        fill(form, 104, "Other");
        assertTrue(otherPlace.isShown());
        fill(form, 104, "Store");
        assertFalse(otherPlace.isShown());

        // The form is saved with "Other", so the summary, built from the record, must show the
        // dependent field too.
        fill(form, 104, "Other");
        leaveSaving(form);
        closeScreens();
        SummaryActivity summary = open(SummaryActivity.class, "KOL", "confirmform", "kolmeeting");
        waitFor(() -> summary.findViewById(1111).isShown());
    }

    /** The second page's visibility, read from the layout with its title entry carrying no attributes. */
    @Test
    public void aTitleWithoutAttributesLeavesTheNextPageShown() throws Exception {
        // The form is opened only so its views exist. The page-visibility pass is then run by hand
        // against a layout whose first entry has lost its attributes object.
        GaviSchoolActivity form = openNew("JJSF", "invitation_form", "invitation");
        final JSONObject layout = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/invitation_form.json")), StandardCharsets.UTF_8));
        layout.getJSONArray("Layout").getJSONObject(0).remove("attributes");
        Resources app = ctx.getResources();
        final Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Every raw id returns the edited layout, so whichever raw file
                // setPageWiseVisibility opens, it reads this JSON.
                return new ByteArrayInputStream(layout.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
        // Setting the page to 2 makes the pass treat the second page as current. The assertions
        // then expect page-one field 303 hidden and page-two field 725 shown.
        FormBuilder.currentPageNumber = 2;
        new OnVisibilityChange().setPageWiseVisibility(new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        assertFalse(form.findViewById(303).isShown());
        assertTrue(form.findViewById(725).isShown());
    }

    /** The summary of a saved meeting, built from the layout with its title entry carrying no attributes. */
    @Test
    public void aTitleWithoutAttributesLeavesTheSummaryDependentFieldShown() throws Exception {
        // The form is saved with "Other" so that the summary has a dependent field, 1111, to show.
        GaviSchoolActivity form = openNew("KOL", "confirmform", "kolmeeting");
        fill(form, 104, "Other");
        leaveSaving(form);
        closeScreens();

        // A bare Activity hosts a LinearLayout root, so SummaryPresenter builds into it directly
        // without SummaryActivity.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        screens.add(host);
        final LinearLayout root = new LinearLayout(host.get());
        host.get().setContentView(root);
        SummaryPresenter summary = new SummaryPresenter("", host.get(), root);
        // The builder is replaced before init and onResume, which then build from it. Only the
        // entry at index 0 loses its attributes; every other index comes unchanged from the
        // parent.
        summary.formBuilder = new SummaryFormBuilder() {
            @Override
            JSONObject getLayoutJSONObject(int index, Context context) {
                JSONObject json = super.getLayoutJSONObject(index, context);
                if (index == 0) json.remove("attributes");
                return json;
            }
        };
        try {
            summary.init();
            summary.onResume();
            waitFor(() -> root.findViewById(1111).isShown());
        } finally {
            // onDestroy runs in finally, so the presenter is torn down even when the wait fails.
            summary.onDestroy();
        }
    }

    @Test
    public void theNextPageComesAfterAValidAnswer() throws Exception {
        GaviSchoolActivity form = openNew("JJSF", "invitation_form", "invitation");
        // Opening the form loads the validator page from the app's assets into the shared webView;
        // this is the same page that runValidator reads from src/main/assets.
        assertEquals("file:///android_asset/validator.html", shadowOf(GaviSchoolActivity.webView).getLastLoadedUrl());
        assertFalse(form.findViewById(725).isShown());
        fill(form, 303, "Meena");
        fill(form, 304, "Existing");
        fill(form, 3601, "9876543210");
        // With name, kind and mobile filled, pressing 305 passes validation and moves to page two:
        // 725 and 3001 appear and page-one field 303 is hidden.
        press(form, 305);
        assertTrue(form.findViewById(725).isShown());
        assertTrue(form.findViewById(3001).isShown());
        assertFalse(form.findViewById(303).isShown());
    }

    @Test
    public void anEmptyMandatoryFieldIsRefusedWithItsMessage() throws Exception {
        GaviSchoolActivity form = openNew("CL", "closureform", "closure");
        // Only orange cards (403) are filled, so validation for 405 flags 402 with its message.
        // The record stays OPEN and the form stays open.
        fill(form, 403, "8");
        press(form, 405);
        assertEquals("Pink cards left is mandatory", ((EditText) form.findViewById(402)).getError().toString());
        assertEquals("OPEN", record().STATUS);
        assertFalse(form.isFinishing());
    }

    @Test
    public void aHouseholdAnsweringNoIsToldToCallTheTl() throws Exception {
        GaviSchoolActivity form = openNew("HH", "confirmform2", "household");
        fill(form, 202, "C-18");
        fill(form, 203, "Gita Devi");
        // Ids 12 and 26 are radio groups checked by button id. In the saved case 12 gets 13, while
        // here it gets 14, and the submit is refused with a toast instead.
        fill(form, 12, "14");
        fill(form, 26, "27");
        press(form, 204);
        assertEquals("Call your TL", ShadowToast.getTextOfLatestToast());
        assertEquals("OPEN", record().STATUS);
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPhotoIsKeptAsMetadataWithTheLocationAndOpensInImageActivity() throws Exception {
        // Permissions are granted up front, so the camera and location paths run without asking
        // for them.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        GaviSchoolActivity form = openNew("KOL", "confirmform", "kolmeeting");
        // Location is turned on before 107 is clicked and a fix is delivered afterwards. The wait
        // holds until the fix's latitude reaches FormBuilder.dynamicVariables, from which the
        // photo's metadata takes it.
        gpsOn();
        form.findViewById(107).performClick();
        settle();
        gpsFix();
        waitFor(() -> "19.99".equals(FormBuilder.dynamicVariables.get("latitude")));

        // 106 takes the photo and camera supplies the result. One metadata row is then expected
        // for view 105, tagged store_photo and carrying the latitude.
        form.findViewById(106).performClick();
        settle();
        camera(form);
        settle();

        List<Metadata_Entity> rows = SelectQueries.getMetadataFromDataId(ctx, SelectQueries.getSetting(ctx, Settings.CURRENT_DATAID));
        assertEquals(1, rows.size());
        assertEquals("store_photo", rows.get(0).TAG);
        assertEquals(105, rows.get(0).VIEWID);
        assertEquals("19.99", rows.get(0).LAT);

        // Clicking view 105 starts ImageActivity with the stored path. Building that activity from
        // the same intent checks that the file decodes to a bitmap.
        form.findViewById(105).performClick();
        settle();
        Intent view = started(form, ImageActivity.class);
        assertEquals(rows.get(0).PATH, view.getStringExtra("path"));
        ImageActivity photo = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void anOtpIsSentThroughTheStandInAndVerified() throws Exception {
        // signIn comes first so the OTP request carries a session.
        signIn();

        GaviSchoolActivity form = openNew("JJSF", "invitation_form", "invitation");
        fill(form, 3601, "9876543210");
        // 3602 sends the OTP for the number in 3601. Once the reply arrives, the button reads "OTP
        // Sent" and code field 4601 appears.
        Button send = form.findViewById(3602);
        send.performClick();
        waitFor(() -> "OTP Sent".equals(send.getText().toString()));
        assertTrue(form.findViewById(4601).isShown());

        // The last request StandIn received on /app/send-sms carries the mobile number and the OTP
        // text. The first run of four digits in that text is taken as the code.
        List<JSONObject> sms = standin.StandIn.received("/app/send-sms");
        JSONObject last = sms.get(sms.size() - 1);
        assertEquals("9876543210", last.getString("mobile"));
        Matcher code = Pattern.compile("\\d{4}").matcher(last.getString("otp"));
        assertTrue(last.getString("otp"), code.find());
        // Entering the code and pressing 4602 verifies it. The same code must then be held in
        // dynamicVariables under "otp".
        fill(form, 4601, code.group());
        Button verify = form.findViewById(4602);
        verify.performClick();
        waitFor(() -> "OTP Verified".equals(verify.getText().toString()));
        assertEquals(code.group(), FormBuilder.dynamicVariables.get("otp"));
    }

    @Test
    public void theSlideViewerReturnsTheTimeSpentOnEachSlide() throws Exception {
        GaviSchoolActivity form = openNew("JJSF", "invitation_form", "invitation");
        // 3001 opens ImageViewer for a result. The test builds the viewer from the same intent,
        // pages through all 8 slides and backs out.
        form.findViewById(3001).performClick();
        settle();
        Intent slides = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewer.class.getName(), slides.getComponent().getClassName());

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, slides).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        for (int i = 1; i < 8; i++) pager.setCurrentItem(i);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Robolectric does not carry a result between separately built activities, so the viewer's
        // code and intent are handed to the form by hand.
        shadowOf(form).receiveResult(slides, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        settle();

        // The form stores the viewer's JSON as a string under invitation.educate_session. It has
        // one duration entry per slide, each tagged with the type from settings.
        JSONArray spent = new JSONObject(saved("invitation", "educate_session")).getJSONArray("duration_spent");
        assertEquals(8, spent.length());
        assertEquals("JJSF", spent.getJSONObject(7).getString("activity_type"));
    }

    @Test
    public void theValidatorPageRefusesEmptyAndMistypedFields() throws Exception {
        // validate is called directly with a JSON object keyed by form, then -1, then the calling
        // button id 405. "12" passes as a number and "8x" fails, so 403 is reported ahead of the
        // empty 404 after it. All three fields still come back in json_validated.
        JSONObject answer = new JSONObject(runValidator("validate({\"closure\":["
                + "{\"value\":\"12\",\"viewid\":402,\"label\":\"Pink_cards_left\",\"validation_type\":\"number\"},"
                + "{\"value\":\"8x\",\"viewid\":403,\"label\":\"Orange_cards_left\",\"validation_type\":\"number\"},"
                + "{\"value\":\"\",\"viewid\":404,\"label\":\"Remarks\",\"error_msg\":\"Add a remark\"}]},-1,405)"));
        assertFalse(answer.getBoolean("valid"));
        assertEquals(403, answer.getInt("error_viewid"));
        assertEquals("Orange_cards_left must be a number", answer.getString("msg"));
        assertEquals(405, answer.getInt("calling_viewid"));
        assertEquals(3, answer.getJSONArray("json_validated").length());

        // A mobile value needs ten digits, so "98765" is refused ahead of the empty name after it.
        answer = new JSONObject(runValidator("validate({\"invitation\":["
                + "{\"value\":\"98765\",\"viewid\":3601,\"label\":\"Mobile_number\",\"validation_type\":\"mobile\"},"
                + "{\"value\":\"\",\"viewid\":303,\"label\":\"Customer_name\",\"error_msg\":\"Enter the name\"}]},-1,305)"));
        assertEquals("Mobile_number must be a 10 digit mobile number", answer.getString("msg"));

        // An empty field that has an error_msg is refused with that message, and set_error is
        // true.
        answer = new JSONObject(runValidator("validate({\"invitation\":["
                + "{\"value\":\"\",\"viewid\":303,\"label\":\"Customer_name\",\"error_msg\":\"Enter the name\"}]},-1,305)"));
        assertEquals("Enter the name", answer.getString("msg"));
        assertTrue(answer.getBoolean("set_error"));
    }

    /** Moves a viewer's clock: it has timed its current slide or video since the given ms ago. */
    private static void startedAgo(Object viewer, long millis) throws Exception {
        // getDeclaredField searches only the runtime class itself, so starttime must be declared
        // there and not in a superclass. Setting it to now minus millis makes the next duration
        // the viewer computes about millis long.
        Field start = viewer.getClass().getDeclaredField("starttime");
        start.setAccessible(true);
        start.setLong(viewer, System.currentTimeMillis() - millis);
    }

    @Test
    public void theSlideViewerKeepsEarlierEntriesAndTimesASlideInMinutesAndSeconds() throws Exception {
        // The viewer reads the activity type from settings and tags each duration entry with it.
        InsertQueries.setSetting(ctx, Settings.TYPE, "JJSF");
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, new Intent(ctx, ImageViewer.class)
                .putExtra("data", "{\"subtype\":\"educate_session\",\"pause_time\":\"0\"}")
                .putExtra("previous_json", "{\"seen_by\":\"Asha\"}")).setup().get();
        // 125000 ms is 2 minutes 5 seconds. The first slide's entry, timed from the shifted start,
        // is written as "2:5", with the seconds unpadded.
        startedAgo(viewer, 125000);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Each page change ends the timing of the slide before it, and back ends the last one,
        // which gives 8 entries.
        for (int i = 1; i < 8; i++) pager.setCurrentItem(i);
        viewer.onBackPressed();

        // The keys from previous_json are kept, so seen_by survives next to the new duration_spent
        // array.
        JSONObject json = new JSONObject(shadowOf(viewer).getResultIntent().getStringExtra("json"));
        assertEquals("Asha", json.getString("seen_by"));
        assertEquals(8, json.getJSONArray("duration_spent").length());
        assertEquals("2:5", json.getJSONArray("duration_spent").getJSONObject(0).getString("duration"));
    }

    @Test
    public void theSlideViewerOpenedAgainForAnotherSessionShowsItsOwnSlide() throws Exception {
        InsertQueries.setSetting(ctx, Settings.TYPE, "JJSF");
        // The first viewer, for educate_session, is built and left open. The second, for
        // closure_session, must still show its own single slide rather than the eight built before
        // it.
        Robolectric.buildActivity(ImageViewer.class, new Intent(ctx, ImageViewer.class)
                .putExtra("data", "{\"subtype\":\"educate_session\"}")).setup();
        ImageViewer other = Robolectric.buildActivity(ImageViewer.class, new Intent(ctx, ImageViewer.class)
                .putExtra("data", "{\"subtype\":\"closure_session\"}")).setup().get();
        assertEquals(1, ((ViewPager) other.findViewById(R.id.pager)).getAdapter().getCount());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theVideoStartsWhereAskedAndReturnsItsViewingInMinutesAndSecondsAfterEarlierEntries() throws Exception {
        InsertQueries.setSetting(ctx, Settings.TYPE, "householdmeeting");
        // millisecs 42000 is the position the video is asked to start from.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent(ctx, VideoActivity.class).putExtra("millisecs", 42000)
                        .putExtra("previous_json", "{\"seen_by\":\"Asha\"}")).setup().get();
        VideoView view = video.findViewById(R.id.videoView);
        // the player as the view hands it over, prepared with a minute of video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        // Handing the prepared player to the activity's own listener should make it seek to the
        // requested 42000 ms. Idling for a second lets that seek complete before the position is
        // read.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(42000, view.getCurrentPosition());

        // Completion is reported with a null player. The result then holds previous_json's seen_by
        // and a 125000 ms viewing written as "2:5".
        startedAgo(video, 125000);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        JSONObject json = new JSONObject(shadowOf(video).getResultIntent().getStringExtra("json"));
        assertEquals("Asha", json.getString("seen_by"));
        assertEquals("2:5", json.getJSONArray("duration_spent").getJSONObject(0).getString("duration"));
    }
}
