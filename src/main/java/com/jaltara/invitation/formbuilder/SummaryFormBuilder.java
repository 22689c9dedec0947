/*
 * Builds the read-only Android view tree of a summary screen from a JSON layout, whose
 * raw-resource name comes from the layout-filename setting and whose entries sit in a top-level
 * "Layout" array. Callers take entries by index through knowView, which rereads that entry from
 * the file and dispatches on its "view" value to a per-type builder; linearlayout entries recurse
 * into their "subviews" through knowView with index -1, which uses the passed object as is.
 * Builders give views ids through setViewIdAndTag, which records each id in shared static lists
 * and maps and attaches the entry's JSON as the view tag, then apply layout through
 * setCommonAttributes. Most builders return null until SummaryPresenter's themed context is set,
 * and edit texts, spinners, radio buttons, check boxes and rating bars are built disabled because
 * isEditable returns false.
 */
package com.jaltara.invitation.formbuilder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltara.invitation.R;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.db.DBAdapter;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class SummaryFormBuilder {

    private static final String TAG = SummaryFormBuilder.class.getSimpleName();

    ////// Shared variables  ///////
    static View rootView; // main view of page
    /**
     * Every id assigned by setViewIdAndTag is appended here, random ones included, and nothing in
     * this class removes entries; being static, it keeps ids from earlier builds alongside the
     * current ones.
     */
    static ArrayList<Integer> viewIDs = new ArrayList<>(); //addresses to all the updated_added views.
    /**
     * getSpinner stores each spinner's adapter under the entry's integer "id", so the list shown
     * can be replaced later by id; an entry without "id" is stored under 0 and replaces any
     * earlier id-less spinner's adapter.
     */
    static SparseArray<ArrayAdapter<String>> hashMapForSpinners = new SparseArray<>(); // reference to spinner for setting data to.
    /**
     * "variable" entries put jsonkey to value here: the current time in whole seconds as a string
     * when method is capture_current_time, otherwise an empty string. A later entry with the same
     * jsonkey overwrites the earlier value.
     */
    static HashMap<String, Object> dynamicVariables = new HashMap<>(); //List of dynamic variables that are to be updated.
    /**
     * Maps an entry's "jsonkey" to the Integer id taken from its "id" field; it is filled only by
     * setViewIdAndTag when a view uses the entry's own "id", not "id2" or a random id.
     */
    static HashMap<String, Object> jsonKeyToViewMap = new HashMap<>(); //Add into hashmap for Location selector json
    ///// //////

    /**
     * The containers this builder fills: the static ones above here, FormBuilder's own in the
     * editable form, which points these at them.
     */
    ArrayList<Integer> ids = viewIDs;
    /**
     * These references are assigned when the builder is constructed, so pointing a static field at
     * a new container afterwards does not change what an existing builder writes to.
     */
    SparseArray<ArrayAdapter<String>> spinners = hashMapForSpinners;
    HashMap<String, Object> variables = dynamicVariables;
    HashMap<String, Object> keysToViews = jsonKeyToViewMap;

    /**
     * Per-builder map from view id to the JSON entry tagged on that view. setViewIdAndTag uses it
     * to keep the first entry on a duplicate id, and getRandomId uses it to avoid handing out an
     * id already stored here.
     */
    private SparseArray<JSONObject> hashMap = new SparseArray<>();  // contains Json Object for all present instances

    /**
     * Appends only when the parent is a LinearLayout and the child is non-null; any other parent
     * type is skipped without notice. A child that already has a parent makes addView throw
     * IllegalStateException, which is caught and printed so the caller continues.
     */
    void addViewToMainLayout(View parentLayout, View newLayout) {
        Log.d(TAG, "addViewToMainLayout()");
        try {
            if (parentLayout instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) parentLayout;
                if (newLayout != null) {
                    linearLayout.addView(newLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh SummaryOnclickEvents is created on every call, and any exception from wiring the
     * clicks is printed rather than thrown, so a failure never reaches the caller.
     */
    void setOnClicks(View rootView, Context contexts) {
        Log.d(TAG, "visibilityDependency()");
        try {
            SummaryOnclickEvents onclickEvents = new SummaryOnclickEvents();
            onclickEvents.initClicks(rootView, contexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads and reparses the whole layout file on each call, so every builder call with an index
     * costs a full parse and returns a new JSONObject not shared with earlier calls. Any failure,
     * such as no layout text, an index past the end of "Layout" or malformed JSON, is caught and
     * gives null.
     */
    JSONObject getLayoutJSONObject(int index, Context context) {
        Log.d(TAG, "getLayoutJSONObject()");
        JSONObject json = null;
        try {
            /// Access Layout from raw resources
            String jsonString = getJsonFromStorage(context);
            JSONObject jsonObjectInitial = new JSONObject(jsonString);
            JSONArray array = jsonObjectInitial.getJSONArray("Layout");
            json = array.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    //// get whole config data
    JSONArray getLayoutJSONObject(Context context) {
        Log.d(TAG, "getLayoutJSONObject()");
        // Same read as the indexed overload but returns the whole "Layout" array; null when the
        // text cannot be read or has no "Layout" array.
        JSONArray array = null;
        try {
            /// Access Layout from raw resources
            String jsonString = getJsonFromStorage(context);
            JSONObject jsonObjectInitial = new JSONObject(jsonString);
            array = jsonObjectInitial.getJSONArray("Layout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Resolves the setting to a raw resource id by name and reads it as text. An empty setting
     * gives null; a name that matches no raw resource yields id 0, and opening that throws, which
     * is caught and also gives null. A null setting throws inside the try and gives null as well.
     */
    private String getJsonFromStorage(Context context) {
        try {
            String filename = SelectQueries.getSetting(context, Settings.LAYOUT_FILENAME);
            if (filename.length() > 0) {
                InputStream is = context.getResources()
                        .openRawResource(context.getResources().getIdentifier(
                                filename,
                                "raw", context.getPackageName()));
                String jsonString = "";
                // The stream is closed in finally even when reading fails; a read failure is
                // printed and leaves the text empty, so the caller gets "" rather than null and
                // its JSON parse then fails.
                try {
                    jsonString = getString(is);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    is.close();
                }
                return String.valueOf(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the file itself instead of going through getJsonFromStorage and returns the size of
     * the "Layout" array; the result is 0 when the setting is empty, the resource is missing,
     * reading fails or the JSON has no "Layout" array.
     */
    int getJSONLength(Context context) {
        Log.d(TAG, "getJSONLength()");
        int length = 0;
        try {
            String filename = SelectQueries.getSetting(context, Settings.LAYOUT_FILENAME);
            if (filename.length() > 0) {
                InputStream is = context.getResources()
                        .openRawResource(context.getResources().getIdentifier(
                                filename,
                                "raw", context.getPackageName()));
                String jsonString = "";
                try {
                    jsonString = getString(is);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    is.close();
                }
                JSONObject jsonObjectInitial = new JSONObject(jsonString);
                JSONArray array = jsonObjectInitial.getJSONArray("Layout");
                length = array.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Joins lines with the platform line separator placed only between lines: lines "a" and "b"
     * give "a", separator, "b", with none at the end. The flag skips the separator before the
     * first line. The reader uses the default charset and is not closed here; the caller closes
     * the underlying stream.
     */
    private String getString(InputStream is) throws IOException {
        Log.d(TAG, "getString()");
        String newLine = System.getProperty("line.separator");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String line; (line = reader.readLine()) != null; ) {
            result.append(flag ? newLine : "").append(line);
            flag = true;
        }
        return result.toString();
    }

    /**
     * Dispatcher for one entry. With index >= 0 the passed json is ignored and the top-level entry
     * at that index is loaded; with -1 the passed object is used, which is how subviews are built.
     * The "view" value is compared ignoring case. Builders called with the same index load the
     * entry again, so the object they tag is a second parse, not the one checked here. Entries
     * with no "view", an unknown type, or the button, imagebutton and location types produce null.
     */
    View knowView(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "knowView()");
        try {
            //////// Find json object (every subview passes its json) /////////
            if (index >= 0) {
                json = getLayoutJSONObject(index, presenterContext);
            }
            ///////
            ////// Build the view by its type ///////
            if (json != null && json.has("view")) {
                if (json.opt("view").toString().equalsIgnoreCase("edittext")) {
                    return getEdittext(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("spinner")) {
                    return getSpinner(index, presenterContext, null, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("button")) {

                } else if (json.opt("view").toString().equalsIgnoreCase("radiogroup")) {
                    return getRadioGroup(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("imageviewlayout")) {
                    return getImageViewLayout(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("imageview")) {
                    return getImageView(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("imagebutton")) {

                } else if (json.opt("view").toString().equalsIgnoreCase("textview")) {
                    return getTextView(index, presenterContext, json, false, true);
                } else if (json.opt("view").toString().equalsIgnoreCase("checkbox")) {
                    return getCheckbox(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("ratingbar")) {
                    return getRatingBar(index, presenterContext, json);
                } else if (json.opt("view").toString().equalsIgnoreCase("linearlayout")) {
                    // A linearlayout's children come from its "subviews" array. If getLinearLayout
                    // returns null, addSubViews receives null, any attempt to add a child to it
                    // throws inside its try, and null comes back.
                    return checkForSubView(presenterContext, (LinearLayout) getLinearLayout(index, presenterContext, json), json);
                } else if (json.opt("view").toString().equalsIgnoreCase("location")) {

                } else if (json.opt("view").toString().equalsIgnoreCase("variable")) {
                    // Without a "jsonkey" the variable entry is ignored; with one, nothing is
                    // drawn and null is returned so callers add no view.
                    if (json.has("jsonkey")) {
                        String data = "";
                        if (json.has("method") && json.optString("method", "")
                                .equalsIgnoreCase("capture_current_time")) {
                            // Milliseconds are divided by 1000 with integer division: 12345678 ms
                            // becomes "12345".
                            data = String.valueOf((System.currentTimeMillis() / 1000));
                        }
                        variables.put(json.optString("jsonkey", ""), data);
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private LinearLayout checkForSubView(Context presenterContext, LinearLayout view, JSONObject json) {
        if (json.has("subviews")) {
            return addSubViews(presenterContext, view, json.optJSONArray("subviews"));
        } else {
            return view;
        }
    }

    /**
     * Each child is built by knowView with index -1, so nested linearlayouts recurse to any depth.
     * Null children, such as variable entries, are skipped. If "subviews" is not an array, or
     * adding a child fails, the exception is caught and the layout is returned with the children
     * added before that point.
     */
    private LinearLayout addSubViews(Context presenterContext, View view, JSONArray subviews) {
        Log.d(TAG, "addSubViews()");
        try {
            LinearLayout layout = (LinearLayout) view;
            for (int i = 0; i < subviews.length(); i++) {
                View viewToBeAdded = knowView(-1, presenterContext, subviews.optJSONObject(i));
                if (viewToBeAdded != null) {
                    layout.addView(viewToBeAdded);
                }
            }
            view = layout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (LinearLayout) view;
    }

    /**
     * Wraps the EditText in a TextInputLayout with a 20 px top margin and returns the wrapper. Any
     * exception while applying attributes, such as a malformed "#" colour, lands in the outer
     * catch, and the whole field is returned as null.
     */
    private View getEdittext(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getEdittext()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (index >= 0)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null && context != null) {
                TextInputLayout textInputLayout = new TextInputLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 20, 0, 0);
                textInputLayout.setLayoutParams(layoutParams);
                EditText editText = new EditText(context);

                // Ids are given only for a positive "id": the wrapper gets a random id first so
                // that the EditText, which takes the entry's own id, can record the wrapper as its
                // parentid. Both views are tagged with the same JSON object. Without a positive id
                // neither view gets an id, a tag or an entry in the shared lists.
                if (json.has("id") && json.optInt("id") > 0) {
                    setViewIdAndTag(textInputLayout, json, false, null);
                    setViewIdAndTag(editText, json, true, textInputLayout);
                }
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                //// Setting editText hint
                if (json.has("label") && json.optString("label", "").length() > 0) {
                    editText.setHint(json.optString("label", ""));
                }
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.getJSONObject("attributes");
                    ///// Common attributes ////////////
                    if (attributes.has("inputtype")) {
                        // Only "number" is compared ignoring case; "text" and "alphanumeric" must
                        // match exactly and be strings, since equals is called on the raw
                        // attribute value.
                        if (attributes.get("inputtype").toString().equalsIgnoreCase("number")) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (attributes.get("inputtype").equals("text")) {
                            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        } else if (attributes.get("inputtype").equals("alphanumeric")) {
                            // The key listener accepts only ASCII letters and digits, so spaces
                            // and punctuation cannot be typed.
                            editText.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"));
                            // a letter keyboard, which this key listener alone gives only from API 26
                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                    // A value containing "#" goes to Color.parseColor, which throws on a malformed
                    // colour and sends the whole builder to its catch; any other value is looked
                    // up as a color resource by name, and an unknown name leaves the default
                    // background.
                    if (attributes.has("background_color")) {
                        String backgroundColor = attributes.optString("background_color", "");
                        if (backgroundColor.contains("#")) {
                            editText.setBackgroundColor(Color.parseColor(attributes.getString("background_color")));
                        } else {
                            int colorId = presenterContext.getResources().getIdentifier(backgroundColor, "color", presenterContext.getPackageName());
                            if (colorId > 0)
                                editText.setBackgroundColor(presenterContext.getResources().getColor(colorId));
                        }
                    }
                    // Focusable and clickable follow the flag, but the EditText is disabled at the
                    // end in any case.
                    if (attributes.has("editable")) {
                        boolean isEditable = getValidBoolean(attributes.opt("editable"));
                        editText.setFocusable((isEditable));
                        editText.setClickable((isEditable));
                    }
                    if (attributes.has("text_hint")) {
                        editText.setHint(attributes.optString("text_hint", ""));
                    }
                    if (attributes.has("text")) {
                        editText.setText(attributes.optString("text", ""));
                    }
                    // Without text_color the text is black; a resource name that resolves to
                    // nothing leaves the theme's colour.
                    if (attributes.has("text_color")) {
                        String textColor = attributes.getString("text_color");
                        if (textColor.contains("#")) {
                            editText.setTextColor(Color.parseColor(attributes.getString("text_color")));
                        } else {
                            int colorId = presenterContext.getResources().getIdentifier(textColor, "color", presenterContext.getPackageName());
                            if (colorId > 0)
                                editText.setTextColor(presenterContext.getResources().getColor(colorId));
                        }
                    } else {
                        editText.setTextColor(presenterContext.getResources().getColor(R.color.black));
                    }
                    // Sizes are in sp and must parse as whole numbers: "16" gives 16 sp, while
                    // "16.5" parses to 0 and is ignored.
                    if (attributes.has("text_size")) {
                        int textSize = getValidInt(attributes.get("text_size"));
                        if (textSize > 0)
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                    if (attributes.has("text_style")) {
                        editText.setTypeface(editText.getTypeface(), setTextStyle(attributes.optString("text_style", "normal")));
                    }
                    // Because this runs after inputtype, singleline false replaces any earlier
                    // input type: inputtype number with singleline false ends as a multi-line
                    // capitalised text field.
                    if (attributes.has("singleline")) {
                        if (getValidBoolean(attributes.get("singleline"))) {
                            editText.setSingleLine(true);
                        } else { // default behaviour is multiline
                            editText.setSingleLine(false);
                            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        }
                    }
                    // setFilters replaces the whole filter list with one length limit, so
                    // maxlength 10 stops input at ten characters; zero or non-numeric values add
                    // no limit.
                    if (attributes.has("maxlength")) {
                        int length = getValidInt(attributes.get("maxlength"));
                        if (length > 0)
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                    }
                    // autofill must be the text "true" ignoring case. A fixed autofill_data wins
                    // over autofill_query; for a query, the first column of its first row becomes
                    // the text, and a query with no rows gives an empty string because
                    // selectQueries then returns a single empty row.
                    if (attributes.has("autofill")
                            && attributes.optString("autofill").equalsIgnoreCase("true")) {
                        if (attributes.has("autofill_data")) {
                            editText.setText(attributes.optString("autofill_data"));
                        } else if (attributes.has("autofill_query")) {
                            try {
                                // If selectQueries fails before adding any row, the array is
                                // empty, optJSONObject(0) gives null and the resulting exception
                                // is caught here, leaving any earlier text in place.
                                JSONArray records = selectQueries(presenterContext, attributes.optString("autofill_query"));
                                editText.setText(records.optJSONObject(0).optString("value"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //// apply common attributes
                    textInputLayout = (TextInputLayout) setCommonAttributes(json, textInputLayout, layoutParams);
                }
                // The summary builds views disabled so shown values cannot be changed. Spinners, radio
                // groups and buttons, check boxes and rating bars get the same treatment.
                editText.setEnabled(isEditable());
                // The EditText is added after all attributes are applied, and the wrapper, not the
                // EditText, is what callers receive and place.
                textInputLayout.addView(editText);
                return textInputLayout;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a vertical container holding a label and a bordered RelativeLayout in which the
     * spinner and a drop-arrow image overlap. The data list, when non-null, fills "%s"
     * placeholders in the entry's query; knowView passes null, so queries run unchanged from
     * there.
     */
    private View getSpinner(int index, Context presenterContext, ArrayList<String> data, JSONObject json) {
        Log.d(TAG, "getSpinner()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (index >= 0)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null && context != null) {
                Spinner spinner = new Spinner(context);
                ImageView dropView = new ImageView(context);
                LinearLayout viewLinearLayout = new LinearLayout(context);
                RelativeLayout relativeLayout = new RelativeLayout(context);
                // The label uses the fixed label styling and gets no id or tag of its own.
                TextView textView = (TextView) getTextView(-1, presenterContext, json, true, false);
                LinearLayout.LayoutParams layoutParams = null;
                // Unlike the edit text, ids are assigned whether or not "id" is present: both
                // containers get random ids, and the spinner takes the entry's id, id2 or a random
                // id, with the outer container as its parentid.
                setViewIdAndTag(viewLinearLayout, json, false, null);
                setViewIdAndTag(relativeLayout, json, false, null);
                setViewIdAndTag(spinner, json, true, viewLinearLayout);
                // Sizes, the border and the arrow image are set only for a positive "id";
                // otherwise layoutParams stays null and the arrow view is added with no image and
                // default params.
                if (json.has("id") && json.optInt("id") > 0) {
                    layoutParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 30, 0, 0);
                    viewLinearLayout.setLayoutParams(layoutParams);
                    viewLinearLayout.setOrientation(LinearLayout.VERTICAL);

                    //////// relative parent params set //////////
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayout.setLayoutParams(relativeParams);
                    relativeLayout.setBackground(presenterContext.getResources().getDrawable(R.drawable.edit_text_border));
                    relativeLayout.setLayoutParams(relativeParams);

                    //////// spinner params set //////////
                    RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                    // The spinner is 80 px high with a 3 px top margin, in raw pixels rather than
                    // dp, and its background is transparent so the container's border shows
                    // through.
                    spinnerParams.setMargins(0, 3, 0, 0);
                    spinner.setLayoutParams(spinnerParams);
                    spinner.setGravity(Gravity.CENTER);
                    spinner.setBackground(presenterContext.getResources().getDrawable(R.color.transparent));

                    //////// image parent params set //////////
                    RelativeLayout.LayoutParams dropParams = new RelativeLayout.LayoutParams(80, 80);
                    dropParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    dropParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    dropView.setLayoutParams(dropParams);
                    dropView.setImageResource(R.drawable.drop);
                }

                // When the entry has attributes, setCommonAttributes gives the container fresh
                // params with zero margins unless a margin object is given, replacing the 30 px
                // top margin set above.
                viewLinearLayout = (LinearLayout) setCommonAttributes(json, viewLinearLayout, layoutParams);
                textView.setPadding(0, 0, 0, 10);
                final ArrayList<String> dataList = new ArrayList<>();
                ////// Set visibility
                if (json.has("attributes")) {
                    JSONObject attributeJson = json.optJSONObject("attributes");
                    viewLinearLayout = (LinearLayout) setDefaultVisibility(attributeJson, viewLinearLayout);
                }

                ////// Check if data exist to populate spinner
                if (json.optString("data", "").length() > 0) {
                    dataList.addAll(Arrays.asList(json.optString("data", "").split(",")));
                } else if (json.optString("query", "").length() > 0) {
                    dataList.addAll(getListFromQuery(presenterContext, json, data));
                    dataList.add(0, "Select " + json.optString("label", ""));
                }
                ArrayAdapter dataAdapter = new ArrayAdapter(presenterContext, android.R.layout.simple_spinner_item, dataList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
                // The adapter, not the spinner, is stored, keyed by optInt("id"), which is 0 for
                // an entry without an "id".
                spinners.put(json.optInt("id"), dataAdapter);
                spinner.setEnabled(isEditable());
                relativeLayout.addView(spinner);
                relativeLayout.addView(dropView);
                viewLinearLayout.addView(textView);
                viewLinearLayout.addView(relativeLayout);
                return viewLinearLayout;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a container holding a label and a RadioGroup. The container and label get random ids,
     * and the label's id is written into the entry as label_id before the group is tagged, so the
     * JSON tag shared by all three views carries it. The group takes the entry's id with the
     * container as parentid.
     */
    private View getRadioGroup(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getRadioGroup()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (index >= 0)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null && context != null) {
                RadioGroup radioGroup = new RadioGroup(context);
                LinearLayout layout = new LinearLayout(context);
                TextView textView = (TextView) getTextView(-1, presenterContext, json, true, false);

                /////// Layout params code
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                layout.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, 5, 0, 0);

                ////// set View and tag to json (IDs)
                setViewIdAndTag(layout, json, false, null);
                setViewIdAndTag(textView, json, false, null);
                json.putOpt("label_id", textView.getId() + "");
                setViewIdAndTag(radioGroup, json, true, layout);

                ////// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    // radiobutton_orientation arranges the buttons inside the group, while
                    // orientation arranges the label against the group; other values are ignored.
                    // RadioGroup.HORIZONTAL and VERTICAL are LinearLayout's inherited constants.
                    if (attributes.has("radiobutton_orientation")) {
                        if (attributes.optString("radiobutton_orientation").equalsIgnoreCase("horizontal")) {
                            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                        } else if (attributes.optString("radiobutton_orientation").equalsIgnoreCase("vertical")) {
                            radioGroup.setOrientation(RadioGroup.VERTICAL);
                        }
                    }
                    if (attributes.has("orientation")) {
                        if (attributes.optString("orientation").equalsIgnoreCase("horizontal")) {
                            layout.setOrientation(RadioGroup.HORIZONTAL);
                        } else if (attributes.optString("orientation").equalsIgnoreCase("vertical")) {
                            layout.setOrientation(RadioGroup.VERTICAL);
                        }
                    }
                    layout = (LinearLayout) setDefaultVisibility(attributes, layout);
                    // The group is padded 10 px on the side facing the label: left when the
                    // container is horizontal, which is a LinearLayout's default, and top when
                    // vertical. Without an attributes object no padding is set.
                    if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
                        radioGroup.setPadding(10, 0, 0, 0);
                    } else {
                        radioGroup.setPadding(0, 10, 0, 0);
                    }
                }
                layout = (LinearLayout) setCommonAttributes(json, layout, layoutParams);

                /////// Inner radio buttons params code
                if (json.has("radiobutton") && json.optJSONArray("radiobutton").length() > 0) {
                    JSONArray jsonArray = json.optJSONArray("radiobutton");
                    if (jsonArray != null) {
                        /////////// Add to radio group when count is > 1 ///////////
                        ArrayList<View> radioButtonsList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Null results from getRadioButton are dropped before the buttons are
                            // counted.
                            View radioButton = getRadioButton(jsonArray.optJSONObject(i), radioGroup);
                            if (radioButton != null) {
                                radioButtonsList.add(radioButton);
                            }
                        }
                        // With fewer than two usable buttons the container is still returned, but
                        // empty: neither the label nor the group is added to it.
                        if (radioButtonsList.size() > 1) { // if only one or zero radio buttons. discard
                            for (View radioButton : radioButtonsList) {
                                radioGroup.addView(radioButton);
                            }
                            // The buttons themselves were already disabled in getRadioButton,
                            // since disabling a RadioGroup does not disable its children.
                            radioGroup.setEnabled(isEditable());
                            layout.addView(textView);
                            layout.addView(radioGroup);
                            return layout;
                        }
                        return layout;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each button is treated as a parent, so it takes its own "id" or "id2", or else a random id,
     * and before tagging it copies attributes.tag into the top-level "tag" field of its JSON.
     */
    private View getRadioButton(JSONObject json, RadioGroup radioGroup) {
        Log.d(TAG, "getRadioButton()");
        RadioButton radioButton = new RadioButton(getPresenterContext());
        try {
            ////// Setting attributes
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            setViewIdAndTag((radioButton), json, true, (View) radioGroup.getParent());
            if (json.has("label")) {
                radioButton.setText(json.optString("label"));
            }
            if (json.has("attributes")) {
                JSONObject attributes = json.optJSONObject("attributes");
                if (attributes != null && attributes.has("default_selected")) {
                    // Checked only for "true" ignoring case; anything else, including absence,
                    // leaves the button unchecked.
                    radioButton.setChecked((getValidBoolean(attributes.optString("default_selected", "false"))));
                }
            }
            // Visibility here is read from the button's own object, not from its attributes as the
            // other builders do.
            radioButton = (RadioButton) setDefaultVisibility(json, radioButton);
            radioButton.setEnabled(isEditable());
            return radioButton;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a vertical container holding a horizontal row of label, image and camera button,
     * followed by a 1 px accent-coloured line. The entry must have an "attributes" object: without
     * one, writing result_on throws and the method returns null.
     */
    private View getImageViewLayout(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getImageViewLayout()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            // Here the context check only guards the reload; with index -1 the method goes on to
            // build views even when the presenter context is null.
            if (index >= 0 && context != null)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null) {
                JSONObject attributes = json.optJSONObject("attributes");
                LinearLayout childLinearLayout = new LinearLayout(context);
                LinearLayout parentLinearLayout = new LinearLayout(context);
                ImageView imageView = new ImageView(context);
                ImageButton childImageButton = new ImageButton(context);
                TextView textView = (TextView) getTextView(-1, presenterContext, json, false, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                parentLinearLayout.setLayoutParams(layoutParams);
                parentLinearLayout.setOrientation(LinearLayout.VERTICAL);

                //////// child params set //////////
                LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                childLinearLayout.setLayoutParams(childLayoutParams);
                childLinearLayout.setPadding(0, 0, 0, 30);
                childLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                ////// set View and tag to json (IDs)
                setViewIdAndTag(parentLinearLayout, json, true, null);
                setViewIdAndTag(imageView, json, false, parentLinearLayout);
                json.optJSONObject("attributes").putOpt("result_on", imageView.getId());
                setViewIdAndTag(childImageButton, json, false, parentLinearLayout);
                setViewIdAndTag(textView, json, false, parentLinearLayout);

                parentLinearLayout = (LinearLayout) setCommonAttributes(json, parentLinearLayout, layoutParams);

                //////// child text view params set //////////
                childLinearLayout.setWeightSum(8f);
                // Inside the row, whose weight sum is 8, the label is 200 px wide with weight 5,
                // the image 100 by 100 px with weight 3 and the button 100 by 80 px with weight 2;
                // all are centred.
                LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
                textviewLayoutParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(textviewLayoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(10, 0, 10, 0);


                //////// child Image view params set //////////
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(100, 100, 3);
                imageParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(imageParams);
                // The placeholder image stays unless attributes.drawable names an existing
                // drawable resource.
                imageView.setImageResource(R.drawable.empty_image);
                if (attributes.has("drawable")) {
                    String drawable = attributes.optString("drawable", "");
                    int drawableId = presenterContext.getResources().getIdentifier(drawable, "drawable", presenterContext.getPackageName());
                    if (drawableId > 0)
                        imageView.setImageResource(drawableId);
                }

                //////// child Image button params set //////////
                LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(100, 80, 2);
                imageButtonParams.gravity = Gravity.CENTER;
                childImageButton.setLayoutParams(imageButtonParams);
                // Unlike the input widgets, this camera button is not disabled through isEditable.
                childImageButton.setImageResource(R.drawable.cam_one);
                childImageButton.setBackgroundColor(presenterContext.getResources().getColor(R.color.transparent));
                childImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ///// Add horizontal line on the bottom of layout
                View horizontalLine = new View(context);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // Setting margins on the row's params after they were assigned still takes effect,
                // since the row holds this same params object and has not been laid out yet.
                childLayoutParams.setMargins(0, 5, 0, 0);
                horizontalLine.setLayoutParams(viewParams);
                horizontalLine.setBackgroundColor(presenterContext.getResources().getColor(R.color.colorAccent));
                childLinearLayout.addView(textView);
                childLinearLayout.addView(imageView);
                childLinearLayout.addView(childImageButton);
                parentLinearLayout.addView(childLinearLayout);
                parentLinearLayout.addView(horizontalLine);
                return parentLinearLayout;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isDefaultAttributes gives the fixed label look, black at 18 sp and multi-line, used for
     * labels inside other builders. isAddIds marks a standalone textview entry: only then does the
     * view get an id, a tag, common layout attributes and the text_color, text_size, text_style
     * and singleline attributes.
     */
    private View getTextView(int index, Context presenterContext, JSONObject json, boolean isDefaultAttributes, boolean isAddIds) {
        Log.d(TAG, "getTextView()");
        ContextThemeWrapper context = getPresenterContext();
        if (index >= 0)
            json = getLayoutJSONObject(index, presenterContext);
        if (json != null && context != null) {
            try {
                TextView textView = new TextView(context);
                //// Setting textView text
                if (json.has("label")) {
                    textView.setText(json.optString("label", ""));
                }

                //// Check if contains default attributes and apply it
                if (isDefaultAttributes) {
                    textView.setTextColor(presenterContext.getResources().getColor(R.color.black));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    textView.setSingleLine(false);
                }
                if (isAddIds) {
                    setViewIdAndTag(textView, json, true, null);
                    textView = (TextView) setCommonAttributes(json, textView, null);
                    //// Setting attributes
                    if (json.has("attributes")) {
                        JSONObject attributes = json.optJSONObject("attributes");
                        // Colour handling matches getEdittext, but with no black default when
                        // text_color is absent; a malformed "#" colour makes this method return
                        // null.
                        if (attributes.has("text_color")) {
                            String textColor = attributes.optString("text_color", "");
                            if (textColor.contains("#")) {
                                textView.setTextColor(Color.parseColor(attributes.getString("text_color")));
                            } else {
                                int colorId = presenterContext.getResources().getIdentifier(textColor, "color", presenterContext.getPackageName());
                                if (colorId > 0)
                                    textView.setTextColor(presenterContext.getResources().getColor(colorId));
                            }
                        }

                        if (attributes.has("text_size")) {
                            // getValidInt accepts only whole numbers, so "14" gives 14 sp and
                            // "14.5" is ignored.
                            int textSize = getValidInt(attributes.opt("text_size"));
                            if (textSize > 0)
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }

                        if (attributes.has("text_style")) {
                            textView.setTypeface(textView.getTypeface(), setTextStyle(attributes.optString("text_style", "normal")));
                        }

                        if (attributes.has("singleline")) {
                            if (getValidBoolean(attributes.opt("singleline"))) {
                                textView.setSingleLine(true);
                            } else { // default behaviour is multiline
                                textView.setSingleLine(false);
                                textView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            }
                        }
                    }
                }
                return textView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sized to its content, centred, with a 30 px top margin, and always given the entry's id, id2
     * or a random id. When attributes exist, setCommonAttributes replaces these params. Only a
     * "checked" value of "true", ignoring case, checks the box.
     */
    private View getCheckbox(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getCheckboxs()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (index >= 0)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null && context != null) {
                CheckBox checkBox = new CheckBox(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                layoutParams.gravity = Gravity.CENTER;
                checkBox.setLayoutParams(layoutParams);
                setViewIdAndTag(checkBox, json, true, null);
                checkBox = (CheckBox) setCommonAttributes(json, checkBox, layoutParams);
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    if (attributes.has("checked")
                            && getValidBoolean(attributes.optString("checked"))) {
                        checkBox.setChecked(true);
                    }
                }
                checkBox.setEnabled(isEditable());
                return checkBox;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The empty_image placeholder is set only when the entry has an attributes object, so an entry
     * without one shows no image; a drawable name that resolves to no resource keeps the
     * placeholder.
     */
    private View getImageView(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getImageView()");
        ContextThemeWrapper context = getPresenterContext();
        if (index >= 0)
            json = getLayoutJSONObject(index, presenterContext);
        if (json != null && context != null) {
            try {
                ImageView imageView = new ImageView(context);
                setViewIdAndTag((imageView), json, true, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView = (ImageView) setCommonAttributes(json, imageView, layoutParams);
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    imageView.setImageResource(R.drawable.empty_image);
                    if (attributes.has("drawable")) {
                        String drawable = attributes.optString("drawable", "");
                        int drawableId = presenterContext.getResources().getIdentifier(drawable, "drawable", presenterContext.getPackageName());
                        if (drawableId > 0)
                            imageView.setImageResource(drawableId);
                    }
                }

                return imageView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * knowView does not call this, since its imagebutton branch builds nothing. A drawable name
     * that resolves to no resource falls back to the camera image, a scale_type outside the listed
     * values leaves the default, and without scale_type the image is centre-cropped; none of this
     * runs without an attributes object. A malformed "#" background colour makes the method return
     * null.
     */
    View getImageButton(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getImageButton()");
        ContextThemeWrapper context = getPresenterContext();
        if (index >= 0)
            json = getLayoutJSONObject(index, presenterContext);
        if (json != null && context != null) {
            try {
                ImageButton imageButton = new ImageButton(context);
                setViewIdAndTag((imageButton), json, true, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                imageButton.setLayoutParams(layoutParams);
                imageButton = (ImageButton) setCommonAttributes(json, imageButton, layoutParams);
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    if (attributes.has("drawable")) {
                        String drawable = attributes.optString("drawable", "");
                        int drawableId = presenterContext.getResources().getIdentifier(drawable, "drawable", presenterContext.getPackageName());
                        if (drawableId > 0)
                            imageButton.setImageResource(drawableId);
                        else
                            imageButton.setImageResource(R.drawable.cam_one);
                    }
                    if (attributes.has("background_color")) {
                        String backgroundColor = attributes.optString("background_color", "");
                        if (backgroundColor.contains("#")) {
                            imageButton.setBackgroundColor(Color.parseColor(attributes.getString("background_color")));
                        } else {
                            int colorId = presenterContext.getResources().getIdentifier(backgroundColor, "color", presenterContext.getPackageName());
                            if (colorId > 0)
                                imageButton.setBackgroundColor(presenterContext.getResources().getColor(colorId));
                        }
                    }
                    if (attributes.has("scale_type")) {
                        if (attributes.optString("scale_type").equalsIgnoreCase("center")) {
                            imageButton.setScaleType(ImageView.ScaleType.CENTER);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("center_crop")) {
                            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("center_inside")) {
                            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("fit_center")) {
                            imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("fit_end")) {
                            imageButton.setScaleType(ImageView.ScaleType.FIT_END);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("fit_center")) {
                            imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("fit_start")) {
                            imageButton.setScaleType(ImageView.ScaleType.FIT_START);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("fit_xy")) {
                            imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else if (attributes.optString("scale_type").equalsIgnoreCase("matrix")) {
                            imageButton.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                    } else {
                        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                return imageButton;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Takes the entry's id, applies common attributes, then visibility, orientation and weightsum;
     * without an orientation the layout keeps LinearLayout's horizontal default. The params built
     * here, full width with a 30 px top margin, are set on the layout last, after
     * setCommonAttributes has run.
     */
    private View getLinearLayout(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getLinearLayout()");
        ContextThemeWrapper context = getPresenterContext();
        if (index >= 0)
            json = getLayoutJSONObject(index, presenterContext);
        if (json != null) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                setViewIdAndTag(linearLayout, json, true, null);
                linearLayout = (LinearLayout) setCommonAttributes(json, linearLayout, layoutParams);
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    linearLayout = (LinearLayout) setDefaultVisibility(attributes, linearLayout);
                    if (attributes.has("orientation")) {
                        if (attributes.optString("orientation").equalsIgnoreCase("vertical")) {
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
                        } else if (attributes.optString("orientation").equalsIgnoreCase("horizontal")) {
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                    if (attributes.has("weightsum")) {
                        // weightsum is read as a whole number and stored as a float: "4" gives
                        // 4.0, while "2.5" parses to 0 and leaves the weight sum unset.
                        float weightSum = getValidInt(attributes.opt("weightsum"));
                        if (weightSum > 0)
                            linearLayout.setWeightSum(weightSum);
                    }

                }
                linearLayout.setLayoutParams(layoutParams);
                return linearLayout;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * limit sets the star count and must be a whole number; an unparsable value gives 0 stars.
     * default_rating goes through Float.valueOf, so a non-numeric value throws and the method
     * returns null. The bar is disabled like the other inputs.
     */
    private View getRatingBar(int index, Context presenterContext, JSONObject json) {
        Log.d(TAG, "getRating()");
        try {
            ContextThemeWrapper context = getPresenterContext();
            if (index >= 0)
                json = getLayoutJSONObject(index, presenterContext);
            if (json != null && context != null) {
                RatingBar ratingBar = new RatingBar(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 30, 0, 0);
                layoutParams.gravity = Gravity.CENTER;
                ratingBar.setLayoutParams(layoutParams);
                setViewIdAndTag(ratingBar, json, true, null);
                //// Setting attributes
                if (json.has("attributes")) {
                    JSONObject attributes = json.optJSONObject("attributes");
                    if (attributes.has("limit")) {
                        ratingBar.setNumStars(getValidInt(attributes.optString("limit", "5")));
                    }
                    if (attributes.has("default_rating")) {
                        ratingBar.setRating(Float.valueOf(attributes.optString("default_rating", "0.0")));
                    }
                }
                ratingBar.setEnabled(isEditable());
                return ratingBar;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Values are compared ignoring case; any other value, an empty one or a missing key leaves the
     * visibility as it was. A null json throws inside the try and the view comes back unchanged.
     * Callers pass an attributes object, or the whole entry for radio buttons.
     */
    public View setDefaultVisibility(JSONObject json, View view) {
        Log.d(TAG, "setDefaultVisibility()");
        try {
            if (json.has("default_visible") && json.get("default_visible").toString().length() > 0) {
                if (json.get("default_visible").toString().equalsIgnoreCase("visible")) {
                    view.setVisibility(View.VISIBLE);
                } else if (json.get("default_visible").toString().equalsIgnoreCase("invisible")) {
                    view.setVisibility(View.INVISIBLE);
                } else if (json.get("default_visible").toString().equalsIgnoreCase("gone")) {
                    view.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Unknown style names give Typeface.NORMAL, as "normal" does; callers pass the result with the
     * current typeface to setTypeface, which applies the style to that face.
     */
    private int setTextStyle(String style) {
        int textStyle = Typeface.NORMAL;
        if (style.equalsIgnoreCase("bold")) {
            textStyle = Typeface.BOLD;
        } else if (style.equalsIgnoreCase("italic")) {
            textStyle = Typeface.ITALIC;
        } else if (style.equalsIgnoreCase("bold_italic")) {
            textStyle = Typeface.BOLD_ITALIC;
        } else if (style.equalsIgnoreCase("normal")) {
            textStyle = Typeface.NORMAL;
        }

        return textStyle;
    }

    ////// used to set common attributes: height, width, gravity, margin, padding, weight and visibility
    View setCommonAttributes(JSONObject json, View view, LinearLayout.LayoutParams params) {
        // Always builds new params, width MATCH_PARENT and height WRAP_CONTENT unless given; width
        // and height are raw pixel ints or the -1 and -2 match and wrap constants, and gravity
        // must be a positive numeric Gravity value. Missing margin or padding sides count as 0, so
        // margin {"left":8,"top":4} gives (8, 4, 0, 0). Nothing happens without an attributes
        // object.
        Log.d(TAG, "setHeightWidthGravity()");
        try {
            if (json != null && json.has("attributes")) {
                JSONObject attributes = json.optJSONObject("attributes");
                int height = LinearLayout.LayoutParams.WRAP_CONTENT,
                        width = LinearLayout.LayoutParams.MATCH_PARENT;
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 30, 0, 0);
                }
                if (attributes.has("height")) {
                    height = attributes.optInt("height", LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                if (attributes.has("width")) {
                    width = attributes.optInt("width", LinearLayout.LayoutParams.MATCH_PARENT);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                if (attributes.has("gravity")) {
                    int gravity = getValidInt(attributes.opt("gravity"));
                    if (gravity > 0)
                        layoutParams.gravity = gravity;
                }

                if (attributes.has("margin")) {
                    // A "margin" or "padding" that is not an object leaves innerJson null, and a
                    // non-numeric "weight" makes parseFloat throw; either exception is caught and
                    // skips every step after it.
                    JSONObject innerJson = attributes.optJSONObject("margin");
                    int mLeft = 0, mRight = 0, mTop = 0, mBottom = 0;
                    if (innerJson.has("left")) {
                        mLeft = getValidInt(innerJson.opt("left"));
                    }
                    if (innerJson.has("right")) {
                        mRight = getValidInt(innerJson.opt("right"));
                    }
                    if (innerJson.has("top")) {
                        mTop = getValidInt(innerJson.opt("top"));
                    }
                    if (innerJson.has("bottom")) {
                        mBottom = getValidInt(innerJson.opt("bottom"));
                    }
                    layoutParams.setMargins(mLeft, mTop, mRight, mBottom);
                }

                if (attributes.has("padding")) {
                    JSONObject innerJson = attributes.optJSONObject("padding");
                    int pLeft = 0, pRight = 0, pTop = 0, pBottom = 0;
                    if (innerJson.has("left")) {
                        pLeft = getValidInt(innerJson.opt("left"));
                    }
                    if (innerJson.has("right")) {
                        pRight = getValidInt(innerJson.opt("right"));
                    }
                    if (innerJson.has("top")) {
                        pTop = getValidInt(innerJson.opt("top"));
                    }
                    if (innerJson.has("bottom")) {
                        pBottom = getValidInt(innerJson.opt("bottom"));
                    }
                    view.setPadding(pLeft, pTop, pRight, pBottom);
                }
                if (attributes.has("weight")) {
                    layoutParams.weight = Float.parseFloat(attributes.optString("weight", "0"));
                }
                // Visibility and the new params come last, so any earlier exception leaves the
                // view's existing params and visibility in place.
                view = setDefaultVisibility(attributes, view);
                view.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The summary only shows values, so its views are built disabled.
     */
    boolean isEditable() {
        return false;
    }

    View root() {
        // rootView is static, so every builder shares one root; clearRoot sets it back to null.
        return rootView;
    }

    void clearRoot() {
        rootView = null;
    }

    //// presenter's themed context, or null if not set
    ContextThemeWrapper getPresenterContext() {
        // Reads SummaryPresenter's static themed context; most builders check this and return null
        // while it is unset.
        if (SummaryPresenter.contextThemeWrapper != null)
            return SummaryPresenter.contextThemeWrapper;
        else
            return null;
    }

    /**
     * Each entry of data replaces the next "%s" in the query, in order: a='%s' and b='%s' with [X,
     * Y] gives a='X' and b='Y'; surplus values change nothing once placeholders run out. Each
     * result row's "value" becomes one item, and an exception part way keeps the items read so
     * far.
     */
    private ArrayList<String> getListFromQuery(Context presenterContext, JSONObject json, ArrayList<String> data) {
        Log.d(TAG, "getListFromQuery()");
        ArrayList<String> dataList = new ArrayList<>();
        try {
            String query = json.optString("query", "");
            if (data != null) {
                for (String name : data) {
                    query = query.replaceFirst("%s", name);
                }
            }
            Log.d(TAG, query);
            JSONArray jsonArray = selectQueries(presenterContext, query);
            // Setting data in list for spinner
            for (int j = 0; j < jsonArray.length(); j++) {
                dataList.add(jsonArray.getJSONObject(j).getString("value"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Opens the shared DBAdapter and runs the query as given, putting the first column of each
     * row, as a string, into a JSON object under "value". No rows gives one row with "", so
     * callers see at least one element unless the query itself throws, which leaves the array
     * empty. A SQL NULL makes put drop the key, so that row has no "value".
     */
    private JSONArray selectQueries(Context context, String query) {
        JSONArray recordsJson = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            DBAdapter dbAdapter = DBAdapter.getInstance(context);
            dbAdapter.open();
            Cursor cursor = dbAdapter.getDB().rawQuery(
                    query, null);
            int count = cursor.getCount();
            Log.d(TAG, "cursor count= " + cursor.getCount());
            if (count > 0) {    // Checking if data exist
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    JSONObject row = new JSONObject();
                    row.put("value", cursor.getString(0));
                    recordsJson.put(row);
                    cursor.moveToNext();
                }
            } else {
                json.put("value", "");
                recordsJson.put(json);
            }
            cursor.close();
            Log.d(TAG, "SelectQueries= " + recordsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordsJson;
    }

    /**
     * Parses the value's text as a whole number and gives 0 on null or anything else: JSON 12 or
     * "12" give 12, while 12.0 or "12.5" give 0. Most callers treat 0 as not set.
     */
    int getValidInt(Object intValue) {
        Log.d(TAG, "In getValidInt()");
        int returnValue = 0;
        try {
            returnValue = Integer.parseInt(intValue.toString());
            Log.d(TAG, "return:" + intValue.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * True only when the value's text is "true" ignoring case, so a JSON true or "TRUE" count
     * while "yes", 1 and null give false.
     */
    boolean getValidBoolean(Object booleanValue) {
        Log.d(TAG, "In getValidBoolean()");
        boolean returnValue = false;
        try {
            returnValue = Boolean.parseBoolean(booleanValue.toString());
            Log.d(TAG, "return: " + returnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * A view marked isParent takes the entry's "id", recording jsonkey to id in keysToViews, or
     * else its "id2"; every other view, and any entry without either key, gets a random id. Both
     * id branches apply only while this builder has no entry under -1. A non-numeric id becomes 0
     * through getValidInt.
     */
    void setViewIdAndTag(View v, JSONObject json, boolean isParent, View parent) {
        Log.d(TAG, "in setViewIdAndTag()");
        int mKey = -1;
        try {
            if (v != null) {
                if (isParent && json.has("id") && hashMap.indexOfKey(-1) < 0) {
                    mKey = getValidInt(json.opt("id"));
                    Log.d(TAG, "JSON id used");
                    if (json.has("jsonkey")) {
                        // For this one id the jsonkey is additionally written through Logger;
                        // nothing else differs.
                        if (mKey == 103) {
                            json.optString("jsonkey", "");
                            Logger.d(TAG, json.optString("jsonkey", ""));
                        }
                        keysToViews.put(json.optString("jsonkey", ""), mKey);
                    }
                } else if (isParent && json.has("id2") && hashMap.indexOfKey(-1) < 0) {
                    mKey = getValidInt(json.opt("id2"));
                    Log.d(TAG, "JSON id2 used");
                } else {
                    mKey = getRandomId();
                    Log.d(TAG, "Random Id Used");
                }
                // The id is appended to ids even when it repeats one already there. parentid is
                // written into the entry itself, so when several views share one JSON object, the
                // last call's value is what all their tags show.
                v.setId(mKey);
                ids.add(mKey);
                if (parent != null) {
                    json.put("parentid", parent.getId());
                } else {
                    json.put("parentid", mKey);
                }

                // Radio buttons copy attributes.tag up to the entry's top level before the entry
                // becomes the view's tag.
                if (v instanceof RadioButton) {
                    if (json.has("attributes")) {
                        JSONObject attributes = json.optJSONObject("attributes");
                        if (attributes != null) {
                            json.putOpt("tag", attributes.optString("tag", ""));
                        }
                    }
                }
                v.setTag(json);
                // On a duplicate id the first entry stays in hashMap and this one is only logged,
                // though the view still gets this JSON as its tag.
                if (hashMap.indexOfKey(mKey) < 0) {
                    hashMap.put(mKey, json);
                } else {
                    Log.d(TAG, mKey + " DUPLICATE KEY" + ", json: " + json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //// random id generator
    private int getRandomId() {
        // nextInt(90000) + 10000 gives 10000 to 99999 inclusive. A taken id triggers another draw
        // through recursion, and only this builder's hashMap is checked, not the shared ids list.
        Random rand = new Random();
        int mKey = rand.nextInt(90000) + 10000;
        if (hashMap.indexOfKey(mKey) >= 0) {
            return getRandomId();
        }
        return mKey;
    }
}
