/*
 * Saves the form built by SummaryFormBuilder as a JSON record in the data table and restores it
 * later, pushing values back into views or, when a key has no view on screen, into the shared
 * dynamicVariables map. The layout's jsonkey/id pairs from getJsonKeys drive both directions:
 * getjsonNew reads each view through getValueFromView, and fetchAndDisplayNew writes each stored
 * value back through setValueToView. Image paths travel separately as metadata rows tied to the
 * current record, saved by savingMetaData and reloaded by fetchAndDisplayMetaData. Every operation
 * after insertData finds its record through the CURRENT_DATAID setting, so insertData, or an
 * earlier session that set that id, must run first.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltara.invitation.Constants;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.entities.Metadata_Entity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.dynamicVariables;
import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.hashMapForSpinners;
import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.jsonKeyToViewMap;
import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.rootView;

/**
 * Stateless helper: every method reads or writes the static rootView, jsonKeyToViewMap,
 * hashMapForSpinners and dynamicVariables owned by SummaryFormBuilder, so a form must already be
 * built and rootView set before these calls make sense.
 */
public class SummarySaveAndReload {

    private static final String TAG = SummarySaveAndReload.class.getSimpleName();

    SummarySaveAndReload() {

    }

    /**
     * Creates a new OPEN record for the form and makes it current; on any exception nothing is
     * stored and CURRENT_DATAID keeps its old value.
     */
    void insertData(Context context) {

        Log.d(TAG, "in insertData()");
        Log.d("insertData in SR", "");
        try {

            String deviceid = SelectQueries.getSetting(context, Settings.DEVICE_ID);
            // A fresh random UUID is the record key; it is also what later updates and fetches
            // look up through CURRENT_DATAID.
            String uuid = getUUID();
            ContentValues content_values = new ContentValues();
            content_values.put(TRANSC_TBL.UUID, uuid);
            content_values.put(TRANSC_TBL.VILLAGE_ID, SelectQueries.getSetting(context, Settings.VILLAGE_ID));
            content_values.put(TRANSC_TBL.TYPE, SelectQueries.getSetting(context, Settings.TYPE));
            content_values.put(TRANSC_TBL.SUBTYPE, SelectQueries.getSetting(context, Settings.TYPE));
            // Snapshot of the form as it is now, in the keyed-object shape that fetchAndDisplayNew
            // reads back.
            content_values.put(TRANSC_TBL.JSON, String.valueOf(getjsonNew(context)));
            // Creation time is stored in whole seconds since the epoch, not milliseconds.
            content_values.put(TRANSC_TBL.CREATED, System.currentTimeMillis() / 1000);
            content_values.put(TRANSC_TBL.STATUS, "OPEN");
            content_values.put(TRANSC_TBL.DEVICEID, deviceid);

            Log.d(TAG, "content_values : " + content_values);


            long status = InsertQueries.insertdata(context, Constants.TB3_DATA, content_values);
            // The new UUID becomes current only when the insert reports a positive row id, so a
            // failed insert leaves later updates pointed at the previous record.
            if (status > 0)
            {

                Log.d(TAG, "UUID = " + uuid);
                InsertQueries.setSetting(context, Settings.CURRENT_DATAID, uuid);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in insertData(): " + e);
        }
    }

    /**
     * Rewrites the JSON of the current record from the live form; returns true only when at least
     * one row changed, and false when no presenter context exists, nothing matched CURRENT_DATAID,
     * or an exception occurred.
     */
    boolean updateData() {

        Log.d(TAG, "in updateData()");
        try {

            // A new SummaryFormBuilder is used only to reach the presenter context, whose base
            // context serves for all database and settings access below.
            SummaryFormBuilder sfb = new SummaryFormBuilder();
            ContextThemeWrapper wrapper = sfb.getPresenterContext();
            if (null != wrapper) {
                try {
                    // If the form holds a view with id 1111, its current value is also kept in the
                    // OTHER setting; failures here are caught on their own so the JSON update
                    // still runs.
                    View view = rootView.findViewById(1111);
                    if (null != view) {
                        String othertext = new SummarySaveAndReload().getValueFromView(view);
                        InsertQueries.setSetting(wrapper.getBaseContext(), Settings.OTHER, othertext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContentValues content_values = new ContentValues();
                content_values.put(TRANSC_TBL.JSON, String.valueOf(getjsonNew(wrapper.getBaseContext())));
                Log.d(TAG, "content_values = " + content_values.toString());
                long status = UpdateQueries.updateDataTBL(wrapper.getBaseContext(), content_values, SelectQueries.getSetting(wrapper.getBaseContext(), Settings.CURRENT_DATAID));
                if (status > 0) {
                    Log.d(TAG, "data updated successfully");
                    return true;
                } else {
                    Log.d(TAG, "data updated failed");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in updateData(): " + e);
        }
        return false;
    }

    /**
     * Sets only the STATUS column of the current record, leaving its JSON untouched; success or
     * failure is only logged, and nothing happens when no presenter context exists.
     */
    void updateDataStatus(String status) {

        Log.d(TAG, "in updateDataStatus()");
        try {

            SummaryFormBuilder sfb = new SummaryFormBuilder();
            ContextThemeWrapper wrapper = sfb.getPresenterContext();
            if (null != wrapper) {

                ContentValues content_values = new ContentValues();
                content_values.put(TRANSC_TBL.STATUS, status);
                Log.d(TAG, "content_values = " + content_values.toString());
                long updatedRows = UpdateQueries.updateDataTBL(wrapper.getBaseContext(), content_values, SelectQueries.getSetting(wrapper.getBaseContext(), Settings.CURRENT_DATAID));
                if (updatedRows > 0) {
                    Log.d(TAG, "data updated successfully");
                } else {
                    Log.d(TAG, "data updated failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in updateDataStatus(): " + e);
        }
    }

    /**
     * Reloads the current record and spreads its stored values over the form, the reverse of
     * getjsonNew.
     */
    void fetchAndDisplayNew(Context context) {

        Log.d(TAG, "in fetchAndDisplay()");

        try {

            JSONObject mainjson = null;
            SummaryFormBuilder sfb = new SummaryFormBuilder();

            // If no record matches CURRENT_DATAID, te or its JSON is missing and the resulting
            // exception is caught, leaving the form as it is.
            Transc_Entitiy te = SelectQueries.getDataFrmDataid(context, SelectQueries.getSetting(context, Settings.CURRENT_DATAID));
            String json = te.JSON;
            if (json != null && json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                // Values sit one level down, under the key named by the JSONARRAY_KEY setting; a
                // record without that object restores nothing.
                mainjson = jsonObject.optJSONObject(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY));
            }
            if (null != mainjson) {
                Logger.d(TAG, "mainjson = " + mainjson);
                Logger.d(TAG, "jsonKeyToViewMap = " + jsonKeyToViewMap);
                Iterator<String> keys = mainjson.keys();
                // For example, with {"K":{"name":"A","code":"7"}} where only name maps to a view
                // on screen, name is written to that view and code goes into dynamicVariables.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Logger.d(TAG, "key = " + key);
                    if (jsonKeyToViewMap.get(key) != null) {
                        // jsonKeyToViewMap gives the view id for a key; when that id is not
                        // present in rootView, the value is kept as a variable so it can still be
                        // saved again later.
                        int viewId = sfb.getValidInt(jsonKeyToViewMap.get(key));
                        String value = mainjson.optString(key, "");
                        View v = rootView.findViewById(viewId);
                        if (null != v) {
                            setValueToView(context, v, value, null);
                        } else {
                            setValueToVariable(key, value);
                        }
                    } else {
                        setValueToVariable(key, mainjson.optString(key, ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "ERROR in fetchAndDisplay()");
        }
    }

    /**
     * Collects every view id that has a jsonkey in the layout JSON, scanning each top-level entry
     * plus its subviews, onactivityresult and onresume arrays, one level deep only.
     */
    private SparseArray<String> getJsonKeys(Context context) {
        Log.d(TAG, "getJsonKeys()");
        // SparseArray keeps ids in ascending order, so callers iterate fields by view id, not by
        // layout order; a repeated id keeps only the key seen last.
        SparseArray<String> keys = new SparseArray<>();
        SummaryFormBuilder sfb = new SummaryFormBuilder();
        try {
            JSONArray form_builder_array = sfb.getLayoutJSONObject(context);

            for (int i = 0; i < form_builder_array.length(); i++) {

                if (form_builder_array.optJSONObject(i).has("jsonkey")) {
                    String key = form_builder_array.optJSONObject(i).optString("jsonkey");
                    if (null != key) {

                        // Spaces become underscores, so a jsonkey "first name" on id 12 yields the
                        // entry 12 to first_name, and that underscored name is the JSON key
                        // written and read.
                        key = key.replaceAll(" ", "_");
                        // An entry with a jsonkey but no id is stored under id 0 by optInt's
                        // default.
                        keys.put(form_builder_array.optJSONObject(i).optInt("id"), key);
                    }
                }
                if (form_builder_array.optJSONObject(i).has("subviews")) {
                    JSONArray innerarray = form_builder_array.optJSONObject(i).optJSONArray("subviews");
                    for (int j = 0; j < innerarray.length(); j++) {
                        if (innerarray.optJSONObject(j).has("jsonkey")) {
                            String key = innerarray.optJSONObject(j).optString("jsonkey");
                            if (null != key) {
                                key = key.replaceAll(" ", "_");
                                keys.put(innerarray.optJSONObject(j).optInt("id"), key);
                            }
                        }
                    }
                }
                if (form_builder_array.optJSONObject(i).has("onactivityresult")) {
                    JSONArray innerarray = form_builder_array.optJSONObject(i).optJSONArray("onactivityresult");
                    for (int j = 0; j < innerarray.length(); j++) {
                        if (innerarray.optJSONObject(j).has("jsonkey")) {
                            String key = innerarray.optJSONObject(j).optString("jsonkey");
                            if (null != key) {
                                key = key.replaceAll(" ", "_");
                                keys.put(innerarray.optJSONObject(j).optInt("id"), key);
                            }
                        }
                    }
                }
                if (form_builder_array.optJSONObject(i).has("onresume")) {
                    JSONArray innerarray = form_builder_array.optJSONObject(i).optJSONArray("onresume");
                    for (int j = 0; j < innerarray.length(); j++) {
                        if (innerarray.optJSONObject(j).has("jsonkey")) {
                            String key = innerarray.optJSONObject(j).optString("jsonkey");
                            if (null != key) {
                                key = key.replaceAll(" ", "_");
                                keys.put(innerarray.optJSONObject(j).optInt("id"), key);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Builds the older list-shaped snapshot: an array of objects with value, viewid and label for
     * each keyed view present in rootView, wrapped under the JSONARRAY_KEY setting name.
     */
    public JSONObject getjson(Context context) {
        Log.d(TAG, "in getjson()");
        JSONArray array = new JSONArray();
        JSONObject mainobject = new JSONObject();
        try {
            SparseArray<String> keys = getJsonKeys(context);
            for (int i = 0; i < keys.size(); i++) {
                JSONObject object = new JSONObject();
                // Keys whose view is not on screen are skipped here, unlike getjsonNew, which
                // falls back to dynamicVariables.
                View v = rootView.findViewById(keys.keyAt(i));
                if (null != v) {
                    try {

                        object.putOpt("value", getValueFromView(v));
                        object.putOpt("viewid", keys.keyAt(i));
                        object.putOpt("label", keys.valueAt(i));
                        array.put(object);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            mainobject.put(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY), array);

            Log.d(TAG, String.valueOf(mainobject));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in getjson(): " + e);
        }

        return mainobject;


    }

    /**
     * Builds the snapshot actually stored by insertData and updateData: one flat object mapping
     * each underscored jsonkey to its value, wrapped under the JSONARRAY_KEY setting name.
     */
    private JSONObject getjsonNew(Context context) {
        Log.d(TAG, "in getjson()");
        JSONObject mainobject = new JSONObject();
        JSONObject object = new JSONObject();

        try {

            SparseArray<String> keys = getJsonKeys(context);
            for (int i = 0; i < keys.size(); i++) {

                // For each keyed id the live view wins; when the view is absent, the value comes
                // from dynamicVariables under the same key, which is where fetchAndDisplayNew
                // parks such values.
                View v = rootView.findViewById(keys.keyAt(i));
                if (null != v) {
                    try {
                        String value = getValueFromView(v);
                        // Two ids sharing a jsonkey write the same name, so the one with the
                        // higher view id overwrites the other.
                        object.putOpt(keys.valueAt(i), value);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {

                    object.putOpt(keys.valueAt(i), getValueFromVariable(keys.valueAt(i)));
                }
            }

            // An exception here returns an empty object, and the caller then stores that as the
            // record's JSON.
            mainobject.put(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY), object);
            Log.d(TAG, String.valueOf(mainobject));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in getjson(): " + e);
        }

        return mainobject;


    }

    /**
     * Restores images for the current record: every metadata row with a non-empty PATH and TAG is
     * decoded from its file and shown in the view whose id is VIEWID.
     */
    void fetchAndDisplayMetaData(Context context) {

        Log.d(TAG, "Inside fetchAndDisplayMetaData()");

        try {
            if (null != context) {
                // Does nothing until the form's rootView exists, since the target views are looked
                // up in it.
                if (null != rootView) {

                    ArrayList<Metadata_Entity> metadata = SelectQueries.getMetadataFromDataId(context, SelectQueries.getSetting(context, Settings.CURRENT_DATAID));

                    if (metadata.size() > 0) {
                        Log.d(TAG, String.valueOf(metadata));
                        for (int i = 0; i < metadata.size(); i++) {
                            if (null != metadata.get(i).PATH && metadata.get(i).PATH.length() > 0) {
                                if (null != metadata.get(i).TAG && metadata.get(i).TAG.length() > 0) {

                                    String file_path = metadata.get(i).PATH;
                                    // decodeFile yields null for a missing or unreadable file;
                                    // setValueToView then leaves that image view unchanged.
                                    Bitmap bitmap = BitmapFactory.decodeFile(file_path);

                                    int imageViewId = metadata.get(i).VIEWID;
                                    // VIEWID must name an ImageView; any other view type makes
                                    // this cast throw, and the catch below stops the remaining
                                    // rows from loading.
                                    ImageView imageView = (ImageView) rootView.findViewById(imageViewId);

                                    if (null != imageView) {
                                        setValueToView(context, imageView, null, bitmap);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in fetchAndDisplayMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
    }

    /**
     * Returns the stored image path for a view id, used as that image view's form value; gives ""
     * when nothing matches or on any error.
     */
    private String fetchImagePathFromMetaData(int viewId) {

        Log.d(TAG, "Inside fetchAndDisplayMetaData()");

        try {
            SummaryFormBuilder sfb = new SummaryFormBuilder();
            // The presenter's base context is cast to ContextThemeWrapper; if it is of another
            // type the cast throws and the method returns "".
            ContextThemeWrapper context = (ContextThemeWrapper) sfb.getPresenterContext().getBaseContext();
            if (null != context) {
                if (null != rootView) {

                    ArrayList<Metadata_Entity> metadata = SelectQueries.getMetadataFromDataId(context, SelectQueries.getSetting(context, Settings.CURRENT_DATAID));

                    if (metadata.size() > 0) {
                        // The first row for the current record with a non-empty TAG, the same
                        // VIEWID and a non-empty PATH wins, for example view 40 with two such rows
                        // returns the earlier row's path.
                        for (int i = 0; i < metadata.size(); i++) {
                            if (null != metadata.get(i).TAG && metadata.get(i).TAG.length() > 0) {

                                if (metadata.get(i).VIEWID == viewId) {
                                    if (null != metadata.get(i).PATH && metadata.get(i).PATH.length() > 0) {
                                        return metadata.get(i).PATH;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in fetchAndDisplayMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
        return "";
    }

    /**
     * Stores one image's metadata for the current record, keeping at most one row per TAG: a row
     * whose TAG matches ignoring case is updated in place, otherwise a new row is inserted.
     */
    void savingMetaData(Context context, HashMap<String, String> metadata_hashmap) {

        Log.d(TAG, "in savingMetaData()");

        try {
            ContentValues meta_values = new ContentValues();
            meta_values.put(METADATA_TBL.TAG, metadata_hashmap.get(METADATA_TBL.TAG));
            meta_values.put(METADATA_TBL.VIEWID, metadata_hashmap.get(METADATA_TBL.VIEWID));
            meta_values.put(METADATA_TBL.PATH, metadata_hashmap.get(METADATA_TBL.PATH));
            meta_values.put(METADATA_TBL.LAT, metadata_hashmap.get(METADATA_TBL.LAT));
            meta_values.put(METADATA_TBL.LNG, metadata_hashmap.get(METADATA_TBL.LNG));
            meta_values.put(METADATA_TBL.ACCURACY, metadata_hashmap.get(METADATA_TBL.ACCURACY));
            meta_values.put(METADATA_TBL.CREATED, metadata_hashmap.get(METADATA_TBL.CREATED));
            meta_values.put(METADATA_TBL.STATUS, metadata_hashmap.get(METADATA_TBL.STATUS));
            // DATA_SERVER_ID is always written empty, on insert and on update alike.
            meta_values.put(METADATA_TBL.DATA_SERVER_ID, "");

            int metadataid = 0;
            boolean metadataToBeUpdated = false;
            // With a null context nothing is written.
            if (null != context) {
                ArrayList<Metadata_Entity> metadata = SelectQueries.getMetadataFromDataId(context, SelectQueries.getSetting(context, Settings.CURRENT_DATAID));
                for (int i = 0; i < metadata.size(); i++) {
                    // A stored row with a null TAG throws here and aborts the save through the
                    // catch below.
                    if (metadata.get(i).TAG.equalsIgnoreCase(meta_values.getAsString(METADATA_TBL.TAG))) {
                        metadataToBeUpdated = true;
                        // metadataid is the position in the fetched list, not a database id; the
                        // row's own ID is read from that position when updating.
                        metadataid = i;
                        break;
                    }
                }

                Log.d(TAG, "saving metadata");
                Log.d(TAG, "METADATA-Values: "  + meta_values);

                if (!metadataToBeUpdated) {
                    // DATA_ID is set only for new rows, tying them to the current record; updated
                    // rows keep their existing DATA_ID.
                    meta_values.put(METADATA_TBL.DATA_ID, SelectQueries.getSetting(context, Settings.CURRENT_DATAID));
                    long status = InsertQueries.insertdata(context, Constants.TB2_METADATA, meta_values);
                    if (status > 0) {
                        Log.d(TAG, "metadata inserted successfully");

                    }

                } else {

                    // For example, saving tag "PHOTO1" when a row tagged "photo1" exists updates
                    // that row rather than adding a second one.
                    long status = UpdateQueries.updateMetaDataTBL(context,meta_values, metadata.get(metadataid).ID);
                    if (status > 0) {
                        Log.d(TAG, "metadata updated successfully");

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in savingMetaData()");
            Log.e(TAG, String.valueOf(e));
        }

    }

    /**
     * Reads a view's current value as a string; every branch yields "" when there is no value, and
     * any exception, including a view whose tag is not a JSONObject, also yields "".
     */
    String getValueFromView(View view) {

        Log.d(TAG, "getValueFromView()");
        SummaryFormBuilder sfb = new SummaryFormBuilder();
        String value = "";
        if (null != view) {
            try {

                // Views flagged auto_capture in their JSON tag are read from dynamicVariables
                // instead of from the widget itself.
                if (sfb.getValidBoolean(((JSONObject) view.getTag()).optString("auto_capture"))) {
                    value = getValueFromVariable(view);
                } else if (view instanceof EditText) {

                    value = ((EditText) view).getText().toString();

                } else if (view instanceof Spinner) {
                    // Position 0 counts as no selection, so the spinner's first item is never
                    // saved as a value.
                    if (((Spinner) view).getSelectedItemPosition() == 0) {
                        value = "";
                    } else {
                        value = ((Spinner) view).getSelectedItem().toString();
                    }

                } else if (view instanceof RadioButton) {
                    value = ((RadioButton) view).getText().toString();

                } else if (view instanceof RadioGroup) {

                    // A group's value is the "tag" field of the checked button's JSON tag, not its
                    // visible text; with nothing checked the value stays "".
                    RadioButton radioButton = (RadioButton) view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
                    if (null != radioButton && radioButton.isChecked()) {
                        JSONObject tagobj = (JSONObject) radioButton.getTag();
                        if (null != tagobj) {
                            value = tagobj.optString("tag", "");
                        }
                    }


                } else if (view instanceof CheckBox) {
                    value = ((CheckBox) view).isChecked() ? "true" : "false";

                }  else if (view instanceof ImageView) {
                    // An image view's value is its stored file path from metadata, not its pixels.
                    value = fetchImagePathFromMetaData(view.getId());

                } else if (view instanceof Button) {
                    value = ((Button) view).getText().toString();

                } else if (view instanceof TextView) {
                    value = ((TextView) view).getText().toString();

                } else if (view instanceof RatingBar) {
                    // A rating of zero or less is saved as "", so an untouched bar stores no
                    // value.
                    if (((RatingBar) view).getRating() <= 0.0) {
                        value = "";
                    } else if (((RatingBar) view).getRating() > 0.0) {
                        value = String.valueOf(((RatingBar) view).getRating());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                value = "";
            }
        }
        return value;
    }

    /**
     * Looks up the value for an auto_capture view in dynamicVariables under the jsonkey in its
     * JSON tag; a missing entry or tag gives "".
     */
    private String getValueFromVariable(View view) {
        Log.d(TAG, "getValueFromView()");
        try {
            String jsonkey = ((JSONObject) view.getTag()).optString("jsonkey");
            if (null != jsonkey) {
                Object value = dynamicVariables.get(jsonkey);
                if (null != value) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup by key directly, used for layout keys that have no view on screen; a null key or
     * missing entry gives "".
     */
    String getValueFromVariable(String jsonKey) {
        Log.d(TAG, "getValueFromView()");
        try {
            if (null != jsonKey) {
                Object value = dynamicVariables.get(jsonKey);
                if (null != value) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes a stored value, or for image views a bitmap, into a view on the UI thread; context
     * must be an Activity, otherwise the cast throws and the value is silently not applied.
     */
    private void setValueToView(final Context context, final View view, final String value, final
    Bitmap bitmap) {

        Log.d(TAG, "setValueToView()");

        try {

            final SummaryFormBuilder sfb = new SummaryFormBuilder();
            if (null != view && null != context) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        try {

                            JSONObject property_object = (JSONObject) view.getTag();

                            // auto_capture views get the value in dynamicVariables instead,
                            // mirroring getValueFromView, so the widget itself is not changed.
                            if (sfb.getValidBoolean(property_object.optString("auto_capture"))) {

                                String jsonKey = property_object.optString("jsonkey");
                                setValueToVariable(jsonKey, value);
                            } else if (view instanceof EditText) {
                                ((EditText) view).setText(value);
                            } else if (view instanceof Spinner) {


                                // The spinner's adapter is found by view id; the value must equal
                                // one of its item strings for the intended item to be selected,
                                // and an empty value leaves the selection alone.
                                ArrayAdapter<String> dataAdapter = hashMapForSpinners.get(view.getId());

                                if (null != dataAdapter && value.length() > 0) {

                                    int spinnerPosition = dataAdapter.getPosition(value);
                                    ((Spinner) view).setSelection(spinnerPosition);
                                }
                            } else if (view instanceof RadioGroup) {

                                // Collects only the direct RadioButton children; buttons nested
                                // deeper in the group are not considered.
                                RadioGroup radiog = ((RadioGroup) view);
                                int radioCount = radiog.getChildCount();
                                ArrayList<RadioButton> radios = new ArrayList<RadioButton>();

                                for (int k = 0; k < radioCount; k++)
                                {
                                    View child = radiog.getChildAt(k);

                                    if (child instanceof RadioButton) {

                                        radios.add((RadioButton) child);
                                    }
                                }

                                for (RadioButton rb : radios) {
                                    String rbValue = "";
                                    JSONObject rbo = (JSONObject) rb.getTag();
                                    if (null != rbo) {
                                        rbValue = rbo.optString("tag", "");
                                    }
                                    // Each button whose JSON tag "tag" equals the value is
                                    // toggled, the reverse of how getValueFromView reads a group.
                                    if (rbValue.equals(value)) {
                                        rb.toggle();
                                    }

                                }

                            } else if (view instanceof CheckBox) {
                                // The checkbox is checked only when getValidBoolean accepts the
                                // value; anything else unchecks it.
                                if (sfb.getValidBoolean(value)) {
                                    ((CheckBox) view).setChecked(true);
                                } else {
                                    ((CheckBox) view).setChecked(false);
                                }
                            } else if (view instanceof Button) {

                                // For buttons, "true" and "false" only set the enabled state, and
                                // any other non-empty text becomes the label; a null value, as
                                // passed when loading images, throws and is caught.
                                if (value.length() > 0) {
                                    if (value.equalsIgnoreCase("true")) {
                                        view.setEnabled(true);
                                    } else if (value.equalsIgnoreCase("false")) {
                                        view.setEnabled(false);
                                    } else {
                                        ((Button) view).setText(value);
                                        // A restored "OTP Sent" label disables this button,
                                        // recolors it with the fixed color, and enables but hides
                                        // the view with id 3663.
                                        if (value.equalsIgnoreCase("OTP Sent")) {
                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                            view.setEnabled(false);
                                            View button=rootView.findViewById(3663);
                                            if(null!=button)
                                            {
                                                button.setEnabled(true);
                                                button.setVisibility(View.GONE);
                                            }

                                        }
                                        // A restored "OTP Verified" label disables this button and
                                        // the views with ids 3602, 3601 and 4601, recolors 3602
                                        // and 4601, and hides 3663.
                                        if (value.equalsIgnoreCase("OTP Verified")) {

                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));

                                            view.setEnabled(false);

                                            View button = rootView.findViewById(3602);
                                            if (null != button) {
                                                button.setEnabled(false);
                                                ((Button) button).setTextColor(Color.parseColor("#070F61"));
                                            }

                                            button = rootView.findViewById(3601);
                                            if (null != button) {
                                                button.setEnabled(false);
                                            }

                                            button = rootView.findViewById(4601);
                                            if (null != button) {
                                                button.setEnabled(false);
                                                ((Button) button).setTextColor(Color.parseColor("#070F61"));
                                            }

                                            button=rootView.findViewById(3663);
                                            if(null!=button) {

                                                button.setEnabled(false);
                                                button.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }

                            } else if (view instanceof TextView) {
                                // An empty value leaves the existing text in place rather than
                                // clearing it.
                                if (value.length() > 0) {
                                    ((TextView) view).setText(value);
                                }
                            } else if (view instanceof ImageButton) {
                                // Bitmaps are scaled to 150 by 150 pixels without filtering,
                                // ignoring the source aspect ratio.
                                if (null != bitmap) {
                                    ((ImageButton) view).setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
                                }
                            } else if (view instanceof ImageView) {
                                if (null != bitmap) {
                                    ((ImageView) view).setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, false));
                                }
                            } else if (view instanceof RatingBar) {
                                // A value that does not parse as a float falls back to a rating of
                                // 0.
                                if (value.length() > 0) {
                                    Float ratvalue = (float) 0.0;
                                    try {
                                        ratvalue = Float.valueOf(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ((RatingBar) view).setRating(ratvalue);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a value in the shared dynamicVariables map, replacing any earlier value under the
     * same key, so getjsonNew and getValueFromVariable can read it back later.
     */
    private void setValueToVariable(String key, String value) {

        Log.d(TAG, "setValueToVariable()");
        try {
            dynamicVariables.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a random UUID string to serve as the key of a new record in insertData.
     */
    private String getUUID() {
        try {
            Log.d(TAG,"in getUUID()");
            return String.valueOf(UUID.randomUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
