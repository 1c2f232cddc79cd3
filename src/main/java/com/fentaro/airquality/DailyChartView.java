/*
 * Draws the daily chart by sizing the ChartDraw given through setChartDraw to this view, then
 * calling its daily drawing. setChartDraw must be called before the first draw.
 */
package com.fentaro.airquality;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the 30-day AQI chart with the shared ChartDraw.
 */
public class DailyChartView extends View {
    private ChartDraw mDraw;

    public DailyChartView(Context context, AttributeSet attrs) {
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
        mDraw.drawDaily(canvas);
    }
}
