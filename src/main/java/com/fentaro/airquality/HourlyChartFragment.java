/*
 * Inflates the hourly chart layout as a HourlyChartView and hands it the ChartDraw shared by the
 * host AirQuality activity.
 */
package com.fentaro.airquality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HourlyChartFragment extends Fragment
{
    private HourlyChartView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	AirQuality activity = (AirQuality) getActivity();
    	ChartDraw mDraw = activity.getDraw();

		view = (HourlyChartView) inflater.inflate(R.layout.hourly_chart, container, false);
		view.setChartDraw(mDraw);

    	return view;
    }

	/**
	 * Redraws the chart after new data arrives; it does nothing until onCreateView has run.
	 */
	public void invalidate()
	{
		if (view != null)
			view.invalidate();
	}
}
