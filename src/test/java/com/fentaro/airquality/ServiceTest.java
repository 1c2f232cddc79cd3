/*
 * Checks DataService's start-up without the activity. A first run saves city 1 with stations 1, 3
 * and 4, mode 2 and the city file. Later starts restore the saved choice and the city's cached
 * file. An old single data file moves to the city's own file. A destroyed service schedules no
 * fetch. Each test creates the service directly, using StubTest's stub.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServiceTest extends StubTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app itself uses.
     */
    final SharedPreferences prefs = app.getSharedPreferences("AirQuality", 0);

    @Test
    public void firstRunSavesCityOneAndBroadcastsTheFetch() {
        Host.service = Robolectric.buildService(DataService.class).create().get();
        assertEquals(1, prefs.getInt("SelectedCity", 0));
        assertEquals("1,3,4", prefs.getString("1", ""));
        assertEquals(2, prefs.getInt("AqiMode", 0));
        assertTrue(new File(app.getFilesDir(), "city").exists());

        Host.firstFetch();
        // The fetch's first broadcast carries the service's action, and the fetched city is then
        // saved as file "1".
        assertEquals(DataService.BROADCAST_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(89, Datasource.getInstance().getAqi(CityData.getInstance()));
        assertTrue(new File(app.getFilesDir(), "1").exists());
    }

    @Test
    public void laterStartRestoresTheSavedChoiceAndCachedData() throws Exception {
        prefs.edit().putInt("SelectedCity", 2).putString("2", "12").putInt("AqiMode", 3).commit();
        Host.saveReading(2, 12, 0.1);
        Robolectric.buildService(DataService.class).create();
        CityData cities = CityData.getInstance();
        assertEquals(2, Datasource.getInstance().getCity());
        assertEquals(Arrays.asList(12), cities.selected_stations);
        assertEquals(3, cities.getAqiMode());
        // Mode 3 averages the selected stations. The only one, station 12, reads 0.1 of PM10 from
        // the cached file, which gives 73.
        assertEquals(73, Datasource.getInstance().getAqi(cities));
    }

    @Test
    public void oldDataFileMovesToTheCitysOwnFile() throws Exception {
        Host.save("data", "{\"id\":4,\"stations\":[]}");
        // The city id comes from the old file's body and the stations from the old
        // "SelectedStations" key. Both move to the per-city layout.
        prefs.edit().putString("SelectedStations", "31,32").commit();
        Robolectric.buildService(DataService.class).create();
        assertFalse(new File(app.getFilesDir(), "data").exists());
        assertEquals("{\"id\":4,\"stations\":[]}", Files.readString(new File(app.getFilesDir(), "4").toPath()));
        assertEquals(4, prefs.getInt("SelectedCity", 0));
        assertEquals("31,32", prefs.getString("4", ""));
        assertFalse(prefs.contains("SelectedStations"));
        assertEquals(Arrays.asList(31, 32), CityData.getInstance().selected_stations);
    }

    @Test
    public void aReadAfterTheServiceIsDestroyedSchedulesNoFetch() {
        DataService service = Robolectric.buildService(DataService.class).create().destroy().get();
        assertEquals(2, service.readFromServer());
        // Even after 31 minutes of looper time, no fetch task has been created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertNull(service.asyncTask);
    }
}
