/*
 * Downloads household records from the server, stores them as local transaction rows and reports
 * the outcome to a subclass. doInBackground posts only the metadata, with the stored token and
 * cookie. It keeps the parsed reply in the json field and calls addToDb, which reads that field
 * and writes each household into TB3_DATA. errMsg is set on the background thread and read in
 * onPostExecute. The string "403" marks an expired session or an HTTP 403.
 */
package com.jaltara.invitation.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Constants;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.tables.TRANSC_TBL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetHouseHoldList extends AsyncTask<Void, Void, Boolean> {
    /**
     * The default text is kept when the server reports failure without a status_code, and is reset
     * to it when an exception occurs; it is passed to afterExecution even on success.
     */
    String errMsg = "Error fetching Town";
    private Context context;
    JSONObject json;

    private String metadata;
    private static final String TAG = GetHouseHoldList.class.getSimpleName();

    public GetHouseHoldList(Context context ,String metadata) {
        super();
        Logger.d(TAG, "inside GetHouseHoldList");
        this.context=context;
        this.metadata=metadata;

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
            URL url = new URL("https://api.example/app/fetch-household");
            Logger.d(TAG, "url="+url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context,Settings.TOKEN));
            conn.setRequestProperty("Cookie", SelectQueries.getSetting(context,Settings.SESS_NAME_ID));
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("metadata", metadata);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonParam.toString());
            // Closing the stream ends the request body; getResponseCode below then sends it and
            // waits for the reply.
            os.close();
            int statusCode = conn.getResponseCode();
            StringBuffer sb = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statusCode);
            if ( statusCode == 200 ) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "utf-8"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                Logger.d(TAG, "response =" + sb);
                json = new JSONObject(sb.toString());
                Logger.d(TAG, "json =" + json);
                String jsonStatus = json.optString("status");
                // A 200 reply with a status other than "success" fails; a nonzero status_code
                // chooses between "403" for the expired-session message and the server's msg.
                if(!"success".equals(jsonStatus)){
                    int code = json.optInt("status_code", 0);
                    if(code!=0){
                        if (json.optString("msg", "").equals("Session Expired. Please login again.")) {
                            errMsg = "403";
                        }else{
                            errMsg = json.optString("msg", "Error fetching Town");
                        }
                    }
                    Logger.d(TAG, "error ="+errMsg);
                    status = false;
                }else {
                    // Success depends on addToDb, so a reply that parses but whose rows fail to
                    // store is reported as a failure.
                    status = addToDb();
                }
            }
            else{
                if (statusCode == 403) {
                    errMsg = "403";
                } else {
                    String resMsg = conn.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    if("".equals(resMsg)){
                        errMsg = Commons.getWSErrors(statusCode);
                    }else{
                        errMsg = resMsg;
                    }
                }
            }
            conn.disconnect();

        }
        catch (Exception e) {
            Logger.e(TAG, e);
            errMsg = "Error fetching Town";
            e.printStackTrace();
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    /**
     * Walks the "array" of rows and handles each row whose JSON string holds a "household" object.
     * A new record is inserted as a closed HH row, and an existing closed record has its JSON
     * refreshed. Returns false on the first exception, and rows already written are not undone.
     */
    private boolean addToDb() {
        Logger.d(TAG, "inside addToDb");
        try {
            JSONArray jsonArray =  json.optJSONArray("array");
            // A missing or empty array is not an error: the loop is skipped and the method returns
            // true.
            if(jsonArray!=null&&jsonArray.length()>0){
                for(int i = 0; i< jsonArray.length(); i++){
                    JSONObject row = jsonArray.optJSONObject(i);
                    // Rows that are not objects, have an empty JSON string or lack a "household"
                    // object are skipped silently.
                    if(row!=null){
                        String data_id = row.optString("DATA_ID");
                        String selection_id = row.optString("SELECTION_ID");
                        String jsonStr = row.optString("JSON");
                        if(!jsonStr.isEmpty()){
                            // This local json shadows the field; the whole parsed row JSON is
                            // stored, not just the household object, and a parse error makes
                            // addToDb return false.
                            JSONObject json = new JSONObject(jsonStr);
                            JSONObject household = json.optJSONObject("household");
                            if(household!=null){
                                // DATA_ID is used as the local UUID, so a record already present
                                // on the device is never inserted a second time.
                                if(!(SelectQueries.checkIfUUIDPresent(context, data_id))){
                                    ContentValues tb3ContentValues = new ContentValues();
                                    String deviceid = SelectQueries.getSetting(context, Settings.DEVICE_ID);
                                    tb3ContentValues.put(TRANSC_TBL.UUID, data_id);
                                    // The server's SELECTION_ID goes into VILLAGE_ID, the same
                                    // column DATA_WEBSERVICE reads back and sends as SELECTION_ID
                                    // when uploading.
                                    tb3ContentValues.put(TRANSC_TBL.VILLAGE_ID, selection_id);
                                    tb3ContentValues.put(TRANSC_TBL.TYPE, "HH");
                                    tb3ContentValues.put(TRANSC_TBL.SUBTYPE, "HH");
                                    tb3ContentValues.put(TRANSC_TBL.JSON, json.toString());
                                    // CREATED is the download time in whole seconds, e.g. 12345678
                                    // ms becomes 12345.
                                    tb3ContentValues.put(TRANSC_TBL.CREATED, System.currentTimeMillis() / 1000l);
                                    // Downloaded records start CLOSED, which makes them eligible
                                    // for the refresh branch on a later download.
                                    tb3ContentValues.put(TRANSC_TBL.STATUS, "CLOSED");
                                    tb3ContentValues.put(TRANSC_TBL.DEVICEID, deviceid);
                                    InsertQueries.insertdata(context, Constants.TB3_DATA, tb3ContentValues);
                                }else{
                                    //Refresh the stored household json only for records that are closed
                                    if(SelectQueries.checkIfUUIDStatusIsClosed(context,data_id)){
                                        ContentValues tb3ContentValues = new ContentValues();
                                        // Only the JSON column is changed; type, status and the
                                        // created time keep their stored values.
                                        tb3ContentValues.put(TRANSC_TBL.JSON, json.toString());
                                        UpdateQueries.updateDataTBL(context, tb3ContentValues, data_id);
                                    }
                                }
                            }
                        }
                    }}
            }
        }
        catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute="+status);
        // errMsg is forwarded whatever the status, so on success it still holds the default text.
        this.afterExecution(status, errMsg);
    }

    protected abstract void afterExecution(boolean status, String errorMsg);
}
