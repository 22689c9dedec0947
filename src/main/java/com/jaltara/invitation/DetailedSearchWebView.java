/*
 * A web view screen: both its title and the page it loads come from settings read through
 * SelectQueries when the screen opens. No WebView settings are changed before loading, so the page
 * runs with the platform defaults.
 */
package com.jaltara.invitation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

/**
 * Shows the history page whose address login stores as VIEW_HISTRY_LINK, under its label.
 */
public class DetailedSearchWebView extends AppCompatActivity {

    private static final String TAG = "DetailedSearchWebView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_search_webview);
        Logger.d(TAG, "inside onCreate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(SelectQueries.getSetting(this, Settings.VIEW_HISTRY_LABEL));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        WebView webView = (WebView) findViewById(R.id.webView);
        // Whatever string is stored under VIEW_HISTRY_LINK is loaded as it is, with no check.
        webView.loadUrl(SelectQueries.getSetting(this, Settings.VIEW_HISTRY_LINK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen and returns to the caller.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
