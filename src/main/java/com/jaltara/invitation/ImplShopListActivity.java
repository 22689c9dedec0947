/*
 * Shows the shops of one village for installation work, or for recce when the "type" extra is
 * "recce", and opens the matching per-shop screen on a tap. onCreate reads the district, village
 * and villageId extras and checks the local store. When it holds no shops for the village,
 * onCreate runs LDRCaptureTask and then FetchShopByTownTask before building the list through
 * initializeWidgets, and the sync menu item repeats that download on demand. The field
 * shopEntityArrayList is the single row source: the search box, initializeWidgets and the download
 * callbacks replace it, and CustomList and the click handler read it by position.
 */
package com.jaltara.invitation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.ImplEntity;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.internetTask.FetchShopByTownTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

public class ImplShopListActivity extends AppCompatActivity {
    private ListView list;
    /**
     * Intent extras passed on to the shop screens; type also picks recce or installation mode
     * throughout this class and is sent back to LocationCodeImplActivity when the user leaves.
     */
    private String district, village, type;
    /**
     * Village key for every SelectQueries lookup; it is -1 when the intent carries no villageId.
     */
    private int villageId;
    /**
     * Rows now on screen. CustomList and the click listener read this field directly rather than a
     * copy, so a reassignment shows only after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<ShopEntity> shopEntityArrayList;
    private static final String TAG = ImplShopListActivity.class.getSimpleName();
    private EditText searchShop;
    /**
     * Progress dialog of the current download; it stays null until a download starts, which is why
     * closeDialog checks it.
     */
    private ProgressDialog dialog;
    /**
     * Null until initializeWidgets first finds rows, so the search listener and the empty-list
     * path check it before notifying.
     */
    private CustomList adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoplist_impl_activity);
        Logger.d(TAG, "inside onCreate");
        Intent intent = getIntent();
        district = intent.getStringExtra("district");
        village = intent.getStringExtra("village");
        // "recce" (the dashboard's Town Recce) lists the shops still to be recced instead.
        type = intent.getStringExtra("type");
        villageId = intent.getIntExtra("villageId", -1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.town);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        shopEntityArrayList = new ArrayList<>();
        // This result only decides whether a download is needed; initializeWidgets loads the rows
        // it shows through getShopForImpl (for "recce", the shops still to be recced).
        shopEntityArrayList = SelectQueries.getScrShopImpl(this, villageId);
        Log.d("shopEntityArrayList",shopEntityArrayList.toString());
        searchShop = (EditText) findViewById(R.id.search_shop);
        // Each keystroke queries the store again with the full search text instead of filtering
        // the current rows, so deleting characters widens the result again. In recce mode the
        // matches are then cut down to shops whose recce is not done.
        searchShop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shopEntityArrayList = "recce".equals(type) ? recceNotDone(SelectQueries.getFilteredShopsForScr(ImplShopListActivity.this, villageId, s.toString()))
                        : SelectQueries.getFilteredShops(ImplShopListActivity.this, villageId, s.toString());
                // the adapter only exists once the list has been set up
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty store for this village starts a download. When offline, only a toast is shown
        // and no adapter is set, so the list stays blank until the sync item succeeds.
        if (shopEntityArrayList.size() == 0) {
            if (ContextCommons.isOnline(this)) {
                // Not cancelable, so the user waits until a task callback dismisses it through
                // closeDialog.
                dialog = new ProgressDialog(this);
                dialog.setMessage("Downloading data....");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                // LDRCaptureTask runs first. Its result string reaches afterExecution as
                // fullAddress and is passed with the district to FetchShopByTownTask, so the two
                // tasks run strictly in this order.
                new LDRCaptureTask(getBaseContext()) {

                    @Override
                    public void afterExecution(final String fullAddress) {
                        new FetchShopByTownTask(getBaseContext(), district, fullAddress) {
                            @Override
                            protected void afterExecution(boolean status, String statusCode) {
                                // On success the rows are read again and initializeWidgets applies
                                // the recce or installation selection before the dialog closes. If
                                // nothing matches, initializeWidgets only shows its toast.
                                if (status) {
                                    shopEntityArrayList = SelectQueries.getScrShopImpl(ImplShopListActivity.this, villageId);
                                    Logger.d(TAG, "shopEntitiyArratylist = " + shopEntityArrayList.toString());
                                    initializeWidgets();
                                    closeDialog();
                                } else if ("403".equals(statusCode)) {
                                    closeDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImplShopListActivity.this);
                                    builder.setMessage("Session expired. Please login again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ImplShopListActivity.this, LoginActivity.class);
                                                    InsertQueries.setSetting(ImplShopListActivity.this, Settings.PASSWORD, "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    closeDialog();
                                    Toast.makeText(ImplShopListActivity.this, statusCode, Toast.LENGTH_LONG).show();
                                }

                            }
                        }.execute();
                    }
                }.execute();
            } else {
                Toast.makeText(ImplShopListActivity.this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }
        } else {
            // Rows already exist locally, so the list is built without any network call.
            initializeWidgets();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to LocationCodeImplActivity carrying type, so that screen keeps the same mode.
        // CLEAR_TOP removes the activities above an existing instance of it in the task.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(ImplShopListActivity.this, LocationCodeImplActivity.class);
            intent.putExtra("type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (item.getItemId() == R.id.sync) {
            if (ContextCommons.isOnline(this)) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("Downloading data....");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                new LDRCaptureTask(getBaseContext()) {

                    @Override
                    public void afterExecution(String fullAddress) {
                        new FetchShopByTownTask(getBaseContext(), district, fullAddress) {
                            @Override
                            protected void afterExecution(boolean status, String statusCode) {
                                if (status) {
                                    shopEntityArrayList = SelectQueries.getScrShopImpl(ImplShopListActivity.this, villageId);
                                    initializeWidgets();
                                    closeDialog();
                                } else if ("403".equals(statusCode)) {
                                    closeDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImplShopListActivity.this);
                                    builder.setMessage("Session expired. Please login again.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ImplShopListActivity.this, LoginActivity.class);
                                                    InsertQueries.setSetting(ImplShopListActivity.this, Settings.PASSWORD, "");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    closeDialog();
                                    Toast.makeText(ImplShopListActivity.this, statusCode, Toast.LENGTH_LONG).show();
                                }

                            }
                        }.execute();
                    }
                }.execute();
            } else {
                Toast.makeText(ImplShopListActivity.this, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the rows with getShopForImpl (for "recce", the shops still to be recced) and attaches
     * a new adapter on each call.
     */
    public void initializeWidgets() {
        Logger.d(TAG, "inside initializeWidgets");
        // Example in recce mode: three rows with recceStatus "0", "1" and "0" leave two rows on
        // screen.
        shopEntityArrayList = "recce".equals(type) ? recceNotDone(SelectQueries.getScrShopImpl(this, villageId)) : SelectQueries.getShopForImpl(this, villageId);
        // With no rows this returns before setting a new adapter, so an adapter set by an earlier
        // call stays attached and is told that the list is now empty.
        if (shopEntityArrayList.size() == 0) {
            Toast.makeText(ImplShopListActivity.this, "recce".equals(type) ? "No shops available for Recce" : "No shops available for Installation", Toast.LENGTH_LONG).show();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Each call attaches a fresh adapter and click listener, and the previous adapter is
        // dropped.
        adapter = new CustomList();
        list = (ListView) findViewById(R.id.list_view);
        Logger.d(TAG, "setting adapter");
        list.setAdapter(adapter);
        // Taps index into shopEntityArrayList at click time, so they follow whatever list the
        // search box last installed.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Recce taps open RecceShopInfoActivity and keep this list on the back stack.
                if ("recce".equals(type)) {
                    Intent intent = new Intent(ImplShopListActivity.this, RecceShopInfoActivity.class);
                    intent.putExtra("shopname", shopEntityArrayList.get(position).outletName);
                    intent.putExtra("shopId", shopEntityArrayList.get(position).shopId);
                    intent.putExtra("district", district);
                    intent.putExtra("village", village);
                    intent.putExtra("villageId", villageId);
                    startActivity(intent);
                    return;
                }
                // The installation record chooses the branch. If implStatus is "0" and implId is
                // 0, there is no record yet and the shop opens directly. An INPROGRESS record or
                // implStatus "1" asks for confirmation first. Any other combination, such as
                // implStatus "0" with a record in another state, ignores the tap.
                ImplEntity implEntity = SelectQueries.getImplByshopId(ImplShopListActivity.this, shopEntityArrayList.get(position).shopId);

                if ("0".equals(shopEntityArrayList.get(position).implStatus) && implEntity.implId == 0){
                    // The screen is blocked only when both location permissions are denied, so
                    // either fine or coarse is enough to go on. Nothing requests the permission
                    // here; the code only shows a toast.
                    if (ActivityCompat.checkSelfPermission(ImplShopListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ImplShopListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ImplShopListActivity.this, "Please give Location permission to proceed further.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(ImplShopListActivity.this, ImplShopInfoActivity.class);
                    intent.putExtra("shopname", shopEntityArrayList.get(position).outletName);
                    intent.putExtra("shopId", shopEntityArrayList.get(position).shopId);
                    intent.putExtra("district", district);
                    intent.putExtra("villageId", villageId);
                    intent.putExtra("village", village);
                    startActivity(intent);
                } else if (("0".equals(shopEntityArrayList.get(position).implStatus) && implEntity.status.equals("INPROGRESS"))|| "1".equals(shopEntityArrayList.get(position).implStatus)) {
                    // Choosing Yes opens the shop as the first branch does, after the same
                    // permission check.
                    new android.app.AlertDialog.Builder(ImplShopListActivity.this).setMessage("Installation already done. Do you still wish to continue?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ActivityCompat.checkSelfPermission(ImplShopListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ImplShopListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(ImplShopListActivity.this, "Please give Location permission to proceed further.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Intent intent = new Intent(ImplShopListActivity.this, ImplShopInfoActivity.class);
                                    intent.putExtra("shopname", shopEntityArrayList.get(position).outletName);
                                    intent.putExtra("shopId", shopEntityArrayList.get(position).shopId);
                                    intent.putExtra("district", district);
                                    intent.putExtra("village", village);
                                    intent.putExtra("villageId", villageId);
                                    startActivity(intent);
                                    // Unlike the first branch, this one also finishes the list
                                    // after starting the shop screen.
                                    finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }
        });
    }

    /**
     * Keeps the shops whose recce is not done yet (recce_status "0").
     */
    private ArrayList<ShopEntity> recceNotDone(ArrayList<ShopEntity> shops) {
        // Builds a new list and leaves the argument untouched. An empty input, or one with no
        // recceStatus "0", gives an empty list, which initializeWidgets reports with its toast.
        ArrayList<ShopEntity> notDone = new ArrayList<>();
        for (ShopEntity shop : shops) {
            if ("0".equals(shop.recceStatus)) notDone.add(shop);
        }
        return notDone;
    }

    private void closeDialog() {
        Logger.d(TAG, "inside closeDialog");
        // Null when this instance never started a download, for example when local rows already
        // existed.
        if (dialog != null) {
            dialog.dismiss();
        }

    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity, and the explicit start still takes
        // the user to LocationCodeImplActivity with type, the same as the Up button.
        super.onBackPressed();
        Intent intent = new Intent(ImplShopListActivity.this, LocationCodeImplActivity.class);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Adapter over the activity's shopEntityArrayList field, so getCount and getView follow each
     * reassignment once the adapter is notified.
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
            // The row position doubles as the id, since rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "inside getView");
            ViewHolder viewHolder;
            // Recycled rows reuse the holder kept in their tag. Every branch below sets both the
            // background and the status text, so a reused row never keeps the previous shop's
            // color.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shop_impl_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
                viewHolder.visit = (TextView) convertView.findViewById(R.id.visit);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.loc_code = (TextView) convertView.findViewById(R.id.shop_loc_code);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShopEntity shopEntity = shopEntityArrayList.get(position);
            Logger.d(TAG, "ShopEntity=" + shopEntity.toString());
            if ("0".equals(shopEntity.implStatus)) {
                // Each bind of a row with implStatus "0" runs a database lookup for that shop's
                // installation record.
                ImplEntity implEntity = SelectQueries.getImplByshopId(ImplShopListActivity.this, shopEntity.shopId);

                // implId 0 means there is no record, and the row shows OPEN on txt_light. The
                // "OPEN" set on the entity is used only for this text.
                if (implEntity.implId == 0){
                    implEntity.status="OPEN";
                    convertView.setBackgroundResource(R.color.txt_light);
                    viewHolder.status.setText(implEntity.status);
                } else if (implEntity.status.equals("INPROGRESS")) {
                    convertView.setBackgroundResource(R.color.status_inprogress);
                    viewHolder.status.setText(implEntity.status);
                }else {
                    convertView.setBackgroundResource(R.color.status_closed);
                    viewHolder.status.setText("COMPLETED");
                }
            }else{
                convertView.setBackgroundResource(R.color.status_closed);
                viewHolder.status.setText("COMPLETED");
            }

            viewHolder.shop_name.setText(shopEntity.outletName);
            viewHolder.loc_code.setText(shopEntity.outletCode);
            // The visit column shows the village name from the intent on every row.
            viewHolder.visit.setText(village);
            return convertView;
        }

        /**
         * Holds the row views found once per inflated row, so rebinding skips findViewById.
         */
        private class ViewHolder {
            TextView shop_name, visit, status, loc_code;
        }
    }
}
