/*
 * Unit checks of the AQI rules with no server: concentration bands, the four AQI modes, and the
 * trimming of readings to the hourly and daily windows. station and hour build the JSON bodies
 * that Datasource.readFromBuffer parses.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static final long T = Host.T;

    private static String station(int id, String hours, String days) {
        return "{\"id\":" + id + ",\"hour_values\":[" + hours + "],\"day_values\":[" + days + "]}";
    }

    private static String hour(long time, double value) {
        return "{\"time\":" + time + ",\"value\":" + value + "}";
    }

    @Test
    public void concentrationsMapToTheirBands() {
        assertEquals(0, CalculateAqi.Pm25(0));
        assertEquals(32, CalculateAqi.Pm25(0.010f));
        assertEquals(171, CalculateAqi.Pm25(0.1f));
        assertEquals(500, CalculateAqi.Pm25(0.6f));
        // A negative concentration gives 0, the same as zero.
        assertEquals(0, CalculateAqi.Pm10(-1));
        assertEquals(123, CalculateAqi.Pm10(0.2f));
        assertEquals(266, CalculateAqi.Pm10(0.4f));
        assertEquals(500, CalculateAqi.Pm10(0.7f));
    }

    @Test
    public void aqiModesTakeMaxOrAverageOverAllOrSelectedStations() throws Exception {
        CityData cities = new CityData();
        assertTrue(cities.readFromBuffer(Files.readString(Path.of(Host.CITY_LIST))));
        cities.selected_stations.addAll(Arrays.asList(1, 3));
        Datasource data = new Datasource();
        // Station 1 gives 89, 2 (PM10) 123, 3 32; station 99 is not in city 1 and counts nowhere.
        data.readFromBuffer("{\"id\":1,\"stations\":[" + station(1, hour(T - 3600, 0.5) + "," + hour(T, 0.035), "")
                + "," + station(2, hour(T, 0.2), "") + "," + station(3, hour(T, 0.010), "")
                + "," + station(99, hour(T, 0.6), "") + "]}");
        // Modes in order: max over all city stations (123), average over all (244 / 3 = 81 by
        // integer division), max over selected (89), and average over selected (121 / 2 = 60).
        // Station 1's older reading at 0.5 would raise these, so only its newest reading counts.
        int[] expected = {123, (89 + 123 + 32) / 3, 89, (89 + 32) / 2};
        for (int mode = 0; mode < 4; mode++) {
            cities.setAqiMode(mode);
            assertEquals("mode " + mode, expected[mode], data.getAqi(cities));
        }
    }

    @Test
    public void readingsAreCutTo24HoursAnd30DaysAndARepeatIsNoNews() {
        Datasource data = new Datasource();
        // The hour 90000 s before T falls outside the 24-hour window and the day 31 days back
        // outside the 30-day one. That leaves two hourly readings and one daily. getHours and
        // getDays still give 25 and 31, the spans of what was sent.
        String body = "{\"id\":1,\"stations\":[" + station(1,
                hour(T - 90000, 0.1) + "," + hour(T - 3600, 0.1) + "," + hour(T, 0.1),
                "{\"day\":" + (T - 31 * 86400) + ",\"value\":0.1},{\"day\":" + T + ",\"value\":0.1}") + "]}";
        assertTrue(data.readFromBuffer(body));
        assertEquals(2, data.getHourlyAqis(1).size());
        assertEquals(1, data.getDailyAqis(1).size());
        assertEquals(25, data.getHours());
        assertEquals(31, data.getDays());
        // The same body again returns false, and so does text that is not JSON. After the failed
        // parse, station 1 has no hourly readings.
        assertFalse(data.readFromBuffer(body));
        assertFalse(data.readFromBuffer("not json"));
        assertEquals(0, data.getHourlyAqis(1).size());
    }
}
