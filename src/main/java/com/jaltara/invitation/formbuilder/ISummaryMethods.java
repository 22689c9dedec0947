/*
 * Declares the menu, click, resume, back and destroy callbacks that a summary screen object
 * handles.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

public interface ISummaryMethods {

    void onOptionsItemSelected(Activity mPresenter, MenuItem item);

    void onClick(View v);
    void onResume();
    void onBackPressed();
    void onDestroy();
}
