/*
 * Lists the shops of one village for installation, colours each row by the installation record
 * found for its shop, and opens the shop info screen when a row is tapped. The village id,
 * district and village name arrive as intent extras. The shop list is loaded in onCreate, replaced
 * on each keystroke in the search box, and reloaded in onResume. The inner adapter reads the
 * activity's shopEntityArrayList field on every call, so reassigning that field and then calling
 * notifyDataSetChanged is how each refresh reaches the ListView. A shop with no record opens
 * directly, while one whose record is INPROGRESS or CLOSED asks for confirmation first.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

public class ImplScrShopListActivity extends AppCompatActivity {

    private static final String TAG = ImplScrShopListActivity.class.getSimpleName();

    /**
     * Rows currently shown by the list. The field is replaced as a whole rather than changed in
     * place, and both the adapter and the click handler read it by position, so both always see
     * the same list.
     */
    private ArrayList<ShopEntity> shopEntityArrayList;
    private CustomList adapter;
    private ListView list;
    private int villageId;
    private String village;
    private EditText searchShop;
    private String shopCode;
    private String district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shoplist_impl_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.src);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));

        // These three extras are passed on unchanged to ImplShopInfoActivity when a row is tapped;
        // villageId defaults to 0 when the extra is absent.
        villageId = getIntent().getIntExtra("villageId", 0);
        district = getIntent().getStringExtra("district");
        village = getIntent().getStringExtra("village");
        shopEntityArrayList = SelectQueries.getScrShopImpl(this, villageId);
        // When the village has no shops, a toast is shown and setup stops here, so the search
        // listener, the adapter and the click listener are never attached.
        if (shopEntityArrayList.size() == 0) {
            Toast.makeText(this, "No shops present for installation", Toast.LENGTH_LONG).show();
            return;
        }
        shopCode = shopEntityArrayList.get(0).shopCode;

        searchShop = (EditText) findViewById(R.id.search_shop);
        searchShop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke runs a new query with the whole current text, not just the
                // change, and swaps in its result; the adapter picks it up because it reads the
                // field directly.
                shopEntityArrayList = SelectQueries.getFilteredShopsForScr(ImplScrShopListActivity.this, villageId, s.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter = new CustomList();
        list = (ListView) findViewById(R.id.list_view);
        Logger.d(TAG, "setting adapter");
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The record is looked up again on every tap, and an implId of 0 is taken to mean
                // the shop has no installation yet.
                final ImplEntity implEntity = SelectQueries.getImplByshopId(ImplScrShopListActivity.this, shopEntityArrayList.get(position).shopId);

                if (implEntity.implId == 0) {
                    // Continues if either fine or coarse location is granted. Only when both are
                    // denied does it stop with a toast, and no permission is requested here.
                    if (ActivityCompat.checkSelfPermission(ImplScrShopListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(ImplScrShopListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ImplScrShopListActivity.this, "Please give Location permission to proceed further.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // This activity stays on the back stack, so returning from the info screen
                    // runs onResume and the rows are recoloured from their records.
                    Intent intent = new Intent(ImplScrShopListActivity.this, ImplShopInfoActivity.class);
                    intent.putExtra("shopname", shopEntityArrayList.get(position).outletName);
                    intent.putExtra("shopId", shopEntityArrayList.get(position).shopId);
                    intent.putExtra("district", district);
                    intent.putExtra("village", village);
                    intent.putExtra("villageId", villageId);
                    intent.putExtra("fromscr", true);
                    startActivity(intent);
                } else if (implEntity.status.equals("INPROGRESS") ||
                        implEntity.status.equals("CLOSED")) {
                    // Any other status gets no reaction. For INPROGRESS or CLOSED, the user must
                    // confirm before entering the same flow again.
                    new AlertDialog.Builder(ImplScrShopListActivity.this)
                            .setMessage("Installation already done. Do you still wish to continue?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same permission rule as the first branch: either location
                                    // permission is enough.
                                    if (ActivityCompat.checkSelfPermission(ImplScrShopListActivity.this,
                                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                            && ActivityCompat.checkSelfPermission(ImplScrShopListActivity.this,
                                            Manifest.permission.ACCESS_COARSE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(ImplScrShopListActivity.this,
                                                "Please give Location permission to proceed further.",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Intent intent = new Intent(ImplScrShopListActivity.this, ImplShopInfoActivity.class);
                                    intent.putExtra("shopname",
                                            shopEntityArrayList.get(position).outletName);
                                    intent.putExtra("shopId",
                                            shopEntityArrayList.get(position).shopId);
                                    intent.putExtra("district", district);
                                    intent.putExtra("village", village);
                                    intent.putExtra("villageId", villageId);
                                    intent.putExtra("fromscr", true);
                                    startActivity(intent);
                                    // Unlike the first branch, this path closes the list after
                                    // starting the info screen.
                                    finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the full village list without the search text. The adapter is notified only when
        // the reload returns a non-null, non-empty list.
        shopEntityArrayList = SelectQueries.getScrShopImpl(this, villageId);
        if (shopEntityArrayList != null && shopEntityArrayList.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the outer shopEntityArrayList. Item ids are simply the row positions.
     */
    public class CustomList extends BaseAdapter {

        @Override
        public int getCount() {
            return shopEntityArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopEntityArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Logger.d(TAG, "inside getView");

            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its four text views are cached in a
            // ViewHolder tag only when no old row is passed in.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.shop_impl_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_name = (TextView) view.findViewById(R.id.shop_name);
                viewHolder.visit = (TextView) view.findViewById(R.id.visit);
                viewHolder.status = (TextView) view.findViewById(R.id.status);
                viewHolder.loc_code = (TextView) view.findViewById(R.id.shop_loc_code);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ShopEntity shopEntity = shopEntityArrayList.get(position);
            // One database lookup is made for each row drawn, using the same implId 0 rule as the
            // click handler.
            ImplEntity implEntity = SelectQueries.getImplByshopId(ImplScrShopListActivity.this, shopEntity.shopId);
            Logger.d(TAG, "ShopEntity=" + shopEntity.toString());

            // Example: a shop with no record gets a light row reading INSTALLATION OPEN,
            // INPROGRESS reads INSTALLATION INPROGRESS, and CLOSED is shown as INSTALLATION
            // COMPLETED. The OPEN status is set only on the returned entity, for display.
            if (implEntity.implId == 0) {
                implEntity.status = "OPEN";
                view.setBackgroundResource(R.color.txt_light);
                viewHolder.status.setText("INSTALLATION " + implEntity.status);
            } else if (implEntity.status.equals("INPROGRESS")) {
                view.setBackgroundResource(R.color.status_inprogress);
                viewHolder.status.setText("INSTALLATION " + implEntity.status);
            } else if (implEntity.status.equals("CLOSED")) {
                view.setBackgroundResource(R.color.status_closed);
                viewHolder.status.setText("INSTALLATION " + "COMPLETED");
            }

            viewHolder.shop_name.setText(shopEntity.outletName);
            viewHolder.loc_code.setText(shopEntity.shopCode);
            // Every row shows the same village name from the intent, not a value taken from the
            // shop.
            viewHolder.visit.setText(village);
            return view;
        }

        private class ViewHolder {
            TextView shop_name, visit, status, loc_code;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
