/*
 * Runs one notification sync with the server on a background thread. doInBackground builds a POST
 * body from the unsynced read flags and the highest stored server id, sends it with the app's
 * session headers, and reads the reply. A JSON array reply is stored through addToDb; an object
 * reply or a failed status only sets msg. onPostExecute then passes ok, msg and the newly stored
 * items to the subclass's afterExecution on the main thread. msg and newNotifications are fields
 * because they carry results from the background thread to onPostExecute.
 */
package com.synenix.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.InsertQueries;
import com.synenix.notifications.queries.SelectQueries;
import com.synenix.notifications.queries.UpdateQueries;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends the device id, the highest stored server id and the read flags not yet synced, and stores
 * the notifications the server returns. afterExecution gets the newly stored items, or "403" as
 * msg when the session has expired.
 */
public abstract class FetchNotificationTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchNotificationTask";

    private Context context;
    private String deviceId;
    /**
     * Message for afterExecution; every path of doInBackground overwrites it, and the exception
     * path sets this same text again.
     */
    private String msg = "Error fetching notifications";
    /**
     * Filled only by addToDb, with just the items whose insert succeeded; it stays empty when the
     * fetch fails.
     */
    private JSONArray newNotifications = new JSONArray();

    public FetchNotificationTask(Context context, String deviceId) {
        Logger.d(TAG, "inside FetchNotificationTask");
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground");
        // Stays false unless the reply is a JSON array and addToDb runs to its end.
        boolean ok = false;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(SelectQueries.getSetting(context, Settings.BASE_URL) + Constants.URL_FETCH_NOTIFICATION);
            Logger.d(TAG, "url=" + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream can write the request body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // The module keeps no session of its own: the app's login stores it.
            String token = com.jaltara.invitation.queries.SelectQueries.getSetting(context, com.jaltara.invitation.Settings.TOKEN);
            String sessName = com.jaltara.invitation.queries.SelectQueries.getSetting(context, com.jaltara.invitation.Settings.SESS_NAME_ID);
            conn.setRequestProperty("X-CSRF-Token", token);
            conn.setRequestProperty("Cookie", sessName);

            JSONArray readArray = new JSONArray();
            // Each unsynced row is sent as id, type, read_flag, read_timestamp and show_flag,
            // using the server id rather than the local row id.
            ArrayList<NotificationEntity> notSynced = SelectQueries.getNotificationNotSynced(context);
            for (NotificationEntity entity : notSynced) {
                JSONObject readObj = new JSONObject();
                readObj.put("id", entity.serverId);
                readObj.put("type", entity.type);
                readObj.put("read_flag", entity.read_flag);
                readObj.put("read_timestamp", entity.read_timestamp);
                readObj.put("show_flag", entity.show_flag);
                readArray.put(readObj);
            }
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("device_id", deviceId);
            jsonParams.put("last_id", SelectQueries.getMaxServerId(context));
            jsonParams.put("read_notifications", readArray);
            Logger.d(TAG, "request=" + jsonParams);

            OutputStream output = conn.getOutputStream();
            output.write(jsonParams.toString().getBytes("UTF-8"));
            output.flush();
            output.close();

            // getResponseCode blocks until the server answers, and the branches below depend on
            // it.
            int statuscode = conn.getResponseCode();
            Logger.d(TAG, "statuscode=" + statuscode);
            if (statuscode == HttpURLConnection.HTTP_OK) {
                StringBuffer response = new StringBuffer();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                Logger.d(TAG, "response =" + response);

                // nextValue gives an array or an object for JSON replies; any other value, such as
                // a bare string, fails the cast below and ends in the catch with the default
                // message.
                Object json = new JSONTokener(response.toString()).nextValue();
                if (json instanceof JSONArray) {
                    // This runs before addToDb, so it sees only rows that were stored before this
                    // reply, not the ones the reply adds.
                    UpdateQueries.updateNotificationSyncStatus(context);
                    ok = addToDb((JSONArray) json);
                } else {
                    JSONObject jsonObj = (JSONObject) json;
                    // An expired session is detected either by a 403 status_code in the body or by
                    // that exact message text. Both become "403", so afterExecution can treat them
                    // like an HTTP 403.
                    if (jsonObj.optInt("status_code", 0) == HttpURLConnection.HTTP_FORBIDDEN
                            || "Session Expired. Please login again.".equals(jsonObj.optString("msg", ""))) {
                        msg = "403";
                    } else {
                        // The server's own msg is used when present; otherwise the current text is
                        // kept.
                        msg = jsonObj.optString("msg", msg);
                    }
                    Logger.d(TAG, "error =" + msg);
                }
            } else if (statuscode == HttpURLConnection.HTTP_FORBIDDEN) {
                msg = "403";
            } else {
                String resMsg = conn.getResponseMessage();
                Logger.d(TAG, "resMsg=" + resMsg);
                // An empty or missing reason phrase falls back to Commons.getWSErrors for the
                // status code.
                if (resMsg == null || "".equals(resMsg)) {
                    msg = Commons.getWSErrors(statuscode);
                } else {
                    msg = resMsg;
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            Logger.e(TAG, e);
            // Any exception ends here with ok false. This includes a missing field in addToDb
            // after some items were already stored; those rows stay stored and stay in
            // newNotifications.
            msg = "Error fetching notifications";
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return ok;
    }

    /**
     * Stores each item under its server id; an id already stored is not inserted again and is
     * left out of the items handed on, so it is not posted twice.
     */
    private boolean addToDb(JSONArray items) throws Exception {
        Logger.d(TAG, "inside addToDb");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            NotificationEntity entity = new NotificationEntity();
            // getInt and getString throw when a field is missing, which stops the loop part way
            // through.
            entity.serverId = item.getInt("id");
            entity.type = item.getString("type");
            entity.read_flag = item.getString("read_flag");
            entity.read_timestamp = item.getString("read_timestamp");
            entity.show_flag = item.getString("show_flag");
            entity.noti_json = item.getString("notification_text");
            // An item the server already reports as read ("1") is stored as SYNCED; any other
            // read_flag, e.g. "0", is stored as NOT_IN_SYNC.
            entity.syncStatus = "1".equals(entity.read_flag) ? Constants.SYNCED : Constants.NOT_IN_SYNC;
            if (InsertQueries.insertNotification(context, entity) != -1) {
                newNotifications.put(item);
            }
        }
        // On success msg is the text getWSErrors gives for 200.
        msg = Commons.getWSErrors(HttpURLConnection.HTTP_OK);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        // Runs on the main thread after doInBackground, so afterExecution can update views.
        afterExecution(result, msg, newNotifications);
    }

    /**
     * result is true only when an array reply was stored; msg is "403" when the session has
     * expired.
     */
    protected abstract void afterExecution(boolean result, String msg, JSONArray jsonArray);
}
