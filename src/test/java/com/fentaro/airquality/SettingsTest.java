/*
 * Drives the settings dialog of AirQuality through Robolectric. Each test launches the activity
 * against a fresh stub server and opens the dialog from the menu. It then works the province and
 * city spinners, the station list and the AQI spinner, presses OK or Cancel, and checks both the
 * preferences left behind and the main screen. The main looper is idled after every UI step so
 * that posted work, such as spinner selection callbacks, has run before the asserts. The
 * preferences keep the chosen city under SelectedCity, each city's station ids as a
 * comma-separated string under the city id, and the AQI spinner position under AqiMode.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Unlike the StubTest subclasses, this class starts and stops the stub around every test, because
 * one test stops it midway and the next test must find it running again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The app's own preferences file, read back to check what OK or Cancel stored.
     */
    SharedPreferences prefs;

    @Before
    public void startStub() throws Exception {
        Host.newProcess();
        Host.startStub();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AirQuality", 0);
    }

    @After
    public void stopStub() throws Exception {
        Host.stopStub();
    }

    /**
     * Opens the dialog by a menu click, then idles the main looper so the menu handler's work has
     * run before the most recent dialog is taken.
     */
    private static Dialog openSettings(AirQuality activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the view with that id inside the dialog, then idles the looper so the click's effects
     * can be asserted.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okSavesTheChoiceAndMovesTheScreenToIt() throws Exception {
        AirQuality activity = Host.launch().get();
        Host.firstFetch();
        Dialog dialog = openSettings(activity);
        Spinner province = dialog.findViewById(R.id.province_spinner);
        Spinner city = dialog.findViewById(R.id.city_spinner);
        ListView stations = dialog.findViewById(R.id.station_list);
        // With no saved preferences the dialog opens on the first province, with the city spinner
        // disabled, rows 0, 2 and 3 checked, and the AQI spinner at position 2, which the share
        // test shows as Max of selected stations.
        assertEquals(0, province.getSelectedItemPosition());
        assertFalse(city.isEnabled());
        // The string form of the checked-positions array pins the exact set of checked rows.
        assertEquals("{0=true, 2=true, 3=true}", stations.getCheckedItemPositions().toString());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.aqi_spinner)).getSelectedItemPosition());

        // Picking the second province enables the city spinner and reloads cities and stations
        // with nothing checked. City row 0 stays selected, so OK below saves city 2, Guangzhou,
        // with station 12 taken from station row 1.
        province.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(city.isEnabled());
        assertEquals("Shenzhen", city.getAdapter().getItem(1));
        assertEquals("Luhu", stations.getAdapter().getItem(1));
        assertEquals(0, stations.getCheckedItemCount());
        stations.setItemChecked(1, true);
        ((Spinner) dialog.findViewById(R.id.aqi_spinner)).setSelection(3);
        click(dialog, R.id.ok);

        assertFalse(dialog.isShowing());
        // AqiMode holds spinner position 3, which the main screen shows as the average mode.
        assertEquals(2, prefs.getInt("SelectedCity", 0));
        assertEquals("12", prefs.getString("2", ""));
        assertEquals(3, prefs.getInt("AqiMode", 0));
        assertEquals("Guangzhou", Host.text(activity, R.id.city_name));
        // The new city's AQI arrives only after a fetch that follows OK, so the test polls instead
        // of asserting at once.
        Host.waitFor(() -> Host.text(activity, R.id.aqi_value).equals("123"));
        assertEquals("Average of selected stations", Host.text(activity, R.id.aqi_mode));
    }

    @Test
    public void aSavedCityInAProvinceOfSeveralOpensOnItsCityAndStations() {
        // Seeding city 5 with station 41 before launch checks that the dialog opens on the saved
        // province (position 2), city and station rather than on the defaults.
        prefs.edit().putInt("SelectedCity", 5).putString("5", "41").commit();
        AirQuality activity = Host.launch().get();
        Dialog dialog = openSettings(activity);
        Spinner province = dialog.findViewById(R.id.province_spinner);
        Spinner city = dialog.findViewById(R.id.city_spinner);
        ListView stations = dialog.findViewById(R.id.station_list);
        assertEquals(2, province.getSelectedItemPosition());
        assertTrue(city.isEnabled());
        assertEquals("Suzhou", city.getSelectedItem());
        assertEquals("Nanmen (PM2.5)", stations.getAdapter().getItem(0));
        assertEquals("{0=true}", stations.getCheckedItemPositions().toString());

        // Here the city changes too: row 1 of the second province is Shenzhen, city 3, and its
        // station row 0 is saved as 21.
        province.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shenzhen", city.getAdapter().getItem(1));
        city.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        stations.setItemChecked(0, true);
        click(dialog, R.id.ok);

        assertFalse(dialog.isShowing());
        assertEquals(3, prefs.getInt("SelectedCity", 0));
        assertEquals("21", prefs.getString("3", ""));
        assertEquals("Shenzhen", Host.text(activity, R.id.city_name));
    }

    @Test
    public void aNewCitysCachedDataShowsWhileTheServerIsDown() throws Exception {
        // City 2 gets a saved reading and the station list 12 before launch. With the stub then
        // stopped, choosing that city must show the stored value at once and keep it after the
        // network error.
        Host.saveReading(2, 12, 0.1);
        prefs.edit().putString("2", "12").commit();
        AirQuality activity = Host.launch().get();
        Host.stopStub();
        Dialog dialog = openSettings(activity);
        ((Spinner) dialog.findViewById(R.id.province_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog, R.id.ok);

        assertEquals("Guangzhou", Host.text(activity, R.id.city_name));
        assertEquals("73", Host.text(activity, R.id.aqi_value));
        // The error toast comes from the failed fetch, which ends later, so the test waits for it
        // before checking that 73 is still shown.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("73", Host.text(activity, R.id.aqi_value));
    }

    @Test
    public void stationCountsOutside1To8AreRefusedAndCancelChangesNothing() {
        AirQuality activity = Host.launch().get();
        Dialog dialog = openSettings(activity);
        ListView stations = dialog.findViewById(R.id.station_list);
        // With no rows checked, OK is refused with a toast and the dialog stays open. The loop
        // below checks nine rows to hit the upper bound, so only 1 to 8 stations are accepted.
        stations.clearChoices();
        click(dialog, R.id.ok);
        assertEquals(activity.getString(R.string.select_more_stations), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        for (int i = 0; i < 9; i++) {
            stations.setItemChecked(i, true);
        }
        click(dialog, R.id.ok);
        assertEquals(activity.getString(R.string.select_less_stations), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Cancel closes the dialog without saving: city 1 keeps its stored 1,3,4 even though nine
        // rows were checked.
        click(dialog, R.id.cancel);
        assertFalse(dialog.isShowing());
        assertEquals("1,3,4", prefs.getString("1", ""));
    }

    @Test
    public void withNoCityListStartupErrorClosesTheApp() throws Exception {
        // With broken city data saved, opening settings gives the startup error alert, and its
        // positive button must finish the activity.
        Host.save("city", "broken");
        AirQuality activity = Host.launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.startup_error), shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
