/*
 * Checks the name and mobile number typed for a new shop, packs them with the village from the
 * launching intent into a ShopEntity, and starts RecceScrShopInfoActivity. The village name, its
 * id and the district arrive as extras in onCreate and are passed on unchanged. onClick validates
 * and hands over; this screen stores nothing itself.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.logreports.Logger;

/**
 * Takes the name and the owner's mobile number of a new SCR shop in the chosen village, then opens
 * its recce.
 */
public class AddShopActivity extends AppCompatActivity {

    private static final String TAG = "AddShopActivity";
    private EditText shopName, ownerNumber;
    private String village, district;
    /**
     * Stays -1 when the launching intent has no "villageId" extra, and that -1 is then copied into
     * the entity and the next intent.
     */
    private int villageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_shop_activity);
        Logger.d(TAG, "inside onCreate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.src);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));

        Intent intent = getIntent();
        village = intent.getStringExtra("village");
        villageId = intent.getIntExtra("villageId", -1);
        district = intent.getStringExtra("district");
        shopName = (EditText) findViewById(R.id.shop_name);
        ownerNumber = (EditText) findViewById(R.id.owner_number);
    }

    /**
     * Click handler shared by the screen's buttons; only R.id.next does anything.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            String name = shopName.getText().toString().trim();
            String number = ownerNumber.getText().toString().trim();
            // Clears errors left from an earlier tap, so only the field that fails now is marked.
            shopName.setError(null);
            ownerNumber.setError(null);
            if (TextUtils.isEmpty(name)) {
                shopName.setError("Shop name is required");
                shopName.requestFocus();
            } else if (number.length() != 10) {
                ownerNumber.setError(getString(R.string.error_incorrect_contact));
                ownerNumber.requestFocus();
            } else {
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.outletName = name;
                shopEntity.mobile = number;
                shopEntity.vilName = village;
                shopEntity.villageId = villageId;
                // Seconds since the epoch, cut down to an int.
                shopEntity.created = (int) (System.currentTimeMillis() / 1000);

                // The next screen gets both the whole entity and the same values as separate
                // extras.
                Intent intent = new Intent(AddShopActivity.this, RecceScrShopInfoActivity.class);
                intent.putExtra("Shopentity", shopEntity);
                intent.putExtra("shopname", name);
                intent.putExtra("ownerNumber", number);
                intent.putExtra("village", village);
                intent.putExtra("villageId", villageId);
                intent.putExtra("district", district);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
