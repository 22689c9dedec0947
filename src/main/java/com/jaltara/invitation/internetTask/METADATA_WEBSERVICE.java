/*
 * Uploads every metadata image row linked to one data_id and, when all of them succeed, marks the
 * parent transaction row CLOSED. doInBackground walks the rows returned for data_id and re-reads
 * each by ID. Only rows not already CLOSED are sent with finish, and each row is then marked
 * CLOSED or INPROGRESS. The combined flag is true only if every row succeeded. onPostExecute uses
 * it to close the data row before calling afterExecution with the data_id, and beforeExecution
 * runs first on the UI thread.
 */
package com.jaltara.invitation.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Constants;
import com.jaltara.invitation.entities.Metadata_Entity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.tables.METADATA_TBL;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.utilities.MultipartUtility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class METADATA_WEBSERVICE extends AsyncTask<String, String, Boolean> {
    private Context context;
    /**
     * ldr is sent as the metadata field of every request; the three-argument constructor leaves it
     * null.
     */
    private String data_id,selection_id,ldr;

    protected METADATA_WEBSERVICE(Context context,String data_id , String selection_id , String ldr) {
        this.context = context;
        this.data_id = data_id;
        this.selection_id  = selection_id;
        this.ldr = ldr;

    }

    protected METADATA_WEBSERVICE(Context context , String data_id , String selection_id) {
        this.context = context;
        this.data_id = data_id;
        this.selection_id  = selection_id;
    }

    @Override
    protected void onPreExecute() {
        beforeExecution();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.d("-----" , "---------------------------------------------------");
        Logger.d("METADATA_WEBSERVICE", "inside doinbackround");
        // Starts true and is ANDed with each row's outcome, so an empty row list returns true and
        // onPostExecute still closes the data row.
        boolean status = true;
        try {

            Logger.d("METADATA_WEBSERVICE", "url="+"https://server.example/app/metadata");

            boolean metadata_status;
            ArrayList<Metadata_Entity> metadata_list = SelectQueries.getMetadataFromDataId(this.context , this.data_id );
            for(Metadata_Entity meta_entity : metadata_list ) {
                String query = "select * from " + Constants.TB2_METADATA + " where ID=?";
                // The upload uses the row returned here, not meta_entity. An empty result sets the
                // overall flag to false, and no status is written for that row.
                ArrayList<Metadata_Entity> metadata = SelectQueries.getMetadataFromId(this.context, meta_entity.ID);
                Log.d( "qry_response" ,String.valueOf(metadata));
                if (metadata.size() > 0) {

                    MultipartUtility multipart = new MultipartUtility(context, "https://server.example/app/metadata", "UTF-8");

                    multipart.addFilePart("image", new File(metadata.get(0).PATH));
                    multipart.addFormField("uuid", Commons.getBase64Encoded(metadata.get(0).DATA_ID));
                    // Always the encoded text "-1", whatever the row holds.
                    multipart.addFormField("data_server_id", Commons.getBase64Encoded("-1"));
                    multipart.addFormField("tag", Commons.getBase64Encoded(metadata.get(0).TAG));
                    multipart.addFormField("latitude", Commons.getBase64Encoded(metadata.get(0).LAT));
                    multipart.addFormField("longitude", Commons.getBase64Encoded(metadata.get(0).LNG));
                    multipart.addFormField("accuracy", Commons.getBase64Encoded(metadata.get(0).ACCURACY));
                    multipart.addFormField("image_capture_time", Commons.getBase64Encoded(metadata.get(0).CREATED));
                    multipart.addFormField("metadata", Commons.getBase64Encoded(ldr));

                    // A row already CLOSED counts as a success without calling finish. Rerunning a
                    // batch therefore sends only rows that are not yet CLOSED, such as those left
                    // INPROGRESS.
                    if (!"CLOSED".equalsIgnoreCase(metadata.get(0).STATUS)) {
                        String response = multipart.finish();
                        Logger.d("webservice response" , "statusCode=" + response);
                        // A non-JSON body or a missing status throws. The outer catch turns that
                        // into false, which also skips the remaining rows and their status
                        // updates.
                        JSONObject json = new JSONObject(response);
                        if (!"success".equals(json.getString("status"))) {
                            Log.d("webservice call", "failed");
                            metadata_status = false;
                        } else {
                            Log.d("webservice call", "success");
                            metadata_status = true;
                        }
                    } else {
                        metadata_status = true;
                    }
                    // The row's status is written back either way: CLOSED after a success or skip,
                    // INPROGRESS after a reply that is not "success".
                    if (metadata_status) {
                        ContentValues cVal = new ContentValues();
                        cVal.put(METADATA_TBL.STATUS, "CLOSED");
                        UpdateQueries.updateMetaDataTBL(context, cVal, meta_entity.ID);
                        ArrayList<Metadata_Entity> check_metadata_id= SelectQueries.getMetadataFromDataId(this.context, this.data_id);
                        Log.d("value_after_update", String.valueOf(check_metadata_id));
                    } else {
                        ContentValues cVal = new ContentValues();
                        cVal.put(METADATA_TBL.STATUS, "INPROGRESS");
                        UpdateQueries.updateMetaDataTBL(context, cVal, meta_entity.ID);
                    }
                    if (status && metadata_status) {
                        status = true;
                    } else {
                        status = false;
                    }
                } else {
                    status = false;
                }
            }
        }catch (Exception e){
            status = false;
            e.printStackTrace();
        }
        Log.d("-----" , "---------------------------------------------------");
        return status;
    }

    @Override
    protected void onPostExecute( Boolean result) {
        try {
            // The data row is closed only when every metadata row succeeded. If the update or the
            // read throws, the catch also skips afterExecution.
            if (result) {
                ContentValues cVal = new ContentValues();
                cVal.put(TRANSC_TBL.STATUS, "CLOSED");
                UpdateQueries.updateDataTBL(context, cVal, this.data_id);
                Log.d("value_after_update", String.valueOf(SelectQueries.getDataFrmDataid(this.context, this.data_id)));
            }
            // Called for both outcomes, with the same data_id, so the caller can tell which
            // transaction finished.
            afterExecution(result, this.data_id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public abstract void beforeExecution();
    protected abstract void afterExecution(boolean result, String data_id);
}
