/*
 * Holds a city's integer id and two name strings.
 */
package com.fentaro.airquality;

class City {
    int id;
    String name_cn;
    String name_en;
}
