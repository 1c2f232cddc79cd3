/*
 * Keeps one shared catalogue of provinces, cities and monitoring stations parsed from JSON, along
 * with the current province and city selection, the chosen station ids and the AQI mode. Call
 * setPath, then readFromFile, before anything else. readFromFile loads the file at data_file; when
 * that file does not exist, it copies the bundled raw resource into it. readFromServer then asks
 * up to three hosts for data newer than the loaded version and saves any valid reply to the same
 * file. City getters read from province_array[active_province], and station getters also use
 * active_city, so selectProvince and selectCity decide what they return. JSON errors are caught
 * and turn into empty arrays, 0, -1 or null.
 */
package com.fentaro.airquality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityData {
	/**
	 * Filled lazily by getInstance; the constructor is public, so separate instances can still be
	 * created.
	 */
	private static CityData mInstance = null;
	private String data_file;
	/**
	 * Positions within province_array and its cities array, not city ids.
	 */
	private int active_province = 0;
	private int active_city = 0;
	private JSONArray province_array;
	/**
	 * Ids of the stations chosen for the current city; CityDialog holds this same list object and
	 * rewrites it in place.
	 */
	public ArrayList<Integer> selected_stations;
	/**
	 * Version of the loaded data, 0 when nothing is loaded; it is appended to each server check
	 * URL.
	 */
	private int version = 0;
	/**
	 * Used as a position in CityDialog's four-entry AQI spinner, so it must stay within 0 to 3.
	 */
	private int aqi_mode = 2;
	
	public CityData() {
		selected_stations = new ArrayList<Integer>();
	}
	
	public static CityData getInstance() {
		if (mInstance == null) {
			mInstance = new CityData();
		}
		return mInstance;
	}
	
	public void setPath(String path) {
        data_file = path;
    }
	
	/**
	 * Expects an object with an int "version" and an array "provinces"; any parse error or missing
	 * key returns false.
	 */
	public Boolean readFromBuffer(String buffer) {
		Boolean result;
		try {
			 JSONObject root = new JSONObject(buffer);
			 version = root.getInt("version");
             province_array = root.getJSONArray("provinces");
             result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        	result = false;
        }
		return result;
	}
	
	/**
	 * Clears the data and version first, so a failed read leaves nothing loaded rather than the
	 * previous data.
	 */
	public Boolean readFromFile(Context context) {
		Boolean result;
		File city_file = new File(data_file);
		province_array = null;
		version = 0;
		try {
			if (!city_file.exists()) {
				// No data file yet.
				// Copy data from the raw resource.
				InputStreamReader is = new InputStreamReader (context.getResources().openRawResource(R.raw.city));
				BufferedReader reader = new BufferedReader (is);
				StringBuilder builder = new StringBuilder();
		    	String line = null;
		        // Lines are joined without their line breaks, which JSON parsing tolerates because
		        // they only fall between tokens.
		        while ((line = reader.readLine()) != null) {
		        	builder.append(line);
		        }
		        reader.close();
		        String buffer =  builder.toString();		 
		        // Writes the copied resource to data_file, so later calls take the else branch and
		        // read the file instead.
		        FileWriter writer = new FileWriter(city_file);
		        writer.write(buffer);
		        writer.close();
		        return readFromBuffer(buffer);
			} else {
				BufferedReader reader = new BufferedReader (new FileReader(city_file));
		        StringBuilder builder = new StringBuilder();
		    	String line = null;
		        while ((line = reader.readLine()) != null) {
		        	builder.append(line);
		        }
		        reader.close();
		        String buffer =  builder.toString();
		        // A file that no longer parses is deleted, so the next call falls back to the raw
		        // resource.
		        if (! readFromBuffer(buffer)) {
		        	city_file.delete();
		        	return false;
		        } else {
		        	return true;
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns false when there is no connected or connecting network; otherwise tries each server
	 * in turn and stops at the first one readFromUrl reports as successful.
	 */
	public Boolean readFromServer(Context context) {
		Boolean result = false;
	
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            result = false;
        } else {
        	boolean isConnected = activeNetwork.isConnectedOrConnecting();
        	if (!isConnected) {
        		result = false;
        	} else {
        		String        path;
        		// Server #1
            	if (result == false) {
            		// The URL ends with the loaded version, for example .../check/0 when nothing
            		// is loaded.
            		path = "http://air-api.cloud.example/check/" + version;
            		result = readFromUrl(context, path);
            	}
            	// Server #2
            	if (result == false) {
            		path = "http://air-api.studio.example/check/" + version;
            		result = readFromUrl(context, path);
            	}
            	// Server #3
            	if (result == false) {
            		path = "http://airdb.studio.example/check/" + version;
            		result = readFromUrl(context, path);
            	}
    		}
        }
        
        return result;
	}
	
	/**
	 * Returns true for any 200 response; non-200 responses, malformed URLs and I/O errors return
	 * false, and the connection is disconnected on both paths.
	 */
	public Boolean readFromUrl(Context context, String path) {
    	Boolean result = false;
    	HttpURLConnection conn = null;
		URL url;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			return false;
		}
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "gzip"); 
			// Connect and read each time out after 30 seconds.
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
		    conn.connect();
		    if (conn.getResponseCode() == 200) {
		    	String contentEncoding = conn.getContentEncoding();
		    	InputStream instream = conn.getInputStream();
		    	// The stream is unwrapped only when the server reports gzip encoding, because the
		    	// Accept-Encoding header is only a request.
		    	if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
		    		instream = new GZIPInputStream(instream);
		    	}
		    	StringBuilder builder = new StringBuilder();
		    	BufferedReader reader = new BufferedReader (new InputStreamReader(instream));
		    	String line = null;
		        while ((line = reader.readLine()) != null) {
		        	builder.append(line);
		        }
		        reader.close();
		        String buffer =  builder.toString();
		        // A body of 100 characters or fewer is not parsed, so the loaded data and the file
		        // stay as they are.
		        if (buffer.length() > 100) {
		        	// The file is written only after the text parses, so data_file never receives
		        	// a body that readFromBuffer rejected.
		        	if (readFromBuffer(buffer)) {
		        		File city_file = new File(data_file);
		                FileWriter writer = new FileWriter(city_file);
		                writer.write(buffer);
		                writer.close();
		        	}
		        }
		        result = true;
		    }
		    conn.disconnect();
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
        	return false;
		}
    	return result;
    }
	
	/**
	 * Names come in province order, so a spinner position equals the index selectProvince expects;
	 * on a JSON error the array keeps the names filled so far and nulls after them.
	 */
	public String[] getProvinceNames(boolean chinese) {
    	String[] array = new String[0];
    	if (province_array != null) {
    		try {
				int len = province_array.length();
				array = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject object = province_array.getJSONObject(i);
					if (chinese) {
						array[i] = object.getString("name_cn");
					} else {
						array[i] = object.getString("name_en");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return array;
    }
	
	public int getVersion() {
		return version;
	}
	
	public void selectProvince(int province) {
    	active_province = province;
    } 
	
	public int getSelectedProvince() {
		return active_province;
	}
	
	public int getSelectedCity() {
		return active_city;
	}
	
	/**
	 * Lists the cities of active_province in index order, matching the positions later passed to
	 * selectCity(province, city).
	 */
	public String[] getCityNames(boolean chinese) {
    	String[] array = new String[0];
    	if (province_array != null) {
    		try {
    			JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
				int len = city_array.length();
				array = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject object = city_array.getJSONObject(i);
					if (chinese) {
						array[i] = object.getString("name_cn");
					} else {
						array[i] = object.getString("name_en");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return array;
    } 
	
	/**
	 * Moves the selection to the city with this id; 0 resets to the first city of the first
	 * province. The full search runs only when city_id differs from the id at the current
	 * selection, or that selection is out of range. The first match across provinces wins. If no
	 * city matches, the selection is unchanged.
	 */
	public void selectCity(int city_id) {
		if (province_array != null) {
			if (city_id == 0) {
				// no city selected
				active_province = 0;
				active_city = 0;
			} else {
				boolean match = false;
				try {
					JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
					// If the city at the current selection already has city_id, match stays false
					// and the search below is skipped.
					int id = city_array.getJSONObject(active_city).getInt("id");
					if (city_id != id) {
						match = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The current selection is out of range, so the city is searched for.
					match = true;
				}
				if (match) {
					try {
						// Not the currently selected city. Try to find it
						int len = province_array.length();
						for (int m = 0; m < len; m++) {
			    			JSONArray city_array = province_array.getJSONObject(m).getJSONArray("cities");
				    		int len2 = city_array.length();
							for (int n = 0; n < len2; n++) {
								int id = city_array.getJSONObject(n).getInt("id");
								if (id == city_id) {
									// found it
									match = true;
									active_province = m;
									active_city = n;
									// Setting m to len ends the outer loop once break has left the
									// inner one.
									m = len;
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}	
	}
	
	/**
	 * The indices are stored before the id lookup, so they stay set even when the lookup fails and
	 * 0 is returned.
	 */
	public int selectCity(int province, int city) {
		int id = 0;
		active_province = province;
		active_city = city;
		if (province_array != null) {
			try {
				JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
				id  = city_array.getJSONObject(active_city).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	
	/**
	 * Returns a City with id 0 when no data is loaded or the selection is out of range.
	 */
	public City getCity () {
		City city = new City();
		city.id = 0;
		if (province_array != null) {
			try {
				JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
				JSONObject city_object = city_array.getJSONObject(active_city);
				city.id = city_object.getInt("id");
				city.name_en = city_object.getString("name_en");
				city.name_cn = city_object.getString("name_cn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	return city;
    }
	
	public int getProvinceCount() {
		return province_array == null ? 0 : province_array.length();
	}
	
	/**
	 * Number of cities in active_province, or 0 when no data is loaded or the province index is
	 * invalid.
	 */
	public int getCityCount() {
	    int len = 0;
		if (province_array == null) {
			len = 0;
		} else {
			try {
	    		JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
				len = city_array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return len;
	}
    
    public int getStationCount() {
    	int len = 0;
    	if (province_array == null) {
			len = 0;
		} else {
			try {
				JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
				JSONArray station_array = city_array.getJSONObject(active_city).getJSONArray("stations");
				len = station_array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return len;
    }
    
    /**
     * Positions match getStationId(index), which CityDialog uses to map checked rows to ids; a
     * station with pm25 true gets " (PM2.5)" appended to its name.
     */
    public String[] getStationNames(boolean chinese) {
    	String[] array = new String[0];
    	if (province_array != null) {
    		try {
    			JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
    			JSONArray station_array = city_array.getJSONObject(active_city).getJSONArray("stations");
				int len = station_array.length();
				array = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject object = station_array.getJSONObject(i);
					if (chinese) {
						array[i] = object.getString("name_cn");
					} else {
						array[i] = object.getString("name_en");
					}
					Boolean pm25 = object.getBoolean("pm25");
					if (pm25) {
						array[i] = array[i] + " (PM2.5)";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return array;
    }
    
    /**
     * Returns 0 when no data is loaded or the index is past the end of the current city's
     * stations.
     */
    public int getStationId(int index) {
    	int id = 0;
    	if (province_array != null) {
    		try {
    			JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
    			JSONArray station_array = city_array.getJSONObject(active_city).getJSONArray("stations");
				int len = station_array.length();
				if (index < len) {
					JSONObject object = station_array.getJSONObject(index);
					id = object.getInt("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return id;
    }
    
    /**
     * Returns the position of the first station with this id in the current city, or -1 if there
     * is none.
     */
    public int getStationIndex(int id) {
    	int index = -1;
    	if (province_array != null) {
    		try {
    			JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
    			JSONArray station_array = city_array.getJSONObject(active_city).getJSONArray("stations");
				int len = station_array.length();
				for (int i = 0; i < len; i++) {
					JSONObject object = station_array.getJSONObject(i);
					int station_id = object.getInt("id");
					if (id == station_id) {
						index = i;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return index;
    }
    
    /**
     * Returns null when the current city has no station with this id.
     */
    public Station getStation(int id) {
    	Station station = null;
    	if (province_array != null) {
    		try {
    			JSONArray city_array = province_array.getJSONObject(active_province).getJSONArray("cities");
    			JSONArray station_array = city_array.getJSONObject(active_city).getJSONArray("stations");
				int len = station_array.length();
				for (int i = 0; i < len; i++) {
					JSONObject object = station_array.getJSONObject(i);
					int station_id = object.getInt("id");
					if (id == station_id) {
						station = new Station();
						station.id = id;
						station.name_en = object.getString("name_en");
						station.name_cn = object.getString("name_cn");
						station.pm25 = object.getBoolean("pm25");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return station;
    }
    
    /**
     * The value is not range-checked; CityDialog uses it directly as a spinner position.
     */
    public void setAqiMode(int mode) {
    	aqi_mode = mode;
    }
    
    public int getAqiMode() {
    	return aqi_mode;
    }
}
