/*
 * Posts one locally created shop to the server as JSON in doInBackground and reports the outcome
 * through afterExecution on the UI thread. Every field is Base64 encoded with
 * Commons.getBase64Encoded, and the request carries the stored token and session cookie. The
 * local-to-server id remapping finishes inside doInBackground, so callers already see the new id
 * when afterExecution runs. recceId is never sent; it is only handed back to afterExecution.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Creates a shop added in the field on the server. On success the shop, its recce and its
 * installations move from the local id to the server's shop id, and shopEntity.shopId is set to it.
 */
public abstract class CreateShopTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "CreateShopTask";

    private Context context;
    private ShopEntity shopEntity;
    private int recceId;
    private String metadata;
    /**
     * Starts as the default failure text, and only the error paths overwrite it. onPostExecute
     * reads it on every outcome, so on success afterExecution still receives this default string.
     */
    String errMsg = "Error creating Shop";

    public CreateShopTask(Context context, ShopEntity shopEntity, int recceId, String metadata) {
        Logger.d(TAG, "inside CreateShopTask");
        this.context = context;
        this.shopEntity = shopEntity;
        this.recceId = recceId;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground shopEntity=" + shopEntity);
        boolean status = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://server.example/shop/create");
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
            jsonParam.put("outlet_name", Commons.getBase64Encoded(shopEntity.outletName));
            jsonParam.put("mobile", Commons.getBase64Encoded(shopEntity.mobile));
            // Numeric fields are concatenated with "" to become strings before encoding, e.g.
            // villageId 42 is sent as the encoding of "42".
            jsonParam.put("village_id", Commons.getBase64Encoded("" + shopEntity.villageId));
            jsonParam.put("vil_name", Commons.getBase64Encoded(shopEntity.vilName));
            jsonParam.put("created", Commons.getBase64Encoded("" + shopEntity.created));
            jsonParam.put("shop_field1", Commons.getBase64Encoded(shopEntity.shopField1));
            jsonParam.put("metadata", Commons.getBase64Encoded(metadata));
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();
            int statusCode = conn.getResponseCode();
            Logger.d(TAG, "statusCode =" + statusCode);
            if (statusCode == 200) {
                StringBuffer sb = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "utf-8"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                Logger.d(TAG, "response =" + sb);
                JSONObject json = new JSONObject(sb.toString());
                // A 200 reply alone is not success; the body's status must also read "success".
                if ("success".equals(json.optString("status"))) {
                    // getInt throws when shop_id is missing, which lands in the catch and returns
                    // false with the default message.
                    int serShopId = json.getInt("shop_id");
                    // All three updates match rows by the old local shopEntity.shopId, so the
                    // entity is reassigned only after them. For example, with local id 12 and
                    // server id 3456, the shop, its recce and its installations move from 12 to
                    // 3456 before shopEntity.shopId becomes 3456.
                    UpdateQueries.updateSerShopId(context, shopEntity.shopId, serShopId, json.optString("shop_code", ""));
                    UpdateQueries.updateRecceShopId(context, shopEntity.shopId, serShopId);
                    UpdateQueries.updateSerShopIdToImp(context, shopEntity.shopId, serShopId);
                    shopEntity.shopId = serShopId;
                    status = true;
                } else {
                    // When status_code is absent or 0, errMsg keeps its default. A session-expired
                    // msg is turned into "403", the same text an HTTP 403 produces, so callers can
                    // handle both alike.
                    int code = json.optInt("status_code", 0);
                    if (code != 0) {
                        if (json.optString("msg", "").equals("Session Expired. Please login again.")) {
                            errMsg = "403";
                        } else {
                            errMsg = json.optString("msg", "Error creating Shop");
                        }
                    }
                    Logger.d(TAG, "error =" + errMsg);
                }
            } else {
                if (statusCode == 403) {
                    errMsg = "403";
                } else {
                    // For any other status the HTTP reason phrase is used, and Commons.getWSErrors
                    // maps the code when the phrase is empty.
                    String resMsg = conn.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    if ("".equals(resMsg)) {
                        errMsg = Commons.getWSErrors(statusCode);
                    } else {
                        errMsg = resMsg;
                    }
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            Logger.e(TAG, e);
            // Any network, JSON or database failure reports the default text and false.
            errMsg = "Error creating Shop";
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including exceptions thrown before the disconnect
            // inside the try.
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute=" + status);
        // Runs on the UI thread with the value that doInBackground returned.
        afterExecution(status, errMsg, recceId);
    }

    protected abstract void afterExecution(boolean result, String errorMessage, int recceId);
}
