/*
 * Lists the household records attached to the open household meeting and opens the screens that
 * add to it. onCreate reads the intent extras and, when the CURRENT_HHMID setting is empty,
 * inserts a new OPEN meeting row and stores its UUID there. Each resume rebuilds displayEntities
 * from that row: its SUBTYPE is a comma-separated list of child UUIDs, each child's JSON gives a
 * case id, its CREATED seconds give a date, and CustomList renders the rows. The buttons write
 * settings that the next screen reads before starting it, so state passes between screens through
 * the settings store as well as through extras.
 */
package com.jaltara.invitation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.entities.TransactionEntity;
import com.jaltara.invitation.entities.Transc_Entitiy;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;
import com.jaltara.invitation.tables.TRANSC_TBL;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HHMInterMidiateActivity extends AppCompatActivity {
    private static final String TAG = HHMInterMidiateActivity.class.getSimpleName();
    private ListView listView;
    private String type = "",district,village;
    /**
     * Backing list for CustomList. populateList clears and refills it on each resume, and the
     * adapter reads it directly.
     */
    ArrayList<DisplayEntity> displayEntities = new ArrayList<>();
    private int villageId;
    private CustomList adapter;
    private TextView title;
    private TextView noRecord;
    /**
     * Only checked for emptiness in onCreate. populateList reads the setting again instead, so it
     * also sees an id that insertData has just stored.
     */
    String current_hhmId="";
    /**
     * Scratch values that populateList overwrites for each child record; afterwards they hold the
     * last record's values.
     */
    String caseId="";
    String createdDate="";
    String mothername="";
    /**
     * The meeting row loaded in populateList; its SUBTYPE lists the child records.
     */
    Transc_Entitiy data_entity;
    private ArrayList<TransactionEntity> transactionEntityArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hhminter_midiate);
        try {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                this.getSupportActionBar().setTitle("House Hold Meeting");
                // A non-null title extra replaces the fixed title set just above.
                if(getIntent().getStringExtra("title")!=null)
                {
                    getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            listView = (ListView) findViewById(R.id.listView);
            Intent intent = getIntent();
            type = intent.getStringExtra("type");
            district = intent.getStringExtra("district");
            village = intent.getStringExtra("village");
            village=intent.getStringExtra("type");
            villageId=intent.getIntExtra("villageId",-1);
            noRecord = (TextView) findViewById(R.id.norecord);
            title = (TextView) findViewById(R.id.title);
            listView = (ListView)findViewById(R.id.listView);
            // villageId ends up 0 when the extra is absent; tileClick passes it to both screens it
            // opens.
            villageId = intent.getIntExtra("villageId", 0);
            current_hhmId = SelectQueries.getSetting(getBaseContext(), Settings.CURRENT_HHMID);
            // An empty id means no meeting is open, so a new row is created. A stored id persists,
            // so reopening this screen keeps showing the same meeting.
            if(current_hhmId.length()<=0){
                insertData(getBaseContext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    private void populateList() {
        try {
            displayEntities.clear();
            data_entity = SelectQueries.getDataFrmDataid(getBaseContext(), SelectQueries.getSetting(getBaseContext(), Settings.CURRENT_HHMID));
            if(data_entity.SUBTYPE!=null && data_entity.SUBTYPE.length()>0) {
                String subType=data_entity.SUBTYPE;
                ArrayList<String> subtypeList=new ArrayList<>();
                // SUBTYPE holds child UUIDs joined by commas. For example, "u1,u2" gives two
                // lookups in that order, and since split drops trailing empty entries, "u1,u2,"
                // also gives two.
                Collections.addAll(subtypeList, subType.split(","));
                for(String uuid:subtypeList){
                    Transc_Entitiy transc_entitiy=SelectQueries.getDataFrmDataid(getBaseContext(),uuid);
                    // Ids that have no row are skipped and add no list entry.
                    if(transc_entitiy!=null) {
                        try {
                            // A child with empty JSON adds no row. A null or unparsable JSON
                            // throws into the catch below, which drops only that child.
                            if (transc_entitiy.JSON.length() > 0) {
                                // The case id is taken from the "household" object, with the key
                                // matched ignoring case. A record without the key shows none.
                                caseId = "";
                                JSONObject household = new JSONObject(transc_entitiy.JSON).optJSONObject("household");
                                if (household != null) {
                                    Iterator keys = household.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next().toString();
                                        if (key.equalsIgnoreCase("unique_caseid")) {
                                            caseId = household.optString(key,"");
                                            break;
                                        }
                                    }
                                }
                                // CREATED is stored in seconds (insertData divides the clock by
                                // 1000), so it is multiplied back to milliseconds. A non-numeric
                                // value throws NumberFormatException, and that child is dropped.
                                long created = Long.parseLong(transc_entitiy.CREATED);
                                Date transactionDate=new Date(created * 1000L);
                                // Formatted as day, short month name and two-digit year in the
                                // device locale.
                                createdDate = new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(transactionDate);
                                // mothername, never set here, goes into the row's type.
                                displayEntities.add(new DisplayEntity(caseId, createdDate, mothername));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // The header shows only when there is at least one row; otherwise the no-record text
            // takes its place.
            if (displayEntities.size() > 0) {
                noRecord.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
            } else {
                noRecord.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            populateList();
            // A fresh adapter on every resume, so rows added while the user was away, for example
            // through the household list, appear on return.
            adapter = new CustomList();
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void tileClick(View view) {
        switch (view.getId()) {

            case R.id.button_startmeeting:
                // These settings must be written before startActivity, since GaviSchoolActivity
                // reads LAYOUT_FILENAME in its onCreate and keeps it. The array key matches the
                // empty "housemeeting" array that insertData creates.
                InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HM");
                InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "hhmform");
                InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "housemeeting");
                Intent intent = new Intent(HHMInterMidiateActivity.this, GaviSchoolActivity.class);
                intent.putExtra("type", "HM");
                intent.putExtra("villageId", villageId);
                intent.putExtra("day", "HM");
                intent.putExtra("title", "Household Meeting");
                startActivity(intent);
                break;
            case R.id.button_addhh:
                // Opens the household list for this village with type HH.
                intent = new Intent(HHMInterMidiateActivity.this, HouseHoldListActivity.class);
                intent.putExtra("type", "HH");
                intent.putExtra("villageId", villageId);
                startActivity(intent);
            default:
                break;
        }
    }


    /**
     * Creates the meeting row with a random UUID, the village id and type copied from the current
     * settings, an empty SUBTYPE because no child exists yet, JSON holding an empty "housemeeting"
     * array, the creation time in seconds, and status OPEN.
     */
    public void insertData(Context context) {
        Log.d(TAG, "in insertData()");
        Log.d("insertData in SR","");

        JSONObject object_child=new JSONObject();
        JSONArray jsonArray_child=new JSONArray();
        try {
            object_child.putOpt("housemeeting", jsonArray_child);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String deviceid = SelectQueries.getSetting(context, Settings.DEVICE_ID);
            String uuid = getUUID();
            ContentValues content_values_SR = new ContentValues();
            content_values_SR.put(TRANSC_TBL.UUID,uuid);
            content_values_SR.put(TRANSC_TBL.VILLAGE_ID, SelectQueries.getSetting(context, Settings.VILLAGE_ID));
            // TYPE is whatever the settings hold at this moment; this screen's own type extra is
            // not used.
            content_values_SR.put(TRANSC_TBL.TYPE, SelectQueries.getSetting(context, Settings.TYPE));
            content_values_SR.put(TRANSC_TBL.SUBTYPE, "");
            content_values_SR.put(TRANSC_TBL.JSON, String.valueOf(object_child));
            content_values_SR.put(TRANSC_TBL.CREATED, System.currentTimeMillis() / 1000);
            content_values_SR.put(TRANSC_TBL.STATUS, "OPEN");
            content_values_SR.put(TRANSC_TBL.DEVICEID, deviceid);

            Log.d(TAG, "content_values_SR : " + content_values_SR);

            // Only a positive result from insertdata counts as success. On failure CURRENT_HHMID
            // stays empty, and the next onCreate tries again.
            boolean isInserted = InsertQueries.insertdata(context, Constants.TB3_DATA, content_values_SR) > 0;
            if (isInserted) {
                Log.d(TAG,"UUID = "+uuid);
                InsertQueries.setSetting(context, Settings.CURRENT_HHMID, uuid);
                // The same UUID becomes both the current meeting id and the current data id.
                InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in insertData(): "+e);
        }
    }
    /**
     * Returns a random UUID string, or an empty string if generation throws.
     */
    private String getUUID() {
        try {
            Log.d(TAG,"in getUUID()");
            return UUID.randomUUID().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * One list row: the case id and the formatted creation date.
     */
    public class DisplayEntity implements Serializable {

        public String type;
        public String caseId;
        public String createdDate;
        /**
         * Arguments come in the order case id, date, type, which differs from the field order
         * above.
         */
        public DisplayEntity(String caseId,String createdDate,String type){
            this.type = type;
            this.caseId = caseId;
            this.createdDate = createdDate;
            Log.d("DisplayEntity"+this.caseId,this.createdDate);
        }

        @Override
        public String toString() {
            return " type ="+ type+ " caseId ="+ caseId+
                    " createdDate = "+ createdDate;
        }
    }

    /**
     * Reads displayEntities directly, so the count and the items follow the list at the moment the
     * ListView asks for them.
     */
    public class CustomList extends BaseAdapter {

        @Override
        public int getCount() {
            return displayEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return displayEntities.get(position);

        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across a rebuild.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            LinearLayout linear1,linear2,linear3;
            Log.d(TAG,"inside getView");

            try {

                // A recycled view already carries its ViewHolder as tag. Only a new view is
                // inflated and has its TextViews looked up, once.
                if (convertView != null){
                    Log.d(TAG,"inside convertView not null");
                } else {
                    Log.d(TAG,"inside convertView");
                    // Inflated without a parent view.
                    view = getLayoutInflater().inflate(R.layout.hhm_intermidiate_custom_list, null);
                    ViewHolder viewholder = new ViewHolder();
                    linear1=(LinearLayout) findViewById(R.id.linear1);
                    linear2=(LinearLayout) findViewById(R.id.linear2);
                    linear3 = (LinearLayout)findViewById(R.id.linear33);
                    viewholder.linearLayout1 = linear1;
                    viewholder.linearLayout2 = linear2;
                    viewholder.linearLayout3 = linear3;
                    viewholder.shop_name = (TextView) view.findViewById(R.id.shop_name);
                    viewholder.visit = (TextView) view.findViewById(R.id.visit);
                    viewholder.status = (TextView) view.findViewById(R.id.status);
                    viewholder.loc_code = (TextView) view.findViewById(R.id.shop_loc_code);
                    viewholder.textView1 = (TextView) view.findViewById(R.id.textView1);
                    viewholder.textView2 = (TextView) view.findViewById(R.id.textView2);
                    viewholder.textView3 = (TextView) view.findViewById(R.id.textView3);
                    view.setTag(viewholder);
                }
                Log.d(TAG,"exit if else");
                final DisplayEntity displayEntity = displayEntities.get(position);
                Logger.d(TAG, "displayEntity=" + displayEntity.toString());
                // Both branches leave a ViewHolder in the tag, so this cast holds for views this
                // adapter made.
                final ViewHolder holder_adapter = (ViewHolder) view.getTag();
                // Labels and values are set on every bind, because a recycled view still shows its
                // previous row.
                holder_adapter.textView1.setText("Case Id : ");
                holder_adapter.textView2.setText("Create Date : ");
                holder_adapter.shop_name.setText(displayEntity.caseId);
                holder_adapter.visit.setText(displayEntity.createdDate);
                Log.d(TAG,"after background set");
                Log.d(TAG,"before exit");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }

        /**
         * Caches a row's views so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView shop_name;
            TextView visit;
            TextView status,loc_code;
            TextView textView1,textView2,textView3;


            LinearLayout linearLayout1;
            LinearLayout linearLayout2;
            LinearLayout linearLayout3;

        }
    }


}
