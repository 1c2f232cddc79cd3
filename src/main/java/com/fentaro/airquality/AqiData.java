/*
 * Holds one sample: a float reading and its long timestamp.
 */
package com.fentaro.airquality;

class AqiData {
    
    float value;
    long time;
}
