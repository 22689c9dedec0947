package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import com.jaltara.invitation.R;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The editable form's presenter: SummaryPresenter's building and wiring, through FormBuilder,
 * OnclickEvents, RxJava and OnVisibilityChange, with pages, saving and validation. Validation
 * runs in the host's WebView: it holds the validator page, which answers through
 * JavaScriptMethods.
 */
public class Presenter extends SummaryPresenter implements Generic {

    private static final String TAG = Presenter.class.getSimpleName();
    /**
     * The page the WebView loads, and the name the page calls the app by.
     */
    private static final String VALIDATOR_URL = "file:///android_asset/validator.html";
    private static final String JS_INTERFACE = "Android";
    /**
     * Static, like SummaryPresenter's: every no-argument Presenter (made by the event classes)
     * works on the screen of the last one constructed with an Activity.
     */
    public static ContextThemeWrapper contextThemeWrapper;
    private static WebView webView;
    /**
     * Set once the form is built: saving and reloading before would find no views.
     */
    private boolean loaded;

    public Presenter() {
        formBuilder = new FormBuilder();
        rxJava = new RxJava();
    }

    public Presenter(String pageTitle, Activity context, View rootView, WebView webView) {
        this();
        contextThemeWrapper = new ContextThemeWrapper(context, R.style.TextLabel);
        FormBuilder.rootView = rootView;
        FormBuilder.currentPageNumber = 1;
        Presenter.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptMethods(), JS_INTERFACE);
        loadUrl(VALIDATOR_URL);
    }

    /**
     * Runs off the UI thread: builds and wires the form, then shows its first page on the UI
     * thread.
     */
    @Override
    public void init() {
        Log.d(TAG, "init()");
        try {
            if (contextThemeWrapper != null) {
                build();
                ((Activity) contextThemeWrapper.getBaseContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FormBuilder) formBuilder).updatePageWiseLayout();
                        loaded = true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new form gets its record on its first resume; then the record's values and photos are
     * put back into the form.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        try {
            if (loaded) {
                Context context = contextThemeWrapper.getBaseContext();
                SaveAndReload reload = new SaveAndReload();
                if (SelectQueries.getSetting(context, Settings.CURRENT_DATAID).length() <= 0)
                    reload.insertData(context);
                reload.fetchAndDisplayNew(context);
                reload.fetchAndDisplayMetaData(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        if (loaded)
            new SaveAndReload().updateData();
    }

    /**
     * Saves, then asks whether to leave ("Data has been saved").
     */
    @Override
    public void onBackPressed() {
        if (loaded)
            new SaveAndReload().updateData();
        super.onBackPressed();
    }

    /**
     * The camera's photo goes to its image view; an activity started by a view's "goto_activity"
     * returns its "json", kept under that view's jsonkey and saved at once (the resume that
     * follows reloads the record).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        try {
            if (resultCode == Activity.RESULT_OK && contextThemeWrapper != null) {
                if (requestCode == JsonConstants.Permission.CAMERA) {
                    ((FormBuilder) formBuilder).savePhoto(contextThemeWrapper.getBaseContext());
                } else if (data != null && data.hasExtra("json")) {
                    View view = FormBuilder.rootView.findViewById(requestCode);
                    String jsonkey = ((JSONObject) view.getTag()).optString("jsonkey");
                    FormBuilder.dynamicVariables.put(jsonkey, data.getStringExtra("json"));
                    new SaveAndReload().updateData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once a permission that a photo needs is granted, the photo goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == JsonConstants.Permission.CAMERA || requestCode == JsonConstants.Permission.WRITE_EXTERNAL_STORAGE)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((FormBuilder) formBuilder).checkForCameraPermissions(FormBuilder.resultOnViewId);
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuInflater inflate, int id, Menu menu) {
        inflate.inflate(id, menu);
    }

    /**
     * Calls the page's function with the current page's fields (Validation.getjsonToValidate).
     */
    @Override
    public void validate(String method, int callingViewID, int errorVIewID) {
        callScript(method + "(" + new Validation().getjsonToValidate(contextThemeWrapper.getBaseContext())
                + "," + callingViewID + "," + errorVIewID + ")");
    }

    @Override
    public void validate(String typeOfCall) {
        validate(typeOfCall, -1, -1);
    }

    @Override
    public void dynamicFunction(String method) {
        callScript(method + "(" + new Validation().getjsonToValidate(contextThemeWrapper.getBaseContext()) + ")");
    }

    @Override
    public void dynamicFunction(String method, ArrayList<Integer> view_ids) {
        callScript(method + "(" + new Validation().getjsonToValidate(contextThemeWrapper.getBaseContext(), view_ids) + ")");
    }

    @Override
    public void loadUrl(final String urlFromPreference) {
        ((Activity) contextThemeWrapper.getBaseContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(urlFromPreference);
            }
        });
    }

    private void callScript(final String script) {
        Log.d(TAG, "callScript(): " + script);
        ((Activity) contextThemeWrapper.getBaseContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
