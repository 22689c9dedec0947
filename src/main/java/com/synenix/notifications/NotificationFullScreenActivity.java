/*
 * Detail screen for one notification. onCreate puts a white back arrow in the action bar, parses
 * the JSON passed in the intent, and fills the header, description and image from its details
 * object, or from its summary when it has none. The image is never downloaded here: only a copy
 * already saved under STORAGE_BASE_PATH plus FLDR_NOTIFICATIONS_IMAGES is shown, otherwise the
 * view stays empty. A JSON error is logged and leaves the remaining views as the layout has them.
 * The up arrow just finishes the screen.
 */
package com.synenix.notifications;

import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.SelectQueries;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one notification (extra "notification", its notification_text): the header, description
 * and image of its details, or of its summary when it has no details.
 */
public class NotificationFullScreenActivity extends AppCompatActivity {
    private static final String TAG = "NotificationFullScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_full_screen);
        Drawable drawable = getResources().getDrawable(R.drawable.back_arrow);
        // SRC_ATOP keeps the arrow's shape and paints it white.
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView header = (TextView) findViewById(R.id.noti_header);
        TextView description = (TextView) findViewById(R.id.noti_desc);
        ImageView image = (ImageView) findViewById(R.id.noti_image);
        try {
            JSONObject notification = new JSONObject(getIntent().getStringExtra("notification"));
            JSONObject details = notification.optJSONObject("details");
            // If neither details nor summary is present, getJSONObject throws and the catch below
            // logs it.
            if (details == null) details = notification.getJSONObject("summary");
            header.setText(Commons.decodeString(details.getString("header")));
            // The description is decoded, stripped of p tags, then rendered as HTML.
            description.setText(Html.fromHtml(Commons.removePTag(Commons.decodeString(details.getString("description")))));
            // DownloadImageTask saves each image under the last segment of its URL.
            String imageUrl = Commons.decodeString(details.getString("image"));
            File imageFile = new File(SelectQueries.getSetting(this, Settings.STORAGE_BASE_PATH)
                    + Constants.FLDR_NOTIFICATIONS_IMAGES + imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
            if (imageFile.exists()) {
                image.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, returning to whichever screen opened it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
