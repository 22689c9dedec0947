/*
 * Uploads one locally stored transaction record to the server as a JSON POST on a background
 * thread and reports the outcome to a subclass. The constructor captures the record id and
 * optional metadata, and onPreExecute hands control to beforeExecution on the UI thread.
 * doInBackground looks the record up, Base64-encodes each field and sends it with the stored CSRF
 * token and session cookie. onPostExecute then passes the result to afterExecution. The
 * server-assigned id travels only through a field that doInBackground writes and onPostExecute
 * reads, and AsyncTask runs those two in that order.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class DATA_WEBSERVICE extends AsyncTask<String, String, Boolean>  {

    private Context context;
    private String data_id;
    /**
     * Starts empty and is replaced only when the server reports success; onPostExecute forwards it
     * only in that case.
     */
    private String DATA_SERVER_ID = "";
    private String selection_id;
    /**
     * Defaults to empty, so the constructor without metadata still sends an encoded "metadata"
     * entry.
     */
    private String metadata = "";

    protected DATA_WEBSERVICE(Context context, String data_id, String selection_id) {
        super();
        this.context=context;
        this.data_id=data_id;
        this.selection_id=selection_id;
    }
    protected DATA_WEBSERVICE(Context context, String data_id, String selection_id,String metadata) {
        super();
        this.context=context;
        this.data_id=data_id;
        this.selection_id=selection_id;
        this.metadata=metadata;
    }

    @Override
    protected void onPreExecute() {
        beforeExecution();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false unless the whole round trip succeeds; a missing record, a non-200 reply or
        // any exception leaves it false.
        boolean status = false;
        Log.d("-----","---------------------------------------------------");
        Logger.d("DATA_WEBSERVICE","inside doinbackround");
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.example/app/transaction");
            Logger.d("DATA_WEBSERVICE","url="+url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Both headers are read from the local settings table, so the token and session cookie
            // must already be stored before this task runs.
            conn.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
            conn.setRequestProperty("Cookie", SelectQueries.getSetting(context,Settings.SESS_NAME_ID));
            // The record is looked up by the id given to the constructor; if none is found no body
            // is written and the task reports false.
            Transc_Entitiy qry_response = SelectQueries.getDataFrmDataid(context, this.data_id);
            Log.d("qry_response",String.valueOf(qry_response));
            if(qry_response!=null){
                //Get the Device ID
                String deviceid = SelectQueries.getSetting(context, Settings.DEVICE_ID);
                Log.d("FinalJson", qry_response.JSON);
                final JSONObject jsonParam = new JSONObject();
                // Every value goes through Commons.getBase64Encoded before being put in the JSON;
                // the selection id comes from the record's VILLAGE_ID, not from the constructor
                // argument.
                jsonParam.put("DATA_ID", Commons.getBase64Encoded(qry_response.UUID));
                jsonParam.put("SELECTION_ID", Commons.getBase64Encoded(String.valueOf(qry_response.VILLAGE_ID)));
                jsonParam.put("SELECTION_SERVER_ID", Commons.getBase64Encoded(deviceid));
                // Always sent as an encoded empty string; the server's id for the record comes
                // back in the response instead.
                jsonParam.put("DATA_SERVER_ID", Commons.getBase64Encoded(""));
                jsonParam.put("TYPE", Commons.getBase64Encoded(qry_response.TYPE));
                jsonParam.put("SUBTYPE", Commons.getBase64Encoded(qry_response.SUBTYPE));
                jsonParam.put("JSON", Commons.getBase64Encoded(qry_response.JSON));
                jsonParam.put("CREATED", Commons.getBase64Encoded(qry_response.CREATED));
                jsonParam.put("STATUS", Commons.getBase64Encoded(qry_response.SUBTYPE));//status SUBTYPE
                jsonParam.put("metadata", Commons.getBase64Encoded(metadata));
                Log.d("jsonparameters",String.valueOf(jsonParam));
                // writeBytes writes only the low byte of each char of the JSON text.
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(jsonParam.toString());
                os.flush();
                os.close();
                // getResponseCode sends the request and blocks until the status line arrives.
                int statusCode = conn.getResponseCode();
                Logger.d("DATA_WEBSERVICE", "statusCode=" + statusCode);
                // Only HTTP 200 can lead to success; any other code is logged and leaves status
                // false without reading the error body.
                if ( statusCode == 200 ) {
                    StringBuffer sb = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "utf-8"));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    Log.d("webservice call", "success");
                    Log.d("webservice response", String.valueOf(sb));
                    JSONObject jsonresponse = new JSONObject(sb.toString());
                    // A 200 alone is not enough: the body must parse as JSON with status
                    // "success", and a missing DATA_SERVER_ID then becomes an empty string; a
                    // parse error throws and is caught below, giving false.
                    if(jsonresponse.optString("status", "").equals("success")){
                        status = true;
                        this.DATA_SERVER_ID = jsonresponse.optString("DATA_SERVER_ID","");
                    }
                }
                else{
                    Log.d("webservice call", "failed");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if (conn != null) conn.disconnect();
        }
        Log.d("-----","---------------------------------------------------");
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        try {
            // On failure afterExecution receives null, while success always passes a non-null id,
            // possibly empty.
            if(status) {
                afterExecution(true, DATA_SERVER_ID);
            } else {
                afterExecution(status, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread before the upload starts.
     */
    public abstract void beforeExecution();

    /**
     * Called on the UI thread with the upload result; data_server_id is the server's id on success
     * and null otherwise.
     */
    protected abstract void afterExecution(boolean status, String data_server_id);
}
