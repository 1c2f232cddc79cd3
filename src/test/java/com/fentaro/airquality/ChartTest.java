/*
 * Checks with real rendering that the hourly and daily chart views draw a line for each selected
 * station. The charts sit in the pager in portrait and side by side in landscape. It also checks
 * that the indicator's filled circle moves with the pager. The stub is started once for the class,
 * and each test launches the activity and runs the first fetch before reading pixels.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the canvas produce real pixels, which the colour and white-pixel
 * counts below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest extends StubTest {
    // ChartDraw's line colours of the first three selected stations (1, 3 and 4).
    static final int[] COLORS = {0xffffcc00, 0xff99cc00, 0xff00c7d9};

    /** Hides StubTest's: the stub answers 24 hours on 24 days for stations 1, 3 and 4. */
    @BeforeClass
    public static void startStub() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            for (int station : new int[] {1, 3, 4}) {
                // Each step moves one hour forward and one day back. Hour 0 lands 23 hours before
                // T and hour 23 lands 23 days before T, so every station has readings on 24
                // different days. Values are 0.03, 0.05 and 0.06 for stations 1, 3 and 4.
                lines.append(station).append(' ').append(Host.T - (23 - hour) * 3600L - hour * 86400L)
                        .append(' ').append(0.02 + station * 0.01).append('\n');
            }
        }
        Host.startStub(Host.CITY_LIST, Host.readings(lines.toString()).getPath());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that each selected station's colour is drawn in the plot, above the legend rows. */
    private static void assertLines(View chart) {
        Bitmap bitmap = draw(chart);
        for (int color : COLORS) {
            int found = 0;
            // The top 40 and bottom 70 pixel rows are not counted, so a colour drawn only there
            // fails the check.
            for (int y = 40; y < chart.getHeight() - 70; y++) {
                for (int x = 0; x < chart.getWidth(); x++) {
                    found += bitmap.getPixel(x, y) == color ? 1 : 0;
                }
            }
            // A failure names the missing colour in hex.
            assertTrue(Integer.toHexString(color), found > 0);
        }
    }

    /** White pixels of the left half less those of the right half. */
    private static int leftWeight(View indicator) {
        Bitmap bitmap = draw(indicator);
        int weight = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A filled circle has more white pixels than an outlined one, so the sign shows
                // which half holds the current page. With two pages the sign is positive on page 0
                // and negative once page 1 is selected.
                weight += bitmap.getPixel(x, y) == 0xffffffff ? (x < bitmap.getWidth() / 2 ? 1 : -1) : 0;
            }
        }
        return weight;
    }

    @Test
    public void pagesDrawTheSelectedStationsAndTheIndicatorFollows() {
        AirQuality activity = Host.launch().get();
        Host.firstFetch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        PagerAdapter adapter = (PagerAdapter) pager.getAdapter();
        // Portrait has two pages, hourly then daily. Each fragment's chart is the first child of
        // its view.
        assertEquals(2, adapter.getCount());
        View hourly = ((ViewGroup) adapter.getItem(0).getView()).getChildAt(0);
        View daily = ((ViewGroup) adapter.getItem(1).getView()).getChildAt(0);
        assertTrue(hourly instanceof HourlyChartView && daily instanceof DailyChartView);
        assertLines(hourly);
        assertLines(daily);

        View indicator = activity.findViewById(R.id.pageindicator);
        assertTrue(leftWeight(indicator) > 0);
        pager.setCurrentItem(1);
        assertTrue(leftWeight(indicator) < 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsBothChartsSideBySide() {
        AirQuality activity = Host.launch().get();
        Host.firstFetch();
        View hourly = activity.findViewById(R.id.hourly_chart);
        View daily = activity.findViewById(R.id.daily_chart);
        // Landscape has no pager. Both charts are laid out directly, with the hourly one wholly to
        // the left of the daily one.
        assertEquals(null, activity.findViewById(R.id.viewpager));
        assertTrue(hourly.getRight() <= daily.getLeft());
        assertLines(hourly);
        assertLines(daily);
    }
}
