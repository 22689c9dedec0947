/*
 * Requests an OTP SMS for a saved form record. doInBackground opens a POST connection carrying the
 * CSRF token and session cookie from settings, then loads the transaction record by data_id. It
 * generates an OTP, storing it in FormBuilder.dynamicVariables and building the message text from
 * the OTP_MESSAGE setting. When the record exists, it posts a JSON body of Base64-encoded values.
 * The result is true only for HTTP 200 with status "success", and the beforeExecution and
 * afterExecution hooks bracket the work on the UI thread.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.formbuilder.FormBuilder;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Subclasses implement both hooks; the String arguments passed to execute are never read.
 */
public abstract class SendSMS extends AsyncTask<String, String, Boolean> {

    private Context context;
    private String data_id;
    private String mobile = "";
    /**
     * Caller-supplied text, sent as the "metadata" field.
     */
    private String ldr = "";
    private String otp = "";
    /**
     * Holds the OTP_MESSAGE template with the OTP substituted; it is posted as the "otp" field.
     */
    private String sendToServer="";


    protected SendSMS(Context context, String data_id, String mobile, String ldr) {
        this.context = context;
        this.data_id = data_id;
        this.ldr = ldr;
        this.mobile = mobile;
    }

    public abstract void beforeExecution();

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts.
        beforeExecution();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        Log.d("-----","---------------------------------------------------");
        boolean result = false;
        Logger.d("SendSMS_WEBSERVICE", "inside doinbackround");
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://portal.example/app/send-sms");
            Logger.d("SendSMS_WEBSERVICE", "url="+url.toString());

            connection = (HttpURLConnection)
                    url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Token and cookie are read from settings on each run, so a refreshed session is
            // picked up.
            connection.setRequestProperty("X-CSRF-Token",SelectQueries.getSetting(context,Settings.TOKEN));
            connection.setRequestProperty("Cookie",SelectQueries.getSetting(context,Settings.SESS_NAME_ID));

            Transc_Entitiy qry_response = SelectQueries.getDataFrmDataid(context, data_id);
            Log.d("qry_response",""+qry_response);

            // Runs before the record check, so a new OTP lands in FormBuilder.dynamicVariables
            // even when no record is found and nothing is sent.
            generateOtp();

            // With no record, nothing is written and result stays false; the finally block still
            // disconnects.
            if(qry_response != null){

                String deviceId = SelectQueries.getSetting(context, Settings.DEVICE_ID);
                Log.d("FinalJson", qry_response.JSON);

                 JSONObject jsonParams = new JSONObject();
                 // SELECTION_ID is filled from the record's VILLAGE_ID.
                 jsonParams.put("SELECTION_ID", Commons.getBase64Encoded(String.valueOf(qry_response.VILLAGE_ID)));
                 jsonParams.put("DEVICE_ID", Commons.getBase64Encoded(deviceId));
                 // The "otp" field carries the whole message text with the digits substituted, not
                 // the bare digits.
                 jsonParams.put("otp", Commons.getBase64Encoded(sendToServer));
                 jsonParams.put("mobile", Commons.getBase64Encoded(mobile));
                 jsonParams.put("metadata", Commons.getBase64Encoded(ldr));

                Log.d("jsonparameters",""+jsonParams);

                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(jsonParams.toString());

                os.flush();
                os.close();

                // getResponseCode completes the request and blocks until the server's status line
                // arrives.
                int statusCode = connection.getResponseCode();

                Logger.d("SendSMS_WEBSERVICE", "statusCode=" + statusCode);
                // Any status other than 200 gives false without reading the body.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "utf-8"));

                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    Log.d("webservice call", "success");
                    Log.d("webservice response", "" + sb);

                    JSONObject jsonObject = new JSONObject(sb.toString());

                    // A missing status becomes "" through optString, which counts as failure.
                    if (jsonObject.optString("status", "").equals("success")) {
                        result = true;
                    } else {
                        result = false;
                    }

                } else {
                    Log.d("webservice call", "failed");
                    result = false;
                }

            }
        }catch (Exception e){
            // Any exception, including bad JSON or a failed setting lookup, is printed and result
            // stays false.
            e.printStackTrace();
        }finally {
            // Disconnecting in finally releases the connection on every path, including
            // exceptions.
            if (connection != null) connection.disconnect();
        }

        Log.d("-----","---------------------------------------------------");
        return result;
    }

    protected abstract void afterExecution(boolean result, String errMsg);

    @Override
    protected void onPostExecute(Boolean result) {
        try{
            // Success reports an empty errMsg and failure reports null, so subclasses must handle
            // a null message.
            if (result) {
                afterExecution(true, "");
            } else {
                afterExecution(result, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void generateOtp() {

        try{

            SecureRandom rand = new SecureRandom();
            // OTP_LENGTH is read twice: as an int upper bound for the draw and as a string whose
            // length is the target digit count. For example, with "9999" the draw is 0 to 9998 and
            // the target is 4 digits, so a draw of 512 (3 digits) triggers another draw.
            int maxValue = Integer.valueOf(SelectQueries.getSetting(context, Settings.OTP_LENGTH));
            String setLength = SelectQueries.getSetting(context, Settings.OTP_LENGTH);
            // nextInt returns 0 up to maxValue minus 1; a non-positive or non-numeric setting
            // throws and is caught below.
            otp = String.valueOf(rand.nextInt(maxValue));

            if (FormBuilder.dynamicVariables != null) {
                // Each draw is stored, including short ones, but the innermost call writes last,
                // so the map ends up holding the final OTP.
                FormBuilder.dynamicVariables.put("otpinput", otp);
            }
            // draw again until the OTP has as many digits as the configured value
            if (otp.length() < setLength.length()) {
                generateOtp();
            }

            //getting message and changing body
            sendToServer = SelectQueries.getSetting(context, Settings.OTP_MESSAGE);
            // The digits contain no $ or backslash, so replaceAll's replacement syntax cannot
            // alter them.
            sendToServer = sendToServer.replaceAll("@@otp@@", otp);

        }catch (Exception e){
            // On failure, otp and sendToServer keep their previous values, which are "" on the
            // first run.
            e.printStackTrace();
        }
    }


}
