/*
 * Saves the on-screen state of a dynamically built form into a local record as JSON, and restores
 * that state back into the views. Values flow from views under FormBuilder.rootView through
 * getValueFromView into getjsonNew. They are keyed by the jsonkey names that getJsonKeys collects
 * from the layout JSON. fetchAndDisplayNew reverses this through setValueToView, or through the
 * FormBuilder.dynamicVariables map for keys without a visible view. Image captures live in a
 * separate metadata table, linked to views by view id and to the record through the CURRENT_DATAID
 * setting. The update, status, metadata and fetch methods read that setting, so insertData must
 * succeed before they can address the right record.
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

public class SaveAndReload {
    private static final String TAG = "SaveAndReload";
    /**
     * Holds no state. Methods work only through static FormBuilder fields and stored settings, so
     * creating a new instance per call, as updateData does, behaves the same as reusing one.
     */
    SaveAndReload() {

    }

    /**
     * Creates a new OPEN record for the current form from a fresh random UUID, the village and
     * type settings, the device id, the form JSON from getjsonNew and a creation time in whole
     * seconds. Only when the insert returns a row id above zero is the UUID stored as
     * CURRENT_DATAID, so on failure the setting keeps pointing at the previous record. Any
     * exception is logged and swallowed, and the caller gets no signal.
     */
    void insertData(Context context){
        Log.d(TAG, "in insertData()");
        try {
            Log.d("insertData in SR","");
            String deviceid  = SelectQueries.getSetting(context, Settings.DEVICE_ID);
            String uuid = getUUID();
            ContentValues content_values = new ContentValues();

            content_values.put(TRANSC_TBL.UUID, uuid);
            content_values.put(TRANSC_TBL.VILLAGE_ID,SelectQueries.getSetting(context,Settings.VILLAGE_ID));
            content_values.put(TRANSC_TBL.TYPE,SelectQueries.getSetting(context,Settings.TYPE));
            content_values.put(TRANSC_TBL.SUBTYPE,SelectQueries.getSetting(context,Settings.TYPE));
            // The JSON is taken from the views at this moment, so the form must already be laid
            // out under FormBuilder.rootView. Keys with no view are filled from dynamicVariables.
            content_values.put(TRANSC_TBL.JSON,String.valueOf(getjsonNew(context)));
            // Milliseconds are divided by 1000 with integer division, so 1700000000123 becomes
            // 1700000000 and the fraction is dropped.
            content_values.put(TRANSC_TBL.CREATED,System.currentTimeMillis()/1000);
            content_values.put(TRANSC_TBL.STATUS,"OPEN");
            content_values.put(TRANSC_TBL.DEVICEID, deviceid);



            Log.d(TAG, "content_values : " + content_values);
            long id = InsertQueries.insertdata(context, Constants.TB3_DATA,
                    content_values);
            if (id > 0) {
                Log.d(TAG, "UUID = " + uuid);
                InsertQueries.setSetting(context,
                        Settings.CURRENT_DATAID,
                        uuid);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in insertData(): " + e);
        }
    }




    /**
     * Rewrites only the JSON column of the record named by CURRENT_DATAID with a fresh snapshot
     * from getjsonNew. Returns true only when UpdateQueries reports at least one changed row. It
     * returns false without touching the database when no presenter context is available, and
     * false on any exception.
     */
    boolean updateData(){
        Log.d(TAG, "in updateData()");
        boolean res = false;
        try {
            // A fresh FormBuilder is used here only to call getPresenterContext; form views are
            // read through the static rootView.
            FormBuilder formBuilder = new FormBuilder();
            ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
            if (contextThemeWrapper != null) {

                try {
                    // Before the snapshot, the value of the view with id 1111, if present, is
                    // copied into the OTHER setting. A failure here has its own catch, so the JSON
                    // update still runs.
                    View othersView = FormBuilder.rootView.findViewById(1111);
                    if(othersView != null){
                        String thisValue =  new SaveAndReload().getValueFromView(othersView);
                        InsertQueries.setSetting(contextThemeWrapper.getBaseContext(),
                                Settings.OTHER,
                                thisValue);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                ContentValues content_values = new ContentValues();
                content_values.put(TRANSC_TBL.JSON,String.valueOf(getjsonNew(contextThemeWrapper.getBaseContext())));
                Log.d(TAG, "content_values = " + content_values.toString());
                // The target row comes from the CURRENT_DATAID setting written by insertData, so
                // this call must follow a successful insert.
                long cc = UpdateQueries.updateDataTBL(contextThemeWrapper
                                .getBaseContext(),
                        content_values,
                        SelectQueries.getSetting(contextThemeWrapper
                                        .getBaseContext(),
                                Settings.CURRENT_DATAID));
                if(cc > 0){
                    res = true;
                    Log.d(TAG, "data updated successfully");
                }else {
                    res = false;
                    Log.d(TAG, "data updated failed");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            res = false;
            Log.d(TAG, "Error in updateData(): " + e);
        }
        return res;
    }

    /**
     * Sets only the STATUS column of the current record to the given value, choosing the record as
     * updateData does. The outcome is only logged, so the caller never learns about failures or a
     * missing presenter context.
     */
    void updateDataStatus(String status){
        Log.d(TAG, "in updateDataStatus()");
        try {
            FormBuilder formBuilder = new FormBuilder();
            ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
            if (contextThemeWrapper != null) {
                ContentValues content_values = new ContentValues();
                content_values.put(TRANSC_TBL.STATUS,status);
                Log.d(TAG, "content_values = " + content_values.toString());
                long cc = UpdateQueries.updateDataTBL(contextThemeWrapper
                                .getBaseContext(),
                        content_values,
                        SelectQueries.getSetting(contextThemeWrapper
                                        .getBaseContext(),
                                Settings.CURRENT_DATAID));
                if(cc > 0){
                    Log.d(TAG, "data updated successfully");
                }else {
                    Log.d(TAG, "data updated failed");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in updateDataStatus(): " + e);
        }
    }

    /**
     * Reloads the current record and pushes each stored value back into the form. The stored JSON
     * must have the shape getjsonNew writes: an object under the JSONARRAY_KEY setting. If that
     * key holds an array, as getjson produces, optJSONObject yields null and nothing is restored.
     * Each key is mapped through FormBuilder.jsonKeyToViewMap to a view id. A key with no mapping,
     * or whose view is not in rootView, is kept in dynamicVariables instead, so getjsonNew writes
     * it back on the next save.
     */
    void fetchAndDisplayNew(Context context) {
        Log.d(TAG, "in fetchAndDisplay()");
        //Need to fetch data from DB and set to each view
        try {
            FormBuilder formBuilder = new FormBuilder();
            Transc_Entitiy entity = SelectQueries.getDataFrmDataid(context,
                    SelectQueries.getSetting(context, Settings.CURRENT_DATAID));
            JSONObject mainjson;
            // A null or empty JSON column means nothing has been saved yet, so the views are left
            // as they are.
            if (entity.JSON != null && entity.JSON.length() > 0) {
                mainjson = new JSONObject(entity.JSON).optJSONObject(SelectQueries.getSetting(context,
                        Settings.JSONARRAY_KEY));
                if (mainjson != null) {
                    Logger.d(TAG, "mainjson = " + mainjson);
                    Logger.d(TAG, "jsonKeyToViewMap = " + FormBuilder.jsonKeyToViewMap);
                    Iterator keys = mainjson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        Logger.d(TAG,"key = "+key);
                        if (FormBuilder.jsonKeyToViewMap.get(key) != null) {
                            // getValidInt turns the map's stored id into the int that findViewById
                            // needs.
                            int viewid = formBuilder.getValidInt(FormBuilder.jsonKeyToViewMap.get(key));
                            String value = mainjson.optString(key, "");
                            View viewtoset = FormBuilder.rootView.findViewById(viewid);
                            if (viewtoset != null) {
                                // setValueToView posts the change with runOnUiThread. When this
                                // loop runs off the UI thread, views update after it returns.
                                setValueToView(context, viewtoset, value, null);
                            } else {
                                // The key is mapped but its view is not on screen, so the value is
                                // parked as a variable rather than dropped.
                                setValueToVariable(key, value);
                            }
                        } else {
                            setValueToVariable(key, mainjson.optString(key, ""));
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "ERROR in fetchAndDisplay()");
        }
    }


    /**
     * Walks the layout JSON from FormBuilder.getLayoutJSONObject and maps each element's numeric
     * id to its jsonkey, with spaces turned into underscores. For example, jsonkey "first name"
     * with id 12 becomes 12 -> "first_name". It scans top-level elements and the entries of their
     * subviews, onactivityresult and onresume arrays, one level deep. An element without an id is
     * filed under 0 by optInt, and a later element with the same id replaces the earlier key.
     * SparseArray keeps keys in ascending id order, which is the order callers iterate. If parsing
     * fails part way, the keys collected so far are returned.
     */
    private SparseArray<String> getJsonKeys(Context context) {
        Log.d(TAG, "getJsonKeys()");
        SparseArray<String> jsonKeys = new SparseArray<>();
        FormBuilder formBuilder = new FormBuilder();
        try {
            JSONArray views =  formBuilder.getLayoutJSONObject(context);
            for(int i = 0; i< views.length();i++){
                if (views.optJSONObject(i).has("jsonkey")) {
                    String jsonkeystr = views.optJSONObject(i).optString("jsonkey");
                    if (jsonkeystr != null) {
                        jsonkeystr = jsonkeystr.replaceAll(" ", "_");
                        jsonKeys.put(views.optJSONObject(i).optInt("id"), jsonkeystr);
                    }
                }
                if (views.optJSONObject(i).has("subviews")) {
                    JSONArray subviews = views.optJSONObject(i).optJSONArray("subviews");
                    for (int j = 0; j < subviews.length(); j++) {
                        if (subviews.optJSONObject(j).has("jsonkey")) {
                            String jsonkeystr = subviews.optJSONObject(j).optString("jsonkey");
                            if (jsonkeystr != null) {
                                jsonkeystr = jsonkeystr.replaceAll(" ","_");
                                jsonKeys.put(subviews.optJSONObject(j).optInt("id"), jsonkeystr);
                            }
                        }
                    }
                }


                // Entries under onactivityresult and onresume are registered the same way as
                // subviews, so their values are also saved and restored.
                if (views.optJSONObject(i).has("onactivityresult")) {
                    JSONArray subviews = views.optJSONObject(i).optJSONArray("onactivityresult");
                    for (int j = 0; j < subviews.length(); j++) {
                        if (subviews.optJSONObject(j).has("jsonkey")) {
                            String jsonkeystr = subviews.optJSONObject(j).optString("jsonkey");
                            if (jsonkeystr != null) {
                                jsonkeystr = jsonkeystr.replaceAll(" ","_"); 
                                jsonKeys.put(subviews.optJSONObject(j).optInt("id"), jsonkeystr);
                            }
                        }
                    }
                }
                if (views.optJSONObject(i).has("onresume")) {
                    JSONArray subviews = views.optJSONObject(i).optJSONArray("onresume");
                    for (int j = 0; j < subviews.length(); j++) {
                        if (subviews.optJSONObject(j).has("jsonkey")) {
                            String jsonkeystr = subviews.optJSONObject(j).optString("jsonkey");
                            if (jsonkeystr != null) {
                                jsonkeystr = jsonkeystr.replaceAll(" ","_"); 
                                jsonKeys.put(subviews.optJSONObject(j).optInt("id"), jsonkeystr);
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonKeys;
    }

    /**
     * Builds an array form: under the JSONARRAY_KEY setting, one object per view found in
     * rootView, holding its value, viewid and label (the jsonkey). Keys whose view is absent are
     * skipped rather than read from dynamicVariables. A failure on one view drops only that entry.
     */
    public JSONObject getjson(Context context){
        Log.d(TAG, "in getjson()");
        JSONArray mainarray = new JSONArray();
        JSONObject mainjson = new JSONObject();
        try {
            SparseArray<String> jsonKeys = getJsonKeys(context);
            for (int i = 0; i < jsonKeys.size(); i++) {
                JSONObject json = new JSONObject();
                View view = FormBuilder.rootView.findViewById(jsonKeys.keyAt(i));
                if (view != null) {
                    try {
                        json.putOpt("value", getValueFromView(view));
                        json.putOpt("viewid", jsonKeys.keyAt(i));
                        json.putOpt("label", jsonKeys.valueAt(i));
                        mainarray.put(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mainjson.put(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY), mainarray);
            Log.d(TAG, String.valueOf(mainjson));
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in getjson(): " + e);
        }
        return mainjson;
    }

    /**
     * Builds the object form that insertData and updateData store, {setting key: {jsonkey: value,
     * ...}}. For example, an EditText with jsonkey age holding 42 gives {"<key>":{"age":"42"}}.
     * Every key from getJsonKeys gets an entry: from its view when rootView has it, otherwise from
     * dynamicVariables. Two ids sharing a jsonkey write to the same entry, and the higher id wins.
     */
    private JSONObject getjsonNew(Context context){
        Log.d(TAG, "in getjson()");
        JSONObject newjson = new JSONObject();
        JSONObject mainjson = new JSONObject();
        try {
            SparseArray<String> jsonKeys = getJsonKeys(context);
            for (int i = 0; i < jsonKeys.size(); i++) {
                View view = FormBuilder.rootView.findViewById(jsonKeys.keyAt(i));
                if (view != null) {
                    try {
                        String value = getValueFromView(view);
                        // putOpt skips null values, but getValueFromView returns an empty string
                        // rather than null, so the key is still written.
                        newjson.putOpt(jsonKeys.valueAt(i), value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // An unset variable yields an empty string, so the key still appears in the
                    // saved JSON.
                    newjson.putOpt(jsonKeys.valueAt(i),
                            getValueFromVariable(jsonKeys.valueAt(i)));
                }
            }
            mainjson.put(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY), newjson);
            Log.d(TAG, String.valueOf(mainjson));
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in getjson(): " + e);
        }
        return mainjson;
    }


    /**
     * Restores captured images. Each metadata row of the current record with a non-empty PATH and
     * TAG is decoded from its file and shown in the view whose id is stored in VIEWID. Nothing
     * happens when the context or rootView is null.
     */
    void fetchAndDisplayMetaData(Context context) {
        Log.d(TAG, "Inside fetchAndDisplayMetaData()");
        try {
            if (context != null && FormBuilder.rootView != null) {
                ArrayList<Metadata_Entity> metadLst = SelectQueries.getMetadataFromDataId(context
                        , SelectQueries.getSetting(
                                context, Settings.CURRENT_DATAID));
                if (metadLst.size() > 0) {
                    Log.d(TAG, String.valueOf(metadLst));
                    for (int i = 0; i < metadLst.size(); i++) {
                        if (metadLst.get(i).PATH != null && metadLst.get(i).PATH.length() > 0) {
                            if (metadLst.get(i).TAG != null && metadLst.get(i).TAG.length() > 0) {
                                // BitmapFactory.decodeFile returns null for a missing or
                                // undecodable file, and setValueToView then leaves the image
                                // unchanged.
                                Bitmap b = BitmapFactory.decodeFile(metadLst.get(i).PATH);
                                int viewid = metadLst.get(i).VIEWID;
                                // The lookup result is cast to ImageView, so the stored id must
                                // belong to an ImageView or ImageButton.
                                ImageView imageView = FormBuilder.rootView.findViewById(viewid);
                                if (imageView != null) {
                                    setValueToView(context, imageView, null, b);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in fetchAndDisplayMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
    }

    /**
     * Finds the stored file path for one image view: the first metadata row of the current record
     * with a non-empty TAG, a VIEWID equal to viewId and a non-empty PATH. It returns an empty
     * string when there is no such row or anything fails, so a view with no capture saves an empty
     * value.
     */
    private String fetchImagePathFromMetaData(int viewId) {
        Log.d(TAG, "Inside fetchAndDisplayMetaData()");
        String path = "";
        try {
            FormBuilder formBuilder = new FormBuilder();
            ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) formBuilder.getPresenterContext().getBaseContext();
            if (contextThemeWrapper != null && FormBuilder.rootView != null) {
                ArrayList<Metadata_Entity> metadLst = SelectQueries.getMetadataFromDataId(contextThemeWrapper
                        , SelectQueries.getSetting(
                                contextThemeWrapper, Settings.CURRENT_DATAID));
                if (metadLst.size() > 0) {
                    for (int i = 0; i < metadLst.size(); i++) {
                        if (metadLst.get(i).TAG != null && metadLst.get(i).TAG.length() > 0) {
                            if(metadLst.get(i).VIEWID == viewId){
                                if(metadLst.get(i).PATH != null && metadLst.get(i).PATH.length() > 0){
                                    return metadLst.get(i).PATH;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in fetchAndDisplayMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
        return path;
    }

    /**
     * Inserts or updates one metadata row for the current record from metadataMap, whose keys are
     * the METADATA_TBL column names; a missing key stores null in that column. Rows are matched on
     * TAG ignoring case. Saving tag photo_a when a row tagged PHOTO_A exists updates that row by
     * its ID; otherwise a new row is inserted. DATA_SERVER_ID is set to an empty string in both
     * cases. Nothing is saved when context is null.
     */
    void savingMetaData(Context context,HashMap<String, String> metadataMap) {
        Log.d(TAG, "in savingMetaData()");
        try {
            ContentValues content_values = new ContentValues();
            content_values.put(METADATA_TBL.TAG, metadataMap.get(METADATA_TBL.TAG));
            content_values.put(METADATA_TBL.VIEWID, metadataMap.get(METADATA_TBL.VIEWID));
            content_values.put(METADATA_TBL.PATH, metadataMap.get(METADATA_TBL.PATH));
            content_values.put(METADATA_TBL.LAT, metadataMap.get(METADATA_TBL.LAT));
            content_values.put(METADATA_TBL.LNG, metadataMap.get(METADATA_TBL.LNG));
            content_values.put(METADATA_TBL.ACCURACY, metadataMap.get(METADATA_TBL.ACCURACY));
            content_values.put(METADATA_TBL.CREATED, metadataMap.get(METADATA_TBL.CREATED));
            content_values.put(METADATA_TBL.STATUS, metadataMap.get(METADATA_TBL.STATUS));
            content_values.put(METADATA_TBL.DATA_SERVER_ID, "");

            if (context != null) {
                ArrayList<Metadata_Entity> metadLst = SelectQueries.getMetadataFromDataId(context
                        , SelectQueries.getSetting(
                                context, Settings.CURRENT_DATAID));
                boolean isExists = false;
                int id = 0;
                for (int i = 0; i < metadLst.size(); i++) {
                    // The first row whose tag matches wins if several share it.
                    if (metadLst.get(i).TAG.equalsIgnoreCase(content_values.getAsString(METADATA_TBL.TAG))) {
                        isExists = true;
                        id = i;
                        break;
                    }
                }
                Log.d(TAG, "saving metadata");
                Log.d(TAG, "METADATA-Values: " + content_values);

                if (!isExists) {
                    // DATA_ID is added only for the insert, linking the new row to the current
                    // record; the update's values do not carry it.
                    content_values.put(METADATA_TBL.DATA_ID, SelectQueries.getSetting(
                            context, Settings.CURRENT_DATAID));
                    long rowId = InsertQueries.insertdata(context, Constants.TB2_METADATA,
                            content_values);
                    if (rowId > 0) {
                        Log.d(TAG, "metadata inserted successfully");
                    }
                } else {
                    long cc = UpdateQueries.updateMetaDataTBL(context,
                                    content_values,
                                    metadLst.get(id).ID);
                    if (cc > 0) {
                        Log.d(TAG, "metadata updated successfully");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in savingMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
    }

    /**
     * Reads a view's current value as a string, using the JSON object each form view carries as
     * its tag. Views flagged auto_capture are not read at all; their value comes from
     * dynamicVariables under the tag's jsonkey. Other views are read by type, and any exception,
     * such as a null tag or a tag that is not a JSONObject, gives an empty string.
     */
    String getValueFromView(View view) {
        Log.d(TAG, "getValueFromView()");
        String value = "";
        FormBuilder formBuilder = new FormBuilder();
        try {
            if (view != null) {
                JSONObject tagobj = (JSONObject)view.getTag();
                if(formBuilder.getValidBoolean(tagobj.optString("auto_capture"))){
                    // No change in value, already exists in variable
                    value = getValueFromVariable(view);
                }else {
                    // Order matters here. RadioButton and CheckBox extend Button, which extends
                    // TextView, so they are tested before the general branches. An ImageButton
                    // falls into the ImageView branch.
                    if (view instanceof EditText) {
                        value = ((EditText) view).getText().toString();
                    } else if (view instanceof Spinner) {
                        // Position 0 saves as an empty string; any other position saves the
                        // selected item's toString.
                        value = ((Spinner) view).getSelectedItemPosition() == 0 ?
                                "" :
                                ((Spinner) view).getSelectedItem().toString();
                    } else if (view instanceof RadioButton) {
                        value = ((RadioButton) view).getText().toString();
                    } else if (view instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) view;
                        // With no button checked, getCheckedRadioButtonId returns -1, the lookup
                        // finds nothing and the value stays empty.
                        RadioButton selectedRButton = view.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (selectedRButton != null) {
                            if (selectedRButton.isChecked()) {
                                JSONObject jsonObject = (JSONObject) selectedRButton.getTag();
                                if (jsonObject != null) {
                                    // The saved value is the tag field of the checked button's
                                    // JSON tag, not its visible text. setValueToView matches on
                                    // the same field when reloading.
                                    value = jsonObject.optString("tag", "");
                                }
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        value = (((CheckBox) view).isChecked()) ? "true" : "false";
                    } else if (view instanceof ImageView) {
                        // Images are saved as the file path stored in the metadata table for this
                        // view id, not as image data.
                        value = fetchImagePathFromMetaData(view.getId());
                    } else if (view instanceof Button) {
                        value = ((TextView) view).getText().toString();
                    } else if (view instanceof TextView) {
                        value = ((TextView) view).getText().toString();
                    } else if (view instanceof RatingBar) {
                        // A rating of zero or below saves as empty; otherwise, for example, 3.5
                        // stars saves as "3.5".
                        if (((RatingBar) view).getRating() <= 0.0f) {
                            value = "";
                        } else if (((RatingBar) view).getRating() > 0.0f) {
                            value = String.valueOf(((RatingBar) view).getRating());
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Looks up dynamicVariables under the jsonkey from the view's JSON tag. Returns the stored
     * object's toString, or an empty string when nothing is stored or the tag cannot be read.
     */
    private String getValueFromVariable(View view) {
        Log.d(TAG, "getValueFromView()");
        String value = "";
        try {
            String jsonkey = ((JSONObject)view.getTag()).optString("jsonkey");
            if (jsonkey != null) {
                Object object = FormBuilder.dynamicVariables.get(jsonkey);
                if(object != null){
                    value = object.toString();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Does the same lookup with an explicit key, for jsonkeys whose view is not on screen. A null
     * key or an unset variable gives an empty string.
     */
    String getValueFromVariable(String key) {
        Log.d(TAG, "getValueFromView()");
        String value = "";
        try {
            if (key != null) {
                Object object = FormBuilder.dynamicVariables.get(key);
                if(object != null){
                    value = object.toString();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }


    //Set Value to view
    private void setValueToView(final Context context, final View view, final String value, final Bitmap bitmap) {
        // Writes a saved value, or a bitmap for image views, into a view. The context must be an
        // Activity because the change is posted with runOnUiThread; any other context fails the
        // cast and nothing is set. When called off the UI thread the update runs later, so callers
        // cannot read the view back right away. Views flagged auto_capture are left alone, and the
        // value goes to dynamicVariables under the tag's jsonkey instead.
        Log.d(TAG, "setValueToView()");
        try {
            final FormBuilder formBuilder = new FormBuilder();
            if (view != null && context != null) {
                Activity a = (Activity) context;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject tagobj = (JSONObject)view.getTag();
                            if(formBuilder.getValidBoolean(tagobj.optString("auto_capture"))){
                                // Set the value to variable
                                String jsonkey = tagobj.optString("jsonkey");
                                setValueToVariable(jsonkey,value);
                            }else{
                                // As in getValueFromView, CheckBox is tested before Button and
                                // ImageButton before ImageView because of their class hierarchy.
                                if (view instanceof EditText) {
                                    ((EditText) view).setText(value);
                                } else if (view instanceof Spinner) {
                                    //Spinner
                                    ArrayAdapter<String> dataAdapter = FormBuilder.hashMapForSpinners.get(view.getId());
                                    // The adapter comes from FormBuilder.hashMapForSpinners, keyed
                                    // by view id. An empty value keeps the current selection;
                                    // otherwise the item is chosen by its text through
                                    // getPosition.
                                    if (dataAdapter != null && value.length() > 0) {
                                        int index = dataAdapter.getPosition(value);
                                        ((Spinner) view).setSelection(index);
                                    }
                                } else if (view instanceof RadioGroup) {
                                    RadioGroup radioGroup = (RadioGroup) view;
                                    int numberOfChildren = radioGroup.getChildCount();
                                    ArrayList<RadioButton> buttons = new ArrayList<>();
                                    for (int i = 0; i < numberOfChildren; i++) {
                                        View child = radioGroup.getChildAt(i);
                                        if (child instanceof RadioButton) {
                                            buttons.add((RadioButton) child);
                                        }
                                    }
                                    for (RadioButton button : buttons) {
                                        JSONObject jsonObject = (JSONObject) button.getTag();
                                        String tagvalue = "";
                                        if (jsonObject != null) {
                                            tagvalue = jsonObject.optString("tag", "");
                                        }
                                        // Buttons are matched on the tag field that
                                        // getValueFromView saved. RadioButton.toggle only ever
                                        // checks an unchecked button, so the matching button ends
                                        // up checked and the group unchecks the others.
                                        if (tagvalue.equals(value)) {
                                            button.toggle();
                                        }
                                    }
                                } else if (view instanceof CheckBox) {
                                    // The stored string is the true or false that getValueFromView
                                    // wrote, and getValidBoolean turns it back into the checked
                                    // state.
                                    if (formBuilder.getValidBoolean(value)) {
                                        ((CheckBox) view).setChecked(true);
                                    } else {
                                        ((CheckBox) view).setChecked(false);
                                    }
                                } else if (view instanceof Button) {
                                    // The strings true and false set the enabled state instead of
                                    // the label. Any other non-empty value becomes the label text,
                                    // and an empty value leaves the button as it is.
                                    if (value.length() > 0) {
                                        if (value.equalsIgnoreCase("true")) {
                                            view.setEnabled(true);
                                        } else if (value.equalsIgnoreCase("false")) {
                                            view.setEnabled(false);
                                        } else {
                                            ((Button) view).setText(value);

                                            // The label OTP Sent also disables this button, gives
                                            // it a fixed text color, and enables then hides the
                                            // view with id 3663 if present.
                                            if (value.equalsIgnoreCase("OTP Sent")) {
                                                ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                                view.setEnabled(false);

                                                View CFOTP_button = FormBuilder.rootView.findViewById(3663);
                                                if (CFOTP_button != null) {
                                                    CFOTP_button.setEnabled(true);
                                                    CFOTP_button.setVisibility(View.GONE);
                                                }
                                            }

                                            // The label OTP Verified disables this button and the
                                            // views with ids 3602, 3601 and 4601, recolors two of
                                            // them, and disables and hides the view with id 3663.
                                            if (value.equalsIgnoreCase("OTP Verified")) {
                                                ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                                view.setEnabled(false);

                                                View CFOTP_button = FormBuilder.rootView.findViewById(3602);
                                                if (CFOTP_button != null) {
                                                    CFOTP_button.setEnabled(false);
                                                    ((Button) CFOTP_button).setTextColor(Color.parseColor("#070F61"));
                                                }
                                                CFOTP_button = FormBuilder.rootView.findViewById(3601);
                                                if (CFOTP_button != null) {
                                                    CFOTP_button.setEnabled(false);
                                                }

                                                CFOTP_button = FormBuilder.rootView.findViewById(4601);
                                                if (CFOTP_button != null) {
                                                    CFOTP_button.setEnabled(false);
                                                    ((Button) CFOTP_button).setTextColor(Color.parseColor("#070F61"));
                                                }

                                                View CFOTP_button1 = FormBuilder.rootView.findViewById(3663);
                                                if (CFOTP_button1 != null) {
                                                    CFOTP_button1.setEnabled(false);
                                                    CFOTP_button1.setVisibility(View.GONE);
                                                }

                                            }

                                        }
                                    }
                                } else if (view instanceof TextView) {
                                    // A blank value is ignored, so the text view keeps its
                                    // existing text.
                                    if (value.length() > 0) {
                                        ((TextView) view).setText(value);
                                    }
                                } else if (view instanceof ImageButton) {
                                    if (bitmap != null) {
                                        // Images are scaled to a fixed 150 by 150 pixels without
                                        // filtering, regardless of the source aspect ratio.
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                                        ((ImageButton) view).setImageBitmap(resizedBitmap);
                                    }
                                } else if (view instanceof ImageView) {
                                    if (bitmap != null) {
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                                        ((ImageView) view).setImageBitmap(resizedBitmap);
                                    }
                                } else if (view instanceof RatingBar) {
                                    if (value.length() > 0) {
                                        // A value that does not parse as a float, such as abc,
                                        // sets a rating of 0.0, while "4" sets 4.0. A blank value
                                        // leaves the rating unchanged.
                                        Float floatvalue = 0.0f;
                                        try {
                                            floatvalue = Float.valueOf(value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ((RatingBar) view).setRating(floatvalue);
                                    }
                                }
                            }
                        }catch (Exception e){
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
     * Stores the value in the shared FormBuilder.dynamicVariables map, replacing any earlier value
     * for the key. getjsonNew reads it back when the key has no view on screen.
     */
    private void setValueToVariable(String key, String value) {
        Log.d(TAG, "setValueToVariable()");
        try {
            FormBuilder.dynamicVariables.put(key,value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a random UUID as its standard 36-character string, used as the record key; it
     * returns an empty string only if generation throws.
     */
    private String getUUID(){
        try {
            Log.d(TAG, "in getUUID()");
            return UUID.randomUUID().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
