/*
 * Adds a village that the downloaded list does not have. It checks the three fields, builds a JSON
 * row whose id is one above the highest stored id, and inserts it. It then saves the new village
 * as the current VILLAGE_ID and TOWN setting and opens GaviActivityTypes for it. Insert, settings
 * and navigation all happen in one try, so a failure at any step leaves the user on this form.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import org.json.JSONObject;

/**
 * Takes a village that the downloaded list lacks, stores it as an OPEN village under the next free
 * id and opens its day screen.
 */
public class OthersInput extends AppCompatActivity {

    private static final String TAG = "OthersInput";
    private EditText villageName, district, locCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_input);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        villageName = (EditText) findViewById(R.id.village_name);
        district = (EditText) findViewById(R.id.district);
        locCode = (EditText) findViewById(R.id.loc_code);
    }

    public void onSave(View view) {
        Logger.d(TAG, "inside onSave");
        boolean isValidate = true;
        // Checks every field before returning, so all empty fields are marked at once rather than
        // only the first.
        for (EditText field : new EditText[]{villageName, district, locCode}) {
            if (field.getText().toString().trim().length() <= 0) {
                field.setError("Please provide a value");
                isValidate = false;
            }
        }
        if (!isValidate) {
            return;
        }
        try {
            // If the highest stored id is 57, the new village gets 58.
            int villageId = SelectQueries.getMaxVillageId(this) + 1;
            JSONObject village = new JSONObject();
            village.put("village_id", villageId);
            village.put("village", villageName.getText().toString().trim());
            village.put("district", district.getText().toString().trim());
            village.put("loc_code", locCode.getText().toString().trim());
            InsertQueries.userInsertVillage(this, village);
            // Making it the current village here means later screens find it without going back
            // through the village list.
            InsertQueries.setSetting(this, Settings.VILLAGE_ID, Integer.toString(villageId));
            InsertQueries.setSetting(this, Settings.TOWN, village.getString("village"));
            // The next screen gets the same district, id and name that were just stored. Finishing
            // this screen means back does not return to the form.
            Intent intent = new Intent(this, GaviActivityTypes.class);
            intent.putExtra("district", village.getString("district"));
            intent.putExtra("villageId", villageId);
            intent.putExtra("village", village.getString("village"));
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Logger.e(TAG, ex);
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
