package com.fentaro.airquality;

import java.util.ArrayList;

// AQI data series of one station

class StationData {
	int id; // The station id.
	/**
	 * Both series lists start as null, since nothing here initialises them.
	 */
	ArrayList<AqiData> hour_values;
	ArrayList<AqiData> day_values;
}
