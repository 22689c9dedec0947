/*
 * Uploads a list of start-of-day login audit entries, one multipart request per entry, with
 * optional images and Base64-encoded fields. Each successful reply marks that entry CLOSED locally
 * by startId. onPostExecute calls afterExecution when the final result is true. Otherwise it calls
 * notUploaded with the error code and message recorded last.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.utilities.MultipartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginAuditTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "LoginAuditTask";

    private Context context;
    private String response;
    private ArrayList<StartDayEntity> startDayEntityList;
    /**
     * Sent with every entry as the metadata field.
     */
    private String ldr = "";
    /**
     * errCode and errMsg keep the last nonzero code seen across all entries, so a later success
     * does not clear them. They are only read when the result is false.
     */
    private String errCode = "";
    private String errMsg = "Error sending Data";

    public LoginAuditTask(Context context, ArrayList<StartDayEntity> startDayEntityList,
                          String ldr) {
        this.context = context;
        this.startDayEntityList = startDayEntityList;
        this.ldr = ldr;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "Data=" + startDayEntityList);

        // the result reflects the upload of the last entry; an exception aborts with false
        boolean ok = false;

        StartDayEntity startDayEntity;
        try {
            for (Iterator<StartDayEntity> iterator = startDayEntityList.iterator(); iterator.hasNext(); ) {
                startDayEntity = iterator.next();

                // A new request is built for each entry, so no part carries over from one entry to
                // the next.
                MultipartUtility multipart = new MultipartUtility(context, "https://server.example/app/loginaudit", "UTF-8");
                // A null path sends no image1 part at all. A path whose file is missing sends the
                // encoded text "File Not Found" under image1 instead. image2 follows the same
                // rule.
                if (startDayEntity.imagePath != null){
                    File file  = new File(startDayEntity.imagePath);
                    if(file.exists()){
                        multipart.addFilePart("image1", file);
                    }
                    else {
                        multipart.addFormField("image1", Commons.getBase64Encoded("File Not Found"));
                    }
                }
                if (startDayEntity.imagePath2 != null){
                    File file  = new File(startDayEntity.imagePath2);
                    if(file.exists()){
                        multipart.addFilePart("image2", file);
                    }
                    else {
                        multipart.addFormField("image2", Commons.getBase64Encoded("File Not Found"));
                    }
                }
                // Values are concatenated with an empty string before encoding, so a null field is
                // sent as the encoded text "null".
                multipart.addFormField("device_id", Commons.getBase64Encoded(startDayEntity.deviceId+""));
                multipart.addFormField("date", Commons.getBase64Encoded(startDayEntity.startDate+""));
                multipart.addFormField("remarks", Commons.getBase64Encoded(startDayEntity.remarks+""));
                multipart.addFormField("latitude", Commons.getBase64Encoded(startDayEntity.latitude+""));
                multipart.addFormField("longitude", Commons.getBase64Encoded(startDayEntity.longitude+""));
                multipart.addFormField("accuracy", Commons.getBase64Encoded(startDayEntity.accuracy+""));
                multipart.addFormField("tag", Commons.getBase64Encoded(startDayEntity.day+""));
                multipart.addFormField("dateid", Commons.getBase64Encoded(startDayEntity.dateId+""));
                multipart.addFormField("refid", Commons.getBase64Encoded(startDayEntity.referenceId+""));
                multipart.addFormField("metadata", Commons.getBase64Encoded(ldr+""));

                response = multipart.finish();
                Logger.d(TAG,"response=" + response);
                // A body containing "Error from server" counts as a failure without parsing;
                // otherwise only status "success" closes the entry.
                if(!response.contains("Error from server")) {
                    JSONObject json = new JSONObject(response);
                    if ("success".equals(json.getString("status"))) {
                        UpdateQueries.updateStartDayStatus(context, startDayEntity.startId, "CLOSED");
                        ok = true;
                    } else {
                        ok = false;
                        // Reads the key code, not status_code as the other upload tasks do; a
                        // missing or zero code leaves errCode and errMsg as they were.
                        int code = json.optInt("code", 0);
                        if (code != 0) {
                            errMsg = Commons.getWSErrors(code);
                            errCode = code + "";
                        }
                    }
                }
                else {
                    ok = false;
                }
            }
        } catch (IOException e) {
            ok = false;
            Logger.e(TAG, e);
            e.printStackTrace();
        } catch (JSONException e) {
            ok = false;
            Logger.e(TAG, e);
            e.printStackTrace();
        }

        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "onpostResult=" + response);

        // result is the outcome of the last entry handled, so it decides which callback runs.
        if (result) {
            afterExecution();
        } else {
            Logger.d(TAG, "errCode=" + errCode + " errMsg=" + errMsg);
            notUploaded(errCode, errMsg);
        }

    }

    protected abstract void afterExecution();

    protected abstract void notUploaded(String errCode, String errMsg);
}
