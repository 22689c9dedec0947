/*
 * Each spinner level gets its list from SelectQueries with a prompt inserted at position 0. A real
 * choice at one level loads and enables the next level and disables its own. Flags record which
 * levels hold a real choice, and vilId holds the looked-up id or -1. Next forwards only when the
 * village spinner is enabled and vilId is set, and Reset rebuilds from the district level.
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

/**
 * Picks a village through three cascading spinners, district then sub-district then village. It
 * hands the village id, district and village name to ImplScrShopListActivity.
 */
public class ImplSelectVillageActivity extends AppCompatActivity {

    Spinner spinnersbdis, spinnerdis, spinnerVil;
    /**
     * -1 means no village is chosen. It is set from the lookup when a village is picked and reset
     * to -1 when the prompt is picked.
     */
    int vilId = -1;
    ArrayList<String> subDistricts;
    ArrayList<String> villagesArray, districtArray;
    String districtSelected, sbdistrictSelected, villageSelected;
    /**
     * isEnable gates the prompt toasts. It is cleared just before a lower spinner is filled, so
     * that spinner's first position-0 callback stays silent, and it is set again afterwards so a
     * later return to the prompt shows a warning.
     */
    boolean isDisSelected = false, isSbSelected = false, isVilSelected = false, isEnable = false;
    TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impl_select_village);

        state = (TextView) findViewById(R.id.state);
        state.setText(SelectQueries.getSetting(this, Settings.STATE));

        spinnerdis = (Spinner) findViewById(R.id.district);
        spinnersbdis = (Spinner) findViewById(R.id.subdistrict);
        // Lower levels start disabled and are enabled only once the level above holds a real
        // choice.
        spinnersbdis.setEnabled(false);
        spinnerVil = (Spinner) findViewById(R.id.village);
        spinnerVil.setEnabled(false);
        initializeSpinnerDis();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.src);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.src)));
    }

    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            // Toasts name the highest level still missing. Example: after Reset the village
            // spinner is disabled, so Next is blocked even though vilId still holds an earlier id.
            if (!spinnerVil.isEnabled() || vilId == -1) {
                if (!isDisSelected) {
                    Toast.makeText(this, "Please select District", Toast.LENGTH_SHORT).show();
                } else if (!isSbSelected) {
                    Toast.makeText(this, "Please select Sub District", Toast.LENGTH_SHORT).show();
                } else if (!isVilSelected) {
                    Toast.makeText(this, "Please select Village", Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(this, ImplScrShopListActivity.class);
                intent.putExtra("district", districtSelected);
                intent.putExtra("villageId", vilId);
                intent.putExtra("village", villageSelected);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.reset) {
            // Re-enables the district choice, clears and disables both lower levels, and queries
            // the districts again into a new adapter with a new prompt.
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initializeSpinnerDis() {
        districtArray = SelectQueries.getVillageDistrict(this);
        // With the prompt at index 0, real districts start at position 1, and the listeners treat
        // position 0 as no choice.
        districtArray.add(0, "Select District");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerdis.setAdapter(arrayAdapter);

        spinnerdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a district loads its sub-districts and locks the district spinner; only
                // Reset unlocks it.
                if (position != 0) {
                    isEnable = false;
                    districtSelected = adapterView.getItemAtPosition(position).toString();
                    isDisSelected = true;
                    subDistricts = SelectQueries.getVillageSubDistrict(ImplSelectVillageActivity.this, districtSelected);
                    subDistricts.add(0, "Select Sub-District");
                    spinnerdis.setEnabled(false);
                    initializeSpinnerSub();
                } else {
                    // No toast at this level; picking the prompt only marks the district as unset
                    // and rearms the toasts.
                    isDisSelected = false;
                    isEnable = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void initializeSpinnerSub() {
        spinnersbdis.setEnabled(true);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subDistricts);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnersbdis.setAdapter(arrayAdapter);

        spinnersbdis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a sub-district loads its villages and locks this spinner; the lower
                // level opens with its prompt selected.
                if (position != 0) {
                    isEnable = false;
                    sbdistrictSelected = adapterView.getItemAtPosition(position).toString();
                    isSbSelected = true;
                    villagesArray = SelectQueries.getVillageFromSbDis(ImplSelectVillageActivity.this, sbdistrictSelected);
                    villagesArray.add(0, "Select Village");
                    spinnersbdis.setEnabled(false);
                    initializeSpinnerVil();
                } else {
                    isSbSelected = false;
                    if (isEnable) {
                        Toast.makeText(ImplSelectVillageActivity.this, "Please select Sub-District", Toast.LENGTH_LONG).show();
                    }
                    isEnable = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void initializeSpinnerVil() {
        spinnerVil.setEnabled(true);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, villagesArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVil.setAdapter(arrayAdapter);
        // The village spinner stays enabled after a pick, so the village can be changed and vilId
        // recomputed until Next is pressed.
        spinnerVil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position != 0) {
                    villageSelected = adapterView.getItemAtPosition(position).toString();
                    isVilSelected = true;
                    // The lookup uses all three selected names, not the village name alone.
                    vilId = SelectQueries.getVillageId(ImplSelectVillageActivity.this, districtSelected, sbdistrictSelected, villageSelected);
                } else {
                    isVilSelected = false;
                    if (isEnable) {
                        Toast.makeText(ImplSelectVillageActivity.this, "Please select Village", Toast.LENGTH_LONG).show();
                    }
                    isEnable = true;
                    vilId = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
