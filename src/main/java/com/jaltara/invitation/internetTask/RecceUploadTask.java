/*
 * Uploads one locally stored recce record to the server as a multipart request on a background
 * thread, and closes it locally once the server confirms. doInBackground loads the entity by id
 * and attaches its image files when their paths are set. It sends every other field, plus the
 * caller's metadata, as Base64-encoded form fields and parses the JSON reply. A "success" status
 * closes the recce row and sets the shop's recce status; otherwise errMsg may be replaced with a
 * server-derived message. onPostExecute hands the boolean result and errMsg to the subclass's
 * afterExecution on the UI thread.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.utilities.MultipartUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply afterExecution; the task takes no execute arguments and yields true only for a
 * confirmed upload.
 */
public abstract class RecceUploadTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private static final String TAG = "RecceUploadTask";
    /**
     * Row id used both to load the record and to close it after a successful upload.
     */
    int recceId;
    private String response;
    private String metadata;
    JSONObject json;
    /**
     * Default failure text passed to afterExecution; it is replaced only when the server returns a
     * non-success status with a nonzero status_code, so IO or JSON failures keep this text.
     */
    String errMsg = "Error sending recce";


    public RecceUploadTask(Context context, int recceId, String metadata) {
        Logger.d(TAG, "inside RecceUploadTask");
        this.context = context;
        this.recceId = recceId;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground");
        // Stays false unless the success branch completes; any caught exception leaves it false.
        boolean result = false;


        try {
            RecceEntity recceEntity = SelectQueries.getRecceByRecceId(context, recceId);

            MultipartUtility multipartUtility = new MultipartUtility(context, "https://portal.example/shop/recce-upload", "UTF-8");
            // The image fields hold file paths; a null path skips that part, so the request
            // carries only the images that exist.
            if (recceEntity.shopImageId != null) {
                multipartUtility.addFilePart("shop-image", new File(recceEntity.shopImageId));
            }

            if (recceEntity.recceImageId != null) {
                multipartUtility.addFilePart("recce-image", new File(recceEntity.recceImageId));

            }
            // All form fields go through Commons.getBase64Encoded; numeric fields are first turned
            // into strings by concatenating with "".
            multipartUtility.addFormField("latitude", "" + Commons.getBase64Encoded(recceEntity.latitude));
            multipartUtility.addFormField("longitude", "" + Commons.getBase64Encoded(recceEntity.longitude));
            multipartUtility.addFormField("accuracy", "" + Commons.getBase64Encoded(recceEntity.accuracy));
            multipartUtility.addFormField("capture_time", "" + Commons.getBase64Encoded("" + recceEntity.captureTime));
            multipartUtility.addFormField("device_id", "" + Commons.getBase64Encoded(recceEntity.deviceId));
            multipartUtility.addFormField("recce_width", "" + Commons.getBase64Encoded("" + recceEntity.recceWidth));
            multipartUtility.addFormField("recce_height", "" + Commons.getBase64Encoded("" + recceEntity.recceHeight));

            multipartUtility.addFormField("shop_id", "" + Commons.getBase64Encoded("" + recceEntity.shopId));
            multipartUtility.addFormField("created", "" + Commons.getBase64Encoded("" + recceEntity.created));
            multipartUtility.addFormField("created_by", "" + Commons.getBase64Encoded("" + recceEntity.createdBy));
            multipartUtility.addFormField("updated", "" + Commons.getBase64Encoded("" + recceEntity.updated));
            multipartUtility.addFormField("updated_by", "" + Commons.getBase64Encoded("" + recceEntity.updatedBy));
            multipartUtility.addFormField("reason", "" + Commons.getBase64Encoded(recceEntity.reason));
            multipartUtility.addFormField("recce_flag", "" + Commons.getBase64Encoded(recceEntity.recceFlag));

            multipartUtility.addFormField("mobile_number", "" + Commons.getBase64Encoded(recceEntity.mobileNumber));
            multipartUtility.addFormField("recce_field1", "" + Commons.getBase64Encoded(recceEntity.recceField1));
            multipartUtility.addFormField("recce_field2", "" + Commons.getBase64Encoded(recceEntity.recceField2));
            multipartUtility.addFormField("recce_field3", "" + Commons.getBase64Encoded(recceEntity.recceField3));
            multipartUtility.addFormField("recce_field4", "" + Commons.getBase64Encoded(recceEntity.recceField4));
            multipartUtility.addFormField("recce_field5", "" + Commons.getBase64Encoded(recceEntity.recceField5));
            multipartUtility.addFormField("metadata", "" + Commons.getBase64Encoded(metadata));

            // finish sends the request and returns the reply body as a string, which is parsed
            // below.
            response = multipartUtility.finish();

            Logger.d(TAG, "response=" + response);
            // A reply containing "Error from server" counts as failure without parsing, leaving
            // result false and errMsg at its default.
            if (!response.contains("Error from server")) {
                JSONObject jsonObject = new JSONObject(response);

                // getString throws JSONException when "status" is absent, which lands in the catch
                // below and returns false.
                if ("success".equals(jsonObject.getString("status"))) {

                    // Local status changes happen only after the server reports success, so a
                    // failed upload leaves the stored recce unchanged.
                    UpdateQueries.updateRecceStatus(context, recceId, "CLOSED");
                    // a set recce flag (anything but "false") marks the shop with 0, otherwise 1
                    if(recceEntity.recceFlag != null && !recceEntity.recceFlag.equals("false") ) {
                        UpdateQueries.updateRecceStatusInShop(context, recceEntity.shopId, 0);
                    }
                    else {
                        UpdateQueries.updateRecceStatusInShop(context, recceEntity.shopId, 1);
                    }


                    result = true;

                } else {
                    // A missing or zero status_code keeps the default errMsg. A msg of "Session
                    // Expired. Please login again." sets errMsg to "403" whatever the code is; any
                    // other msg maps the code through Commons.getWSErrors.
                    int errorCode = jsonObject.optInt("status_code", 0);
                    if (errorCode != 0) {

                        String errString = jsonObject.optString("msg", "");
                        if (errString.equals("Session Expired. Please login again.")){
                            errMsg = "403";
                        } else {
                            errMsg = Commons.getWSErrors(errorCode);
                        }
                    }

                }
            }
        } catch (IOException e) {
            // IO and JSON failures are logged and swallowed, so the caller only sees false with
            // the current errMsg.
            Logger.e(TAG, e);
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        // errMsg is passed even on success, where it still holds the default text, so callers
        // should check result first.
        afterExecution(result, errMsg);

    }

    /**
     * result is true only when the server answered with status "success" and both local
     * updates ran.
     */
    protected abstract void afterExecution(boolean result, String errMsg);
    
}
