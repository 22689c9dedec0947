/*
 * Lets the user look up a village by its location code, shows its village, cluster and district,
 * and then opens the shop list screen for that village. The search button runs a query with the
 * typed code. One match fills the fields directly, several matches are offered in a picker dialog,
 * and no match shows a toast. The chosen VillageEntity is kept in selectedentity, and the Next
 * handler reads it to fill the ImplShopListActivity extras. After each selection, alert() checks
 * for an incomplete entry at that location and offers to edit it or to store the location as
 * settings for a new entry.
 */
package com.jaltara.invitation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.entities.VillageEntity;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;
import java.util.List;

public class LocationCodeImplActivity extends AppCompatActivity {
    EditText editText_location;
    Button button_search;
    ImageView imageView_next;
    Button button_reset;
    TextView text_country,text_subcountry,text_district,text_subdistrict;
    private String locationCode;
    boolean isEnable=false;
    /**
     * Results of the most recent search, replaced on every search; the Next branch checks its size
     * before moving on.
     */
    ArrayList<VillageEntity> entity=new ArrayList<>();
/**
 * Starts as an empty VillageEntity and is replaced when a search finds one match or the user picks
 * a row from the list.
 */
VillageEntity selectedentity=new VillageEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_code_impl);
        //To enable the back button on the tool bar you need to do the following
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        editText_location=(EditText)findViewById(R.id.search_location);
        button_search=(Button)findViewById(R.id.button_search);
        imageView_next=(ImageView)findViewById(R.id.next);
        button_reset=(Button)findViewById(R.id.button_reset);

        text_country=(TextView)findViewById(R.id.text_country);
        text_subcountry=(TextView)findViewById(R.id.text_subcountry);
        text_district=(TextView)findViewById(R.id.text_district);
        text_subdistrict=(TextView)findViewById(R.id.text_subdistrict);
        // Next stays disabled until a village has been selected, so its handler never sends the
        // blank starting selectedentity.
        imageView_next.setEnabled(false);

    }

    /**
     * Only checks that the field is not empty, for example "" gives false and shows an error on
     * the field; the code itself is checked by the query.
     */
    boolean validate() {

        boolean valid = true;
        if (editText_location.getText().toString().length() <= 0) {
            valid = false;
            editText_location.setError("Please provide value for Village");
        }

        return valid;
    }

    /**
     * One click handler shared by reset, search and next, told apart by the clicked view's id.
     */
    public void onClickResect(View v){
        if (v.getId()==R.id.button_reset){
            isEnable=true;
            // Reset clears the input and all four detail fields and disables Next again, so a
            // stale selection cannot be sent on.
            editText_location.setText("");
            text_country.setText("");
            text_subcountry.setText("");
            text_district.setText("");
            text_subdistrict.setText("");
            imageView_next.setEnabled(false);
        }else if (v.getId()==R.id.button_search){

            if (validate()){
                locationCode=editText_location.getText().toString();
// for getting the Loc code details
                entity= SelectQueries.getFilteredVillageFromLocCode(this,locationCode,locationCode);

                // Branches on the number of matches: for example 3 matches open the picker, 1
                // match fills the fields at once, and 0 or null shows the invalid-code toast.
                if (entity!=null && entity.size()>1){
                    // Next waits for a pick from this search's picker.
                    imageView_next.setEnabled(false);
                    List<String> list_data = new ArrayList<String>();
                    for(VillageEntity villageEntity : entity){
                        // Each row reads "village - district" so villages with the same name can
                        // be told apart, and the row order matches the order of entity.
                        list_data.add(villageEntity.village + " - " + villageEntity.district);
                    }
                    showListInAlert(list_data,entity);


                }else if(entity!=null && entity.size()==1){

                    text_country.setText(entity.get(0).village);
                    text_subcountry.setText(entity.get(0).cluster);
                    text_district.setText(entity.get(0).district);
                    imageView_next.setEnabled(true);
                    selectedentity=entity.get(0);
                    alert();
                }else {

                    Toast.makeText(getBaseContext(), "Invalid Village Code!", Toast.LENGTH_SHORT).show();
                }

            }
        }else if (v.getId()==R.id.next){
            // Passes through the type extra this screen was started with, along with the selected
            // village's district, id and name; the clear-top and new-task flags plus finish() take
            // this screen off the stack.
            if (entity.size()>0) {
                Intent i = new Intent(this, ImplShopListActivity.class);
                i.putExtra("type", getIntent().getStringExtra("type"));
                i.putExtra("district",selectedentity.district );
                i.putExtra("villageId",selectedentity.villageId);
                i.putExtra("village",selectedentity.village);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }

    }
    void showListInAlert(List<String> list_data,final ArrayList<VillageEntity> entity) {
        try {

            // The array keeps the order of entity, so the index passed to onClick points straight
            // into entity, for example tapping the second row selects entity.get(1).
            final CharSequence[] chars = list_data.toArray(new String[list_data.size()]);
            AlertDialog.Builder dialog = new AlertDialog.Builder(LocationCodeImplActivity.this);
            dialog.setTitle("Village - District List");

            dialog.setItems(chars, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    try {
                        text_country.setText(entity.get(item).village);
                        text_subcountry.setText(entity.get(item).cluster);
                        text_district.setText(entity.get(item).district);
                        imageView_next.setEnabled(true);
                        selectedentity=entity.get(item);
                        alert();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        //Logic to handle the back button
        super.onBackPressed();
        // After the default back handling, LocationCodeActivity is started explicitly with the
        // same flags used for forward navigation.
        Intent i = new Intent(this, LocationCodeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled, and it goes back to the same screen as the back
        // button; every item still reports that it was handled.
        if (id == android.R.id.home) {
            Intent i = new Intent(this, LocationCodeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        }
        return true;

    }
    //incomplete invitation alert

    void alert(){
        // Only a location with an incomplete entry of the current form type is asked about.
        if (SelectQueries.getInCompleteTasksFrmLoc_code(this, selectedentity.loc_code, SelectQueries.getSetting(this, Settings.TYPE)) == 0) return;
        // Edit opens InCompleteStatus and closes this screen; New stores the location as settings
        // and leaves this screen open so Next can be pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("An incomplete entry exist for this Location")
                .setCancelable(true)
                .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(LocationCodeImplActivity.this, InCompleteStatus.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("New", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The location is stored as comma-joined text, for example sub_district
                        // "A", district "B", cluster "C" and village "D" give "A,B,C,D".
                        String location = selectedentity.sub_district + ","
                                + selectedentity.district + ","
                                + selectedentity.cluster + ","
                                + selectedentity.village;

                        InsertQueries.setSetting(LocationCodeImplActivity.this, Settings.LOC_CODE, selectedentity.loc_code);
                        InsertQueries.setSetting(LocationCodeImplActivity.this, Settings.LOC_DETAILS, location);
                        // The current data id is set to an empty value so no earlier entry id
                        // stays stored for the new entry.
                        InsertQueries.setSetting(LocationCodeImplActivity.this, Settings.CURRENT_DATAID,"");

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
