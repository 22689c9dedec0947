/*
 * Lists implementation records whose status is CLOSED. Each row shows the shop's outlet name, the
 * district of the shop's village, and the status of the record getImplByshopId returns for that
 * shop. The list is read once in onCreate and kept in implEntityArrayList. CustomList reads it by
 * position and runs three more SelectQueries lookups for each row it draws. The Up arrow finishes
 * the screen.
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

import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

public class UploadCompleteImpl extends AppCompatActivity
{
    private static final String TAG = "UploadCompleteImpl";

    ListView list;
    ArrayList<ImplEntity> implEntityArrayList;
    private TextView noRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_impl_activity);

        Logger.d(TAG,"inside onCreate");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));


        implEntityArrayList = new ArrayList<>();
        // The empty list created on the line above is replaced by the query result. Rows keep the
        // order the query returns.
        implEntityArrayList=SelectQueries.getImplByStatus(UploadCompleteImpl.this, "CLOSED");

        CustomList adapter = new CustomList();
        list=(ListView)findViewById(R.id.list_view);
        noRecord=(TextView)findViewById(R.id.norecord);
        // When there are rows, the no-record text is hidden and the list is shown. With none, both
        // keep the visibility set in the layout.
        if(implEntityArrayList.size()>0){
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
            // The count is the size of the list loaded in onCreate. Nothing reloads that list
            // while the screen is alive.
            return implEntityArrayList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return implEntityArrayList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            Logger.d(TAG,"inside getView");

            UploadCompleteImpl.CustomList.ViewHolder holder;

            // A row is inflated only when the ListView offers no recycled view. The holder stored
            // as the view's tag avoids repeating the three findViewById calls when a row is
            // reused.
            if(convertView==null)
            {
                LayoutInflater li = getLayoutInflater();
                convertView = li.inflate(R.layout.shop_impl_list_item, null);

                holder = new UploadCompleteImpl.CustomList.ViewHolder();

                holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
                holder.visit = (TextView)convertView.findViewById(R.id.visit);
                holder.status = (TextView)convertView.findViewById(R.id.status);

                convertView.setTag(holder);
            }
            else
            {
                holder = (UploadCompleteImpl.CustomList.ViewHolder)convertView.getTag();
            }

            // Every draw of a row runs three lookups on the calling thread: the shop's
            // implementation record for the status, the shop itself, and the district of the
            // shop's village.
            ImplEntity entity = implEntityArrayList.get(position);

            ImplEntity lastImpl = SelectQueries.getImplByshopId(UploadCompleteImpl.this, entity.shopId);
            Logger.d(TAG,"lastImpl = "+lastImpl.toString());

            ShopEntity shopEntity = SelectQueries.getShopByShopId(UploadCompleteImpl.this, entity.shopId);

            Logger.d(TAG,"shopEntity = "+shopEntity.toString());

            String town = SelectQueries.getDistrictByVillageId(UploadCompleteImpl.this,shopEntity.villageId);

            Logger.d(TAG,"town =  "+town);


            holder.shop_name.setText(shopEntity.outletName);
            // The view named visit shows the district name found above.
            holder.visit.setText(town);
            holder.status.setText(lastImpl.status);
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
        // Only the Up arrow is acted on here. super still runs for it and for every other item.
        switch (item.getItemId()) {
            case android.R.id.home:{
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }





}
