/*
 * Receives a validation result as a JSON string from JavaScript in a WebView and applies it to the
 * native form on the UI thread. The result says whether the fields passed, which view triggered
 * the check and which view should show an error. On success it submits the form when the
 * triggering view's onclick method is submit; otherwise it marks validation complete and moves to
 * the next page. On failure it shows the message on the error view or as a toast. A TYPE setting
 * of "HH" adds a check of two validated entries that can block either path with a "Call your TL"
 * toast.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptMethods {
    /**
     * Log tag, the simple class name "JavaScriptMethods".
     */
    public final String TAG = JavaScriptMethods.class.getSimpleName();

    /**
     * Package-private, so only classes in this package can construct it.
     */
    JavaScriptMethods() {
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so every view and toast
     * change is posted through runOnUiThread. A null response or a missing presenter context does
     * nothing, and a response that is not valid JSON is only logged by the outer catch.
     */
    @JavascriptInterface
    public void response(final String response) {

        Log.d(TAG, "response()");
        // Shared static presenter context; its base context must be an Activity for the
        // runOnUiThread cast to work.
        final ContextThemeWrapper contextThemeWrapper = getPresenterContext();

        // A new FormBuilder per call, but the rootView and validationComplete it uses below are
        // static on FormBuilder, so it acts on the shared form.
        final FormBuilder formBuilder = new FormBuilder();
        {
            if (contextThemeWrapper != null) {
                ((Activity) contextThemeWrapper.getBaseContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        JSONObject jsonObject;
                        JSONArray json_validated = null;

                        try {

                            if (response != null) {
                                jsonObject = new JSONObject(response);

                                String msg = jsonObject.optString(JsonConstants.Validation.MESSAGE, "");
                                // Underscores stand for spaces, e.g. "Enter_a_name" is shown as
                                // "Enter a name".
                                msg = msg.replaceAll("_"," ");

                                int calling_viewid = formBuilder.getValidInt(jsonObject.optString(JsonConstants.Validation.CALLING_VIEWID, "-1"));
                                int error_viewid = formBuilder.getValidInt(jsonObject.optString(JsonConstants.Validation.ERROR_VIEWID, "-1"));

                                boolean valid = formBuilder.getValidBoolean(jsonObject.optString(JsonConstants.Validation.VALID, "false"));
                                boolean set_error = formBuilder.getValidBoolean(jsonObject.optString(JsonConstants.Validation.SET_ERROR, "false"));
                                // optJSONArray gives null when the key is absent or not an array,
                                // and the HH checks below then do nothing.
                                json_validated = jsonObject.optJSONArray(JsonConstants.Validation.JSON_VALIDATED);

                                if (valid) {

                                    boolean isCallTL = false;

                                    // Only for a TYPE setting equal to "HH" in any case: entries
                                    // with viewid 12 and 26 supply two values, a later matching
                                    // entry replacing an earlier one.
                                    if(SelectQueries.getSetting(contextThemeWrapper.getApplicationContext(), Settings.TYPE).equalsIgnoreCase("HH")
                                            && json_validated != null ) {
                                        String lg_auto_accident = "";
                                        String lg_auto_cycle = "";
                                        for (int i = 0; i < json_validated.length(); i++) {
                                            // An element that is not a JSON object makes
                                            // optJSONObject return null; the exception this causes
                                            // is caught here, so only that element is skipped.
                                            try {
                                                if (json_validated.optJSONObject(i).optInt("viewid", -1) == 12) {
                                                    lg_auto_accident = json_validated.optJSONObject(i).optString("value");
                                                }
                                                if (json_validated.optJSONObject(i).optInt("viewid", -1) == 26) {
                                                    lg_auto_cycle = json_validated.optJSONObject(i).optString("value");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // One "no" in any case is enough, e.g. "No" and "yes"
                                        // still set isCallTL and stop both the submit and the page
                                        // change; an absent entry leaves "", which never matches.
                                        if(lg_auto_accident.equalsIgnoreCase("no") || lg_auto_cycle.equalsIgnoreCase("no")){
                                            isCallTL = true;
                                            Toast.makeText(contextThemeWrapper.getBaseContext(), "Call your TL", Toast.LENGTH_SHORT).show();
                                        }else{
                                            isCallTL = false;
                                        }
                                    }else{
                                        isCallTL = false;
                                    }

                                    if(!isCallTL) {

                                        boolean isAttempted = false;

                                        // A missing view, a tag that is not a JSONObject or a tag
                                        // without an onclick object throws here, is caught, and
                                        // leaves isAttempted false, so the page advances instead.
                                        try {
                                            View view = FormBuilder.rootView.findViewById(calling_viewid);
                                            JSONObject jsonTag = (JSONObject) view.getTag();
                                            jsonTag = jsonTag.optJSONObject(JsonConstants.Onclick.ONCLICK);
                                            String method = jsonTag.optString(JsonConstants.METHOD);
                                            // A tag of {"onclick":{"method":"SUBMIT"}} takes this
                                            // path; any other method, such as "update", falls
                                            // through to the page advance below.
                                            if (method.equalsIgnoreCase(JsonConstants.Onclick.SUBMIT)) {
                                                isAttempted = true;
                                                // isAttempted is already true, so whether this
                                                // submits or shows "All fields are mandatory", no
                                                // page change follows.
                                                if (formBuilder.updateOnSubmit()) {
                                                    formBuilder.submit();
                                                } else {
                                                    ContextThemeWrapper mainActivityReference = formBuilder.getPresenterContext();
                                                    if (mainActivityReference != null) {
                                                        Toast.makeText(mainActivityReference.getBaseContext(), "All fields are mandatory", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        // Non-submit success sets the shared flag to true, then
                                        // raises the page count and rebuilds the page-wise layout.
                                        if (!isAttempted) {
                                            FormBuilder.validationComplete = true;
                                            formBuilder.incrementPageCount();
                                            formBuilder.updatePageWiseLayout();
                                        }


                                    }
                                } else {

                                    // The same HH scan as on success; here a "no" empties the
                                    // message and drops the error target, so only "Call your TL"
                                    // is shown and neither an inline error nor a second toast
                                    // follows.
                                    if(SelectQueries.getSetting(contextThemeWrapper.getApplicationContext(), Settings.TYPE).equalsIgnoreCase("HH")
                                            && json_validated != null ) {
                                        String lg_auto_accident = "";
                                        String lg_auto_cycle = "";
                                        for (int i = 0; i < json_validated.length(); i++) {
                                            try {
                                                if (json_validated.optJSONObject(i).optInt("viewid", -1) == 12) {
                                                    lg_auto_accident = json_validated.optJSONObject(i).optString("value");
                                                }
                                                if (json_validated.optJSONObject(i).optInt("viewid", -1) == 26) {
                                                    lg_auto_cycle = json_validated.optJSONObject(i).optString("value");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        if(lg_auto_accident.equalsIgnoreCase("no") || lg_auto_cycle.equalsIgnoreCase("no")){
                                            msg = "";
                                            error_viewid = -1;
                                            set_error = false;
                                            Toast.makeText(contextThemeWrapper.getBaseContext(), "Call your TL", Toast.LENGTH_SHORT).show();
                                        }
                                    }


                                    // A failed result clears the shared flag, even when the HH
                                    // case hides the error.
                                    FormBuilder.validationComplete = false;
                                    // An EditText error view gets the message as its inline error
                                    // and takes focus; any other view type, or an id not found
                                    // under rootView, falls back to a toast. Without set_error, a
                                    // non-empty message is toasted and an empty one shows nothing.
                                    if (set_error) {
                                        View view = FormBuilder.rootView.findViewById(error_viewid);
                                        if (view != null) {
                                            if (view instanceof EditText) {
                                                EditText editText = (EditText) view;
                                                editText.setError(msg);
                                                editText.requestFocus();
                                            } else {
                                                Toast.makeText(contextThemeWrapper.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(contextThemeWrapper.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (msg.length() > 0) {
                                        Toast.makeText(contextThemeWrapper.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the static Presenter context, or null when none is set, in which case response does
     * nothing.
     */
    private ContextThemeWrapper getPresenterContext() {

        if(Presenter.contextThemeWrapper != null){
            return Presenter.contextThemeWrapper;
        }
        return null;
    }
}
