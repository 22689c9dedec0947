/*
 * Runs a cascading district, sub-district and village picker that ends by opening the shop-entry
 * screen for the chosen village. Each spinner is filled from SelectQueries with a prompt at index
 * 0. Picking a real entry loads the next level's list, locks the current spinner and enables the
 * next one. The village pick resolves vilId, which Next passes on with the names. The selection
 * flags drive the reminder toasts, and isEnable keeps the prompt toasts quiet while a spinner has
 * only just been filled.
 */
package com.jaltara.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

public class RecceSelectVillageActivity extends AppCompatActivity {

    Spinner spinnerdis;
    Spinner spinnersbdis;
    Spinner spinnerVil;
    TextView state;
    String districtSelected;
    String sbdistrictSelected;
    String villageSelected;
    /**
     * Stays -1 until a real village is picked and returns to -1 when the village prompt is
     * reselected; Next refuses to continue while it is -1.
     */
    int vilId = -1;

    boolean isDisSelected = false;
    boolean isSbSelected = false;
    boolean isVilSelected = false;
    /**
     * Set false just before a lower spinner is filled, so that spinner's first callback at the
     * prompt position shows no toast; that callback then sets it true, so later returns to the
     * prompt do toast.
     */
    boolean isEnable = false;

    ArrayList<String> districtArray;
    ArrayList<String> subDistricts;
    ArrayList<String> villagesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recce_select_village);
        spinnerdis = (Spinner) findViewById(R.id.district);
        spinnersbdis = (Spinner) findViewById(R.id.subdistrict);
        // Each lower spinner stays disabled and empty until the level above it has a real
        // selection.
        spinnersbdis.setEnabled(false);
        spinnerVil = (Spinner) findViewById(R.id.village);
        spinnerVil.setEnabled(false);
        state = (TextView) findViewById(R.id.state);
        state.setText(SelectQueries.getSetting(this, Settings.STATE));
        initializeSpinnerDis();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.src);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));

    }

    public void onClick(View v){

        if(v.getId() == R.id.next){
            // Both the village spinner being enabled and a resolved id are needed; the spinner
            // alone can be enabled while its prompt is still selected.
            if(spinnerVil.isEnabled() && vilId != -1){
                Intent i = new Intent(RecceSelectVillageActivity.this, AddShopActivity.class);
                i.putExtra("village", villageSelected);
                i.putExtra("villageId", vilId);
                i.putExtra("district", districtSelected);
                // setFlags replaces any earlier flags, so the intent ends with CLEAR_TOP plus
                // NEW_TASK; finish() then drops this picker from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }else{
                // Checks run top-down, so only the first missing level is reported, for example
                // the district when nothing was chosen yet.
                if(!isDisSelected){
                    Toast.makeText(RecceSelectVillageActivity.this, "Please select District", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!isSbSelected){
                    Toast.makeText(RecceSelectVillageActivity.this, "Please select Sub District", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!isVilSelected){
                    Toast.makeText(RecceSelectVillageActivity.this, "Please select Village", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }else if(v.getId() == R.id.reset){
            // Reset re-enables only the district spinner. Clearing the lower adapters removes
            // their items, and reloading the district list puts it back on its prompt.
            isEnable = true;
            spinnerdis.setEnabled(true);
            spinnersbdis.setAdapter(null);
            spinnersbdis.setEnabled(false);
            spinnerVil.setAdapter(null);
            spinnerVil.setEnabled(false);
            initializeSpinnerDis();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // Home finishes the activity but still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    public void initializeSpinnerDis() {
        districtArray = SelectQueries.getVillageDistrict(this);
        // The prompt at index 0 means real districts start at position 1, and position 0 always
        // means no choice.
        districtArray.add(0, "Select District");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerdis.setAdapter(dataAdapter);
        spinnerdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    isEnable = false;
                    // The district name is read back from the adapter and used as the key for the
                    // sub-district query.
                    districtSelected = parent.getItemAtPosition(position).toString();
                    isDisSelected = true;
                    subDistricts = SelectQueries.getVillageSubDistrict(RecceSelectVillageActivity.this, districtSelected);
                    subDistricts.add(0, "Select Sub-District");
                    // The district is locked once chosen; only Reset unlocks it, so the lower
                    // lists cannot go stale against a changed district.
                    spinnerdis.setEnabled(false);
                    initializeSpinnerSub();


                }else{
                    isDisSelected = false;
                    // The district prompt sets isEnable true, so the sub-district and village
                    // prompts can warn again.
                    isEnable = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void initializeSpinnerSub(){
        spinnersbdis.setEnabled(true);
        // Each call builds a new adapter and listener over the freshly queried subDistricts list,
        // replacing whatever the spinner held before.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, subDistricts);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnersbdis.setAdapter(dataAdapter);

        spinnersbdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    isEnable = false;
                    sbdistrictSelected = parent.getItemAtPosition(position).toString();
                    isSbSelected = true;
                    villagesArray = SelectQueries.getVillageFromSbDis(RecceSelectVillageActivity.this,sbdistrictSelected);
                    villagesArray.add(0, "Select Village");
                    // Locking the sub-district mirrors the district lock, so the village list
                    // always matches the visible sub-district.
                    spinnersbdis.setEnabled(false);
                    initializeSpinnerVil();
                }else{
                    isSbSelected = false;
                    // Right after a district pick isEnable is false, so the automatic prompt
                    // selection of the new list is silent and then sets isEnable true. Returning
                    // to the prompt afterwards shows the toast.
                    if (isEnable) {
                        Toast.makeText(RecceSelectVillageActivity.this, "Please select Sub-District", Toast.LENGTH_LONG).show();
                    }
                    isEnable = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    public void initializeSpinnerVil(){
        spinnerVil.setEnabled(true);
        // The village list already carries its prompt at index 0 from the sub-district listener.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, villagesArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVil.setAdapter(dataAdapter);
        spinnerVil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    villageSelected = parent.getItemAtPosition(position).toString();
                    isVilSelected = true;
                    // The id lookup uses all three names, so it depends on districtSelected and
                    // sbdistrictSelected still holding the current choices.
                    vilId = SelectQueries.getVillageId(RecceSelectVillageActivity.this,districtSelected, sbdistrictSelected, villageSelected);
                }else{
                    isVilSelected = false;
                    if(isEnable){
                        Toast.makeText(RecceSelectVillageActivity.this, "Please select Village", Toast.LENGTH_LONG).show();
                    }
                    isEnable = true;
                    // Clearing the id here is what makes Next show the village reminder again
                    // after the prompt is reselected.
                    vilId = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


}
