/*
 * Lists the households stored for one village and type as checkable, searchable rows, and saves
 * the checked ones on the record named by the CURRENT_HHMID setting. onCreate loads rows with
 * SelectQueries.getVillage. It pre-checks each row whose uuid already appears in that record's
 * comma-separated SUBTYPE, then builds DisplayEntityForHouseHold rows that SalesCustomList draws.
 * The row checkboxes, the select-all box and applySearch all share displayEntities and
 * selectedUUIDS. onUpload joins selectedUUIDS with commas, and updateData writes the result into
 * SUBTYPE before the activity finishes.
 */
package com.jaltara.invitation;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.entities.TransactionEntity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.queries.UpdateQueries;
import com.jaltara.invitation.tables.TRANSC_TBL;
import com.jaltara.invitation.utilities.SelectAllCheckbox;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseHoldListActivity extends AppCompatActivity {

    private static final String TAG = "HouseHoldListActivity";
    /**
     * checkCount goes up once per loaded row in onCreate and is overwritten with the selection
     * size in onUpload before the empty check; currentCount is only ever reset to 0.
     */
    private int checkCount = 0, currentCount = 0;
    /**
     * The uuids parsed from the current record's SUBTYPE; they are used only to pre-check rows
     * when the screen loads.
     */
    private ArrayList<String> hhmSubtypeUuids = new ArrayList<>();
    private ListView list;
    private String district, village;
    private ArrayList<TransactionEntity> transactionEntityArrayList;
    private Transc_Entitiy hhmRecord;
    private ProgressDialog dialog;
    private LinearLayout ll;
    private TextView noRecord;
    private SelectAllCheckbox checkAll;
    private EditText searchShop;
    int villageId;
    LinearLayout linearSearch;
    SalesCustomList adapter;
    /**
     * The rows the adapter draws: the full list, or a search subset after applySearch replaces it.
     */
    ArrayList<DisplayEntityForHouseHold> displayEntities = new ArrayList<>();
    /**
     * The uuids currently checked; this list, not the row flags, is what onUpload saves, so it
     * survives searches that hide rows.
     */
    ArrayList<String> selectedUUIDS = new ArrayList<>();
    /**
     * The full row list; applySearch always filters from here, never from the current subset.
     */
    ArrayList<DisplayEntityForHouseHold> filterDisplayEnt = new ArrayList<>();
    private Button upload;
    /**
     * caseId and createdDate are reused as scratch values for each row in the load loop;
     * child_name is never assigned, so every row's childName is empty.
     */
    private String type = "", caseId = "", createdDate = "", child_name = "", uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_hold_list);

        // Any exception during setup is only printed, so every step after the failing one is
        // skipped and the screen stays partly set up.
        try {
            list = (ListView) findViewById(R.id.list_view_sales);
            upload = (Button) this.findViewById(R.id.upload);
            noRecord = (TextView) this.findViewById(R.id.norecord);
            ll = (LinearLayout) this.findViewById(R.id.checkll);
            checkAll = (SelectAllCheckbox) findViewById(R.id.checkall);
            searchShop = (EditText) findViewById(R.id.search_shop);

            try
            {
                Intent intent = getIntent();
                type = intent.getStringExtra("type");
                district = intent.getStringExtra("district");
                village = intent.getStringExtra("village");
                village = intent.getStringExtra("type");
                // villageId falls back to -1 when the extra is absent, and is passed as-is to the
                // query.
                villageId = intent.getIntExtra("villageId",-1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            linearSearch = (LinearLayout) findViewById(R.id.linear_search);
            try {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                    getSupportActionBar().setTitle("HouseHold Activity");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            transactionEntityArrayList = new ArrayList<>();
            // The fresh list is replaced at once by the query result for this type and villageId.
            transactionEntityArrayList = SelectQueries.getVillage(this, type, villageId);
            String selected_hhmid = SelectQueries.getSetting(getBaseContext(), Settings.CURRENT_HHMID);
            hhmRecord = SelectQueries.getDataFrmDataid(this, selected_hhmid);
            // SUBTYPE holds comma-separated uuids saved earlier by updateData; for example "a,b"
            // adds a and b.
            Collections.addAll(hhmSubtypeUuids, this.hhmRecord.SUBTYPE.split(","));


            adapter = new SalesCustomList();

            // The list, upload button, select-all row and search bar are shown, and listeners
            // attached, only when rows exist; with none, only the search bar is hidden.
            if (transactionEntityArrayList.size() > 0) {

                noRecord.setVisibility(View.GONE);
                upload.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                linearSearch.setVisibility(View.VISIBLE);
                displayEntities = new ArrayList<>();

                try {
                    for (int i = 0; i < transactionEntityArrayList.size(); i++)
                    {
                        boolean check=false;
                        checkCount++;
                        JSONObject jsonObj = new JSONObject(transactionEntityArrayList.get(i).json);
                        JSONObject householdJsonFinal = jsonObj.optJSONObject("household");
                        // The value shown under "Case Id" is household.unique_caseid, found with a
                        // case-insensitive key match; a row without one shows none.
                        caseId = "";
                        if(householdJsonFinal !=null) {
                            Iterator<String> iter = householdJsonFinal.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                if (key.equalsIgnoreCase("unique_caseid")) {
                                    caseId = householdJsonFinal.optString(key,"");
                                    break;
                                }
                            }
                        }
                        long created = transactionEntityArrayList.get(i).created;
                        // created is in seconds since the epoch and Date wants milliseconds, so
                        // 86400 becomes 86,400,000 ms, one day after the epoch.
                        Date date = new Date(created * 1000L);
                        // The month abbreviation follows the device locale, so search text meant
                        // to match a date depends on that locale too.
                        SimpleDateFormat sdfk = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                        // 30 DEC 17
                        createdDate = sdfk.format(date);
                        // A row already saved on the record starts checked and its uuid is
                        // preloaded into selectedUUIDS, so uploading without changes keeps it.
                        if(hhmSubtypeUuids.contains(transactionEntityArrayList.get(i).uuid))
                        {
                            check =true;
                            selectedUUIDS.add(transactionEntityArrayList.get(i).uuid);
                        }
                        displayEntities.add(new DisplayEntityForHouseHold(caseId, createdDate, child_name, type, transactionEntityArrayList.get(i).uuid, check));
                    }
                    // Both fields now point to the same list object until applySearch assigns
                    // displayEntities a new one; filterDisplayEnt keeps the full set.
                    filterDisplayEnt = displayEntities;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d(TAG, "setting adapter");
                // The adapter is attached only after the loop, because getCount reads
                // displayEntities on each call.
                list.setAdapter(adapter);

                checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // When the box reports the change as its own uncheck, the flag is cleared
                        // and no row is touched.
                        if (checkAll.isSelfUncheckFlag()) {
                            checkAll.setSelfUncheckFlag(false);
                        } else if (isChecked) {
                            // Select-all covers only displayEntities, so with a search active just
                            // the matching rows are checked; hidden rows keep their state.
                            for (int i = 0; i < displayEntities.size(); i++) {
                                displayEntities.get(i).isCheck = true;
                                if (!selectedUUIDS.contains(displayEntities.get(i).uuid)) {
                                    selectedUUIDS.add(displayEntities.get(i).uuid);
                                }
                            }
                        } else {

                            // Unchecking removes each visible row's uuid from selectedUUIDS. The
                            // contains and indexOf guards make a uuid that is already absent a
                            // no-op.
                            for (int i = 0; i < displayEntities.size(); i++) {
                                displayEntities.get(i).isCheck = false;
                                if (selectedUUIDS.contains(displayEntities.get(i).uuid)) {
                                    int index = selectedUUIDS.indexOf(displayEntities.get(i).uuid);
                                    if (index >= 0) {
                                        selectedUUIDS.remove(displayEntities.get(i).uuid);
                                    }
                                }
                            }
                        }
                        // The row checkboxes redraw from the isCheck flags just changed.
                        adapter.notifyDataSetChanged();
                    }

                });


                searchShop.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The list is filtered again on every keystroke, using the full text typed
                        // so far.
                        applySearch(s);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


            } else {
                linearSearch.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the rows from the full list whose caseId or createdDate contains the text, ignoring
     * case. For example, "dec" keeps every row whose date reads in December under an English
     * locale. Empty text restores the full list. The same entity objects appear in both lists, so
     * checks made in a filtered view persist.
     */
    private void applySearch(CharSequence charSequence) {
        ArrayList<DisplayEntityForHouseHold> searchList = new ArrayList<>();
        if (charSequence.toString().length() > 0) {
            for (int i = 0; i < filterDisplayEnt.size(); i++) {
                if (filterDisplayEnt.get(i).caseId.toLowerCase().contains(charSequence.toString().toLowerCase()
                ) || filterDisplayEnt.get(i).createdDate.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    searchList.add(filterDisplayEnt.get(i));
                }
            }
            displayEntities = searchList;
        } else {
            displayEntities = filterDisplayEnt;
        }
        adapter.notifyDataSetChanged();
        Log.d("++++", "adapter=" + adapter.toString());
    }

    /**
     * With nothing selected it shows a toast and stays open. Otherwise it saves the selection,
     * shows success or failure, and finishes either way.
     */
    public void onUpload(View view) {
        try {

            if ((view.getId() == R.id.upload)) {
                currentCount = 0;
                checkCount = 0;
                // The count comes from selectedUUIDS, not from the rows on screen, so selections
                // hidden by a search are still saved.
                checkCount = selectedUUIDS.size();
                if (checkCount == 0) {
                    Toast.makeText(this, "Please select one or more record to add", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String uuids = "";

                        for (String name : selectedUUIDS) {
                            uuids += name + ",";
                        }

                        // Each uuid gets a trailing comma, and the last one is trimmed: ["a","b"]
                        // gives "a,b," and then "a,b".
                        if (uuids.endsWith(",")) {
                            uuids = uuids.substring(0, uuids.length() - 1);
                        }
                        boolean status = updateData(uuids);

                        if (status) {
                            Toast.makeText(this, "House Holds successfully added to this meeting.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Failed to add House Holds to this meeting.", Toast.LENGTH_LONG).show();
                        }

                        // The activity closes even when updateData returned false, after the
                        // failure toast.
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless when none was created.
     */
    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    /******************
     * View Adapter
     ************************/
    public class SalesCustomList extends BaseAdapter {

        @Override
        public int getCount() {
            // getCount and getView read displayEntities on every call, so reassigning it and
            // calling notifyDataSetChanged switches between the full and filtered views.
            return displayEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return displayEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current view, so it changes when a search filters the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "inside getView");
            // A row view is inflated once, and its child views are looked up and cached in the
            // tag; recycled views reuse that holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pending_impl_list_item, null);
                holder = new ViewHolder();
                holder.fathername = (TextView) convertView.findViewById(R.id.fathername);
                holder.mothername = (TextView) convertView.findViewById(R.id.mothername);
                holder.ischeck = (CheckBox) convertView.findViewById(R.id.check);
                holder.childname = (TextView) convertView.findViewById(R.id.child);
                holder.label1 = (TextView) convertView.findViewById(R.id.shop_head);
                holder.label2 = (TextView) convertView.findViewById(R.id.date_head);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the listener below updates the entity this row shows now.
            final DisplayEntityForHouseHold entity = displayEntities.get(position);
            Logger.d(TAG, "UploadRecceEntity=" + entity.toString());
            holder.fathername.setText(entity.caseId);
            holder.mothername.setText(entity.createdDate);
            // detach the recycled row's listener so it does not update the previous entity
            holder.ischeck.setOnCheckedChangeListener(null);
            holder.ischeck.setChecked(entity.isCheck);
            holder.label1.setText("Case Id : ");
            holder.label2.setText("Create Date : ");

            // The listener keeps entity.isCheck and selectedUUIDS in step without adding
            // duplicates. No refresh is needed because the checkbox already shows the new state.
            holder.ischeck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        entity.isCheck = true;
                        if(!selectedUUIDS.contains(entity.uuid))
                        {
                            selectedUUIDS.add(entity.uuid);
                        }
                    } else {
                        entity.isCheck = false;
                        if (selectedUUIDS.contains(entity.uuid)) {
                            int index = selectedUUIDS.indexOf(entity.uuid);
                            if (index >= 0) {
                                selectedUUIDS.remove(entity.uuid);
                            }

                        }
                    }

                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView fathername, childname, mothername, village, label1, label2;
            CheckBox ischeck;
        }

    }

    /**
     * One list row: the case id and the formatted create date, shown under the "Case Id" and
     * "Create Date" labels.
     */
    public class DisplayEntityForHouseHold implements Serializable {

        /**
         * isCheck changes as rows are toggled, and the same object sits in both the full and
         * filtered lists.
         */
        public String caseId, createdDate, childName, uuid, type;
        public boolean isCheck;



        /**
         * The argument order puts type before uuid, unlike the field order, so callers must pass
         * them in that order.
         */
        public DisplayEntityForHouseHold(String caseId, String createdDate, String childName, String type,String uuid,boolean isChecked) {
            this.caseId = caseId;
            this.createdDate = createdDate;
            this.childName = childName;
            this.uuid = uuid;
            this.type = type;
            this.isCheck = isChecked;
        }

        @Override
        public String toString() {
            return " type =" + type + " caseId =" + caseId + " createdDate =" + createdDate + " childName =" + childName + " uuid =" + uuid+" isCheck = "+isCheck;
        }
    }
    /**
     * Replaces the whole SUBTYPE value of the current record with the given list, so uuids left
     * unchecked are dropped. Returns true only when the update reports more than zero rows; zero
     * or any exception gives false.
     */
    public boolean updateData(String subtypeIds) {
        Log.d(TAG, "in updateData()");
        try {
            ContentValues values = new ContentValues();
                    values.put(TRANSC_TBL.SUBTYPE, subtypeIds);
            Log.d(TAG, values.toString());
            long ret = UpdateQueries.updateDataTBL(getBaseContext(), values,SelectQueries.getSetting(getBaseContext(), Settings.CURRENT_HHMID));

            if(ret>0)
            {
                Log.d(TAG,"data updated successfully");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"Error in updateData(): "+e);
        }
        return false;
    }
}
