/*
 * Lists recce records whose status is CLOSED. Each row shows the shop's outlet name, the district
 * of its village, and the status of the record getRecceByshopId returns for that shop.
 * recceEntityArrayList is filled once in onCreate and then only read. The CustomList adapter takes
 * rows from it by position and makes three SelectQueries calls for each row it draws. Pressing the
 * Up arrow closes the screen.
 */
package com.jaltara.invitation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.invitation.entities.RecceEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

public class UploadCompleteRecce extends AppCompatActivity
{
    private static final String TAG = "UploadCompleteRecce";

    ListView list;
    ArrayList<RecceEntity> recceEntityArrayList;
    private TextView noRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_recce_activity);

        Logger.d(TAG, "inside onCreate");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));


        recceEntityArrayList = new ArrayList<>();
        // The fresh list from the line above is replaced by the query result, kept in the order
        // the query gives.
        recceEntityArrayList = SelectQueries.getRecceByStatus(UploadCompleteRecce.this, "CLOSED");

        UploadCompleteRecce.CustomList adapter = new UploadCompleteRecce.CustomList();
        list = (ListView) findViewById(R.id.list_view);
        noRecord = (TextView) findViewById(R.id.norecord);
        // The list is shown and the no-record text hidden only when at least one CLOSED record
        // exists. Otherwise the layout's own visibility settings stay.
        if(recceEntityArrayList.size()>0){
            noRecord.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        Logger.d(TAG,"setting adapter");
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

    }

    public class CustomList extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Counts the list read in onCreate. It is not refreshed while the screen is open.
            return recceEntityArrayList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return recceEntityArrayList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            Logger.d(TAG,"inside getView");

            UploadCompleteRecce.CustomList.ViewHolder holder;

            // A row view is inflated only when none is recycled. Its ViewHolder is kept as the
            // tag, so a reused row skips the findViewById calls.
            if(convertView==null)
            {
                LayoutInflater li = getLayoutInflater();
                convertView = li.inflate(R.layout.shop_recce_list_item, null);

                holder = new UploadCompleteRecce.CustomList.ViewHolder();

                holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
                holder.visit = (TextView)convertView.findViewById(R.id.visit);
                holder.status = (TextView)convertView.findViewById(R.id.status);

                convertView.setTag(holder);
            }
            else
            {
                holder = (UploadCompleteRecce.CustomList.ViewHolder)convertView.getTag();
            }

            // Each time a row is drawn, three lookups run again: the shop's recce record for the
            // status, the shop, and the district of the shop's village.
            RecceEntity entity = recceEntityArrayList.get(position);

            RecceEntity lastRecce = SelectQueries.getRecceByshopId(UploadCompleteRecce.this,entity.shopId);
            Logger.d(TAG, "lastRecce = " + lastRecce.toString());

            ShopEntity shopEntity = SelectQueries.getShopByShopId(UploadCompleteRecce.this,entity.shopId);

            Logger.d(TAG,"shopEntity = "+shopEntity.toString());

            String town = SelectQueries.getDistrictByVillageId(UploadCompleteRecce.this,shopEntity.villageId);

            Logger.d(TAG,"town = "+town);


            holder.shop_name.setText(shopEntity.outletName);
            // The visit view receives the district name.
            holder.visit.setText(town);
            holder.status.setText(lastRecce.status);
            return convertView;
        }

        private class ViewHolder
        {
            TextView shop_name;
            TextView visit;
            TextView status;
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG,"inside onOptionsItemSelected");
        switch (item.getItemId()) {
            // Only android.R.id.home is handled, by finishing. The call then still falls through
            // to super.
            case android.R.id.home:{
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }




}
