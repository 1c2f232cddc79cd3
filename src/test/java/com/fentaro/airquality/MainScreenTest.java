package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void startStub() throws Exception {
        Host.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        Host.stopStub();
    }

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    private static String text(AirQuality activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstFetchOfCityOne() {
        AirQuality activity = Host.launch().get();
        TextView value = activity.findViewById(R.id.aqi_value);
        assertEquals("Beijing", text(activity, R.id.city_name));
        assertEquals(View.INVISIBLE, value.getVisibility());

        Host.firstFetch();

        assertEquals("89", value.getText().toString());
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals(R.drawable.back_level2, shadowOf(value.getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, value.getCurrentTextColor());
        assertEquals("Max of selected stations", text(activity, R.id.aqi_mode));
        assertEquals("Moderate", text(activity, R.id.aqi_text));
        assertEquals("Health effects: " + activity.getString(R.string.detail_level2), text(activity, R.id.aqi_detail));
        assertEquals(true, text(activity, R.id.last_time).startsWith("Last updated: 2026-12-1"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void showsTheChineseNameAndBeyondIndexAt500() throws Exception {
        // A saved city with cached data shows at once; PM2.5 at 0.6 mg/m3 is past the scale's 500.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AirQuality", 0);
        prefs.edit().putInt("SelectedCity", 1).putString("1", "1").commit();
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1").toPath(),
                "{\"id\":1,\"stations\":[{\"id\":1,\"hour_values\":[{\"time\":" + Host.T
                + ",\"value\":0.6}],\"day_values\":[]}]}");
        AirQuality activity = Host.launch().get();
        TextView value = activity.findViewById(R.id.aqi_value);
        assertEquals("北京", text(activity, R.id.city_name));
        assertEquals("500", value.getText().toString());
        assertEquals(R.drawable.back_level6, shadowOf(value.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, value.getCurrentTextColor());
        assertEquals(activity.getString(R.string.beyond_index), text(activity, R.id.aqi_text));
    }
}
