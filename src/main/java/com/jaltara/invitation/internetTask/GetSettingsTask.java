/*
 * Fetches configuration lists from the server, saves each as a row in the local settings table and
 * reports success or an error message to a subclass. doInBackground posts the metadata with the
 * stored token and cookie and writes the values straight from the parsed reply. On failure it sets
 * errMsg, which onPostExecute hands to afterExecution. Unlike the other fetch tasks, it checks no
 * "status" field in the reply, so any 200 with parseable JSON counts as success.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class GetSettingsTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Passed to afterExecution even on success; an exception replaces it with a slightly different
     * generic text.
     */
    String errMsg = "Error fetching Settings";
    private Context context;
    JSONObject json;
    private String metadata;

    private static final String TAG = GetSettingsTask.class.getSimpleName();

    public GetSettingsTask(Context context , String metadata) {
        super();
        Logger.d(TAG, "inside GetSettingsTask");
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
            URL url = new URL("https://api.example/app/settings");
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
                json = new JSONObject(sb.toString());
                //Save Survey Reasons in Setting table
                String reasons = json.optString("recce_remarks", "");
                InsertQueries.setSetting(context, Settings.REASON, reasons);

                //Save Brand details in Setting Table
                String brands = json.optString("brands", "");
                InsertQueries.setSetting(context, Settings.BRANDS, brands);

                //Save TL Details in Setting Table
                String TL = json.optString("tl", "");
                InsertQueries.setSetting(context, Settings.TL, TL);
                String TLarea = json.optString("tlarea", "");
                InsertQueries.setSetting(context, Settings.TLAREA, TLarea);
                String agencyName = json.optString("dist", "");
                InsertQueries.setSetting(context, Settings.DISTRIBUTOR_NAME, agencyName);
                // Reached only if parsing and all five writes succeed; an exception in any step
                // leaves status false, and earlier writes are not undone here.
                status = true;

            }
            else{
                // HTTP 403 becomes the "403" marker, as in the other fetch tasks; other codes use
                // the reason phrase or, if it is empty, Commons.getWSErrors.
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
            errMsg = "Error Syncing Settings";
            e.printStackTrace();
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute="+status);
        // errMsg is forwarded whatever the status, so on success it still holds the default text.
        this.afterExecution(status, errMsg);
    }

    protected abstract void afterExecution(boolean status, String errorMsg);
}
