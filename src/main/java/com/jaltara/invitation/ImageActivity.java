/*
 * A plain viewer: it decodes the image file named by the intent's "path" extra and puts it in an
 * ImageView.
 */
package com.jaltara.invitation;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jaltara.invitation.logreports.Logger;

/**
 * Shows the photo file named by the "path" extra, full size.
 */
public class ImageActivity extends AppCompatActivity {

    private static final String TAG = "ImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Logger.d(TAG, "inside onCreate");
        // Unlike the other screens here, this one checks that an action bar exists before styling
        // it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
        String path = getIntent().getStringExtra("path");
        // A missing or empty path leaves the view blank. The file is decoded at full resolution,
        // with no sampling.
        if (path != null && path.length() > 0) {
            ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
