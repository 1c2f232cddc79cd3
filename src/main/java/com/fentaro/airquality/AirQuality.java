/*
 * Main screen that shows the air quality index for the selected city, with hourly and daily charts
 * below it. Readings live in the Datasource singleton and the city list in the CityData singleton;
 * the bound DataService fetches from the server and refreshes the home-screen widget. Every path
 * that changes data ends in updateUI, which reads both singletons, fills the header text views and
 * repaints the charts. City choices come back from CityDialog as a Handler message. While the
 * activity is resumed, broadcasts from the service also trigger updateUI. Background tasks read
 * the server and, once a week, the city list.
 */
package com.fentaro.airquality;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The activity owns the service binding, the two data singletons and a shared ChartDraw. service
 * stays null until the connection callback runs and again after a disconnect, and most paths check
 * it before use.
 */
@SuppressLint("SimpleDateFormat")
public class AirQuality extends ActionBarActivity {

    /**
     * Null means updateUI shows blank fields and MyReadFromServerTask skips the network read and
     * returns -1.
     */
    private DataService service;

    private Datasource data;

    private CityData city_data;

    /**
     * True when the default locale language is "zh". It selects Chinese city names and drops the
     * space after the city name in shared text.
     */
    private Boolean chinese;

    private ChartDraw mDraw;

    private HourlyChartView hourlyView;

    private DailyChartView dailyView;

    /**
     * Lets the weekly city-list check start at most once per activity instance, on the first
     * connection that finds both data sources set.
     */
    private Boolean check_update = true;

    /**
     * msg.what carries the city id picked in CityDialog. Only a different city switches the
     * service and points the datasource at that city's cache file. It then loads the file and
     * starts a server read. The widget and screen are refreshed in every case, including a re-pick
     * of the same city.
     */
    private Handler myMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && service != null) {
                int city = msg.what;
                int old_city = data.getCity();
                if (old_city != city) {
                    data.setCity(city);
                    service.changeCity();

                    // Each city gets its own file named by its id under the app files directory,
                    // so city 12 reads from the file "12" there.
                    File path = new File(getFilesDir(), Integer.toString(city));
                    data.setPath(path.getAbsolutePath());
                    data.readFromFile();

                    // The cached file contents are shown first by updateUI below, and the network
                    // result replaces them when the task finishes.
                    new MyReadFromServerTask().execute(); // read from server
                }
                service.updateAppWidget();
                updateUI();
            }
        }
    };

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            service = ((DataService.MyBinder) binder).getService();

            // After onDestroy both references are null, so a late connection callback does no UI
            // work and starts no check.
            if (data != null && city_data != null) {
                updateUI();

                if (check_update) {
                    new CheckUpdateTask().execute();
                    check_update = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            service = null;
        }

    };

    /**
     * Checks the city list at most once a week. Preferences are private to this activity.
     */
    class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {

        /**
         * On the very first run it only stores now minus one week, without fetching. Any later run
         * then finds more than a week has passed and fetches. After that, the timestamp moves
         * forward only when readFromServer succeeds, so a failed fetch is retried on the next
         * launch rather than a week later.
         */
        @Override
        protected Integer doInBackground(Void... params) {

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            final long last_check = settings.getLong("CheckUpdate", 0);
            Date date = new Date();
            final long now = date.getTime();
            if (last_check == 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("CheckUpdate", now - DateUtils.WEEK_IN_MILLIS);
                editor.commit();

            } else {
                if ((now - last_check) > DateUtils.WEEK_IN_MILLIS) {
                    if (city_data.readFromServer(AirQuality.this)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong("CheckUpdate", now);
                        editor.commit();
                    }
                }
            }
            return 0;
        }

    }

    class MyReadFromServerTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

            // Spins the refresh action icon; onPostExecute always turns it off again, whatever the
            // result.
            getActionBarHelper().setRefreshActionItemState(true);

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes: -1 when no service is bound, 0 and 3 refresh the widget and screen, 2
            // shows a network error toast, and any other value is silent.
            int ret = -1;
            if (service != null) {
                ret = service.readFromServer();
                if (ret == 0 || ret == 3) {
                    service.updateAppWidget();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer ret) {

            getActionBarHelper().setRefreshActionItemState(false);

            // show message
            if (ret == 0 || ret == 3) {
                updateUI();
            } else if (ret == 2) {
                Toast toast = Toast.makeText(AirQuality.this, R.string.network_error,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }

    }

    /**
     * Registered in onResume and unregistered in onPause, so service broadcasts repaint the screen
     * only while the activity is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            updateUI();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = Locale.getDefault().getLanguage();

        if (language.equals("zh")) {
            chinese = true;
        } else {
            chinese = false;
        }

        mDraw = new ChartDraw(getResources(), chinese);

        setContentView(R.layout.main);

        // A layout with a pager gets the two chart fragments and a page indicator. Otherwise both
        // chart views sit in the layout and receive the shared ChartDraw directly.
        mPager = (ViewPager) findViewById(R.id.viewpager);
        if (mPager != null) {
            List<Fragment> fragments = new Vector<Fragment>();
            fragments.add(Fragment.instantiate(this, HourlyChartFragment.class.getName()));
            fragments.add(Fragment.instantiate(this, DailyChartFragment.class.getName()));
            mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
            mPager.setAdapter(mPagerAdapter);

            CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.pageindicator);
            circleIndicator.setViewPager(mPager);

        } else {

            hourlyView = (HourlyChartView) findViewById(R.id.hourly_chart);
            dailyView = (DailyChartView) findViewById(R.id.daily_chart);

            hourlyView.setChartDraw(mDraw);
            dailyView.setChartDraw(mDraw);

        }

        // Both sources are process-wide singletons shared with the service. ChartDraw is handed
        // the same CityData instance, so charts and header read identical city state.
        data = Datasource.getInstance();

        city_data = CityData.getInstance();
        mDraw.setCityData(city_data);

        // show the current data
        updateUI();

        // bind the background service
        Intent intent = new Intent(this, DataService.class);
        // The bind is asynchronous, so the updateUI call just above runs with service still null
        // and shows blank fields. The real values come in onServiceConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This unbind pairs with the bind in onCreate. Nulling the data references afterwards
        // makes updateUI return early.
        unbindService(mConnection);

        data = null;
        city_data = null;

    }

    @Override
    public void onPause() {

        super.onPause();
        // This must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DataService.BROADCAST_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public ChartDraw getDraw() {

        return mDraw;
    }

    /**
     * Three outcomes. Without a service or with city id 0, all fields are blanked. With a city but
     * an AQI of 0, only the city name is shown. Otherwise mode, time, value, level text and health
     * detail are filled in. The charts are repainted in all three cases.
     */
    public void updateUI() {
        if (data == null || city_data == null)
            return;

        Resources res = getResources();
        
        final TextView cityTextbox = (TextView) findViewById(R.id.city_name);
        final TextView aqiMode = (TextView) findViewById(R.id.aqi_mode);
        final TextView timeTextbox = (TextView) findViewById(R.id.last_time);
        final TextView aqiValue = (TextView) findViewById(R.id.aqi_value);
        final TextView aqiText = (TextView) findViewById(R.id.aqi_text);
        final TextView aqiDetail = (TextView) findViewById(R.id.aqi_detail);

        int city_id = data.getCity();

        if (service == null || city_id == 0) {
            cityTextbox.setText("");
            aqiMode.setText("");
            timeTextbox.setText("");
            aqiValue.setText("");
            aqiValue.setVisibility(View.INVISIBLE);
            aqiText.setText("");
            aqiDetail.setText("");
        } else {
            int mode;
            String text_tmp;

            // City name
            city_data.selectCity(city_id);
            City city = city_data.getCity();

            if (chinese) {
                cityTextbox.setText(city.name_cn);
            } else {
                cityTextbox.setText(city.name_en);
            }

            // AQI
            int aqi = data.getAqi(city_data);

            if (aqi == 0) {
                aqiMode.setText("");
                timeTextbox.setText("");
                aqiValue.setText("");
                aqiValue.setVisibility(View.INVISIBLE);
                aqiText.setText("");
                aqiDetail.setText("");
            } else {

                // AQI mode
                mode = city_data.getAqiMode();
                // Modes 0, 1 and 3 have their own labels. Any other value, 2 included, falls back
                // to the mode2 label.
                if (mode == 0) {
                    text_tmp = res.getString(R.string.aqi_mode0);
                } else if (mode == 1) {
                    text_tmp = res.getString(R.string.aqi_mode1);
                } else if (mode == 3) {
                    text_tmp = res.getString(R.string.aqi_mode3);
                } else {
                    text_tmp = res.getString(R.string.aqi_mode2);
                }
                aqiMode.setText(text_tmp);                

                // time
                Date time = new Date(data.getLastTime() * 1000L);
                // Date wants milliseconds, hence the stored time times 1000 just above. The
                // pattern prints the hour with literal 00 minutes, so 14:37 shows as 14:00.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00");
                text_tmp = res.getString(R.string.last_updated) + ": " + dateFormat.format(time);
                timeTextbox.setText(text_tmp);
                
                // AQI level
                text_tmp = Integer.toString(aqi);
                aqiValue.setText(text_tmp);
                aqiValue.setVisibility(View.VISIBLE);

                text_tmp = res.getString(R.string.health_effects) + ": ";
                String detail_tmp;

                // Bands are chosen by upper bound: 50, 100, 150, 200, 300, then everything above.
                // For example, 135 passes the first two tests and stops at 150, getting the level
                // 3 background and black text. Levels 1, 5 and 6 use white text.
                if (aqi <= 50) {
                    aqiValue.setBackgroundResource(R.drawable.back_level1);
                    aqiValue.setTextColor(Color.WHITE);
                    detail_tmp = res.getString(R.string.text_level1);
                    text_tmp += res.getString(R.string.detail_level1);
                } else if (aqi <= 100) {
                    aqiValue.setBackgroundResource(R.drawable.back_level2);
                    aqiValue.setTextColor(Color.BLACK);
                    detail_tmp = res.getString(R.string.text_level2);
                    text_tmp += res.getString(R.string.detail_level2);
                } else if (aqi <= 150) {
                    aqiValue.setBackgroundResource(R.drawable.back_level3);
                    aqiValue.setTextColor(Color.BLACK);
                    detail_tmp = res.getString(R.string.text_level3);
                    text_tmp += res.getString(R.string.detail_level3);
                } else if (aqi <= 200) {
                    aqiValue.setBackgroundResource(R.drawable.back_level4);
                    aqiValue.setTextColor(Color.BLACK);
                    detail_tmp = res.getString(R.string.text_level4);
                    text_tmp += res.getString(R.string.detail_level4);
                } else if (aqi <= 300) {
                    aqiValue.setBackgroundResource(R.drawable.back_level5);
                    aqiValue.setTextColor(Color.WHITE);
                    detail_tmp = res.getString(R.string.text_level5);
                    text_tmp += res.getString(R.string.detail_level5);
                } else {
                    aqiValue.setBackgroundResource(R.drawable.back_level6);
                    aqiValue.setTextColor(Color.WHITE);
                    // Exactly 500 gets the beyond-index label instead of the level 6 text. The
                    // health detail stays level 6 either way.
                    if (aqi == 500) {
                        detail_tmp = res.getString(R.string.beyond_index);
                    } else {
                        detail_tmp = res.getString(R.string.text_level6);
                    }
                    
                    text_tmp += res.getString(R.string.detail_level6);
                }
                aqiText.setText(detail_tmp);
                aqiDetail.setText(text_tmp);
            
            }
        }

        // In the pager layout the adapter repaints the fragments. Otherwise the two chart views
        // found in onCreate are invalidated directly.
        if (mPagerAdapter != null) {
            mPagerAdapter.invalidate();
        } else {
            hourlyView.invalidate();
            dailyView.invalidate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here return true; unknown ids go to the superclass.
        boolean ret = true;
        SimpleDateFormat dateFormat;
        switch (item.getItemId()) {

        case R.id.menu_about:
            new AboutDialog(this).show();
            break;

        case R.id.menu_refresh:

            // City id 0 means no city has been chosen yet, so there is nothing to refresh.
            if (data.getCity() != 0) {
                new MyReadFromServerTask().execute(); // read from server
            }
            break;

        case R.id.menu_setting:

            showCityDialog();
            break;

        case R.id.menu_share:
            String text;

            // Sharing needs a reading; a missing source or an AQI of 0 leaves the menu without
            // doing anything.
            if (data == null || city_data == null) {
                break;
            }
            int aqi = data.getAqi(city_data);

            if (aqi == 0) {
                break;
            }

            // The intent starts as plain text and becomes image/png only if the screenshot is
            // written successfully.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("text/plain");

            Resources res = getResources();
            Date t = new Date(data.getLastTime() * 1000L);
            // This pattern ends in a space, and another is appended, so two spaces separate time
            // and city. An example is "2020-01-01 08:00  Beijing AQI: 135 (...)".
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00 ");
            text = dateFormat.format(t) + " ";

            City city = city_data.getCity();
            if (chinese) {
                text += city.name_cn;
            } else {
                text += city.name_en + " ";
            }

            text += res.getString(R.string.aqi) + ": ";
            text += aqi;
            text += " (";

            int aqiMode = city_data.getAqiMode();
            if (aqiMode == 0) {
                text += res.getString(R.string.aqi_mode0);
            } else if (aqiMode == 1) {
                text += res.getString(R.string.aqi_mode1);
            } else if (aqiMode == 3) {
                text += res.getString(R.string.aqi_mode3);
            } else {
                text += res.getString(R.string.aqi_mode2);
            }
            text += "), ";

            // These are the same bands as updateUI, but the text has no special case for 500.
            if (aqi <= 50) {
                text += res.getString(R.string.text_level1);
            } else if (aqi <= 100) {
                text += res.getString(R.string.text_level2);
            } else if (aqi <= 150) {
                text += res.getString(R.string.text_level3);
            } else if (aqi <= 200) {
                text += res.getString(R.string.text_level4);
            } else if (aqi <= 300) {
                text += res.getString(R.string.text_level5);
            } else {
                text += res.getString(R.string.text_level6);
            }

            text += ", ";
            text += res.getString(R.string.by);

            // Mirrors the Chinese/English spacing rule used for the city name above.
            if (chinese == false) {
                text += " ";
            }
            text += "http://aqi-app.example";

            intent.putExtra(Intent.EXTRA_TEXT, text);

            // attach a screenshot
            final View screenshot = findViewById(android.R.id.content);
            // The drawing cache of the whole content view is taken as the screenshot bitmap.
            screenshot.refreshDrawableState();
            screenshot.setDrawingCacheEnabled(true);
            final Bitmap b = screenshot.getDrawingCache();

            try {
                File tmp_file;
                // Builds newer than ECLAIR_MR1 use the public Pictures directory. Older builds
                // build the Pictures path by hand, and if that folder cannot be made they return
                // from the menu handler without opening the chooser at all.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                    tmp_file = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "airquality.png");
                } else {
                    tmp_file = new File(Environment.getExternalStorageDirectory(),
                            "Pictures/airquality.png");
                    File parent = tmp_file.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs())
                            return true;
                    }
                }

                // Creates the folder for the newer path too. Its result is ignored, so a failure
                // surfaces as an exception when the stream is opened.
                File parent = tmp_file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // The same file name is overwritten on every share. The finally block closes the
                // stream even if compression throws.
                FileOutputStream fos = new FileOutputStream(tmp_file);
                try {
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                intent.setType("image/png");
                final Uri screenshotUri = Uri.fromFile(tmp_file);
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            } catch (Exception e) {
                final Toast toast = Toast.makeText(this, R.string.screenshot_error,
                        Toast.LENGTH_LONG);
                toast.show();
            }

            // The chooser opens with whatever the intent carries at this point: text alone, or
            // text plus the image stream.
            startActivity(Intent.createChooser(intent, res.getString(R.string.share_prompt)));
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /*
     * Show the city dialog; if it can't be used, show an error and finish.
     */
    public void showCityDialog() {
        // The current city preselects the dialog entry. The user's choice comes back later through
        // myMsgHandler, not as a return value.
        int city = data.getCity();
        CityDialog dialog = new CityDialog(this, city, myMsgHandler);
        // When the dialog cannot be used, a non-cancelable error box is shown and OK finishes the
        // activity.
        if (dialog.isOk()) {
            dialog.show(); // show city list for setting
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.startup_error).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AirQuality.this.finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();

        }

    }

}
