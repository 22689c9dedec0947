/*
 * Shows a full-screen swipeable set of slides and records how long the user stays on each,
 * returning the timings as JSON. onCreate reads the "data" extra (subtype, orientation,
 * pause_time) and an optional "previous_json" whose duration_spent array is extended. init then
 * picks the slides and decodes each one, scaled to the screen, into the static imageList that
 * MyAdapter pages through. Every page change closes the timing of the page being left, which
 * appends an entry to jsonArray, and restarts the timer. Back returns RESULT_OK only after
 * pause_time seconds and once every slide has been selected.
 */
package com.jaltara.invitation;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewer extends AppCompatActivity {
    /**
     * Static, so shared by every instance. Each launch starts it as a single placeholder slide.
     */
    private static Integer[] slidingImages = {R.drawable.empty_image};
    /**
     * Static, and cleared in onCreate before init refills it; its positions line up with
     * ImageArray.
     */
    private static ArrayList<Bitmap> imageList = new ArrayList<>();
    private final String TAG = ImageViewer.class.getSimpleName();
    /**
     * dataJson comes from the "data" extra; finaljson is previous_json or empty and receives
     * duration_spent on exit; jsonArray gets one entry per page visit.
     */
    JSONObject dataJson = new JSONObject();
    JSONObject finaljson = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    /**
     * starttime is the millisecond start of the current page; the _sec fields are the same
     * instants in whole seconds, as written to JSON.
     */
    long starttime = 0, endtime = 0, start_time_sec = 0, end_time_sec = 0;
    int currentPosition = 0;
    /**
     * The minimum seconds before back is accepted; it stays 0 unless "data" carries a parsable
     * pause_time.
     */
    float pauseTime = 0;
    long initialStart = 0;
    /**
     * Seeded with page 0 because the first page is shown without a page-selected event.
     */
    ArrayList<Integer> allPagesSeen = new ArrayList<>();
    String type = "";
    String subtype = "";
    int height = 0, width = 0;
    /**
     * Slide resource ids in display order; init appends to it, and MyAdapter takes its count from
     * it.
     */
    private ArrayList<Integer> ImageArray = new ArrayList<>();
    Intent intent, data_intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window feature has to be requested before setContentView, which comes further
            // down.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setContentView(R.layout.activity_image_viewer);
            Log.d(TAG, "in Oncreate()");
            allPagesSeen.add(0);
            data_intent = getIntent();
            if (data_intent != null) {
                if (data_intent.hasExtra("data")) {
                    String intentData = data_intent.getStringExtra("data");
                    // A missing or unparsable "data" extra leaves dataJson empty, which means
                    // landscape, a pause of 0 and the placeholder slide.
                    if (!(intentData == null)) {
                        try {
                            if (intentData.length() > 0) {
                                dataJson = new JSONObject(intentData);
                                if (dataJson.has("subtype")) {
                                    subtype = dataJson.optString("subtype", "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (data_intent != null) {
                try {
                    if (data_intent.hasExtra("previous_json")) {
                        String previousJson = data_intent.getStringExtra("previous_json");
                        if (previousJson != null && previousJson.length() > 0) {
                            finaljson = new JSONObject(previousJson);
                            // Restores earlier durations so new entries are appended after them;
                            // without earlier durations it starts empty.
                            jsonArray = finaljson.optJSONArray("duration_spent");
                            if (jsonArray == null) jsonArray = new JSONArray();
                            Log.d(TAG, "previous json");
                            Log.d(TAG, jsonArray.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The static list is emptied so bitmaps from an earlier launch do not offset positions
            // for this one.
            imageList.clear();
            DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            // An empty result intent, filled in only when onBackPressed accepts the exit.
            intent = new Intent();
            init();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {

        Log.d(TAG, "in INIT()");
        // The slide set depends on the TYPE setting as well as on the subtype from the intent.
        type = SelectQueries.getSetting(getBaseContext(), Settings.TYPE);
        // Only type JJSF with subtype educate_session replaces the placeholder with eight slides;
        // every other launch shows the placeholder.
        ImageViewer.slidingImages = new Integer[]{R.drawable.empty_image};
        if (type.equalsIgnoreCase("JJSF")) {
            if (subtype.equalsIgnoreCase("educate_session")) {
                ImageViewer.slidingImages = new Integer[]{R.drawable.slide_0, R.drawable.slide_1, R.drawable.slide_2,
                        R.drawable.slide_3, R.drawable.slide_4, R.drawable.slide_5, R.drawable.slide_6, R.drawable.slide_7};
            }
        }
        // The minimum viewing period counts from here, not from page views.
        initialStart = System.currentTimeMillis();
        if (dataJson != null) {
            // Only "portrait", in any case, gives portrait; a missing or other value gives
            // landscape.
            if (dataJson.optString("orientation").equalsIgnoreCase("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            try {

                String time = dataJson.optString("pause_time", "0");
                // A non-integer such as "2.5" throws here, is printed, and pauseTime stays 0.
                pauseTime = Integer.parseInt(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.addAll(ImageArray, ImageViewer.slidingImages);
        Bitmap bitmap;
        for (Integer imageId : ImageArray) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), imageId);
            // Each slide is stretched to exactly the screen's width and height, so its aspect
            // ratio is not kept.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageList.add(bitmap);
        }

        final ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter takes its count from ImageArray but draws bitmaps from imageList by
        // position.
        mPager.setAdapter(new MyAdapter(ImageArray));

        CircleIndicator lineIndicator = (CircleIndicator) findViewById(R.id.indicator);
        lineIndicator.setViewPager(mPager);

        // Starts timing page 0, which no page-selected event will report.
        setstarttime();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected()");
                if (!allPagesSeen.contains(position)) {
                    allPagesSeen.add(position);
                }
                // Selecting the page already current adds no entry, but the timer below still
                // restarts.
                if (currentPosition != position) {
                    setendtime(currentPosition);
                }

                currentPosition = position;
                setstarttime();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }


    @Override
    public void onBackPressed() {
        try {


            if (validatePauseTime()) {
                // Counts distinct pages seen against the slide count: with eight slides and seven
                // seen, it shows the toast and stays.
                if (allPagesSeen.size() != ImageViewer.slidingImages.length) {
                    Toast.makeText(this, "Please complete all slides", Toast.LENGTH_SHORT).show();
                } else {
                    // Closes the timing of the page on screen before the array is attached to
                    // finaljson.
                    setendtime(currentPosition);
                    finaljson.putOpt("duration_spent", jsonArray);
                    intent.putExtra("json", String.valueOf(finaljson));
                    // The "json" extra carries finaljson with duration_spent.
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public class MyAdapter extends PagerAdapter {


        private ArrayList<Integer> images;
        private LayoutInflater inflater;

        MyAdapter(ArrayList<Integer> images) {
            this.images = images;
            inflater = LayoutInflater.from(getBaseContext());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "in destroyItem()");

            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            View imageLayout = inflater.inflate(R.layout.slide, container, false);
            try {


                ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.image);
                // Uses the bitmap prepared in init at the same position; a failure here leaves the
                // inflated page unattached.
                imageView.setImageBitmap(imageList.get(position));

                container.addView(imageLayout, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, since instantiateItem returns the view.
            return view.equals(object);

        }


    }

    private void setstarttime() {
        try {
            Log.d(TAG, "IN setStarttime()");
            starttime = System.currentTimeMillis();
            start_time_sec = starttime / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setendtime(int currentPosition) {
        try {
            Log.d(TAG, "IN setendtime()");
            endtime = System.currentTimeMillis();
            end_time_sec = endtime / 1000;
            Date startdate = new Date(starttime);
            Date enddate = new Date(endtime);
            long diff = enddate.getTime() - startdate.getTime();
            // Minutes within the hour, so the hour is dropped: 3,725,000 ms (1 h 2 min 5 s) gives
            // 62 − 60 = 2.
            long minutes_spent = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
            // Seconds within the minute, e.g. 125 000 ms gives 2 minutes and 5 seconds.
            long seconds_spent = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));
            JSONObject duration_json = new JSONObject();
            duration_json.put("start_time", start_time_sec);
            duration_json.put("end_time", end_time_sec);
            // Neither part is zero-padded, so 2 minutes 5 seconds is written as "2:5".
            duration_json.put("duration", "" + minutes_spent + ":" + seconds_spent);
            // The tag is the index of the page left, as a string.
            duration_json.put("tag", "" + currentPosition);
            duration_json.put("activity_type", SelectQueries.getSetting(getBaseContext(), Settings.TYPE));
            Log.d(TAG, duration_json.toString());
            addJsontoArray(duration_json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addJsontoArray(JSONObject duration_json) {
        try {
            Log.d(TAG, "IN addJsontoArray()");
            if (duration_json != null) {
                Log.d(TAG, duration_json.toString());
                // Appends after any entries restored from previous_json, so earlier visits keep
                // their order.
                jsonArray.put(duration_json);
                Log.d(TAG, jsonArray.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    boolean validatePauseTime() {
        try {
            long initialEnd = System.currentTimeMillis();
            Date startdate = new Date(initialStart);
            Date enddate = new Date(initialEnd);
            long diff = enddate.getTime() - startdate.getTime();
            // Whole seconds only: 12,900 ms counts as 12.
            float seconds_spent = TimeUnit.MILLISECONDS.toSeconds(diff);
            // For example, pauseTime 30 and 12 seconds elapsed gives "18 seconds remaining".
            int timeleft = (int) (pauseTime - seconds_spent);
            if (seconds_spent >= pauseTime) {
                return true;
            } else {
                Toast.makeText(this, "" + timeleft + " seconds remaining", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when time remains and after an exception, so in either case back is
        // refused.
        return false;
    }


}
