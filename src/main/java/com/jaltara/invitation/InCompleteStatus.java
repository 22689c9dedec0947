/*
 * Lists the tasks that SelectQueries.getInCompleteTasks returns, with each one's selection id, a
 * readable task type and its creation date. onCreate copies every Data_Entity into a
 * Display_entity, parsing CREATED as a count of seconds, and SalesCustomList then binds those
 * rows. When there are no tasks, the adapter is set over an empty list and the view visibilities
 * stay as the layout defines them.
 */
package com.jaltara.invitation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.entities.Data_Entity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InCompleteStatus extends AppCompatActivity {

    ListView listView;
    TextView norecord_found;
    private static final String TAG = InCompleteStatus.class.getSimpleName();
    /**
     * Raw rows from the store, used only inside onCreate to build display_entity.
     */
    ArrayList<Data_Entity> inCompleteTask = new ArrayList<Data_Entity>();
    /**
     * Backing list of SalesCustomList; it is filled once in onCreate and not changed afterwards.
     */
    ArrayList<Display_entity> display_entity = new ArrayList<Display_entity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_complete_status);

        // A failure in action bar setup is only logged, so the screen still opens.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            listView = (ListView) findViewById(R.id.list);
            norecord_found = (TextView) findViewById(R.id.norecord);

            inCompleteTask = SelectQueries.getInCompleteTasks(getBaseContext());
            // Visibility is switched only when tasks exist.
            if (inCompleteTask.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                norecord_found.setVisibility(View.GONE);
                for (int i = 0; i < inCompleteTask.size(); i++) {
                    // CREATED must be a decimal long. A value that parseLong rejects throws, which
                    // skips the rest of this try block, setAdapter included, and leaves the list
                    // without an adapter.
                    long created = Long.parseLong(inCompleteTask.get(i).CREATED);
                    display_entity.add(new Display_entity(inCompleteTask.get(i).SELECTION_ID, inCompleteTask.get(i).TYPE, created,inCompleteTask.get(i).DATA_ID));
                }
            }

            SalesCustomList salesCustomList = new SalesCustomList();
            listView.setAdapter(salesCustomList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    public class Display_entity {
        String loc_code, type,dataid;
        /**
         * Creation time in seconds since the epoch, as the multiplication by 1000 in getView
         * shows.
         */
        long date;

        /**
         * loc_code receives the task's SELECTION_ID, and dataid receives its DATA_ID.
         */
        Display_entity(String loc_code, String type, long date ,String dataid) {
            this.loc_code = loc_code;
            this.type = type;
            this.date = date;
            this.dataid = dataid;
        }
    }

    public class SalesCustomList extends BaseAdapter {
        @Override
        public int getCount() {
            return display_entity.size();
        }

        @Override
        public Object getItem(int position) {
            return display_entity.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "inside getView");
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.incompletetask_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.loc_code = (TextView) convertView.findViewById(R.id.loc_code);
                viewHolder.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.linearmain = (LinearLayout) convertView.findViewById(R.id.linear_main);

                viewHolder.linearmain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {

                viewHolder.loc_code.setText(display_entity.get(position).loc_code);

                String type = "";
                // Codes are compared case-insensitively; any code other than SA, SR or ER shows an
                // empty type.
                if (display_entity.get(position).type.equalsIgnoreCase("SA")){
                    type = "School Activation";
                }else if (display_entity.get(position).type.equalsIgnoreCase("SR")){
                    type = "Stakeholder Registration";
                }else if (display_entity.get(position).type.equalsIgnoreCase("ER")){
                    type = "Evaluation Report";
                }

                viewHolder.type.setText(type);
                // The seconds value is multiplied by 1000 to get milliseconds, so 1,000 becomes
                // 1,000,000 ms. It is formatted in the device's default locale and time zone, so
                // the day shown can differ between zones.
                String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(display_entity.get(position).date * 1000);
                viewHolder.date.setText(date);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TextView loc_code, type, date;
            LinearLayout linearmain;
        }
    }
}
