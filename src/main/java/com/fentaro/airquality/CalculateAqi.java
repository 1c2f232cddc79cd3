package com.fentaro.airquality;

/**
 * Maps concentrations to AQI by linear interpolation within each band: (conc − Clow) × (Ihigh −
 * Ilow) / (Chigh − Clow) + Ilow.
 */
public class CalculateAqi {

    /*
     * Given a PM2.5 value, return the AQI. The value is scaled by 1000
     * before the breakpoints are applied.
     */ 
    public static int Pm25(float val) {
        int ret;
        
        // Zero or negative input gives 0, which stands for no reading.
        if (val <= 0) {
            ret = 0;
        } else {
            // Example: val 0.035 gives conc 35.0, and (35 − 15.5) × 49 / 24.9 + 51 ≈ 89.4, so the
            // result is 89.
            float conc = val * 1000.0f;
            double aqi;

            if (conc <= 15.4) {
                aqi = (conc - 0.0f) * 50.0f / 15.4 + 0.0;
            } else if (conc <= 40.4) {
                // A conc between bands, e.g. 15.45, lands here and interpolates slightly below 51,
                // which rounds to 51.
                aqi = (conc - 15.5) * 49.0 / 24.9 + 51.0;
            } else if (conc <= 65.4) {
                aqi = (conc - 40.5) * 49.0 / (65.4 - 40.5) + 101.0;
            } else if (conc <= 150.4) {
                aqi = (conc - 65.5) * 49.0 / 84.9 + 151.0;
            } else if (conc <= 250.4) {
                aqi = (conc - 150.5) * 99.0 / 99.9 + 201.0;
            } else if (conc <= 350.4) {
                aqi = (conc - 250.5) * 99.0 / (350.4 - 250.5) + 301.0;
            } else if (conc <= 500.4) {
                aqi = (conc - 350.5) * 99.0 / (500.4 - 350.5) + 401.0;
            } else {
                // Anything above 500.4 is capped at 500.
                aqi = 500.0;
            }
            // Math.round on a double yields a long, hence the cast.
            ret = (int) Math.round(aqi); 
        }
        return ret;
    }
    
    /*
     * Given a PM10 value, return the AQI. The value is scaled by 1000
     * before the breakpoints are applied.
     */
    
    public static int Pm10(float val) {
        
        int ret;
        if (val <= 0) {
            ret = 0;
        } else {
            float conc = val * 1000.0f;
            double aqi;

            // computed in float, as the breakpoints are whole numbers
            if (conc <= 54.0f) {
                // Example: val 0.1 gives conc 100, and (100 − 55) × 49 / 99 + 51 ≈ 73.3, so the
                // result is 73.
                aqi = (conc - 0.0f) * 50.0f / 54.0f + 0.0f;
            } else if (conc <= 154.0f) {
                aqi = (conc - 55.0f) * 49.0f / 99.0f + 51.0f;
            } else if (conc <= 254.0f) {
                aqi = (conc - 155.0f) * 49.0f / 99.0f + 101.0f;
            } else if (conc <= 354.0f) {
                aqi = (conc - 255.0f) * 49.0f / 99.0f + 151.0f;
            } else if (conc <= 424.0f) {
                aqi = (conc - 355.0f) * 99.0f / 69.0f + 201.0f;
            } else if (conc <= 504.0f) {
                aqi = (conc - 425.0f) * 99.0f / 79.0f + 301.0f;
            } else if (conc <= 604.0f) {
                // Slope is exactly 1 here, so the AQI rises one point per unit of conc.
                aqi = (conc - 505.0f) * 99.0f / 99.0f + 401.0f;
            } else {
                aqi = 500.0;
            }
            ret = (int) Math.round(aqi);
        }
        
        return ret;
    }

}
