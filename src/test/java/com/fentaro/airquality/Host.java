/*
 * Shared test plumbing. It runs the stub server as a child JVM and routes the app's HTTP through
 * it as a proxy. It writes readings files and cached app files, resets the app's singletons, and
 * creates DataService before AirQuality as the platform would. firstFetch and waitFor drive the
 * main looper until background work has posted its results. The stub must be started before
 * launch, and stopStub ends only the last one started.
 */
package com.fentaro.airquality;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: runs stubs/AirDataServer.java and does the host's part of starting the app.
 */
class Host {
    /**
     * Paths here, like the stub's source file, are relative to the working directory, which must
     * be the project root.
     */
    static final String CITY_LIST = "src/main/res/raw/city.json";
    static final long T = 1797206400L; // 2026-12-14 00:00 UTC
    /**
     * City 1: station 1 (PM2.5) at 0.035 gives AQI 89, station 3 (PM2.5) at 0.010 gives 32, station 4
     * (PM10) at 0.1 gives 73. City 2: station 12 (PM10) at 0.2 gives 123.
     */
    static final String READINGS = "1 " + (T - 3600) + " 0.020\n1 " + T + " 0.035\n3 " + T + " 0.010\n4 " + T
            + " 0.1\n12 " + T + " 0.2\n";
    /**
     * Only the most recently started stub is kept; stopStub ends that one.
     */
    static Process stub;
    /**
     * Set by launch and read by firstFetch to watch the service's task.
     */
    static DataService service;

    static void startStub() throws Exception {
        startStub(CITY_LIST, readings(READINGS).getPath());
    }

    /** Starts the stub on a free port; the JVM's http proxy then points at it. */
    static void startStub(String cityList, String readings) throws Exception {
        // Port 0 is passed to the stub's command line. Errors are merged into the same stream, so
        // the first printed line can be read from one reader.
        stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/AirDataServer.java", "0", cityList, readings).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // readLine blocks until the stub prints. The port is everything after the line's last
        // colon, so a line ending ":41234" sets the proxy port to 41234.
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
    }

    static void stopStub() throws Exception {
        stub.destroy();
        stub.waitFor();
    }

    /** Saves a file of the app's own, as an earlier run would have left it. */
    static void save(String name, String body) throws Exception {
        // Writes into the application's files directory and replaces any file of that name.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), body);
    }

    /** Saves the cached data of a city: one station with one reading at T. */
    static void saveReading(int city, int station, double value) throws Exception {
        // For example, saveReading(2, 12, 0.1) writes a file named "2" holding station 12 with one
        // hourly value of 0.1 at T and no daily values.
        save(Integer.toString(city), "{\"id\":" + city + ",\"stations\":[{\"id\":" + station
                + ",\"hour_values\":[{\"time\":" + T + ",\"value\":" + value + "}],\"day_values\":[]}]}");
    }

    static String text(AirQuality activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Writes a readings file for the stub: lines of "station_id unix_seconds value". */
    static File readings(String lines) throws Exception {
        // Each call makes a new temporary file, deleted when the JVM exits. The stub is given its
        // path, and a test can rewrite it to change later answers.
        File file = File.createTempFile("readings", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), lines);
        return file;
    }

    /** A new process: the app's singletons start empty. */
    static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {Datasource.class, CityData.class}) {
            // Clears each class's private static mInstance by reflection, so no instance from an
            // earlier test carries over.
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Creates DataService, which Android does on the activity's bind, then launches AirQuality. */
    static ActivityController<AirQuality> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its binder registered first, so the activity's bind connects
        // to this instance.
        service = Robolectric.buildService(DataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataService.class), service.onBind(null));
        return Robolectric.buildActivity(AirQuality.class).setup();
    }

    /** Runs the service's first fetch, posted 0.5 s after it starts, to its end. */
    static void firstFetch() {
        // Advancing the looper clock 500 ms lets the posted fetch start. The wait then lasts until
        // its AsyncTask reports FINISHED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> service.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper, where background tasks post their results, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // Gives up with an AssertionError after 20 seconds. Each round idles the main looper, then
        // sleeps 10 ms so background threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
