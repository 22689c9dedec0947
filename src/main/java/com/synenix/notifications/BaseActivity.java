package com.synenix.notifications;

import android.content.Context;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.SelectQueries;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chains three steps: fetch notifications, download their images, then post them to the drawer.
 */
public class BaseActivity {
    /**
     * Function to execute the FetchNotificationTask and start processing after a result is finally received.
     */

    public void FetchNotification(final Context context, final String deviceid) {
        // Images are downloaded before anything is shown, so the icon and image files can already
        // be on disk when the notifications are built.
        new FetchNotificationTask(context, deviceid) {
            @Override
            protected void afterExecution(boolean result, String msg, final JSONArray jsonArray) {
                // A failed fetch downloads and shows nothing. A failed download reaches only the
                // empty notUploaded, so nothing is shown then either.
                if (result) {
                    new DownloadImageTask(context) {
                        @Override
                        protected void afterExecution() {
                            // jsonArray is the fetch result, not the stored list the download task
                            // read.
                            BaseActivity.this.showNotification(context, jsonArray, deviceid);
                        }

                        @Override
                        protected void notUploaded(String msg) {
                        }
                    }.execute();
                }
            }
        }.execute();
    }


    /**
     * Function to pick all the notifications from the JSONArray and save it in NotificationEntity.
     * Then show the notification depending on the drawerType.
     *
     * @param context   Current context
     * @param jsonArray Array received after processing all notifications
     */
    private void showNotification(Context context, JSONArray jsonArray, String deviceid) {
        try {
            // The try wraps the whole loop, so a JSONException on any entry stops every entry
            // after it.
            for (int i = 0; i < jsonArray.length(); i++) {
                NotificationEntity notificationEntity = new NotificationEntity();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                notificationEntity.serverId = jsonObject.getInt("id");
                notificationEntity.type = jsonObject.getString("type");
                notificationEntity.read_flag = jsonObject.getString("read_flag");
                notificationEntity.read_timestamp = jsonObject.getString("read_timestamp");
                // Stamped with the device clock in Unix seconds at display time, not taken from
                // the server.
                notificationEntity.received_timestamp = "" + (System.currentTimeMillis() / 1000);
                notificationEntity.show_flag = jsonObject.getString("show_flag");
                notificationEntity.noti_json = jsonObject.getString("notification_text");
                notificationEntity.drawerType = jsonObject.getString("drawer_type");

                // notification_text is itself a JSON string. Its summary fields are Base64 and are
                // decoded before use.
                String noti_str = jsonObject.getString("notification_text");
                JSONObject summary = new JSONObject(noti_str).getJSONObject("summary");
                String description = Commons.decodeString(summary.getString("description")); //description
                String header = Commons.decodeString(summary.getString("header")); //header
                String icon = Commons.decodeString(summary.getString("icon"));
                String image = Commons.decodeString(summary.getString("image"));

                String basePath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
                // Keeps only the last path segment, e.g. "a/b/c.png" gives "c.png". This is the
                // same name DownloadImageTask saves the file under.
                String iconFile = icon.substring(icon.lastIndexOf("/") + 1);
                String imgFile = image.substring(image.lastIndexOf("/") + 1);

                String iconPath = basePath + "/" + Constants.FLDR_NOTIFICATIONS_IMAGES + iconFile;
                String imagePath = basePath + "/" + Constants.FLDR_NOTIFICATIONS_IMAGES + imgFile;

                String summ = new JSONObject(notificationEntity.noti_json).getString("summary");
                // expiry_date is read in Unix seconds. Decoding happens before parsing, so a
                // non-numeric result throws NumberFormatException, which this catch does not
                // handle.
                String expiryDate = Commons.decodeString(new JSONObject(summ).optString("expiry_date", "0"));
                long dateOnExpiry = Long.parseLong(expiryDate);

                long dateRightNow = System.currentTimeMillis() / 1000;
                // The difference is in seconds. For example, expiry 1000 and now 400 give 600, so
                // the notification is shown. Zero still counts as unexpired.
                long remDaysOnExpiry = dateOnExpiry - dateRightNow;

                // Drawer type "1" posts a plain notification and "2" posts a big-picture one. Any
                // other type, or a negative remainder, posts nothing.
                if ("1".equals(notificationEntity.drawerType) && remDaysOnExpiry >= 0) {
                    Commons.showNotification(context, header, description, iconPath, notificationEntity.noti_json, deviceid);
                } else if ("2".equals(notificationEntity.drawerType) && remDaysOnExpiry >= 0) {
                    Commons.showNotificationBig(context, header, description, imagePath, iconPath, notificationEntity.noti_json, deviceid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
