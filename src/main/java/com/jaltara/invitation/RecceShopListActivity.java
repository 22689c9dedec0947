/*
 * Shows the day's records of one activity type for a village as a searchable list, and sends taps
 * to a form screen or a summary screen. onCreate reads the type, village id and title from the
 * launching Intent and wires up the views, the search box and the adapter. onResume then fills the
 * list through populateList and attaches the item-click handler, or finishes the screen when the
 * VILLAGE_ID_CHANGED setting is TRUE. populateList turns each stored record's JSON or creation
 * time into two display strings per type and keeps only records created today. Those rows then
 * decide the add button, the heading and the empty view. The displayEntities list feeds the
 * adapter and search swaps it for a filtered one; before any screen opens, the chosen record uuid,
 * type, layout name and JSON key are written into settings.
 */
package com.jaltara.invitation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.TransactionEntity;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.InsertQueries;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class RecceShopListActivity extends AppCompatActivity {
	private static final String TAG = RecceShopListActivity.class.getSimpleName();

	private ArrayList<ShopEntity> shopEntityArrayList;

	private EditText searchShop;

	Button history;
	ShopEntity shopEntity;
	ImageView button_addShop;
	LinearLayout linearSearch;
	TextView heading;
	/**
	 * Activity code from the launching Intent; population, row labels and navigation all branch on
	 * it. KOL, CL, JJSF, HM and HH have handling, and any other value gets empty display strings
	 * and no navigation.
	 */
	private String type = "";
	private TextView noRecord;


	private String shopcode;
	private String district,village;
	/**
	 * Village id from the Intent, used to query records and passed on to every screen this one
	 * opens.
	 */
	int villageId;

	/**
	 * All records for the type and village, including ones not created today; the CL add-button
	 * rule counts its full size.
	 */
	private ArrayList<TransactionEntity> transactionEntityArrayList = new ArrayList<>();


	/**
	 * Scratch values for the record being processed in populateList. They are reset to empty for
	 * each record, filled by the type branch, then copied into a DisplayEntity as the row's first
	 * and second line.
	 */
	private String schoolName = "";
	private String principal = "";

	/**
	 * List the adapter shows. applySearch replaces it with a filtered list, so the adapter reads
	 * this field on every call rather than keeping its own reference.
	 */
	ArrayList<DisplayEntity> displayEntities = new ArrayList<>();
	/**
	 * Unfiltered list for search to scan; populateList points it at the same object as
	 * displayEntities.
	 */
	ArrayList<DisplayEntity> filterDisplayEnt = new ArrayList<>();

	ArrayList<String> status = new ArrayList<>();


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.shoplist_recce_activity);

		Log.d(TAG, "inside onCreate");

		// Everything here is in one try, so a failure part-way leaves later view fields null and
		// is only printed.
		try {
			
			button_addShop = (ImageView) findViewById(R.id.add);

			Intent intent = getIntent();
			type = intent.getStringExtra("type");
			district = intent.getStringExtra("district");
			village = intent.getStringExtra("village");
			village = intent.getStringExtra("type");
			// Defaults to -1 when the extra is absent.
			villageId = intent.getIntExtra("villageId", -1);
			
			linearSearch = (LinearLayout) findViewById(R.id.linear_search);
			noRecord = (TextView) findViewById(R.id.norecord);
			list = (ListView) findViewById(R.id.list_view);
			heading = (TextView) findViewById(R.id.heading);
			history = (Button) findViewById(R.id.history);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setTitle(R.string.app_name);
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));


				// A non-null title extra replaces the app name set just above.
				if (getIntent().hasExtra("title") && getIntent().getStringExtra("title") != null) {
					getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
				}
			}
			
			// The history button is shown only when the VIEW_HISTRY_LABEL setting holds a
			// non-empty value.
			if(SelectQueries.getSetting(RecceShopListActivity.this, Settings.VIEW_HISTRY_LABEL).length() > 0){
				history.setVisibility(View.VISIBLE);
			}else{
				history.setVisibility(View.GONE);
			}


			shopEntityArrayList = new ArrayList<>();
			searchShop = (EditText) findViewById(R.id.search_shop);

			searchShop.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				// Filters on every keystroke, including deletions; an empty box restores the full
				// list.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					applySearch(s);
				}

				public void afterTextChanged(Editable s) {
				}
			});

			Log.d(TAG, "setting adapter");

			// The adapter starts with no rows; onResume, which always follows onCreate, fills the
			// lists and notifies it.
			adapter = new CustomList();
			list.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the display rows from the database for the current type and village. Each record
	 * with JSON yields two strings chosen per type, and only records created today become rows.
	 * The results then decide the add button, the JJSF heading, the empty view and the device-time
	 * alert.
	 */
	@SuppressLint("SimpleDateFormat")
	private void populateList(){
		try{
			// All three lists are emptied first so repeated onResume calls do not append duplicate
			// rows.
			transactionEntityArrayList.clear();;
			displayEntities.clear();
			filterDisplayEnt.clear();

		 // Replaces the cleared list with a fresh query result for this type and village.
		 transactionEntityArrayList = SelectQueries.getVillage(this, type, villageId);


		// For KOL, set once a record from today is found, or as soon as automatic time is seen
		// off; it later hides the add button.
		boolean compliant = false;

		// Set only when automatic time is found off while scanning KOL records; it triggers the
		// date-settings alert at the end.
		boolean checkTimeEnabled = false;

			for(int i=0;i<transactionEntityArrayList.size();i++){

				// Records without JSON are skipped, including for HM, which reads no JSON, so they
				// never appear as rows.
				if(transactionEntityArrayList.get(i).json == null)
					continue;
				schoolName = "";
				principal = "";




				// A malformed JSON string throws here and ends the whole scan in the outer catch,
				// so later records are not shown and the views below are not updated.
				JSONObject jObject = new JSONObject(transactionEntityArrayList.get(i).json);

                if(type.equalsIgnoreCase("KOL")){

                    JSONObject jsonObject= jObject.optJSONObject("kolmeeting");

								if(jsonObject != null){
									// Keys are compared ignoring case, so any casing of the key
									// matches; when several do, the last one iterated wins.
									Iterator<String> iter = jsonObject.keys();
			                        while (iter.hasNext()) {
			                            String key = iter.next();
			                            if(key.equalsIgnoreCase("outler_owner")){
			                                schoolName = jsonObject.optString(key,"");
			                            }
			                        }
								}
					


                    // created is treated as seconds. The long cast comes before the multiply, so
                    // the product is computed in long, e.g. 1000 becomes 1,000,000 ms.
                    long timestamp  = (long)transactionEntityArrayList.get(i).created;
                    Date date = new Date(timestamp*1000);

                    // Day-level pattern in the device locale; two strings in this format are equal
                    // exactly when both times fall on the same local day.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                    principal = format.format(date);
                    String cur = format.format(new Date());


                    // Once compliant is true with automatic time on, neither branch does anything
                    // for later records. With automatic time off, any KOL record sets both flags
                    // regardless of its date.
                    if(!compliant && isTimeAutomatic(RecceShopListActivity.this)){
                        if (cur.equalsIgnoreCase(principal))
                        {
                            compliant = true;
                        }
                    }else if(!isTimeAutomatic(RecceShopListActivity.this)){
                        checkTimeEnabled = true;
                        compliant = true;
                    }

                }


                // This if chain is separate from the KOL one, so a KOL record passes through these
                // else-ifs without matching.
                if(type.equalsIgnoreCase("CL")){

                    JSONObject jsonObject= jObject.optJSONObject("closure");

			if(jsonObject != null){

				
				Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
            String key = iter.next();
                            // The pink and orange closing values become the first and second row
                            // lines.
                            if(key.equalsIgnoreCase("closing_pink")){
                                schoolName = jsonObject.optString(key,"");
                            }
                            if(key.equalsIgnoreCase("closing_orange")){
                                principal = jsonObject.optString(key,"");
                            }
                        }

			}
						

                }else if(type.equalsIgnoreCase("JJSF")){

                    // JJSF rows show the invitation's name and type values.
                    JSONObject jsonObject= jObject.optJSONObject("invitation");

					if(jsonObject != null){
						Iterator<String> iter = jsonObject.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							if(key.equalsIgnoreCase("name")){
								schoolName = jsonObject.optString(key,"");
							}
							if(key.equalsIgnoreCase("type")){
								principal = jsonObject.optString(key,"");
							}
						}

			
					}

                }else if(type.equalsIgnoreCase("HM")){


                    // HM rows read no JSON. Both lines come from the creation time, one as the day
                    // and one as the 24-hour HH:mm time.
                    long timestamp  = (long)transactionEntityArrayList.get(i).created;
                    Date date = new Date(timestamp*1000);

                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                    schoolName = format.format(date);


                    SimpleDateFormat formatT = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    principal = formatT.format(date.getTime());

                }else if(type.equalsIgnoreCase("HH")){

                    JSONObject jsonObject= jObject.optJSONObject("household");

												if(jsonObject != null){
											
													Iterator<String> iter = jsonObject.keys();
			
			                        while (iter.hasNext()) {
			                            String key = iter.next();
			                            // Unlike the other branches, this loop stops at the first
			                            // matching key.
			                            if(key.equalsIgnoreCase("unique_caseid")){
				                                schoolName = jsonObject.optString(key,"");
			                                break;
			                            }
			                        }
										}
			

                    long timestamp  = (long)transactionEntityArrayList.get(i).created;
                    Date date = new Date(timestamp*1000);

                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                    principal = format.format(date);


                }


				// Every record is parsed, but only those whose creation day matches today's local
				// day become rows.
				if(isDateMatched(transactionEntityArrayList.get(i))){ // show only today's entries
					displayEntities.add(new DisplayEntity(schoolName,principal, transactionEntityArrayList.get(i).status,  transactionEntityArrayList.get(i).uuid));
				}
			}

			
			// Both fields now name the same list object, so the unfiltered source for search is
			// exactly what this scan produced.
			filterDisplayEnt = displayEntities;
			
			Logger.d(TAG, "display List = " +displayEntities);
			
			// The CL rule counts all records for the village, not only today's, so exactly one
			// stored closure hides the button. HM and other types never hide it here, and nothing
			// in this method sets it back to visible.
			if(type.equalsIgnoreCase("CL") && transactionEntityArrayList.size() == 1){

				button_addShop.setVisibility(View.GONE);

			}else if(type.equalsIgnoreCase("KOL") && compliant){

				button_addShop.setVisibility(View.GONE);

			}else if(type.equalsIgnoreCase("HH")){

				button_addShop.setVisibility(View.GONE);

			}else if(type.equalsIgnoreCase("JJSF")){

				button_addShop.setVisibility(View.GONE);

			}
			
			// An empty day hides the list, the search box and the heading and shows the no-record
			// text; the adapter is not notified in this branch because the list is hidden.
			if(displayEntities.size() == 0){

                Toast.makeText(RecceShopListActivity.this, "List is currently empty", Toast.LENGTH_LONG).show();

				noRecord.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				linearSearch.setVisibility(View.GONE);
				heading.setVisibility(View.GONE);

				
			}else{
				if(type.equalsIgnoreCase("JJSF")){
					
					heading.setVisibility(View.VISIBLE);


					long currentTime = new Date().getTime();
					// KK gives hours 0 to 11 with an AM/PM marker, so 13:05 prints as 01:05 PM.
					SimpleDateFormat format = new SimpleDateFormat("KK:mm a");
					String currentTimeStr = format.format(currentTime);

					int count = 0;

					// Counts today's rows that are already started or finished; with statuses
					// OPEN, CLOSED and INPROGRESS the heading ends in 2.
					for(DisplayEntity entity : displayEntities){
						if(entity.status.equalsIgnoreCase("INPROGRESS") || entity.status.equalsIgnoreCase("CLOSED")){
							count++;
						}
					}

					heading.setText("Parlor visited till "+currentTimeStr+" - "+count);

				}else{
					heading.setVisibility(View.GONE);
				}
				
				noRecord.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.VISIBLE);
				
				adapter.notifyDataSetChanged();
			}


			// device time is not set to automatic
			if(checkTimeEnabled){
				// The alert comes last, after the list and views have already been updated.
				alert();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the system auto-time flag, from Settings.Global on API 17 and later and from
	 * Settings.System before that; 1 means on and a missing value counts as off. Any exception
	 * falls through to return true, so an unreadable setting counts as automatic and never raises
	 * the alert.
	 */
	public static boolean isTimeAutomatic(Context c) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				if (android.provider.Settings.Global.getInt(c.getContentResolver(),
						android.provider.Settings.Global.AUTO_TIME, 0) == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				if (android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1) {
					return true;

				} else {
					return false;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Non-cancelable dialog whose only button opens the system date settings; on return, onResume
	 * rebuilds the list and repeats the time check.
	 */
	void alert(){

		AlertDialog alertDialog = new AlertDialog.Builder(RecceShopListActivity.this).create();
		alertDialog.setTitle("Alert");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Your device date has changed. Please set your device date to Automatic");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Go to Setting",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(
								android.provider.Settings.ACTION_DATE_SETTINGS), 0);
					}
				});
		alertDialog.show();
		alertDialog.show();
	}



	// checks whether the entry was created today
	@SuppressLint("SimpleDateFormat")
	public boolean isDateMatched(TransactionEntity transactionEntity){
		
		// A null record or any failure while formatting yields false, so such records are never
		// shown.
		if(transactionEntity != null ){
			try{

				Date date = new Date();
				
				SimpleDateFormat format = new SimpleDateFormat("dd MMM yy",Locale.getDefault());
				String cur = format.format(date);
				long timestamp  = (long)transactionEntity.created;
				Date timedate = new Date(timestamp*1000);

				SimpleDateFormat form = new SimpleDateFormat("dd MMM yy",Locale.getDefault());
				String createdDate = form.format(timedate);
	
				// Both sides use the same day pattern and locale, so a morning and an evening of
				// the same local day match, while a record from late yesterday does not.
				return cur.equalsIgnoreCase(createdDate);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Adapter over the activity's displayEntities field. Each call reads the field afresh, so when
	 * applySearch assigns a new list, notifyDataSetChanged is enough to show it.
	 */
	public class CustomList extends BaseAdapter {
        @Override
        public int getCount() {
            return displayEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return displayEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when search filters the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "inside getView");

            // This fresh holder is replaced by the one stored in the tag when a row view is
            // recycled; new rows look up their views once and store the holder in the tag.
            ViewHolder holder = new ViewHolder();
            try {

                if (convertView != null) {
                    Log.d(TAG, "inside convertView not null");

				holder = (ViewHolder) convertView.getTag();

			} else {
				Log.d(TAG, "inside convertView");


                convertView = getLayoutInflater().inflate(R.layout.shop_recce_list_item, null);
                try {
				

					holder.parentview = (RelativeLayout) findViewById(R.id.parentview);							

					try {
						holder.linearLayout1 = (LinearLayout) findViewById(R.id.Linear1);
					} catch (Exception e) {
						e.printStackTrace();
					}


					holder.linearLayout2 = (LinearLayout) findViewById(R.id.Linear2);
					holder.linearLayout3 = (LinearLayout) findViewById(R.id.Linear3);
					holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
					holder.visit = (TextView) convertView.findViewById(R.id.visit);
					holder.status = (TextView) convertView.findViewById(R.id.status);
					holder.loc_code = (TextView) convertView.findViewById(R.id.shop_loc_code);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);

				
					holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);

                    convertView.setTag(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

			Log.d(TAG, "exit if else");
				
			Logger.d(TAG, "uploadSaleEntity=" + displayEntities.get(position).toString());


                // Labels are set on every bind because a recycled row keeps the labels it last
                // had; an unknown type leaves them as they were.
                if("KOL".equals(type)){

                    holder.textView1.setText("Outlet Owner  : ");
                    holder.textView2.setText("Date : ");

                }else if("JJSF".equals(type)){

                    holder.textView1.setText("Name  : ");
                    holder.textView2.setText("Type : ");

                }else if("CL".equals(type)){

                    holder.textView1.setText("Closing stocks (Pink) : ");
                    holder.textView2.setText("Closing stocks (Orange) : ");

                }else if("HM".equals(type)){

                    holder.textView1.setText("Meeting Date : ");
                    holder.textView2.setText("Meeting Time : ");

                }else if("HH".equals(type)){

                    holder.textView1.setText("Case Id : ");
                    holder.textView2.setText("Create Date : ");

                }


				// Hints appear when a value is an empty string, e.g. a KOL record whose JSON lacks
				// the owner key.
				holder.shop_name.setHint(" Empty");
				holder.visit.setHint(" Empty");
				
				// Rows are coloured by exact, case-sensitive status: CLOSED, INPROGRESS, and any
				// other non-null value as open. A null status leaves the background unchanged,
				// which on a recycled row keeps the previous row's colour.
				if(displayEntities.get(position).status != null){
					if("CLOSED".equals(displayEntities.get(position).status)){
						convertView.setBackgroundColor(getResources().getColor(R.color.status_closed));
					}else if("INPROGRESS".equals(displayEntities.get(position).status)){
						convertView.setBackgroundColor(getResources().getColor(R.color.status_inprogress));
					}else{
						convertView.setBackgroundColor(getResources().getColor(R.color.status_open));
					}
				}
				
			
				holder.shop_name.setText(displayEntities.get(position).schoolName);
				holder.visit.setText(displayEntities.get(position).principalName);

			Log.d(TAG, "after background set");

			Log.d(TAG, "before exit");
	
		} catch (Exception e) {
			e.printStackTrace();
		}

			return convertView;
		}

        /**
         * Holds a row's view references so a recycled row skips the lookups.
         */
        private class ViewHolder {
			RelativeLayout parentview;
			LinearLayout linearLayout1;
			LinearLayout linearLayout2;
			LinearLayout linearLayout3;

			TextView shop_name, visit, status, loc_code,textView1,textView2,textView3;
		}

	}

	private CustomList adapter;
	private ProgressDialog dialog;
	private ListView list;




	
	/**
	 * Case-insensitive substring match against either display line of the unfiltered list; typing
	 * road keeps a row whose first line is Main Road. The result becomes displayEntities, so row
	 * clicks and the add dialog then work on the filtered rows. An empty query points
	 * displayEntities back at the unfiltered list.
	 */
	private void applySearch(CharSequence s) {
		
		ArrayList<DisplayEntity> tempdisplayEntities = new ArrayList<>();
		
		if(s.toString().length() > 0){
			for (int i = 0; i < filterDisplayEnt.size(); i++) {

				if (filterDisplayEnt.get(i).schoolName.toLowerCase().contains(s.toString().toLowerCase())
						|| 
						filterDisplayEnt.get(i).principalName.toLowerCase().contains(s.toString().toLowerCase())) {
					tempdisplayEntities.add(filterDisplayEnt.get(i));
				}
			}

			displayEntities = tempdisplayEntities;
		}else{
			displayEntities = filterDisplayEnt;
		}
		
		adapter.notifyDataSetChanged();
		
		
		Log.d("++++", "adapter=" + adapter.toString());
	}

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A TRUE VILLAGE_ID_CHANGED setting closes this screen instead of refreshing it.
            // Otherwise the list is rebuilt on every resume, so records saved by the form screens
            // show on return, and the click listener is set again each time.
            if (!SelectQueries.getSetting(this, Settings.VILLAGE_ID_CHANGED).equalsIgnoreCase("TRUE")) {
                populateList();
                initializeWidgets();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	/**
	 * Takes a View so it can be bound as a click handler, and acts only for the view with id add.
	 * With rows on screen it asks whether to add new or pick one; Select Existing only dismisses
	 * the dialog, leaving the user to tap a row.
	 */
	public void addShop(View view){
		Logger.d(TAG, "inside addShop");
		if (view.getId() == R.id.add) {
			

			if(displayEntities.size() > 0 ){
				
				new AlertDialog.Builder(RecceShopListActivity.this)		        
		        .setMessage("Do you want to select from existing list or add new ?")
		       
		        .setPositiveButton("Add New", new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which) {
		        	gotoActivity(-1);
		            }
		        })
		        
		        .setNegativeButton("Select Existing", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		               
		            	dialog.dismiss();
		            }
		         })
		        .show();
				
			}else{
				gotoActivity(-1);
			}
			
			
		}
	}

	


	@Override
	public void onBackPressed(){
		Log.d(TAG, "inside onBackPressed");

		super.onBackPressed();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "inside onOptionsItemSelected");

		if (item.getItemId() == android.R.id.home) {
			onBackPressed(); // allows going back by clicking arrow icon on
								// action bar
		}
		// The home event is still passed to the superclass after it is handled.
		return super.onOptionsItemSelected(item);
	}

	public void initializeWidgets() {
		Log.d(TAG, "inside initializeWidgets");
		try {

			// Rows with status OPEN, in any case, reopen their form; all other statuses go to the
			// summary. The position indexes displayEntities, which after a search is the filtered
			// list the user sees.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if ( displayEntities.get(position).status.equalsIgnoreCase(  "OPEN")) {
							gotoActivity(position);
						}else {
							gotoSummaryActivity(position);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Opens the form flow for the current type. A non-negative index stores the row's uuid as both
	 * current ids so the form works on that record, and -1 clears them so a new record is started.
	 * The type, layout name and JSON key settings are written before startActivity, so they are in
	 * place when the next screen opens.
	 */
	@SuppressLint("InlinedApi")
	void gotoActivity(int index){
		try{
			

			if(index >= 0){
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, displayEntities.get(index).uuid);
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, displayEntities.get(index).uuid);

			}else{
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, "");
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, "");
			}
			
		
				if(type.equalsIgnoreCase("KOL")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "KOL");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "kolmeeting");

						Intent intentKOL = new Intent(RecceShopListActivity.this, GaviSchoolActivity.class);
						intentKOL.putExtra("villageId", villageId);
						intentKOL.putExtra("title", getString(R.string.kol_activity));
						startActivity(intentKOL);

				}
				
				// CL writes no settings here. Both branches show the closure confirmation, and
				// only its Yes button stores the CL settings and opens the form.
				if(type.equalsIgnoreCase("CL")){
					if(transactionEntityArrayList.size() > 0){
						closureAlert();
					}else{
						
						closureAlert();
						
					}
				}else if(type.equalsIgnoreCase("HM")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HM");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "hhmform");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "housemeeting");

					Intent intentHHM = new Intent(RecceShopListActivity.this, HHMInterMidiateActivity.class);

					intentHHM.putExtra("villageId",villageId);
					intentHHM.putExtra("title", getString(R.string.household_meeting));
					startActivity(intentHHM);

				}else if(type.equalsIgnoreCase("HH")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HH");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform2");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "household");

						Intent intent = new Intent(RecceShopListActivity.this, GaviSchoolActivity.class);
						intent.putExtra("villageId", villageId);
						intent.putExtra("title", getString(R.string.household_list));
						startActivity(intent);

				}else if(type.equalsIgnoreCase("JJSF")) {

                    InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "JJSF");
                    InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "invitation_form");
                    InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "invitation");

                    // Unlike the other types, this Intent carries no title extra.
                    Intent intent =new Intent(RecceShopListActivity.this, GaviSchoolActivity.class);
                    intent.putExtra("villageId",villageId);
                    startActivity(intent);

            }



		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the same type-to-settings mapping as gotoActivity, but KOL, HH and JJSF open
	 * SummaryActivity. HM still opens its intermediate screen and CL still goes through the
	 * closure confirmation. A negative index only shows a toast.
	 */
	void gotoSummaryActivity(int index){
		try{ 
			

			if(index >= 0){
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_DATAID, displayEntities.get(index).uuid);
				InsertQueries.setSetting(getBaseContext(), Settings.CURRENT_HHMID, displayEntities.get(index).uuid);

				
				if(type.equalsIgnoreCase("KOL")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "KOL");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "kolmeeting");

						Intent intentKOL = new Intent(RecceShopListActivity.this, SummaryActivity.class);
						intentKOL.putExtra("villageId", villageId);
						intentKOL.putExtra("title", getString(R.string.kol_activity));
						startActivity(intentKOL);

				}
				
				if(type.equalsIgnoreCase("CL")){
					if(transactionEntityArrayList.size() > 0){
						closureAlert();
					}else{
						
						closureAlert();
						
					}
				}else if(type.equalsIgnoreCase("HM")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HM");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "hhmform");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "housemeeting");

					Intent intentHHM = new Intent(RecceShopListActivity.this, HHMInterMidiateActivity.class);

					intentHHM.putExtra("villageId",villageId);
					intentHHM.putExtra("title", getString(R.string.household_meeting));
					startActivity(intentHHM);

				}else if(type.equalsIgnoreCase("HH")){
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "HH");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "confirmform2");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "household");

					Intent intent = new Intent(RecceShopListActivity.this, SummaryActivity.class);
					intent.putExtra("villageId", villageId);
					intent.putExtra("title", getString(R.string.household_list));
					startActivity(intent);

				}else if(type.equalsIgnoreCase("JJSF")) {

                    InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "JJSF");
                    InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "invitation_form");
                    InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "invitation");

                    Intent intent =new Intent(RecceShopListActivity.this, SummaryActivity.class);
                    intent.putExtra("villageId",villageId);
                    startActivity(intent);

            }


			}else{
				Toast.makeText(RecceShopListActivity.this, "Invalid choice", Toast.LENGTH_SHORT).show();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * One list row. It holds two display lines whose meaning depends on the type, the record
	 * status that sets the row colour and click target, and the uuid stored in settings when the
	 * row is opened.
	 */
	public class DisplayEntity implements Serializable {

		String  status;
		String schoolName;
		String principalName;
		String uuid;

		DisplayEntity(String schoolName, String principalName, String status, String uuid) {
			this.status = status;
			this.schoolName = schoolName;
			this.principalName = principalName;
			this.uuid = uuid;
			Log.d("DisplayEntity"+schoolName,principalName);
		}

		@Override
		public String toString() {
			return " status =" + status +
					" schoolName =" + schoolName +
					" principalName = " + principalName +
					" uuid = " + uuid;
		}

	}


	
	/**
	 * Opens the detailed search web view with no extras; the View parameter lets it serve as a
	 * click handler.
	 */
	public void detailedSearch(View v){
		
		try{
			Intent intent = new Intent(RecceShopListActivity.this, DetailedSearchWebView.class);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Confirmation before the closure form. Yes stores the CL type, the closureform layout and the
	 * closure key, then opens the form with the village id and a title. No only cancels, and
	 * because the dialog is cancelable, tapping outside also dismisses it with no setting written.
	 */
	private void closureAlert(){
		try{
			Log.d(TAG, "in alert()");
			AlertDialog.Builder builder = new AlertDialog.Builder(RecceShopListActivity.this);
			builder.setTitle("Are you sure, you want continue with Closure Activity?");

			builder.setMessage("Note : You wont be able to add anymore Customer");
			builder.setCancelable(true);

			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InsertQueries.setSetting(getBaseContext(), Settings.TYPE, "CL");
					InsertQueries.setSetting(getBaseContext(), Settings.LAYOUT_FILENAME, "closureform");
					InsertQueries.setSetting(getBaseContext(), Settings.JSONARRAY_KEY, "closure");

						Intent intentClosure = new Intent(RecceShopListActivity.this, GaviSchoolActivity.class);
						intentClosure.putExtra("villageId",villageId);
						intentClosure.putExtra("title", getString(R.string.anganwadi));

						startActivity(intentClosure);

				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
