/*
 * Covers the city-list check against the server. A newer version replaces both the loaded list and
 * the saved file. A failed check leaves the stamp alone for a later start. An answer with the same
 * version only renews the stamp. Each test resets the app's singletons, reads the "AirQuality"
 * preferences and stops the stub afterwards. afterTasks is how each test waits for the background
 * check to finish.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CityUpdateTest {
    /**
     * A week in milliseconds, the spacing the CheckUpdate stamps are compared against.
     */
    static final long WEEK = 604800000L;
    SharedPreferences prefs;

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AirQuality", 0);
    }

    @After
    public void stopStub() throws Exception {
        Host.stopStub();
    }

    /** Waits for the tasks started so far: AsyncTasks run one at a time. */
    private static void afterTasks() throws Exception {
        // Its get returns only after every task queued before it has run. It throws if that takes
        // more than 20 seconds.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(20, TimeUnit.SECONDS);
    }

    @Test
    public void aNewerListFromTheServerReplacesTheSavedOne() throws Exception {
        // The newer list drops Nanjing, so the saved Suzhou moves from Jiangsu's second city to its first.
        String list = Files.readString(Path.of(Host.CITY_LIST)).replace("\"version\":1", "\"version\":2")
                .replaceFirst("(?s)\n \\{\"id\":4,.*?\\]\\},", "")
                .replace("\n]}", ",\n{\"name_cn\":\"四川\",\"name_en\":\"Sichuan\",\"cities\":[{\"id\":6,\"name_cn\":\"成都\","
                        + "\"name_en\":\"Chengdu\",\"stations\":[{\"id\":51,\"name_cn\":\"金泉\",\"name_en\":\"Jinquan\",\"pm25\":true}]}]}\n]}");
        // The edited list goes to a temporary file, which the stub then serves in place of the
        // bundled one.
        File file = File.createTempFile("city", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), list);
        Host.startStub(file.getPath(), Host.readings(Host.READINGS).getPath());
        // A CheckUpdate of 1 is far more than a week old, so the launch checks at once. City 5
        // with station 41 is the saved choice the new list has to keep.
        prefs.edit().putLong("CheckUpdate", 1).putInt("SelectedCity", 5).putString("5", "41").commit();
        long before = System.currentTimeMillis();

        AirQuality activity = Host.launch().get();
        afterTasks();
        // The stamp is renewed to the time of the successful check.
        assertTrue(prefs.getLong("CheckUpdate", 0) >= before);
        assertEquals(2, CityData.getInstance().getVersion());
        // The saved file holds the served list with its newlines removed.
        assertEquals(list.replace("\n", ""),
                Files.readString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "city").toPath()));
        Host.firstFetch();
        assertEquals("Suzhou", Host.text(activity, R.id.city_name));

        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner provinces = ShadowDialog.getLatestDialog().findViewById(R.id.province_spinner);
        // The bundled list has three provinces, so the appended province is the fourth spinner
        // entry, at index 3.
        assertEquals("Sichuan", provinces.getAdapter().getItem(3));
    }

    @Test
    public void firstRunWaitsAndAFailedCheckIsRetried() throws Exception {
        // The proxy points at a stub that has stopped: no server answers.
        Host.startStub();
        Host.stopStub();
        long before = System.currentTimeMillis();
        AirQuality activity = Host.launch().get();
        afterTasks();
        long stored = prefs.getLong("CheckUpdate", 0);
        // After an unanswered first check, the stamp lies one week behind the launch time, between
        // before minus a week and now minus a week. The next check is therefore already due.
        assertTrue(stored >= before - WEEK && stored <= System.currentTimeMillis() - WEEK);

        // Past the week now, but no server answers: CheckUpdate stays for the next start.
        activity.new CheckUpdateTask().execute();
        afterTasks();
        // A failed check leaves the stamp exactly as it was.
        assertEquals(stored, prefs.getLong("CheckUpdate", 0));

        // The same version answers short: nothing changes, but it counts as checked.
        Host.startStub();
        activity.new CheckUpdateTask().execute();
        afterTasks();
        // A stamp more than half a week past the old one shows it was set to about now. The
        // version and province count stay those of the bundled list.
        assertTrue(prefs.getLong("CheckUpdate", 0) > stored + WEEK / 2);
        assertEquals(1, CityData.getInstance().getVersion());
        assertEquals(3, CityData.getInstance().getProvinceCount());
    }
}
