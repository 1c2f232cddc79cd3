/*
 * On each widget update it only starts DataService and leaves the fetching and the widget's
 * content to that service. The widget ids passed in are not used.
 */
package com.fentaro.airquality;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget; DataService pushes the AQI to it when started.
 */
public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, DataService.class));
    }
}
