/*
 * Exercises the refresh menu item. A refresh shows a spinner until new data arrives. With no
 * server answering, a network-error toast appears and the old value stays. A 500 from one server
 * makes the fetch go on to another. Every test starts from a fresh process with the first fetch
 * done, so the value already reads 89.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    /**
     * The readings file the stub serves, kept so a test can add newer readings.
     */
    File readings;
    AirQuality activity;

    @Before
    public void launch() throws Exception {
        Host.newProcess();
        readings = Host.readings(Host.READINGS);
        Host.startStub(Host.CITY_LIST, readings.getPath());
        activity = Host.launch().get();
        Host.firstFetch();
    }

    @After
    public void stopStub() throws Exception {
        Host.stopStub();
    }

    @Test
    public void refreshReadsTheServerWithASpinnerWhileItRuns() throws Exception {
        // Station 1's newest reading, 0.060 mg/m3, gives AQI 139.
        Files.writeString(readings.toPath(), Host.READINGS + "1 " + (Host.T + 3600) + " 0.060\n");
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        TextView value = activity.findViewById(R.id.aqi_value);

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The spinner is in place right after the click, before the background fetch ends, and is
        // removed once 139 shows.
        assertNotNull(refresh.getActionView());
        Host.waitFor(() -> value.getText().toString().equals("139"));
        assertNull(refresh.getActionView());
    }

    @Test
    public void refreshWithNoServerShowsNetworkError() throws Exception {
        Host.stopStub();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The failed refresh leaves the first fetch's value on screen.
        assertEquals("89", ((TextView) activity.findViewById(R.id.aqi_value)).getText().toString());
    }

    @Test
    public void aServerErrorMovesOnToTheNextServer() throws Exception {
        // api1 answers 500; the others answer station 1 at 0.060 mg/m3, which gives AQI 139.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"id\":1,\"stations\":[{\"id\":1,\"hour_values\":[{\"time\":" + Host.T
                    + ",\"value\":0.060}],\"day_values\":[]}]}").getBytes();
            // Every request arrives here through the proxy, so only the requested host tells
            // servers apart. Hosts starting with "api1." get 500, all others 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getHost().startsWith("api1.") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Host.waitFor(() -> Host.text(activity, R.id.aqi_value).equals("139"));
        server.stop(0);
    }
}
