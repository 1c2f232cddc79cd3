/*
 * Places a home-screen widget and follows it through. The provider must start DataService, and the
 * test then runs that service itself. After the first fetch, the widget must show AQI 89 in the
 * level-2 colour and icon, and it must open AirQuality when tapped.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.ShadowHome.class)
public class WidgetTest extends StubTest {
    /** The home screen's part: an update by provider reaches each of the provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowHome extends ShadowAppWidgetManager {
        @Implementation
        public void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Routes a provider-wide update to the id-array overload over all of that provider's
            // widgets, so getViewFor reflects it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void placedWidgetShowsTheAqiAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int id = home.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        // Placing the widget must start DataService. Robolectric only records started services, so
        // the test creates and starts the service from that intent and keeps it in Host.service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DataService.class.getName(), start.getComponent().getClassName());

        Host.service = Robolectric.buildService(DataService.class, start).create().startCommand(0, 1).get();
        Host.firstFetch();
        View widget = home.getViewFor(id);
        TextView aqi = widget.findViewById(R.id.aqitext);
        assertEquals("89", aqi.getText().toString());
        // Both the text colour and the icon follow the AQI level; a reading of 89 falls in level 2
        // here.
        assertEquals(0xff333333, aqi.getCurrentTextColor());
        ImageView icon = widget.findViewById(R.id.image);
        assertEquals(R.drawable.ic_level2, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping the widget's root view must start the AirQuality activity.
        widget.performClick();
        assertEquals(AirQuality.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
