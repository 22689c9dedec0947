/*
 * Uploads one stored implementation record as a multipart request on a background thread, with two
 * images and Base64-encoded form fields. doInBackground loads the record by implId and builds the
 * request through MultipartUtility. On a success status it marks the local record CLOSED. errMsg
 * carries any failure text to afterExecution, which onPostExecute calls on the UI thread with the
 * result.
 */
package com.jaltara.invitation.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.utilities.MultipartUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImplUploadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ImplUploadTask";

    private Context context;
    private String metadata;
    private String response;
    int implId;
    JSONObject json;
    /**
     * Stays at this default when the body contains "Error from server", when an exception is
     * caught, or when a failure reply has no nonzero status_code.
     */
    String errMsg = "Error sending impl";

    public ImplUploadTask(Context context, int implId, String metadata) {
        Logger.d(TAG, "inside ImplUploadTask");
        this.context = context;
        this.implId = implId;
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
        try {

            // The record supplies both file paths and every field value: impl2-image carries the
            // file at implImageId and impl-image the file at shopImageId.
            ImplEntity implEntity = SelectQueries.getImplByImplId(context, implId);
            File file = new File(implEntity.shopImageId);

            MultipartUtility multipart = new MultipartUtility(context, "https://server.example/shop/impl-upload", "UTF-8");

            multipart.addFilePart("impl2-image", new File(implEntity.implImageId));
            multipart.addFilePart("impl-image", file);
            // Each value goes through Commons.getBase64Encoded. Numeric fields are first turned
            // into text by concatenating an empty string; for example, shopId 12 becomes "12"
            // before encoding.
            multipart.addFormField("latitude", ""+Commons.getBase64Encoded(implEntity.latitude));
            multipart.addFormField("longitude", ""+Commons.getBase64Encoded(implEntity.longitude));
            multipart.addFormField("accuracy", ""+Commons.getBase64Encoded(implEntity.accuracy));
            multipart.addFormField("capture_time", ""+Commons.getBase64Encoded(implEntity.captureTime+""));
            multipart.addFormField("device_id", ""+Commons.getBase64Encoded(implEntity.deviceId));
            multipart.addFormField("shop_id", ""+Commons.getBase64Encoded(implEntity.shopId+""));
            multipart.addFormField("created", ""+Commons.getBase64Encoded(implEntity.created+""));
            multipart.addFormField("created_by", ""+Commons.getBase64Encoded(implEntity.createdBy+""));
            multipart.addFormField("updated", ""+Commons.getBase64Encoded(implEntity.updated+""));
            multipart.addFormField("updated_by", ""+Commons.getBase64Encoded(implEntity.updatedBy+""));
            multipart.addFormField("impl_field1", ""+Commons.getBase64Encoded(implEntity.implField1));
            multipart.addFormField("impl_field2", ""+Commons.getBase64Encoded(implEntity.implField2));
            multipart.addFormField("impl_field3", ""+Commons.getBase64Encoded(implEntity.implField3));
            multipart.addFormField("impl_field4", ""+Commons.getBase64Encoded(implEntity.implField4));
            multipart.addFormField("impl_field5", ""+Commons.getBase64Encoded(implEntity.implField5));
            multipart.addFormField("metadata", ""+Commons.getBase64Encoded(metadata));

            // The string returned by finish is the body checked below; a body containing "Error
            // from server" is never parsed and gives false.
            response = multipart.finish();
            Logger.d(TAG, "response=" + response);

            if(!response.contains("Error from server")) {
                JSONObject json = new JSONObject(response);
                // getString throws JSONException when status is absent; the catch below handles it
                // and the method returns false.
                if ("success".equals(json.getString("status"))) {
                    UpdateQueries.updateImplStatus(context, implId, "CLOSED");
                    ok = true;
                } else {
                    int code = json.optInt("status_code", 0);
                    if (code != 0) {
                        // Session expiry reaches the subclass as "403", and other nonzero codes
                        // are mapped through Commons.getWSErrors.
                        if(json.optString("msg", "").equals("Session Expired. Please login again.")){
                            errMsg = "403";
                        }
                        else {
                            errMsg = Commons.getWSErrors(code);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }

        // Only the success branch sets ok, so every other path, caught exceptions included,
        // returns false.
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        afterExecution(result, errMsg);
    }
    protected abstract void afterExecution(boolean result, String errMsg);
}
