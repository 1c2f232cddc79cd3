/*
 * Checks what the main screen shows, from the AQI number and its colours to the level texts and
 * the update time, using StubTest's stub. The first test starts with no saved choice and waits for
 * the first fetch. The second uses the Chinese locale with a saved city and a cached reading, so
 * its values appear without a fetch.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class MainScreenTest extends StubTest {
    @Test
    public void showsTheFirstFetchOfCityOne() {
        AirQuality activity = Host.launch().get();
        TextView value = activity.findViewById(R.id.aqi_value);
        assertEquals("Beijing", Host.text(activity, R.id.city_name));
        // The city name is set before any data arrives, while the value stays hidden.
        assertEquals(View.INVISIBLE, value.getVisibility());

        Host.firstFetch();

        // Of the selected stations' 89, 32 and 73, the default mode takes the largest.
        assertEquals("89", value.getText().toString());
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals(R.drawable.back_level2, shadowOf(value.getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, value.getCurrentTextColor());
        assertEquals("Max of selected stations", Host.text(activity, R.id.aqi_mode));
        assertEquals("Moderate", Host.text(activity, R.id.aqi_text));
        assertEquals("Health effects: " + activity.getString(R.string.detail_level2), Host.text(activity, R.id.aqi_detail));
        // Only the start of the timestamp text is compared.
        assertEquals(true, Host.text(activity, R.id.last_time).startsWith("Last updated: 2026-12-1"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void showsTheChineseNameAndBeyondIndexAt500() throws Exception {
        // A saved city with cached data shows at once; PM2.5 at 0.6 mg/m3 is past the scale's 500.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AirQuality", 0);
        prefs.edit().putInt("SelectedCity", 1).putString("1", "1").commit();
        Host.saveReading(1, 1, 0.6);
        AirQuality activity = Host.launch().get();
        TextView value = activity.findViewById(R.id.aqi_value);
        assertEquals("北京", Host.text(activity, R.id.city_name));
        // 0.6 lies past the top PM2.5 band, so the value is capped at 500 and shown with the
        // level-6 background, white text and the beyond-index text.
        assertEquals("500", value.getText().toString());
        assertEquals(R.drawable.back_level6, shadowOf(value.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, value.getCurrentTextColor());
        assertEquals(activity.getString(R.string.beyond_index), Host.text(activity, R.id.aqi_text));
    }
}
