/*
 * Holds one city's station readings in memory as a process-wide singleton, loaded from a JSON
 * cache file or from HTTP servers and reduced to a single AQI for display. readFromServer tries up
 * to three hosts; readFromUrl downloads the body, unzipping it if needed, and passes it to
 * readFromBuffer. readFromBuffer skips a body it has already accepted, parses the hourly and daily
 * values of each station and trims them to the last 24 hours and 30 days. Each accepted download
 * is written back to the path given to setPath, which must be set before reading or writing files.
 * The stations list is also the lock shared by readers and the parser.
 */
package com.fentaro.airquality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Datasource
{
	private static Datasource mInstance = null;
	private int city_id = 0;
	private String data_file;
	private ArrayList<StationData> stations = new ArrayList<StationData>();
	/**
	 * Times in seconds, compared against 86400 per day; start values are the earliest and last
	 * values the latest across all stations.
	 */
	private long last_hour = 0, start_hour = 0, last_day = 0, start_day = 0;
	/**
	 * MD5 and byte length of the last accepted body; an empty digest means nothing has been
	 * accepted yet.
	 */
	private byte[] digest = new byte[0];
	private int digest_length = 0;

	public static Datasource getInstance()
	{
		// Created once on first use; every caller shares this instance and its city.
		if (mInstance == null)
			mInstance = new Datasource();

		return mInstance;
	}

	public void setPath(String path)
	{
		data_file = path;
	}

	public void clearAll()
	{
		synchronized (stations)
		{
			stations.clear();
		}

		last_hour = 0;
		start_hour = 0;
		last_day = 0;
		start_day = 0;

		digest = new byte[0];
		digest_length = 0;
	}

	public void setCity(int city)
	{
		clearAll();
		city_id = city;
	}

	public int getCity()
	{
		return city_id;
	}

	/**
	 * Mode 0 takes the maximum over all stations, 1 the average, 2 the maximum over the selected
	 * stations and 3 their average. Each station contributes the AQI of its latest hourly value,
	 * using the PM2.5 or PM10 formula. For example, mode 3 with 61 and 90 gives 151 / 2 = 75,
	 * truncated.
	 */
	public int getAqi(CityData city_data)
	{
		int aqi = 0, station_aqi;
		int count = 0;

		// Station lookups below resolve against this city's station list.
		city_data.selectCity(city_id);

		int aqi_mode = city_data.getAqiMode();
		Station station_info;
		ArrayList<Integer> selected_stations = city_data.selected_stations;

		synchronized (stations)
		{
			for (StationData station : stations)
			{
				station_info = city_data.getStation(station.id);

				if (station_info != null)
				{
					if ((aqi_mode == 2) || (aqi_mode == 3))
					{
						if (!selected_stations.contains(station_info.id))
							continue;
					}

					int len = station.hour_values.size();

					if (len > 0)
					{
						AqiData aqi_value = station.hour_values.get(len - 1);

						if (station_info.pm25)
							station_aqi = CalculateAqi.Pm25(aqi_value.value);
						else
							station_aqi = CalculateAqi.Pm10(aqi_value.value);

						if ((aqi_mode == 0) || (aqi_mode == 2))
						{
							if (station_aqi > aqi)
								aqi = station_aqi;
						}
						else
						{
							aqi += station_aqi;
							count++;
						}
					}
				}
			}
		}

		// With no counted stations the result stays 0 rather than dividing by zero.
		if (((aqi_mode == 1) || (aqi_mode == 3)) && (count > 0))
			aqi /= count;

		return aqi;
	}

	public long getLastTime()
	{
		return last_hour;
	}

	public long getLastDay()
	{
		return last_day;
	}

	/**
	 * Returns true only for a body that differs from the last accepted one and parses; an
	 * identical body returns false without touching the data.
	 */
	public boolean readFromBuffer(String buffer)
	{
		try
		{
			byte[] data = buffer.getBytes();
			MessageDigest md5 = MessageDigest.getInstance("MD5"); 
			byte[] new_digest = md5.digest(data);

			if (((MessageDigest.isEqual(new_digest, digest)) && (digest_length == data.length)))
			{
				return false;
			}

			// Cleared before the new digest is kept, since clearAll resets it too.
			clearAll();
			digest = new_digest;
			digest_length = data.length;
		}
		catch (NoSuchAlgorithmException e)
		{
		}

		try
		{
			JSONObject root = new JSONObject(buffer);
			// The city is replaced by the one named in the body.
			city_id = root.getInt("id");

			synchronized (stations)
			{
				if (!root.isNull("stations"))
				{
					JSONArray station_array = root.getJSONArray("stations");
					int len = station_array.length();

					for (int i=0; i<len; i++)
					{
						JSONObject station_object = station_array.getJSONObject(i);
						StationData station = new StationData();
						station.id = station_object.getInt("id");
						station.hour_values = new ArrayList<AqiData>();
						JSONArray hour_array = station_object.getJSONArray("hour_values");
						int len2 = hour_array.length();

						for (int j=0; j<len2; j++)
						{
							JSONObject aqi_object = hour_array.getJSONObject(j);
							AqiData aqi = new AqiData();
							aqi.time = aqi_object.getLong("time");
							aqi.value = (float) aqi_object.getDouble("value");
							station.hour_values.add(aqi);
						}

						if (len2 > 0)
						{
							long hour1 = station.hour_values.get(0).time;

							// 0 marks the start as not yet set.
							if ((start_hour == 0) || (start_hour > hour1))
								start_hour = hour1;

							long hour2 = station.hour_values.get(len2 - 1).time;

							if (last_hour < hour2)
								last_hour = hour2;
						}

						station.day_values = new ArrayList<AqiData>();
						JSONArray day_array = station_object.getJSONArray("day_values");
						len2 = day_array.length();

						for (int j=0; j<len2; j++)
						{
							JSONObject aqi_object = day_array.getJSONObject(j);
							AqiData aqi = new AqiData();
							aqi.time = aqi_object.getLong("day");
							aqi.value = (float) aqi_object.getDouble("value");
							station.day_values.add(aqi);
						}

						if (len2 > 0)
						{
							long day1 = station.day_values.get(0).time;

							if ((start_day == 0) || (start_day > day1))
								start_day = day1;

							long day2 = station.day_values.get(len2 - 1).time;

							if (last_day < day2)
								last_day = day2;
						}

						stations.add(station);
					}

					// Keeps at most 24 hours: with last 200000 and start 100000, start becomes
					// 113600.
					if (last_hour - start_hour > 86400)
						start_hour = last_hour - 86400;

					// 30 * 86400 = 2592000 seconds, a 30-day window.
					if (last_day - start_day > 30 * 86400)
						start_day = last_day - 30 * 86400;

					for (StationData station : stations)
					{
						int size = station.hour_values.size();

						for (int j=0; j<size; j++)
						{
							if (station.hour_values.get(j).time < start_hour)
							{
								// remove shifts later entries down one place, so j and size step
								// back to recheck the same index.
								station.hour_values.remove(j);
								j--;
								size--;
							}
						}

						size = station.day_values.size();

						for (int j=0; j<size; j++)
						{
							if (station.day_values.get(j).time < start_day)
							{
								station.day_values.remove(j);
								j--;
								size--;
							}
						}
					}
				}
			}
		}
		catch (JSONException e) 
		{
			// Malformed JSON also resets the digest, so the same body is parsed again next time
			// instead of being skipped.
			clearAll();
			return false;
		}

		return true;
	}

	/**
	 * Lines are joined without newlines, which JSON does not need. A missing file clears the data;
	 * other read errors keep what is held.
	 */
	public boolean readFromFile()
	{
		File path = new File(data_file);

		StringBuilder buffer;

		try
		{
			buffer = new StringBuilder();
        	BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;

	        while ((line = reader.readLine()) != null)
			{
    	        buffer.append(line);
			}

			boolean result = readFromBuffer(buffer.toString());
			reader.close();
			return result;

		}
		catch (FileNotFoundException e)
		{
			clearAll();
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Overwrites the cache with the raw body, so the file always holds the last accepted response.
	 */
	public void writeToFile(String buffer)
	{
		File path = new File(data_file);

		try
		{
			FileWriter writer = new FileWriter(path);
			writer.write(buffer);
			writer.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Returns 0 for new data, 1 when no city is set, 2 for no network or failure on every server,
	 * 3 when the body is unchanged or did not parse. Only a 2 moves on to the next server.
	 */
	public int readFromServer(Context context)
	{
		if (city_id == 0)
			return 1;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork == null)
			return 2;

		// A connection still being set up counts as connected.
		boolean isConnected = activeNetwork.isConnectedOrConnecting();
		int status = 2;

		if (isConnected)
		{
			//Try each server in turn while the previous one failed
			String url = "http://api1.airdata.example/city/" + city_id;
			status = readFromUrl(url);

			if (status == 2)
			{
				url = "http://api2.airdata.example/city/" + city_id;
				status = readFromUrl(url);
			}

			if (status == 2)
			{
				url = "http://db.airdata.example/city/" + city_id;
				status = readFromUrl(url);
			}
		}

		return status;
	}

	public int readFromUrl(String url)
	{
		int status = 2;
		URL aurl;
		String buffer = "";
		HttpURLConnection conn = null;

		try
		{
			aurl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			return 2;
		}

		try
		{
			conn = (HttpURLConnection) aurl.openConnection();
			// Only asks for gzip; the stream is unzipped only when the response reports gzip
			// encoding.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.connect();
			
			if (conn.getResponseCode() == 200)
			{
				String enc = conn.getContentEncoding();
				InputStream instream = conn.getInputStream();
				
				if ((enc != null) && (enc.equalsIgnoreCase("gzip")))
					instream = new GZIPInputStream(instream);

				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				String line;

		        while ((line = reader.readLine()) != null)
	    		    builder.append(line);

				reader.close();
				buffer = builder.toString();

				// A body of 20 characters or fewer counts as a failure (2), so the next server is
				// tried.
				if (buffer.length() > 20)
				{
					if (readFromBuffer(buffer))
						status = 0;
					else
						status = 3;
				}
				else
				{
					status = 2;
				}

			}

			conn.disconnect();
		}
		catch (Exception e)
		{
			if (conn != null)
				conn.disconnect();

			status = 2;
		}

		// Only new, parsed data is cached, so an unchanged or malformed body never replaces the
		// file.
		if (status == 0)
			writeToFile(buffer);

		return status;
	}

	/**
	 * Returns a copy, so callers can iterate it without holding the lock; an unknown station gives
	 * an empty list.
	 */
	public ArrayList<AqiData> getHourlyAqis(int station_id)
	{
		synchronized (stations)
		{
			for (StationData station : stations)
			{
				if (station.id == station_id)
					return new ArrayList<AqiData>(station.hour_values);
			}
		}

		return new ArrayList<AqiData>();
	}

	public ArrayList<AqiData> getDailyAqis(int station_id)
	{
		synchronized (stations)
		{
			for (StationData station : stations)
			{
				if (station.id == station_id)
					return new ArrayList<AqiData>(station.day_values);
			}
		}

		return new ArrayList<AqiData>();
	}

	/**
	 * Counts hours inclusive of both ends: a span of 86400 gives 24 + 1 = 25, and no data gives 1.
	 */
	public int getHours()
	{
		long hours = last_hour - start_hour;

		if (hours > 0)
			hours /= 3600;

		return (int) hours + 1;
	}

	/**
	 * Counts days inclusive, so the full 30-day window gives 31.
	 */
	public int getDays()
	{
		long days = last_day - start_day;

		if (days > 0)
			days /= 86400;

		return (int) days + 1;
	}
}
