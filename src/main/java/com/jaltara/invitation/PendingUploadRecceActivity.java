/*
 * Builds one list row for each pending item: INPROGRESS recces, form records, and start-of-day
 * rows for this device. The record behind each row is kept at the same index in records. onUpload
 * gathers metadata for each checked row and sends it down one of three upload chains. Every chain
 * ends in uploaded, which counts the answers against checkCount and decides when the dialog
 * closes, when the screen finishes, and when a 403 forces a new login. The uploads run at the same
 * time and can answer in any order.
 */
package com.jaltara.invitation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.StartDayEntity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.entities.UploadRecceEntity;
import com.jaltara.invitation.internetTask.CreateShopTask;
import com.jaltara.invitation.internetTask.DATA_WEBSERVICE;
import com.jaltara.invitation.internetTask.LoginAuditTask;
import com.jaltara.invitation.internetTask.METADATA_WEBSERVICE;
import com.jaltara.invitation.internetTask.RecceUploadTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.utilities.SelectAllCheckbox;

import java.util.ArrayList;

/**
 * Lists what is still to be uploaded (recces, form records and start-of-day rows), lets the user
 * pick rows, and uploads each picked one with metadata from LDRCaptureTask.
 */
public class PendingUploadRecceActivity extends AppCompatActivity {
    private static final String TAG = PendingUploadRecceActivity.class.getSimpleName();
    /**
     * One row per record: index i here and index i in records describe the same item, and addRow
     * is the only place that adds to either list.
     */
    private ArrayList<UploadRecceEntity> uploadRecceEntities = new ArrayList<UploadRecceEntity>();
    /**
     * The record behind each row: a RecceEntity, a Transc_Entitiy or a StartDayEntity.
     */
    private ArrayList<Object> records = new ArrayList<Object>();
    private ListView list;
    private TextView noRecord;
    private Button upload;
    private ProgressDialog dialog;
    private SelectAllCheckbox checkAll;
    private LinearLayout checkLayout;
    /**
     * checkCount is the number of rows picked at tap time. currentCount and failedCount count the
     * answers. All three are reset by each onUpload.
     */
    private int checkCount = 0, currentCount = 0, failedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_impl_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        Logger.d(TAG, "inside onCreate");

        final SalesCustomList adapter = new SalesCustomList();
        list = (ListView) findViewById(R.id.list_view_sales);
        upload = (Button) findViewById(R.id.upload);
        noRecord = (TextView) findViewById(R.id.norecord);
        checkLayout = (LinearLayout) findViewById(R.id.checkll);
        checkAll = (SelectAllCheckbox) findViewById(R.id.checkall);

        String deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
        // getShopByShopId is assumed to find the shop; a null here would throw before the row is
        // added.
        for (RecceEntity recceEntity : SelectQueries.getRecceByStatus(this, "INPROGRESS")) {
            ShopEntity shopEntity = SelectQueries.getShopByShopId(this, recceEntity.shopId);
            UploadRecceEntity pendingUpload = addRow(recceEntity, shopEntity.outletName, shopEntity.villageId);
            pendingUpload.recceId = recceEntity.recceId;
            pendingUpload.shopId = shopEntity.shopId;
            // A shop made on this device reaches the server (CreateShopTask) before its recce.
            pendingUpload.isShopInProgress = "INPROGRESS".equals(shopEntity.shopStatus);
        }
        for (Transc_Entitiy transcEntity : SelectQueries.getAllPendingUploads(this, deviceId)) {
            addRow(transcEntity, transcEntity.TYPE, transcEntity.VILLAGE_ID);
        }
        for (StartDayEntity startDayEntity : SelectQueries.getStartDayPendingUploads(this, deviceId, "startDay")) {
            // A start-of-day row shows its dateId as the name and uses referenceId as its village
            // id.
            addRow(startDayEntity, startDayEntity.dateId, startDayEntity.referenceId);
        }

        // With no records, the list, the upload button and select-all are left in their layout
        // state and no adapter is set.
        if (records.size() > 0) {
            noRecord.setVisibility(View.GONE);
            upload.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            list.setAdapter(adapter);

            // This listener is attached only when rows exist, so select-all acts only on a list
            // that is shown.
            checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Set when a row uncheck clears select-all in code: the other rows keep their
                    // state.
                    if (checkAll.isSelfUncheckFlag()) {
                        checkAll.setSelfUncheckFlag(false);
                    } else {
                        for (UploadRecceEntity pendingUpload : uploadRecceEntities) {
                            pendingUpload.isCheck = isChecked;
                        }
                    }
                    // Redraws the rows so their boxes match the new isCheck values.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adds the display row and its record together to keep the two lists aligned. Every row starts
     * checked, so a tap on upload sends everything unless the user unchecks some.
     */
    private UploadRecceEntity addRow(Object record, String name, int villageId) {
        UploadRecceEntity pendingUpload = new UploadRecceEntity();
        pendingUpload.outlet = name;
        pendingUpload.village = SelectQueries.getVillageByVillageId(this, villageId);
        pendingUpload.isCheck = true;
        uploadRecceEntities.add(pendingUpload);
        records.add(record);
        return pendingUpload;
    }

    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Uploads every checked row.
     */
    public void onUpload(View view) {
        Logger.d(TAG, "inside onUpload");
        currentCount = 0;
        failedCount = 0;
        checkCount = 0;
        for (UploadRecceEntity pendingUpload : uploadRecceEntities) {
            if (pendingUpload.isCheck) {
                checkCount++;
            }
        }
        // Stops before the online check, so nothing starts and no dialog appears.
        if (checkCount == 0) {
            Toast.makeText(this, "Please select one or more record to upload", Toast.LENGTH_LONG).show();
            return;
        }
        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading data....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Each checked row gets its own LDRCaptureTask, and all of them start at once, so their
        // answers can reach uploaded in any order.
        for (int i = 0; i < records.size(); i++) {
            if (uploadRecceEntities.get(i).isCheck) {
                // Final copies, because the anonymous task reads them after the loop has moved on.
                final Object record = records.get(i);
                final UploadRecceEntity pendingUpload = uploadRecceEntities.get(i);
                new LDRCaptureTask(getBaseContext()) {
                    @Override
                    public void afterExecution(String metadata) {
                        // The record's type decides the chain. Anything that is not a recce or a
                        // form record is treated as a start-of-day row.
                        if (record instanceof RecceEntity) {
                            uploadRecce(pendingUpload, metadata);
                        } else if (record instanceof Transc_Entitiy) {
                            uploadForm((Transc_Entitiy) record, metadata);
                        } else {
                            uploadStartDay((StartDayEntity) record, metadata);
                        }
                    }
                }.execute();
            }
        }
    }

    private void uploadRecce(final UploadRecceEntity pendingUpload, final String metadata) {
        if (pendingUpload.isShopInProgress) {
            ShopEntity shopEntity = SelectQueries.getShopByShopId(this, pendingUpload.shopId);
            // When the shop was made on this device, it is created first. The recce is then
            // uploaded under the id that CreateShopTask hands back, not the stored one.
            new CreateShopTask(this, shopEntity, pendingUpload.recceId, metadata) {
                @Override
                protected void afterExecution(boolean result, String errorMessage, int recceId) {
                    if (result) {
                        // A later tap does not create the shop again.
                        pendingUpload.isShopInProgress = false;
                        recceUploadTask(pendingUpload, recceId, metadata);
                    } else {
                        uploaded(false, errorMessage);
                    }
                }
            }.execute();
        } else {
            recceUploadTask(pendingUpload, pendingUpload.recceId, metadata);
        }
    }

    /**
     * Both recce paths end here.
     */
    private void recceUploadTask(final UploadRecceEntity pendingUpload, int recceId, String metadata) {
        new RecceUploadTask(this, recceId, metadata) {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                // An uploaded row is not sent again by a later tap.
                if (result) pendingUpload.isCheck = false;
                uploaded(result, errMsg);
            }
        }.execute();
    }

    /**
     * The record first, then its photos; the photos' upload closes the record.
     */
    private void uploadForm(final Transc_Entitiy transcEntity, final String metadata) {
        // The village id is sent as text to both web services.
        final String villageId = String.valueOf(transcEntity.VILLAGE_ID);
        new DATA_WEBSERVICE(this, transcEntity.UUID, villageId, metadata) {
            @Override
            public void beforeExecution() {
            }

            @Override
            protected void afterExecution(boolean status, String data_server_id) {
                // A failed record ends the chain here, so no photos are sent for it.
                if (!status) {
                    uploaded(false, "Error sending Data");
                    return;
                }
                new METADATA_WEBSERVICE(PendingUploadRecceActivity.this, transcEntity.UUID, villageId, metadata) {
                    @Override
                    public void beforeExecution() {
                    }

                    @Override
                    protected void afterExecution(boolean result, String data_id) {
                        // The row is looked up again through records, because only the record was
                        // captured.
                        if (result) uploadRecceEntities.get(records.indexOf(transcEntity)).isCheck = false;
                        uploaded(result, "Error sending Data");
                    }
                }.execute();
            }
        }.execute();
    }

    private void uploadStartDay(final StartDayEntity startDayEntity, String metadata) {
        ArrayList<StartDayEntity> startDayEntities = new ArrayList<>();
        startDayEntities.add(startDayEntity);
        // LoginAuditTask takes a list, so the single row is wrapped in a one-item list.
        new LoginAuditTask(this, startDayEntities, metadata) {
            @Override
            protected void afterExecution() {
                // Reaching this callback counts as success for the row.
                uploadRecceEntities.get(records.indexOf(startDayEntity)).isCheck = false;
                uploaded(true, null);
            }

            @Override
            protected void notUploaded(String errCode, String errMsg) {
                // A 403 code is passed on as "403" so that uploaded shows the session-expired
                // path. Other failures show the task's message.
                uploaded(false, "403".equals(errCode) ? errCode : errMsg);
            }
        }.execute();
    }

    /**
     * Counts the answers; the screen closes once every picked row is uploaded, and the dialog once
     * every picked row has answered. "403" is an expired session.
     */
    private void uploaded(boolean passed, String msg) {
        // Answers that arrive after the screen has started finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (passed) {
            currentCount = currentCount + 1;
            // With 3 rows picked: 3 passes finish the screen. 2 passes and 1 failure give 2 + 1 =
            // 3, so the dialog closes and the screen stays, with the uploaded rows now unchecked.
            if (currentCount == checkCount) {
                closeDialog();
                Toast.makeText(getApplicationContext(), "Data uploaded successfully", Toast.LENGTH_LONG).show();
                finish();
            } else if (currentCount + failedCount == checkCount) {
                closeDialog();
            }
        } else if ("403".equals(msg)) {
            closeDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Session expired. Please login again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(PendingUploadRecceActivity.this, LoginActivity.class);
                    // Clearing the password makes LoginActivity show its form instead of going
                    // straight home. The flags clear the task, so back cannot return to the old
                    // screens.
                    InsertQueries.setSetting(PendingUploadRecceActivity.this, Settings.PASSWORD, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
            builder.create().show();
        } else {
            // The dialog stays up, and so blocks a new tap, until every upload started has answered.
            failedCount = failedCount + 1;
            if (currentCount + failedCount == checkCount) {
                closeDialog();
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        closeDialog();
        super.onDestroy();
    }

    /**
     * Adapter over uploadRecceEntities. The kind of each row's record decides its heading.
     */
    public class SalesCustomList extends BaseAdapter {
        @Override
        public int getCount() {
            return uploadRecceEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return uploadRecceEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.pending_impl_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_head = (TextView) view.findViewById(R.id.shop_head);
                viewHolder.shop_name = (TextView) view.findViewById(R.id.shop_name);
                viewHolder.date = (TextView) view.findViewById(R.id.date);
                viewHolder.ischeck = (CheckBox) view.findViewById(R.id.check);
                viewHolder.ischeck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        int position = (Integer) compoundButton.getTag();
                        // Writes the user's choice back into the row model, which is what onUpload
                        // reads.
                        uploadRecceEntities.get(position).isCheck = isChecked;
                        // Unchecking a row clears select-all without unchecking the other rows.
                        if (!isChecked && checkAll.isChecked()) {
                            checkAll.setSelfUncheckFlag(true);
                            checkAll.setChecked(false);
                        }
                    }
                });
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            UploadRecceEntity entity = uploadRecceEntities.get(pos);
            Object record = records.get(pos);
            // The heading comes from the record's class, in the same order onUpload checks the
            // types.
            viewHolder.shop_head.setText(record instanceof RecceEntity ? "Shop Name : "
                    : record instanceof Transc_Entitiy ? "Form : " : "Start of the day : ");
            viewHolder.shop_name.setText(entity.outlet);
            viewHolder.date.setText(entity.village);
            // The tag is set before setChecked, because setChecked can fire the listener, and the
            // listener must see this row's position.
            viewHolder.ischeck.setTag(pos);
            viewHolder.ischeck.setChecked(entity.isCheck);

            return view;
        }

        /**
         * Holds the row's views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            CheckBox ischeck;
            TextView shop_head;
            TextView shop_name;
            TextView date;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without uploading.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
