/*
 * Shows the notifications stored in the local database as a list, dropping any whose expiry time
 * has passed, and fetches new ones from the server on pull-to-refresh or, at start, when the
 * stored list is empty. A fetch runs FetchNotificationTask for the device id from the intent, then
 * DownloadImageTask, then reloads the list from the database and raises a system notification for
 * each fetched item. The field notificationEntities is the shared state: onCreate, onResume and
 * each fetch replace it, and the adapter reads it on every call, so a reload needs only
 * notifyDataSetChanged or a reattached adapter. Tapping a clickable row marks it read and opens it
 * full screen.
 */
package com.synenix.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.SelectQueries;
import com.synenix.notifications.queries.UpdateQueries;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends AppCompatActivity {
    /**
     * Created once in onCreate; it reads notificationEntities directly instead of holding its own
     * copy, so it always sees the latest list object.
     */
    NotificationListAdapter adapter;
    ListView list;
    /**
     * Rows currently shown, already stripped of expired entries; each reload replaces the whole
     * list rather than editing it in place.
     */
    ArrayList<NotificationEntity> notificationEntities;
    /**
     * Device id from the "deviceid" intent extra, sent with each fetch and passed to
     * Commons.showNotification; getStringExtra gives null when the extra is absent.
     */
    String device_id = "";
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the fallback row icon, decoded from the stored app icon, for rows without an icon
     * file.
     */
    Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // The back arrow is tinted white with SRC_ATOP for the action bar; the home item it
        // becomes is handled in onOptionsItemSelected.
        Drawable drawable = getResources().getDrawable(R.drawable.back_arrow);
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Commons.setActionBar(getSupportActionBar());
        device_id = getIntent().getStringExtra("deviceid");
        adapter = new NotificationListAdapter();
        list = (ListView) findViewById(R.id.list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        try {
            // The app icon is kept in shared preferences as a Base64 string; an empty string means
            // none is stored and bitmap stays null, and any decode failure is only logged, so rows
            // without an icon file then show no image.
            String appIcon = this.getBaseContext().getSharedPreferences(Constants.SHARED_PREF,
                    Context.MODE_PRIVATE).getString(Constants.PREF_APPICON, "");
            if (!appIcon.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(appIcon, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.floating_btn);
        // Pull-to-refresh: offline only shows a toast and stops the spinner, online runs the fetch
        // chain, and each branch below ends by calling setRefreshing(false).
        mSwipeRefreshLayout.setOnRefreshListener
                (new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (ContextCommons.isOnline(NotificationListActivity.this)) {
                            new FetchNotificationTask(NotificationListActivity.this, device_id) {
                                @Override
                                protected void afterExecution(final boolean downResult, String message, final JSONArray jsonArray) {
                                    // On success the list reload waits until DownloadImageTask
                                    // finishes, so rows are rebuilt only after it has run.
                                    if (downResult) {
                                        new DownloadImageTask(NotificationListActivity.this) {
                                            @Override
                                            protected void afterExecution() {
                                                mSwipeRefreshLayout.setRefreshing(false);
                                                // false keeps the current adapter attached; the
                                                // reloaded field is picked up by the
                                                // notifyDataSetChanged call that follows.
                                                initializeList(false);
                                                adapter.notifyDataSetChanged();
                                                // Items come from the server response, not the
                                                // filtered database list, so showNotification does
                                                // not check their expiry.
                                                showNotification(jsonArray);
                                            }

                                            @Override
                                            protected void notUploaded(String message) {
                                                // The toast appears only when the task gives a
                                                // non-empty message; the spinner stops either way.
                                                if(!"".equals(message) && message.length() > 0)
                                                Toast.makeText(NotificationListActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                                mSwipeRefreshLayout.setRefreshing(false);
                                            }
                                        }.execute();


                                    } else if ("403".equals(message)) {
                                        // Reached when the fetch reports the message "403": the
                                        // dialog cannot be cancelled, and its OK button only shows
                                        // a toast while the activity stays open.
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                NotificationListActivity.this);
                                        builder.setMessage(
                                                        "Session expired. Please login again.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {
                                                                Toast.makeText(getBaseContext(), "Please Login again", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        // Any other failure just stops the spinner; its message is
                                        // not shown.
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }.execute();
                        } else {
                            Toast.makeText(NotificationListActivity.this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    }
                });

        // Loads the stored list and attaches the adapter before the emptiness check below, which
        // reads the freshly filtered field.
        initializeList(true);
        // Auto-fetch happens only when nothing unexpired is stored, so a screen that already has
        // entries opens without a network call.
        if (notificationEntities.size() == 0) {
            if (ContextCommons.isOnline(NotificationListActivity.this)) {
                // setRefreshing is posted to the view's queue so it runs after the layout is
                // attached, not in the middle of onCreate.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
                new FetchNotificationTask(this, device_id) {
                    @Override
                    protected void afterExecution(final boolean downResult, String message, final JSONArray jsonArray) {
                        if (downResult) {
                            new DownloadImageTask(NotificationListActivity.this) {
                                @Override
                                protected void afterExecution() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    // Here the adapter is reattached with true instead of being
                                    // notified, which also makes the ListView redraw from scratch.
                                    initializeList(true);
                                    showNotification(jsonArray);
                                }

                                @Override
                                protected void notUploaded(String message) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    // Unlike the refresh path, this toast is shown even when the
                                    // message is empty.
                                    Toast.makeText(NotificationListActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            }.execute();

                        } else if ("403".equals(message)) {
                            // Same session-expired handling as in the refresh listener:
                            // non-cancellable dialog, OK shows a toast.
                            mSwipeRefreshLayout.setRefreshing(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    NotificationListActivity.this);
                            builder.setMessage(
                                            "Session expired. Please login again.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    Toast.makeText(getBaseContext(), "Please Login again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }.execute();
            } else {
                // Offline with an empty store: reloading gives the same empty list, so the screen
                // stays empty until a refresh.
                initializeList(true);
            }
        } else {
            initializeList(true);
        }


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the filtered list, which matches the rows because getCount
                // and getItem read the same field.
                NotificationEntity notificationEntity = notificationEntities.get(i);
                // Stays empty if the JSON lacks summary or clickable, so such a row ignores taps.
                String clickable = "";
                try {
                    JSONObject jsonObject = new JSONObject(notificationEntity.noti_json);
                    JSONObject summaryJson = jsonObject.getJSONObject("summary");
                    clickable = summaryJson.getString("clickable");
                    // Summary values are stored encoded and go through Commons.decodeString before
                    // use, as every summary field read in this class does.
                    clickable = Commons.decodeString(clickable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only rows whose decoded clickable equals "1" react; the read flag is written to
                // the database before the full screen opens, so onResume's rebuild on return draws
                // the read icon.
                if (clickable.equals("1")) {
                    UpdateQueries.updateNotificationReadFlag(NotificationListActivity.this, notificationEntity.serverId);
                    Intent intent = new Intent(NotificationListActivity.this, NotificationFullScreenActivity.class);
                    intent.putExtra("notification", notificationEntity.noti_json);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, reloading from the database so read flags and
        // entries changed elsewhere appear; the log line below runs the same query a second time.
        notificationEntities = SelectQueries.getAllNotification(this);
        Log.d("notificationEntities",String.valueOf(SelectQueries.getAllNotification(this)));
        eliminateExpireEntities();
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps entries whose summary expiry_date, in seconds, is not before the current time in
     * seconds; a missing expiry_date counts as 0 and is dropped, and an entry with malformed JSON
     * is dropped after logging. Example: an expiry 1000 seconds ahead gives 1000 >= 0 and is kept,
     * one second ago gives -1 and is dropped.
     */
    private void eliminateExpireEntities() {
        ArrayList<NotificationEntity> notificationEntitiesTemp = new ArrayList<NotificationEntity>();
        for (NotificationEntity obj : notificationEntities) {

            try {
                JSONObject jsonObject = new JSONObject(obj.noti_json);
                JSONObject summary = new JSONObject(jsonObject.getString("summary"));
                String expiry_date = Commons.decodeString(summary.optString("expiry_date", "0"));
                long currentTime = System.currentTimeMillis() / 1000;
                if ((Long.parseLong(expiry_date) - currentTime) >= 0) {
                    notificationEntitiesTemp.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new list is assigned rather than filtering in place, so the list object returned by
        // the query is left as it was.
        notificationEntities = new ArrayList<NotificationEntity>();
        notificationEntities.addAll(notificationEntitiesTemp);
    }


    /**
     * Reloads and filters the field; true also sets the adapter on the ListView, which redraws it,
     * while false leaves redrawing to the caller.
     */
    public void initializeList(boolean list) {
        notificationEntities = SelectQueries.getAllNotification(this);
        eliminateExpireEntities();
        if (list) this.list.setAdapter(adapter);
    }

    /**
     * Takes a start time in milliseconds and labels it by whole 24-hour periods elapsed, not
     * calendar days: 2 or more gives "days", which getView replaces with a date, 1 gives
     * "Yesterday", less gives "Today". Example: 30 hours ago gives diffTime 108,000,000 ms and
     * diffDays 1, so "Yesterday"; 47 hours ago still gives 1.
     */
    private String getTimeDiff(String startDate) throws ParseException {
        String diff = "";
        long startMillis = Long.parseLong(startDate);
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - startMillis;
        long diffSeconds = diffTime / 1000 % 60;
        long diffMinutes = diffTime / (60 * 1000) % 60;
        long diffHours = diffTime / (60 * 60 * 1000) % 24;
        int diffDays = (int) (diffTime / (24 * 60 * 60 * 1000));
        if (diffDays >= 2) {
            diff = "days";
        } else if (diffDays == 1) {
            diff = "Yesterday";
        } else if (diffHours < 24) {
            diff = "Today";
        }
        return diff;
    }

    /**
     * Home closes the activity; the item still goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raises one system notification per fetched item: drawer_type "1" gives a normal one with the
     * icon, "2" a big one with the large image and the icon, any other value none. getString
     * throws when a key is missing, and since the catch sits outside the loop, that ends the loop
     * and later items are not shown.
     */
    private void showNotification(final JSONArray res) {
        try {
            for (int i = 0; i < res.length(); i++) {
                NotificationEntity notification = new NotificationEntity();
                JSONObject jsonObject = res.getJSONObject(i);
                notification.serverId = jsonObject.getInt("id");
                notification.type = jsonObject.getString("type");
                notification.read_flag = jsonObject.getString("read_flag");
                notification.read_timestamp = jsonObject.getString("read_timestamp");
                notification.received_timestamp = System.currentTimeMillis() / 1000 + "";
                notification.show_flag = jsonObject.getString("show_flag");
                notification.noti_json = jsonObject.getString("notification_text");
                notification.drawerType = jsonObject.getString("drawer_type");
                String jsonData = jsonObject.getString("notification_text");

                JSONObject jsonObjectNoti = new JSONObject(jsonData);
                JSONObject summary = jsonObjectNoti.getJSONObject("summary");
                String body = Commons.decodeString(summary.getString("description"));
                String title = Commons.decodeString(summary.getString("header"));
                String coverimage = Commons.decodeString(summary.getString("icon"));
                String bigImage = Commons.decodeString(summary.getString("image"));
                String path = SelectQueries.getSetting(getBaseContext(), Settings.STORAGE_BASE_PATH);
                // Only the file name after the last "/" is kept and joined to the storage base
                // path and images folder; "a/b/icon.png" gives "icon.png", and a value with no "/"
                // is kept whole since lastIndexOf returns -1.
                String imagename = coverimage.substring(coverimage.lastIndexOf("/") + 1);
                String filePath = path + Constants.FLDR_NOTIFICATIONS_IMAGES + imagename;
                String imagenameBigImage = bigImage.substring(bigImage.lastIndexOf("/") + 1);
                String bigImagefilePath = path + Constants.FLDR_NOTIFICATIONS_IMAGES + imagenameBigImage;
                if ("1".equals(notification.drawerType)) { // this is Normal Notification
                    Commons.showNotification(this, title, body, filePath, notification.noti_json, device_id);
                } else if ("2".equals(notification.drawerType)) {//This is for Big Content Notification show bigContent here
                    Commons.showNotificationBig(this, title, body, bigImagefilePath, filePath, notification.noti_json, device_id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws rows from notificationEntities; item ids are plain positions, so they change whenever
     * the list is reloaded.
     */
    public class NotificationListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notificationEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return notificationEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its child views looked up only once; the holder is kept in the
            // view's tag and reused when the row is recycled.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.notification_custom_row, null);
                holder = new ViewHolder();
                holder.heading = (TextView) convertView.findViewById(R.id.heading);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.imageicon = (ImageView) convertView.findViewById(R.id.iconImg);
                holder.readImg = (ImageView) convertView.findViewById(R.id.readImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NotificationEntity notificationEntity = notificationEntities.get(position);
            String jsonData = notificationEntity.noti_json;
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject summary = jsonObject.getJSONObject("summary");
                String body = Commons.decodeString(summary.getString("description"));
                String title = Commons.decodeString(summary.getString("header"));
                String dateTimeStamp = Commons.decodeString(summary.getString("start_date"));
                String coverimage = Commons.decodeString(summary.getString("icon"));
                String bigImage = Commons.decodeString(summary.getString("image"));
                // start_date is in seconds, so it is scaled to milliseconds for getTimeDiff; for
                // "days" the unscaled seconds value goes to Commons.millisecToDate.
                String startDatetimeStamp = "" + (Long.parseLong(dateTimeStamp) * 1000);
                String dateLabel = getTimeDiff(startDatetimeStamp);
                if ("days".equals(dateLabel)) {
                    dateLabel = Commons.millisecToDate("" + dateTimeStamp);
                }
                String path = SelectQueries.getSetting(getBaseContext(), Settings.STORAGE_BASE_PATH);
                String imagename = coverimage.substring(coverimage.lastIndexOf("/") + 1);
                String filePath = path + Constants.FLDR_NOTIFICATIONS_IMAGES + imagename;
                String imagenameBigImage = Constants.FLDR_NOTIFICATIONS_IMAGES + bigImage.substring(bigImage.lastIndexOf("/") + 1);
                holder.heading.setText(title);
                // The description is HTML: Commons.removePTag strips the p tags before
                // Html.fromHtml renders the rest.
                holder.desc.setText(Html.fromHtml(Commons.removePTag(body)));
                holder.time.setText(dateLabel);
                File file = new File(filePath);
                File bigfile = new File(imagenameBigImage);
                // When the icon file is missing, the row shows the bitmap field: the decoded app
                // icon.
                if (file.exists()) {
                    Bitmap iconBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.imageicon.setImageBitmap(iconBitmap);
                } else {
                    holder.imageicon.setImageBitmap(bitmap);
                }
                // The read flag is queried from the database for each row drawn rather than taken
                // from the entity, so a mark written on click shows after the next redraw.
                String read_flag = SelectQueries.getReadFlag(NotificationListActivity.this, notificationEntities.get(position).serverId);
                if ("1".equals(read_flag)) {
                    holder.readImg.setImageResource(R.mipmap.read_notification);
                } else {
                    holder.readImg.setImageResource(R.mipmap.unread_notification);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds a row's child views so getView skips repeated findViewById calls.
         */
        private class ViewHolder {
            TextView heading, desc, time;
            ImageView imageicon;
            ImageView readImg;
        }
    }
}
