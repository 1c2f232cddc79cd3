/*
 * Runs in the background to keep the selected city's air quality data current and to drive the
 * home screen widget. On creation it loads the shared CityData and Datasource singletons from
 * their files, moves any older single data file to per-city storage, rebuilds the selected station
 * list from preferences and schedules the first fetch 500 ms later. Each fetch runs in an
 * AsyncTask and reschedules itself every 30 minutes. After a fetch that brings new data, it
 * broadcasts BROADCAST_ACTION and redraws the widget. Bound clients reach the service through
 * MyBinder to fetch on demand, cancel a running fetch or refresh the widget.
 */
package com.fentaro.airquality;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;

public class DataService extends Service
{
	/**
	 * Preference file holding "AqiMode", "SelectedCity" and one entry per city, keyed by the city
	 * id as text, that lists its station ids separated by commas.
	 */
	final private String PREFS_NAME = "AirQuality";
	final private String DATA_FILE = "data";
	final private String CITY_FILE = "city";
	final static public String BROADCAST_ACTION = "com.fentaro.airquality.updateevent";
	/**
	 * 1000 * 1800 ms is 30 minutes between scheduled fetches.
	 */
	final private int UPDATE_INTERVAL = 1000 * 1800;
	
	/**
	 * Sent after every fetch that parsed new data, so listeners can reload from Datasource.
	 */
	final private Intent broadcastIntent = new Intent(BROADCAST_ACTION);
	final private IBinder mBinder = new MyBinder();
	private Datasource data;
	private CityData city_data;
	private PendingIntent pendingIntent;

	@Override
	public void onCreate()
	{
		super.onCreate();

		//Disable persistent connections for older versions
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) 
			System.setProperty("http.keepAlive", "false");

		//Initialize city data
		File path = new File(getFilesDir(), CITY_FILE);
		// CityData and Datasource are process-wide singletons, so anything set up here is what
		// activities and the widget read.
		city_data = CityData.getInstance();
		city_data.setPath(path.getAbsolutePath());
		city_data.readFromFile(this);

		//Get preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Default mode 2 takes the maximum over the selected stations only.
		Integer mode = settings.getInt("AqiMode", 2);
		city_data.setAqiMode(mode);
		Integer city_id = settings.getInt("SelectedCity", 0);

		//Initialize data
		data = Datasource.getInstance();

		// Collects the selected station ids as comma-separated text, which is the form stored per
		// city in preferences.
		String value = "";

		// A saved city of 0 means nothing was stored per city yet, so the older single "data" file
		// is checked instead.
		if (city_id == 0)
		{
			//Migrate from the old single data file
			path = new File(getFilesDir(), DATA_FILE);
			data.setPath(path.getAbsolutePath());
			data.readFromFile();
			// readFromBuffer sets the city from the file's "id" field, so a positive id here means
			// older data was found.
			city_id = data.getCity();

			if (city_id > 0)
			{
				//Old data exists, move it to the per-city file
				File new_path = new File(getFilesDir(), city_id.toString());
				// The file is renamed and the station list moved to the per-city key, so later
				// starts take the else branch.
				path.renameTo(new_path);
				data.setPath(new_path.getAbsolutePath());

				value = settings.getString("SelectedStations", "");
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("SelectedCity", city_id);
				editor.putString(city_id.toString(), value);
				editor.remove("SelectedStations");
				editor.commit();
			}
		}
		else
		{
			//Get current data
			path = new File(getFilesDir(), city_id.toString());
			// setCity clears the readings held in memory first, so none from another city remain
			// before this city's file is read.
			data.setCity(city_id);
			data.setPath(path.getAbsolutePath());
			data.readFromFile();
			value = settings.getString(city_id.toString(), "");
		}

		//Update city data
		ArrayList<Integer> selected_stations = city_data.selected_stations;
		// This list object is the one CityData holds, so refilling it changes which stations
		// getAqi uses.
		selected_stations.clear();

		// Still 0 means there was no saved city and no older data: first-run defaults are written.
		if (city_id == 0)
		{
			//First run
			city_id = 1;
			data.setCity(city_id);

			//Initialize data
			path = new File(getFilesDir(), city_id.toString());
			data.setPath(path.getAbsolutePath());

			selected_stations.add(1);
			selected_stations.add(3);
			selected_stations.add(4);

			city_data.setAqiMode(2);//Max mode

			int len = selected_stations.size();

			// For the defaults 1, 3, 4 this builds "1,3,4", stored under key "1".
			for (int i=0; i<len; i++)
			{
				value += selected_stations.get(i);
				if (i < len - 1)
					value += ",";
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("SelectedCity", city_id);
			editor.putString(city_id.toString(), value);
			editor.putInt("AqiMode", 2);
			editor.commit();
		}
		else
		{
			String[] sArray;
	
			try
			{
				// An empty value splits into one empty string whose parse throws, leaving the list
				// empty; on a bad entry, ids parsed before it stay.
				sArray = value.split(",");
				int len = sArray.length;

				for (int i=0; i<len; i++)
					selected_stations.add(Integer.parseInt(sArray[i]));
			}
			catch (Exception e)
			{
			}
		}

		//Set up pending intent for launching new activity from widget
		Intent intent = new Intent(this, AirQuality.class);
		// Tapping the widget opens the AirQuality activity.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		//Set up timer
		mUpdateTimeTask = new MyUpdateTimeTask();
		mHandler.postDelayed(mUpdateTimeTask, 500);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start redraws the widget from the data already in memory; fetching is left to the
		// timer.
		super.onStart(intent, startId);
		updateAppWidget();

		return Service.START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		// Stops the timer chain and any running fetch; the nulled fields make readFromServer and
		// updateAppWidget return early afterwards.
		mHandler.removeCallbacks(mUpdateTimeTask);

		if ((asyncTask != null) && (asyncTask.getStatus() == AsyncTask.Status.RUNNING))
			asyncTask.cancel(true);

		data = null;
		city_data = null;
	}

	public class MyBinder extends Binder
	{
		DataService getService()
		{
			return DataService.this;
		}
	}

	/**
	 * FUNCTIONS FOR SERVICE
	 */
	class MyUpdateTimeTask implements Runnable
	{
		public void run()
		{
			// A new AsyncTask is needed each time because a task instance can execute only once;
			// posting itself again keeps the 30-minute chain going.
			asyncTask = new MyReadFromServerTask();
			asyncTask.execute();
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	}

	class MyReadFromServerTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Runs on a worker thread; the int is Datasource's status code.
			return data.readFromServer(DataService.this);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Only status 0 (new data parsed) is announced; an unchanged or failed fetch leaves
			// listeners and the widget as they were.
			if (result == 0)
			{
				sendBroadcast(broadcastIntent);
				updateAppWidget();
			}

			// The service stops itself after every fetch, whatever the result.
			stopSelf();
		}
	}

	MyReadFromServerTask asyncTask;
	private MyUpdateTimeTask mUpdateTimeTask;
	private final Handler mHandler = new Handler();
	
	/**
	 * Fetches on the caller's thread and returns the status, or 2 once destroyed. The 30-minute
	 * timer restarts from now, so no scheduled fetch follows soon after.
	 */
	public int readFromServer()
	{
		if ((data == null) || (city_data == null))
			return 2;

		mHandler.removeCallbacks(mUpdateTimeTask);

		if ((asyncTask != null) && (asyncTask.getStatus() == AsyncTask.Status.RUNNING))
			asyncTask.cancel(true);

		mHandler.postDelayed(mUpdateTimeTask, UPDATE_INTERVAL);

		return data.readFromServer(this);
	}

	/**
	 * A cancelled task skips onPostExecute, so the fetch started for the previous city neither
	 * broadcasts nor redraws the widget.
	 */
	public void changeCity()
	{
		if ((asyncTask != null) && (asyncTask.getStatus() == AsyncTask.Status.RUNNING))
			asyncTask.cancel(true);
	}

	public void updateAppWidget()
	{
		if ((data == null) || (city_data == null))
			return;

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
		int aqi = data.getAqi(city_data);
		views.setTextViewText(R.id.aqitext, Integer.toString(aqi));

		// Six bands: an AQI of 120, for example, shows the level 3 image with dark text; levels 1,
		// 5 and 6 use white text.
		if (aqi <= 50)
		{
	        views.setImageViewResource(R.id.image, R.drawable.ic_level1);
        	views.setTextColor(R.id.aqitext, 0xffffffff);
		}
		else if (aqi <= 100)
		{
        	views.setImageViewResource(R.id.image, R.drawable.ic_level2);
        	views.setTextColor(R.id.aqitext, 0xff333333);
		}
		else if (aqi <= 150)
		{
        	views.setImageViewResource(R.id.image, R.drawable.ic_level3);
        	views.setTextColor(R.id.aqitext, 0xff333333);
		}
		else if (aqi <= 200)
		{
        	views.setImageViewResource(R.id.image, R.drawable.ic_level4);
        	views.setTextColor(R.id.aqitext, 0xff333333);
		}
		else if (aqi <= 300)
		{
        	views.setImageViewResource(R.id.image, R.drawable.ic_level5);
        	views.setTextColor(R.id.aqitext, 0xffffffff);
		}
		else
		{
        	views.setImageViewResource(R.id.image, R.drawable.ic_level6);
        	views.setTextColor(R.id.aqitext, 0xffffffff);
		}

        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

		ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Updates every placed instance of WidgetProvider's widget with these views.
		manager.updateAppWidget(thisWidget, views);
	}
}
