/*
 * Dialog for choosing a province, a city, one to eight stations and an AQI mode, backed by the
 * CityData singleton. The constructor moves CityData to the city that was passed in and fills the
 * spinners. Picking a province rebuilds the city list, and picking a city rebuilds the station
 * list and re-checks the stations saved for that city. OK writes the choice to SharedPreferences,
 * using "SelectedCity", a key equal to the city id holding comma-separated station ids, and
 * "AqiMode". It then sends the city id to the handler.
 */
package com.fentaro.airquality;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class CityDialog extends Dialog implements View.OnClickListener {
	private final String PREFS_NAME = "AirQuality";
	private Context context;
	/**
	 * Set when the default locale's language is "zh"; it selects name_cn over name_en in every
	 * list.
	 */
	private boolean chinese;
	private CityData city_data;
	private Spinner province_spinner;
	private Spinner city_spinner;
	private ListView station_list;
	private Spinner aqi_spinner;
	private TextView ok_button;
	private Handler mHandler;
	/**
	 * Id the dialog opened with; OK compares against it to decide whether anything changed.
	 */
	private int original_city;
	private boolean ignore_selection;
	/**
	 * Same list object as CityData.selected_stations, so clearing and refilling it here also
	 * updates CityData.
	 */
	private ArrayList<Integer> selected_stations;
	private SharedPreferences settings;
	
    public CityDialog(Context ctx, int city_id, Handler handler) {
        super(ctx);
        context = ctx;
        original_city = city_id;
        mHandler = handler;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        Locale locale = Locale.getDefault();
        String language_code = locale.getLanguage();
        if (language_code.equals("zh")) {
        	chinese = true;
        } else {
        	chinese = false;
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_dialog);
        
        city_data = CityData.getInstance();
        // Moves CityData's selection to city_id so the province and city positions below can be
        // read from it; 0 resets to the first province and city.
        city_data.selectCity(city_id);
        ignore_selection = false;
        selected_stations = city_data.selected_stations;
        
        String[] array = city_data.getProvinceNames(chinese);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province_spinner = (Spinner) findViewById(R.id.province_spinner);
        province_spinner.setAdapter(adapter);
        province_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        city_spinner = (Spinner) findViewById(R.id.city_spinner);
        city_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        station_list = (ListView) findViewById(R.id.station_list);
        station_list.setItemsCanFocus(false);
        station_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
        // With no saved city the spinners keep their default positions, and the province listener
        // builds the city list.
        if (city_id != 0) {
        	int selected_province = city_data.getSelectedProvince();
        	int selected_city = city_data.getSelectedCity();
        	province_spinner.setSelection(selected_province);
	    	array = city_data.getCityNames(chinese);
	    	adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, array);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        city_spinner.setAdapter(adapter);
        	// A province with a single city gets a disabled spinner, whose position stays 0.
        	if (city_data.getCityCount() > 1) {
        		city_spinner.setEnabled(true);
        		city_spinner.setSelection(selected_city);
        	} else {
        		city_spinner.setEnabled(false);
        	}
            // Makes the province listener skip one callback, so the city adapter and position set
            // here are not replaced by a rebuild.
            ignore_selection = true;
        }
        
        Resources res = getContext().getResources();
        String [] aqi_modes = new String [4];
        aqi_modes[0] = res.getString(R.string.aqi_mode0);
        aqi_modes[1] = res.getString(R.string.aqi_mode1);
        aqi_modes[2] = res.getString(R.string.aqi_mode2);
        aqi_modes[3] = res.getString(R.string.aqi_mode3);
        adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, aqi_modes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aqi_spinner = (Spinner) findViewById(R.id.aqi_spinner);
        aqi_spinner.setAdapter(adapter);
        // The stored mode is used directly as the position, so it must be 0 to 3.
        aqi_spinner.setSelection(city_data.getAqiMode());
        
        ok_button = (TextView)findViewById(R.id.ok);
        ok_button.setOnClickListener(this);
        TextView cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }
	
	/**
	 * OK requires 1 to 8 checked stations; with any other count a toast is shown and the dialog
	 * stays open. Any other clicked view dismisses without saving.
	 */
	public void onClick(View v) {
		if (v == ok_button) {
			// OK button was clicked
			int prov = province_spinner.getSelectedItemPosition();
			int city = city_spinner.getSelectedItemPosition();
			
			// Selected city
			int city_id = city_data.selectCity(prov, city);
			
			// Selected AQI mode
			int aqi_mode = aqi_spinner.getSelectedItemPosition();
			int old_mode = city_data.getAqiMode();
			
			// Selected stations
			boolean match = true;
			
			// Checked row positions map to ids through getStationId, because the list was built
			// from getStationNames in the same order.
			SparseBooleanArray stationArray = station_list.getCheckedItemPositions();
			int count = 0;
			int i,n;
			ArrayList<Integer> stations = new ArrayList<Integer>();
			int len = station_list.getCount();
			for (i = 0; i < len; i++) {
				if (stationArray.get(i)) {
					n = city_data.getStationId(i);
					stations.add(n);
					if (! selected_stations.contains(n)) {
						match = false;
					}
					count++;
				}
			}
			
			if (count == 0) {
				Toast toast = Toast.makeText(context, R.string.select_more_stations, Toast.LENGTH_SHORT);
				toast.show();
			} else if (count > 8) {
				Toast toast = Toast.makeText(context, R.string.select_less_stations, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Save the info to the pref file.
				if (selected_stations.size() != count) {
					match = false;
				}
				// Nothing is saved or sent when the city, the stations and the mode are all
				// unchanged.
				if ((city_id == original_city) && match && (aqi_mode == old_mode)) {
					// nothing changed
					dismiss();
				} else {
					city_data.setAqiMode(aqi_mode);
					selected_stations.clear();
					for (Integer station: stations) {
						selected_stations.add(station);
					}
					// Save the pref
					String value = "";
					// Station ids 12 and 15 become "12,15", the format the city listener splits
					// back apart.
					for (i = 0, len = selected_stations.size(); i < len; i++) {
						value = value + selected_stations.get(i);
						if (i < len-1) {
							value = value + ",";
						}
					}
			        SharedPreferences.Editor editor = settings.edit();
			        editor.putInt("SelectedCity", city_id);
			        // Stations are stored under the city id as key, so each city keeps its own
			        // choice.
			        editor.putString(Integer.toString(city_id), value);
			        editor.putInt("AqiMode", city_data.getAqiMode());
		            editor.commit();
		            // notify the handler of the selected city
					mHandler.sendEmptyMessage(city_id);
					dismiss();
				}
			}
		} else {
			dismiss();
		}
	}
	
	/**
	 * True once CityData has province data; without it the spinners would be empty.
	 */
	public boolean isOk() {
		if (city_data.getProvinceCount() > 0) {
			return true;
		} else {
			return false;
		}
	}
    
  	/**
  	 * One instance is attached to each spinner, and the parent argument tells which spinner fired.
  	 */
  	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
        	if (parent == province_spinner) {
        		if (ignore_selection) {
		        	ignore_selection = false;
		        } else {
			        // Rebuilds the city spinner for the chosen province and enables it only when
			        // there is more than one city.
			        city_data.selectProvince(pos);
			    	String[] array = city_data.getCityNames(chinese);
			    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
			        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        city_spinner.setAdapter(adapter);
		        	if (city_data.getCityCount() > 1) {
		        		city_spinner.setEnabled(true);
		        	} else {
		        		city_spinner.setEnabled(false);
		        	} 
		        }
        	} else if (parent == city_spinner) {
		        int prov = province_spinner.getSelectedItemPosition();
				int city = pos;
				// Moves CityData's selection so getStationNames and getStationIndex below use this
				// city.
				int city_id = city_data.selectCity(prov, city);
				// Clears checks left from the previous city, which would otherwise apply to the
				// same row positions.
				station_list.clearChoices();
				String[] stations = city_data.getStationNames(chinese);
				ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(
	        				context, R.layout.list_view, stations);
				station_list.setAdapter(list_adapter);
		        
		        // Expand the station_list according to the size of the list
				ListView listView = station_list;
		        int totalHeight = 0;
				for (int i = 0; i < list_adapter.getCount(); i++) {
					View listItem = list_adapter.getView(i, null, listView);
					// measure(0, 0) passes unspecified specs, so each row reports its natural
					// height.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
		
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Rows plus the dividers between them; for example, three rows of 60 px with a 1
				// px divider give 182.
				params.height = totalHeight + (listView.getDividerHeight() * (list_adapter.getCount() - 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
		        
		        // Check the stations saved for this city
		        String string = settings.getString(Integer.toString(city_id), "");
		        try {
			        // With no saved value the string is empty, so parseInt throws and nothing is
			        // checked; a malformed entry also stops checking the entries after it.
			        String[] sArray = string.split(",");
			        for (String s : sArray) {
			        	int n  =Integer.parseInt(s);
			        	int index = city_data.getStationIndex(n);
		       			// Saved ids that are missing from this city's stations are skipped.
		       			if (index >= 0) {
		       				station_list.setItemChecked(index, true);
		       			}
			        }
		        } catch (Exception e) {}
	        }
        }
        public void onNothingSelected(AdapterView parent) {
        }
    }
}
