/*
 * Plain data holder for one station: an id, two names and a pm25 flag.
 */
package com.fentaro.airquality;

class Station {
	int id;
	String name_cn;
	String name_en;
	/**
	 * Boxed Boolean, so it can be null as well as true or false.
	 */
	Boolean pm25;
}
