/*
 * Fetches the shop list for a district from the server, merges it into the local database and
 * reports success or an error message to a subclass. doInBackground posts the district and
 * metadata with the stored token and cookie. It keeps the parsed reply in the json field and calls
 * addToDb, which reads that field. errMsg is likewise written on the background thread and read in
 * onPostExecute. Errors follow one scheme: the string "403" marks an expired session or an HTTP
 * 403, and other failures carry the server's message or a generic text.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FetchShopByTownTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    /**
     * Overwritten only on failure paths; on success the initial text is still passed to
     * afterExecution, so callers must check status first.
     */
    String errMsg = "Error fetching Shops";
    String district;
    /**
     * Set by doInBackground just before addToDb runs; addToDb depends on it holding the parsed
     * success reply.
     */
    JSONObject json;
    private String metadata;
    private static final String TAG = FetchShopByTownTask.class.getSimpleName();

    public FetchShopByTownTask(Context context, String district,String metadata) {
        super();
        Logger.d(TAG, "inside GetShopTask");
        this.context = context;
        this.district = district;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground");
        boolean status = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.example/app/fetch_shop_by_district");
            Logger.d(TAG, "url=" + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
            conn.setRequestProperty("Cookie", SelectQueries.getSetting(context, Settings.SESS_NAME_ID));
            JSONObject jsonParam = new JSONObject();
            // Only the district carries a value; taluka and vid are always sent as empty strings.
            jsonParam.put("district", district);
            jsonParam.put("taluka", "");
            jsonParam.put("vid", "");
            jsonParam.put("metadata",metadata);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();
            StringBuffer sb = new StringBuffer();
            int statusCode = conn.getResponseCode();
            Logger.d(TAG, "statusCode =" + statusCode);
            if (statusCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "utf-8"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                Logger.d(TAG, "response =" + sb);
                json = new JSONObject(sb.toString());
                String jsonStatus = json.optString("status");
                // A 200 reply can still carry a failure; a nonzero status_code selects the
                // message, while a zero or missing code keeps the default errMsg.
                if (!"success".equals(jsonStatus)) {
                    int code = json.optInt("status_code", 0);
                    if (code != 0) {
                        // This exact server message is mapped to the same "403" marker as an HTTP
                        // 403, so callers can handle an expired session in one place.
                        if (json.optString("msg", "").equals("Session Expired. Please login again.")) {
                            errMsg = "403";
                        } else {
                            errMsg = json.optString("msg", "Error fetching Shops");
                        }
                    }
                    Logger.d(TAG, "error =" + errMsg);
                    status = false;
                } else {
                    Logger.d(TAG, "json = " + json);
                    status = addToDb();
                }
            } else {
                if (statusCode == 403) {
                    errMsg = "403";
                } else {
                    String resMsg = conn.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    // An empty reason phrase falls back to Commons.getWSErrors, which picks text
                    // from the numeric status code.
                    if ("".equals(resMsg)) {
                        errMsg = Commons.getWSErrors(statusCode);
                    } else {
                        errMsg = resMsg;
                    }
                }
            }
            conn.disconnect();

        } catch (Exception e) {
            // Any network, I/O or JSON error ends up here, resets errMsg to the generic text and
            // leaves status false.
            Logger.e(TAG, e);
            errMsg = "Error fetching Shops";
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    /**
     * Upserts each shop: it first tries an update keyed by shop_id and inserts only when no row
     * changed.
     */
    private boolean addToDb() {
        Logger.d(TAG, "inside addToDb");
        boolean status=false;
        try {

            JSONArray shops = json.getJSONArray("shops");
            // An empty "shops" array counts as success; without this the loop would never run and
            // status would stay false.
            if(shops.length()==0){
                status=true;
            }

            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.getJSONObject(i);
                // getInt throws if shop_id is missing or not numeric, and a missing "shops" array
                // throws above; either JSONException returns false, and shops written before it
                // are not undone here.
                int shop_id = shop.getInt("shop_id");
                long updatedRows = UpdateQueries.updateShopStatus(context, shop_id, shop);
                // Zero updated rows means the shop is not stored locally yet, so it is inserted;
                // otherwise the update has already refreshed it.
                if(updatedRows == 0)
                {
                    Log.e("hahaha",String.valueOf(shop));
                    InsertQueries.insertShop(context, shop);
                }
                status=true;
            }
        } catch (JSONException e) {
            status=false;
            Logger.e(TAG, e);
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute="+status);
        // errMsg is passed even when status is true, and then still holds its initial text.
        afterExecution(status, errMsg);
    }

    protected abstract void afterExecution(boolean status, String error_msg);


}
