/*
 * Fetches location records from the server with a JSON POST and merges them into the local village
 * table on a background thread, then reports the outcome to a subclass. doInBackground sends the
 * metadata with the stored CSRF token and session cookie, parses the reply into the json field,
 * and on a success status hands off to addToDb. addToDb inserts rows whose village_id is unknown
 * and updates the rest. Every failure path sets errMsg, which onPostExecute passes with the result
 * to afterExecution on the UI thread; the value "403" marks an expired session.
 */
package com.jaltara.invitation.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.tables.VILLAGE_TBL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetTalukaTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetTalukaTask";

    private Context context;
    private String metadata;
    /**
     * Holds the parsed response; it is assigned in doInBackground before addToDb reads it, so
     * addToDb only works after a successful parse.
     */
    JSONObject json;
    /**
     * Default failure text for afterExecution; the failure paths replace it with server text, an
     * HTTP-derived message or "403", and success leaves it unchanged.
     */
    String errMsg = "Error fetching Town";

    public GetTalukaTask(Context context, String metadata) {
        Logger.d(TAG, "inside GetTalukaTask");
        this.context = context;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground");
        boolean ok = false;
        HttpURLConnection conn = null;

        try {

            URL url = new URL("https://server.example/app/get_taluka");
            Logger.d(TAG, "url="+url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // Both values come from local settings, so a prior login must have stored them; they
            // are sent as the X-CSRF-Token and Cookie headers.
            String token = SelectQueries.getSetting(context, Settings.TOKEN);
            String sessName = SelectQueries.getSetting(context, Settings.SESS_NAME_ID);

            conn.setRequestProperty("X-CSRF-Token", token);
            conn.setRequestProperty("Cookie", sessName);
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("metadata", metadata);
            // The body is written and closed before getResponseCode is called; writeBytes keeps
            // only the low byte of each char of the JSON text.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonParams.toString());
            os.close();

            int statuscode = conn.getResponseCode();
            StringBuffer response = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statuscode);
            if (statuscode ==  HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;

                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();

                Logger.d(TAG, "response =" + response);
                json = new JSONObject(response.toString());
                Logger.d(TAG, "json =" + json);

                // A 200 reply can still be a logical failure, since only status "success" leads to
                // the database write. Otherwise errMsg changes only when a nonzero status_code is
                // present, and the session-expired text maps to "403".
                if ("success".equals(json.optString("status"))) {
                    ok = addToDb();
                } else {
                    int code = json.optInt("status_code", 0);
                    if (code != 0){
                        if(json.optString("msg", "").equals("Session Expired. Please login again.")){
                            errMsg = "403";
                        }
                        else {
                            errMsg = json.optString("msg", "Error fetching Town");
                        }
                    }
                    Logger.d(TAG, "error =" + errMsg);
                }
            } else {
                // For non-200 codes, 403 becomes "403". Any other code uses the HTTP reason
                // phrase, falling back to Commons.getWSErrors when the phrase is empty; for
                // example, a 500 with an empty phrase gives getWSErrors(500).
                if (statuscode == 403) {
                    errMsg = "403";
                } else {
                    String resMsg = conn.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    if ("".equals(resMsg)) {
                        errMsg = Commons.getWSErrors(statuscode);
                    } else {
                        errMsg = resMsg;
                    }
                }

            }

            conn.disconnect();
            return ok;
        }catch (Exception e){
            Logger.e(TAG, e);
            errMsg = "Error fetching Town";
            e.printStackTrace();
        }finally {
            if (conn != null) conn.disconnect();
        }

        return ok;
    }

    /**
     * Upserts each element of the taluka array keyed by village_id. It returns true for an empty
     * array or when every element is processed. It returns false on a JSONException, and rows
     * already written before that element stay in the table.
     */
    private boolean addToDb(){
        Logger.d(TAG, "inside addToDb");
        boolean ok = false;
        try {

            JSONArray villArray = json.getJSONArray("taluka");
            ok = villArray.length() == 0;
            for (int i = 0; i < villArray.length(); i++) {
                JSONObject villObj = villArray.getJSONObject(i);

                if(!SelectQueries.checkIfVillagePresent(context, villObj.getInt("village_id"))){
                    InsertQueries.insertVillage(context, villObj);
                }
                else {
                    // Only these columns are overwritten on an existing row; absent keys become
                    // empty strings, and a missing status becomes "CLOSED".
                    ContentValues cVal = new ContentValues();
                    cVal.put(VILLAGE_TBL.VILLAGE, villObj.optString("village", ""));
                    cVal.put(VILLAGE_TBL.LOC_CODE, villObj.optString("loc_code", ""));
                    cVal.put(VILLAGE_TBL.DISTRICT, villObj.optString("district", ""));
                    cVal.put(VILLAGE_TBL.SUB_DISTRICT, villObj.optString("sub_district", ""));
                    cVal.put(VILLAGE_TBL.CLUSTER, villObj.optString("cluster", ""));
                    cVal.put(VILLAGE_TBL.UUID, villObj.optString("uuid", ""));
                    cVal.put(VILLAGE_TBL.STATUS, villObj.optString("status", "CLOSED"));
                    UpdateQueries.updateVillageTBL(context, cVal, villObj.getInt("village_id"));
                }
                ok = true;
            }
        } catch (JSONException e) {
            ok = false;
            Logger.e(TAG, e);
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        // Runs on the UI thread, so subclasses can touch views in afterExecution.
        afterExecution(result, errMsg);
    }
    protected abstract void afterExecution(boolean result, String errMsg);
}
