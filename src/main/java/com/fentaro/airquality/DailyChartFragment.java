/*
 * Shows the daily chart: onCreateView inflates a DailyChartView and hands it the host activity's
 * shared ChartDraw, and invalidate() redraws the view once it exists.
 */
package com.fentaro.airquality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DailyChartFragment extends Fragment{
	private ChartDraw mDraw;
	private DailyChartView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The host activity must be AirQuality, or this cast throws.
    	AirQuality activity = (AirQuality) this.getActivity();
    	mDraw = activity.getDraw();
    	view = (DailyChartView) inflater.inflate(R.layout.daily_chart, container, false);
    	view.setChartDraw(mDraw);
    	return view;
    }
    
    public void invalidate() {
    	if (view != null) {
    		view.invalidate();
    	}
    }
}
