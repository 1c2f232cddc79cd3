/*
 * Draws the hourly chart by sizing the ChartDraw given through setChartDraw to this view, then
 * calling its hourly drawing. setChartDraw must be called before the first draw.
 */
package com.fentaro.airquality;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the 24-hour AQI chart with the shared ChartDraw.
 */
public class HourlyChartView extends View {
    private ChartDraw mDraw;

    public HourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartDraw(ChartDraw draw) {
        mDraw = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is set on every draw, before drawing, so the chart follows this view's current
        // dimensions.
        mDraw.setSize(getWidth(), getHeight());
        mDraw.drawHourly(canvas);
    }
}
