/*
 * Plays a bundled video and records how long it played, then hands that record back to the caller.
 * onCreate reads an optional "data" JSON, which holds the orientation, and an optional
 * "previous_json" whose "duration_spent" array is extended. init sets up the VideoView, the seek
 * position and the completion handling. onPrepared stamps the start time and starts playback. On
 * completion, setendtime appends one entry and the whole JSON goes back as the "json" extra with
 * RESULT_OK before the activity finishes.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jaltara.invitation.queries.SelectQueries;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    private final String TAG = VideoActivity.class.getSimpleName();

    VideoView videoView;
    MediaController mediaController;
    Intent data_intent;
    int seekto_in_millisec = 0;
    Intent intent;


    /**
     * The JSON returned to the caller. It starts empty, or as the parsed previous_json, and
     * receives duration_spent on completion.
     */
    JSONObject finaljson = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    /**
     * Holds one entry per completed viewing. onCreate replaces it with the earlier entries when a
     * previous_json carries them.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * Millisecond timestamps of start and completion. The two _sec fields below hold the same
     * moments in whole seconds.
     */
    long starttime = 0;
    long endtime = 0;
    long start_time_sec = 0;
    long end_time_sec = 0;
    JSONObject dataJson = new JSONObject();
    /**
     * Default resource for the video. init may set it again according to the TYPE setting.
     */
    int videoId = R.raw.hhmform;
    /**
     * Written into every entry as "tag". It stays empty when the TYPE setting matches none of the
     * four types checked in init.
     */
    String videoTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = (VideoView) findViewById(R.id.videoView);

        try {
            data_intent = getIntent();
            if (data_intent != null && data_intent.hasExtra("data")) {
                String intentData = data_intent.getStringExtra("data");
                try {
                    // A data string that fails to parse is printed and leaves dataJson as the
                    // empty object, which init then treats as landscape.
                    dataJson = new JSONObject(intentData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (data_intent != null && data_intent.hasExtra("previous_json")) {
                String previousJson = data_intent.getStringExtra("previous_json");
                try {

                    // If previous_json fails to parse, finaljson and jsonArray keep their empty
                    // starting values, so earlier entries are not carried over.
                    finaljson = new JSONObject(previousJson);
                    // Entries passed in from a previous viewing are continued, so the array
                    // accumulates across viewings; without earlier entries it starts empty.
                    jsonArray = finaljson.optJSONArray("duration_spent");
                    if (jsonArray == null) jsonArray = new JSONArray();
                    Log.d(TAG, "previous json");
                    Log.d(TAG, jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Built before init because the completion listener put there fills it and returns it.
            intent = new Intent();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {


            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);
            // Types are matched ignoring case. Each matched type sets the same resource and tag,
            // and an unmatched type keeps the field defaults.
            String activityTypeSelected=SelectQueries.getSetting(getBaseContext(), Settings.TYPE);
            if (activityTypeSelected.equalsIgnoreCase("school")) {
                videoId = R.raw.hhmform;
                videoTag = "samplevideo";
            } else if (activityTypeSelected.equalsIgnoreCase("household")) {
                videoId = R.raw.hhmform;
                videoTag = "samplevideo";
            } else if (activityTypeSelected.equalsIgnoreCase("aangaanwadi")) {
                videoId = R.raw.hhmform;
                videoTag = "samplevideo";
            } else if (activityTypeSelected.equalsIgnoreCase("householdmeeting")) {
                videoId = R.raw.hhmform;
                videoTag = "samplevideo";
            }

            if (dataJson != null) {
                // Portrait is locked only when "orientation" equals "portrait" in any case. Any
                // other value, or no key at all, locks landscape.
                if (dataJson.optString("orientation").equalsIgnoreCase("portrait")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }


            // The position onPrepared seeks to, 3000 ms when the caller passes none.
            seekto_in_millisec = getIntent().getIntExtra("millisecs", 3000);
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.setOnPreparedListener(this);

            // The order matters. setendtime appends the new entry before the array is stored in
            // finaljson, and finaljson is turned into a string for the extra before finish
            // delivers the result.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    setendtime();
                    try {
                        finaljson.putOpt("duration_spent", jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("json", String.valueOf(finaljson));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back does nothing, so in this code the screen ends only when playback completes.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // The start is stamped as playback begins, so preparation time is not counted in the
            // duration.
            setstarttime();
            videoView.start();
            // One second after start, if still playing, both the view and the player jump to the
            // position the caller passed in "millisecs".
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.seekTo(seekto_in_millisec);
                            mediaPlayer.seekTo(seekto_in_millisec);
                        }
                    }

                }
            }, 1000);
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

    private void setendtime() {
        try {
            Log.d(TAG, "IN setendtime()");


            endtime = System.currentTimeMillis();
            end_time_sec = endtime / 1000;

            Date date1 = new Date(starttime);
            Date date2 = new Date(endtime);

// Get msec from each, and subtract.
            long diff = date2.getTime() - date1.getTime();

            // mins is the minutes within the hour and secs the seconds within the minute.
            // Example: a diff of 125000 ms gives "2:5".
            long mins = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
            long secs = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));

            // Hours are dropped and seconds are not padded. A diff of 3661000 ms gives 61 total
            // minutes, so mins is 1 and secs is 1, which reads "1:1".
            String duration = mins + ":" + secs;

            JSONObject object = new JSONObject();

            // start_time and end_time are Unix seconds.
            object.put("start_time", start_time_sec);
            object.put("end_time", end_time_sec);
            object.put("duration", duration);
            object.put("tag",videoTag);
            // The type is read again at completion, so the entry records the setting in force at
            // that moment.
            object.put("activity_type", SelectQueries.getSetting(getBaseContext(), Settings.TYPE));

            Log.d(TAG, object.toString());
            addJsontoArray(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null entry is skipped. Each other entry is appended to the array that the completion
     * listener stores in finaljson.
     */
    void addJsontoArray(JSONObject json) {

        try {
            Log.d(TAG, "IN addJsontoArray()");

            if (json != null) {
                Log.d(TAG, json.toString());
                jsonArray.put(json);
                Log.d(TAG, jsonArray.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
