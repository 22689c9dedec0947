/*
 * Declares the callbacks that a form screen object handles: Android lifecycle, permission and
 * activity results, back and click events, options-menu creation and selection, calls named by a
 * string (optionally with view ids), two validation entry points and URL loading. It holds no
 * state and fixes no call order.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public interface Generic {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onResume();

    void onPause();

    void onDestroy();

    void onBackPressed();

    void onClick(View v);

    void onOptionsItemSelected(Activity activity, MenuItem item);

    void onCreateOptionsMenu(MenuInflater inflate, int id, Menu menu);

    void dynamicFunction(String method);

    void dynamicFunction(String method, ArrayList<Integer> view_ids);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    public void validate(String typeOfCall);

    public void validate(String response, int callingViewID, int errorVIewID);


    void loadUrl(String urlFromPreference);
}
