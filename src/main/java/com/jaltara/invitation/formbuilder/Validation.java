/*
 * Collects the current page's field values into a JSON object for validation, and starts
 * validation from a view's javascript settings. getjsonToValidate picks field ids and keys through
 * one of two getJsonKeysForValidation overloads. It reads each value from its view, a checkbox
 * group count or a stored variable, adds validation_type and error_msg from the view tag's
 * attributes, and puts the array under a key read from settings. Both key scans and the view
 * lookups rely on the static FormBuilder.rootView and FormBuilder.currentPageNumber. initValidate
 * reads an entry's javascript block and hands off to a new Presenter.
 */
package com.jaltara.invitation.formbuilder;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class Validation {

    private static final String TAG = Validation.class.getSimpleName();

    /**
     * Populate list of json key's for validation
     */
    private SparseArray<String> getJsonKeysForValidation(Context context) {
        Log.d(TAG, "getJsonKeys()");

        // Maps view id to key; a repeated id keeps the last key written.
        SparseArray<String> jsonKeys = new SparseArray<>();
        FormBuilder formBuilder = new FormBuilder();

        try {
            JSONArray jsonArray = formBuilder.getLayoutJSONObject(context);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Visible entries use their label; hidden or missing ones are only considered as
                // stored variables in the else branch.
                if (isViewVisible(jsonArray.optJSONObject(i))) {

                    if (jsonArray.optJSONObject(i).has("validate") &&
                            jsonArray.optJSONObject(i).has("label") &&
                            jsonArray.optJSONObject(i).optInt("page") == FormBuilder.currentPageNumber) {

                        String jsonKey = jsonArray.optJSONObject(i).optString("label");

                        if (jsonKey != null) {
                            // Spaces become underscores, so the label "First Name" yields the key
                            // "First_Name".
                            jsonKey = jsonKey.replaceAll(" ", "_");
                            jsonKeys.put(jsonArray.optJSONObject(i).optInt("id"), jsonKey);
                        }
                    }

                    if (jsonArray.optJSONObject(i).has("subviews")) { //if subviews found
                        JSONArray subviewJSONArray = jsonArray.optJSONObject(i).optJSONArray("subviews");
                        for (int s = 0; s < subviewJSONArray.length(); s++) {

                            // Subviews are scanned only under a visible parent and are filtered by
                            // the parent's page number, not their own.
                            if (subviewJSONArray.optJSONObject(s).has("validate") &&
                                    jsonArray.optJSONObject(i).optInt("page") == FormBuilder.currentPageNumber &&
                                    subviewJSONArray.optJSONObject(s).has("label")) {

                                String jsonKey = subviewJSONArray.optJSONObject(s).optString("label");

                                if (jsonKey != null) {
                                    jsonKey = jsonKey.replaceAll(" ", "_");
                                    jsonKeys.put(subviewJSONArray.optJSONObject(s).optInt("id"), jsonKey);
                                }
                            }
                        }
                    }

                } else {    //view doesn't exist or is invisible
                    // A hidden entry is kept only if its view type is "variable"
                    // (case-insensitive) and it carries a jsonkey, which then becomes the key
                    // instead of the label.
                    if (jsonArray.optJSONObject(i).has("validate") &&
                            jsonArray.optJSONObject(i).has("view") &&
                            jsonArray.optJSONObject(i).optString("view", "").equalsIgnoreCase("variable") &&
                            jsonArray.optJSONObject(i).optInt("page") == FormBuilder.currentPageNumber &&
                            jsonArray.optJSONObject(i).has("jsonkey")) {

                        String jsonKey = jsonArray.optJSONObject(i).optString("jsonkey");

                        if (jsonKey != null) {
                            jsonKey = jsonKey.replaceAll(" ", "_");
                            jsonKeys.put(jsonArray.optJSONObject(i).optInt("id"), jsonKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as one from a non-object array element, ends the scan, and the
            // keys gathered so far are returned.
            e.printStackTrace();
        }
        return jsonKeys;
    }


    private SparseArray<String> getJsonKeysForValidation(Context context, ArrayList<Integer> viewIDs) {
        Log.d(TAG, "getJsonKeys()");

        SparseArray<String> jsonKeys = new SparseArray<>();
        FormBuilder formBuilder = new FormBuilder();

        try {
            JSONArray jsonArray = formBuilder.getLayoutJSONObject(context);

            for (int i = 0; i < jsonArray.length(); i++) {
                if (isViewVisible(jsonArray.optJSONObject(i))) {

                    // Top-level entries here must also have their id in viewIDs.
                    if (jsonArray.optJSONObject(i).has("validate") &&
                            viewIDs.contains(jsonArray.optJSONObject(i).optInt("id")) &&
                            jsonArray.optJSONObject(i).optInt("page") == FormBuilder.currentPageNumber &&
                            jsonArray.optJSONObject(i).has("label")) {

                        String jsonKey = jsonArray.optJSONObject(i).optString("label");

                        if (jsonKey != null) {
                            jsonKey = jsonKey.replaceAll(" ", "_");
                            jsonKeys.put(jsonArray.optJSONObject(i).optInt("id"), jsonKey);
                        }
                    }

                    if (jsonArray.optJSONObject(i).has("subviews")) { //if subviews found
                        JSONArray subviewJSONArray = jsonArray.optJSONObject(i).optJSONArray("subviews");
                        for (int s = 0; s < subviewJSONArray.length(); s++) {
                            JSONObject subViewObj = subviewJSONArray.optJSONObject(s);
                            int subViewId = formBuilder.getValidInt(subViewObj.optInt("id"));

                            // Subviews are filtered by the id list only; neither the parent's page
                            // number nor their own is checked.
                            if (viewIDs.contains(subViewId) && subViewObj.has("validate") && subViewObj.has("label")) {
                                String jsonKey = subViewObj.optString("label");

                                if (jsonKey != null) {
                                    jsonKey = jsonKey.replaceAll(" ", "_");
                                    jsonKeys.put(subViewId, jsonKey);
                                }
                            }
                        }
                    }

                } else {    //view doesn't exist or is invisible
                    // Hidden variable entries are kept by page alone; viewIDs is not consulted in
                    // this branch.
                    if (jsonArray.optJSONObject(i).has("validate") &&
                            jsonArray.optJSONObject(i).has("view") &&
                            jsonArray.optJSONObject(i).optString("view", "").equalsIgnoreCase("variable") &&
                            jsonArray.optJSONObject(i).optInt("page") == FormBuilder.currentPageNumber &&
                            jsonArray.optJSONObject(i).has("jsonkey")) {

                        String jsonKey = jsonArray.optJSONObject(i).optString("jsonkey");

                        if (jsonKey != null) {
                            jsonKey = jsonKey.replaceAll(" ", "_");
                            jsonKeys.put(jsonArray.optJSONObject(i).optInt("id"), jsonKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonKeys;
    }

    /**
     * Create new JSONObject to be sent for validation
     */
    JSONObject getjsonToValidate(Context context) {
        // A null list selects the full-page key scan.
        return getjsonToValidate(context, null);
    }

    JSONObject getjsonToValidate(Context context, ArrayList<Integer> viewIDs) {
        Log.d(TAG, "in getjson()");

        //Create new JSONObject to hold data collected for validation
        JSONArray jsonArray = new JSONArray();
        JSONObject masterObj = new JSONObject();

        SaveAndReload reload = new SaveAndReload();

        try {

            SparseArray<String> jsonKeys;
            // A null or empty list takes every validated field on the current page; otherwise only
            // the listed ids are taken.
            if (viewIDs != null && viewIDs.size() > 0) {
                jsonKeys = getJsonKeysForValidation(context, viewIDs);
            } else {
                jsonKeys = getJsonKeysForValidation(context);
            }

            // SparseArray keeps its keys sorted, so entries are emitted in ascending view id
            // order.
            for (int i = 0; i < jsonKeys.size(); i++) {
                JSONObject innerObj = new JSONObject();

                View view = FormBuilder.rootView.findViewById(jsonKeys.keyAt(i));
                if (view != null) {
                    // A checkbox group count takes precedence; null means the view has no group,
                    // and its own value is read instead.
                    String value = validationGroup(view);
                    if (value == null)  //not group validation
                        value = reload.getValueFromView(view);

                    // An empty view value falls back to the variable stored under the key; a group
                    // result ("NA" or a count) is never empty, so it never falls back.
                    if (value == null || value.length() <= 0)    //if view is there, value will be non-null
                        value = reload.getValueFromVariable(jsonKeys.valueAt(i));

                    innerObj.putOpt("value", value);
                    innerObj.putOpt("viewid", jsonKeys.keyAt(i));
                    innerObj.putOpt("label", jsonKeys.valueAt(i));

                    String validationType = validationType(view);
                    // An empty string means the attribute is absent, so the key is left out.
                    if (validationType.length() > 0)
                        innerObj.putOpt("validation_type", validationType);

                    String errorMsg = getErrorMsg(view);
                    if (errorMsg.length() > 0)
                        innerObj.putOpt("error_msg", errorMsg);


                    jsonArray.put(innerObj);
                } else {    //not view
                    // With no view under the root, only the stored variable is sent, without
                    // validation_type or error_msg.
                    String inputValue = reload.getValueFromVariable(jsonKeys.valueAt(i));

                    innerObj.putOpt("value", inputValue);
                    innerObj.putOpt("viewid", jsonKeys.keyAt(i));
                    innerObj.putOpt("label", jsonKeys.valueAt(i));

                    jsonArray.put(innerObj);
                }
            }

            // The array's key comes from settings; if anything above throws, this put is skipped
            // and an empty object is returned.
            masterObj.put(SelectQueries.getSetting(context, Settings.JSONARRAY_KEY), jsonArray);

            Log.d(TAG, String.valueOf(masterObj));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in getjson(): " + e);
        }
        return masterObj;
    }

    /**
     * Returns the tag's attributes.validation_type, or an empty string when it is missing; a null
     * or non-JSONObject tag throws into the catch, which also yields an empty string.
     */
    private String validationType(View view) {
        try {
            if (view != null) {
                JSONObject jsonObject = (JSONObject) view.getTag();

                if (jsonObject.has("attributes")) {
                    JSONObject attributesObj = jsonObject.optJSONObject("attributes");
                    if (attributesObj.has("validation_type")) {
                        return attributesObj.optString("validation_type");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Counts checked CheckBoxes among the ids in attributes.validation_group: with "21,22,23" and
     * 21 and 23 checked it returns "2", and with none checked it returns "NA". It returns null
     * when the tag has no group or on any exception, which tells the caller to read the view's own
     * value.
     */
    private String validationGroup(View view) {
        try {
            FormBuilder formBuilder = new FormBuilder();
            JSONObject jsonObject = (JSONObject) view.getTag();
            if (jsonObject != null && jsonObject.has("attributes")) {
                JSONObject attributesObj = jsonObject.optJSONObject("attributes");
                if (attributesObj.has("validation_group")) {

                    String[] viewIdArray = attributesObj.optString("validation_group", "").split(",");
                    ArrayList<Integer> viewIds = new ArrayList<>();
                    for (String viewIdz : viewIdArray) {
                        int viewId = formBuilder.getValidInt(viewIdz);
                        viewIds.add(viewId);
                    }

                    int count = 0;
                    for (int viewIdz : viewIds) {
                        // Ids with no view, or whose view is not a CheckBox, add nothing to the
                        // count.
                        View myView = FormBuilder.rootView.findViewById(viewIdz);
                        if (myView != null) {
                            if (myView instanceof CheckBox) {
                                if (((CheckBox) myView).isChecked()) {
                                    count++;
                                }
                            }
                        }
                    }

                    if (count == 0)
                        return "NA";

                    return String.valueOf(count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as validationType, here for attributes.error_msg, with an empty string when it
     * is absent.
     */
    private String getErrorMsg(View view) {
        try {
            if (view != null) {
                JSONObject jsonObject = (JSONObject) view.getTag();
                if (jsonObject.has("attributes")) {
                    JSONObject attributesObj = jsonObject.optJSONObject("attributes");
                    if (attributesObj.has("error_msg")) {
                        return attributesObj.optString("error_msg");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Check view visibility as per the JSONObject
     */
    private boolean isViewVisible(JSONObject jsonObject) {
        try {
            // Returns false with no root view, no JSON or no view for the id; INVISIBLE and GONE
            // both count as hidden.
            if (FormBuilder.rootView != null && jsonObject != null) {

                View view = FormBuilder.rootView.findViewById(jsonObject.optInt("id"));
                if (view != null) {
                    return view.getVisibility() == View.VISIBLE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads obj's javascript block: "specific" parses viewids into ints for dynamicFunction, "all"
     * passes -1 as the first id, "self" passes the view's own id twice, and any other type does
     * nothing. No type calls dynamicFunction with the method name alone, and no block calls
     * validate with "validate". A missing method leaves the name empty.
     */
    void initValidate(JSONObject obj, View view) {
        try {
            FormBuilder formBuilder = new FormBuilder();
            JSONObject jsObj = obj.optJSONObject("javascript");

            if (jsObj != null) {
                String methodName = "";
                if (jsObj.has("method")) {
                    methodName = jsObj.optString("method");
                }

                if (jsObj.has("type")) {

                    String type = jsObj.optString("type");
                    if (type.equalsIgnoreCase("specific")) {
                        if (jsObj.has("viewids")) {
                            String[] viewIdStringArray = jsObj.optString("viewids").split(",");
                            ArrayList<Integer> viewIDs = new ArrayList<>();
                            for (String id : viewIdStringArray) {
                                int viewId = formBuilder.getValidInt(id);
                                viewIDs.add(viewId);
                            }
                            // Each dispatch uses a fresh Presenter instance.
                            new Presenter().dynamicFunction(methodName, viewIDs);
                        }
                    } else if (type.equalsIgnoreCase("all")) {
                        new Presenter().validate(methodName, -1, view.getId());
                    } else if (type.equalsIgnoreCase("self")) {
                        new Presenter().validate(methodName, view.getId(), view.getId());
                    }
                } else {
                    new Presenter().dynamicFunction(methodName);
                }

            } else
                new Presenter().validate("validate", -1, view.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
