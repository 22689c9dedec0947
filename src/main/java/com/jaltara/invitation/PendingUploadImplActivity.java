/*
 * Lists installation records whose status is "INPROGRESS" and uploads the checked ones. onCreate
 * builds one UploadRecceEntity row per record, all checked, and binds them through
 * SalesCustomList, whose row checkboxes and the select-all box write the rows' isCheck flags.
 * onUpload then uploads each checked row in two chained steps: an LDRCaptureTask produces a
 * metadata string, then an ImplUploadTask sends the row's id with that string. The counters
 * checkCount, currentCount and failedCount are shared by the upload callbacks, which use them to
 * decide when to close the progress dialog and when to leave the screen.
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
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.UploadRecceEntity;
import com.jaltara.invitation.internetTask.ImplUploadTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.utilities.SelectAllCheckbox;

import java.util.ArrayList;

public class PendingUploadImplActivity extends AppCompatActivity {
    private static final String TAG = PendingUploadImplActivity.class.getSimpleName();
    /**
     * Rows shown in the list, in the same order as implEntityArrayList; isCheck on each row is the
     * selection that onUpload reads.
     */
    private ArrayList<UploadRecceEntity> uploadImplEntities;
    private ArrayList<ImplEntity> implEntityArrayList;
    private ListView list;
    private TextView noRecord;
    private Button upload;
    private ProgressDialog dialog;
    private SelectAllCheckbox checkAll;
    private LinearLayout checkLayout;
    /**
     * checkCount is the number of rows to upload, currentCount the uploads that succeeded and
     * failedCount those that failed with a message other than "403"; onUpload resets all three
     * before starting.
     */
    private int checkCount = 0, currentCount = 0, failedCount = 0;
    /**
     * Overwritten by each capture callback and passed at once to the upload task started in that
     * same callback.
     */
    String metadata;

    /**
     * Nothing else is set up when the query returns no records: uploadImplEntities stays null and
     * the visibility of each view is left as the layout defines it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_impl_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        Logger.d(TAG, "inside onCreate");

        final SalesCustomList adapter = new SalesCustomList();
        implEntityArrayList = new ArrayList<ImplEntity>();
        implEntityArrayList = SelectQueries.getImplByStatus(this, "INPROGRESS");
        list = (ListView) findViewById(R.id.list_view_sales);
        upload = (Button) findViewById(R.id.upload);
        noRecord = (TextView) findViewById(R.id.norecord);
        checkLayout = (LinearLayout) findViewById(R.id.checkll);
        checkAll = (SelectAllCheckbox) findViewById(R.id.checkall);

        if (implEntityArrayList.size() > 0) {
            noRecord.setVisibility(View.GONE);
            upload.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            uploadImplEntities = new ArrayList<UploadRecceEntity>();

            for (int i = 0; i < implEntityArrayList.size(); i++) {
                checkCount++;
                final UploadRecceEntity pendingUpload = new UploadRecceEntity();
                // Every record needs its shop, because the row's outlet name, village and shopId
                // all come from it.
                ShopEntity shopEntity = SelectQueries.getShopByShopId(this, implEntityArrayList.get(i).shopId);
                String vilName = SelectQueries.getVillageByVillageId(this, shopEntity.villageId);//Get Village Name
                pendingUpload.outlet = shopEntity.outletName;
                pendingUpload.village = vilName;
                // The row's recceId holds the installation id, and that value is what
                // ImplUploadTask later receives.
                pendingUpload.recceId = implEntityArrayList.get(i).implId;
                // Rows start checked, so tapping upload without changing anything sends every
                // listed record.
                pendingUpload.isCheck = true;
                pendingUpload.shopId = shopEntity.shopId;
                uploadImplEntities.add(pendingUpload);
            }
            Logger.d(TAG, "setting adapter");
            list.setAdapter(adapter);

            checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Set by a row checkbox just before it unchecks this box, so that an unchecked
                    // row clears only the select-all tick and leaves the other rows' flags as they
                    // are.
                    if (checkAll.isSelfUncheckFlag()) {
                        checkAll.setSelfUncheckFlag(false);
                    } else if (isChecked) {
                        for (int i = 0; i < uploadImplEntities.size(); i++) {
                            UploadRecceEntity pendingUpload = uploadImplEntities.get(i);
                            pendingUpload.isCheck = true;
                        }
                    } else {
                        for (int i = 0; i < uploadImplEntities.size(); i++) {
                            UploadRecceEntity pendingUpload = uploadImplEntities.get(i);
                            pendingUpload.isCheck = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * It closes the processing dialog
     */
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        // Checked because the dialog exists only after an upload has started and may already be
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onUpload(View view) {
        Logger.d(TAG, "inside onUpload");
        // Only the upload button is handled; a view with any other id does nothing.
        if (view.getId() == R.id.upload) {
            currentCount = 0;
            failedCount = 0;
            checkCount = 0;
            // The count is rebuilt from the isCheck flags rather than taken from the running total
            // kept by the row checkboxes.
            for (int i = 0; i < uploadImplEntities.size(); i++) {
                if (uploadImplEntities.get(i).isCheck) {
                    checkCount++;
                }
            }
            if (checkCount == 0) {
                Toast.makeText(PendingUploadImplActivity.this, "Please select one or more record to upload", Toast.LENGTH_LONG).show();
                return;
            }

            // With no connection nothing is started and only a toast is shown.
            if (ContextCommons.isOnline(PendingUploadImplActivity.this)) {
                dialog = new ProgressDialog(PendingUploadImplActivity.this);
                dialog.setMessage("Uploading data....");
                dialog.setCanceledOnTouchOutside(false);
                // The dialog can't be cancelled by the user, so only the upload callbacks or
                // onDestroy close it.
                dialog.setCancelable(false);
                dialog.show();
                for (int i = 0; i < uploadImplEntities.size(); i++) {
                    if (uploadImplEntities.get(i).isCheck) {
                        ShopEntity shopEntity = SelectQueries.getShopByShopId(this, uploadImplEntities.get(i).shopId);
                        // Installation upload requires the shop's recce to be uploaded first,
                        // marked by recceStatus "1"; otherwise the user is sent to
                        // PendingUploadRecceActivity.
                        if (!"1".equals(shopEntity.recceStatus)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PendingUploadImplActivity.this);
                            builder.setMessage("Kindly Upload Recce for Shop - " + shopEntity.outletName + " before uploading Installation").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(PendingUploadImplActivity.this, PendingUploadRecceActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // Leaves the loop, so rows after this one get no upload started.
                            return;
                        }
                        // Captured as a final copy so the asynchronous callbacks below address the
                        // row this iteration chose.
                        final int entityIndex = i;
                        new LDRCaptureTask(getBaseContext()) {

                            @Override
                            public void afterExecution(String ldrString) {
                                // The capture result is used right away, so each upload receives
                                // the string from its own capture.
                                metadata = ldrString;
                                new ImplUploadTask(PendingUploadImplActivity.this, uploadImplEntities.get(entityIndex).recceId, metadata) {
                                    @Override
                                    protected void afterExecution(boolean result, String msg) {
                                        if (result) {
                                            currentCount = currentCount + 1;
                                            // An uploaded row is not sent again by a later tap.
                                            uploadImplEntities.get(entityIndex).isCheck = false;
                                            // Only when every checked row succeeded does the
                                            // screen move on; with 3 rows checked, the third
                                            // success makes currentCount 3 and opens
                                            // LocationCodeActivity.
                                            if (currentCount == checkCount) {

                                                // An earlier callback may already have started
                                                // finishing the activity, in which case no toast or
                                                // navigation follows.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                closeDialog();
                                                Toast.makeText(getApplicationContext(), "Installation uploaded successfully", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(PendingUploadImplActivity.this, LocationCodeActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            } else if (currentCount + failedCount == checkCount) {
                                                closeDialog();
                                            }
                                        } else {
                                            // A "403" reply is treated as an expired session; this
                                            // branch changes neither counter.
                                            if ("403".equals(msg)) {
                                                closeDialog();
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                AlertDialog.Builder builder = new AlertDialog.Builder(PendingUploadImplActivity.this);
                                                builder.setMessage("Session expired. Please login again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(PendingUploadImplActivity.this, LoginActivity.class);
                                                        // Clears the stored password setting before the
                                                        // login screen opens.
                                                        InsertQueries.setSetting(PendingUploadImplActivity.this, Settings.PASSWORD, "");
                                                        // Starts login in a fresh task with the existing
                                                        // task cleared.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            } else {
                                                // The dialog stays up, and so blocks a new tap,
                                                // until every upload started here has answered.
                                                failedCount = failedCount + 1;
                                                // For example, with 2 checked and both failing, the
                                                // second failure makes 0 + 2 = 2 and closes the
                                                // dialog; each failure also shows its message.
                                                if (currentCount + failedCount == checkCount) {
                                                    closeDialog();
                                                }
                                                Toast.makeText(PendingUploadImplActivity.this, msg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }.execute();
                            }
                        }.execute();
                    }
                }
            } else {
                Toast.makeText(PendingUploadImplActivity.this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        closeDialog();
        super.onDestroy();
    }

    /**
     * Adapter over uploadImplEntities that shows each row's outlet name and village and mirrors
     * its isCheck flag in a checkbox.
     */
    public class SalesCustomList extends BaseAdapter {
        @Override
        public int getCount() {
            return uploadImplEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return uploadImplEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position.
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            Logger.d(TAG, "inside getView");
            ViewHolder viewHolder;
            // A new row view gets its holder and checkbox listener once; a recycled view reuses
            // both from its tag.
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.pending_impl_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_name = (TextView) view.findViewById(R.id.shop_name);
                viewHolder.date = (TextView) view.findViewById(R.id.date);
                viewHolder.ischeck = (CheckBox) view.findViewById(R.id.check);
                viewHolder.ischeck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The row position is read from the tag because list rows are recycled
                        int position = (Integer) compoundButton.getTag();
                        if (isChecked) {
                            uploadImplEntities.get(position).isCheck = true;
                            // This running count changes as boxes toggle, but onUpload rebuilds
                            // checkCount from the isCheck flags before uploading.
                            checkCount = checkCount + 1;
                        } else {
                            uploadImplEntities.get(position).isCheck = false;
                            checkCount = checkCount - 1;
                            // Unchecking any row while select-all is ticked clears the select-all
                            // tick, raising the flag first so its listener leaves the other rows
                            // checked.
                            if (checkAll.isChecked()) {
                                checkAll.setSelfUncheckFlag(true);
                                checkAll.setChecked(false);
                            }
                        }
                    }
                });
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            UploadRecceEntity entity = uploadImplEntities.get(pos);
            Logger.d(TAG, "UploadRecceEntity=" + entity.toString());
            viewHolder.shop_name.setText(entity.outlet);
            viewHolder.date.setText(entity.village);
            // The position tag is set before setChecked because setChecked fires the listener when
            // the state changes, and that listener reads the tag.
            viewHolder.ischeck.setTag(pos);
            viewHolder.ischeck.setChecked(entity.isCheck);

            return view;
        }

        private class ViewHolder {
            CheckBox ischeck;
            TextView shop_name;
            TextView village;
            TextView date;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the action bar closes the screen; the item still goes on to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
