/*
 * Draws hourly and daily AQI line charts onto an Android Canvas for up to eight selected stations
 * of one city. Callers hand over the city with setCityData and the pixel size with setSize, then
 * call drawHourly or drawDaily; both read sample series from the Datasource singleton captured in
 * the constructor. Each draw lays out the same frame of six equal-height bands for uneven AQI
 * ranges, a time axis and a two-column legend, then converts raw values with CalculateAqi and
 * plots one coloured polyline per station. Paints are configured once and recoloured per station.
 */
package com.fentaro.airquality;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps no layout between calls; every draw recomputes all coordinates from mSizeX and mSizeY, so
 * after a resize only setSize is needed before the next draw.
 */
public class ChartDraw {
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCoordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHorizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLeftLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One colour per legend slot, indexed by the station's position j in the selection rather than
     * by station id; its eight entries are why both draw methods cap station_number at 8.
     */
    private final int[] colors = {
        0xffffcc00, 0xff99cc00, 0xff00c7d9, 0xffee82ee,
        0xffffff00, 0xffe58d17, 0xff3d79cc, 0xffe55c5c };
    private Resources res;
    /**
     * Set through setCityData; while it is null both draw methods return before painting anything,
     * even the frame.
     */
    private CityData city_data;
    /**
     * Captured once in the constructor; if null, the draws still paint the frame and the legend
     * heading but stop before the time axis and station lines.
     */
    private Datasource data;
    /**
     * Canvas size in pixels from setSize; both stay 0 until it is called, so setSize must come
     * before the first draw.
     */
    private int mSizeX;
    private int mSizeY;
    private Boolean chinese;
    
    /**
     * Only configures paints and captures collaborators, no drawing happens here; paints given no
     * text size keep the Paint default.
     */
    public ChartDraw(Resources r, Boolean zh) {
        res = r;
        chinese = zh;
        data = Datasource.getInstance();
        
        // Coordinate
        mCoordinatePaint.setStrokeWidth(1);
        mCoordinatePaint.setStyle(Paint.Style.STROKE);
        mCoordinatePaint.setColor(0xffffffff);
        
        // Bar
        mBarPaint.setStrokeWidth(5);
        mBarPaint.setStyle(Paint.Style.STROKE);
        
        // Level
        mLevelPaint.setColor(0xffcccccc);
        
        // Horizontal Line
        mHorizontalLinePaint.setStrokeWidth(0.5f);
        mHorizontalLinePaint.setStyle(Paint.Style.STROKE);
        mHorizontalLinePaint.setColor(0xffcccccc);
        
        // Left Label
        mLeftLabelPaint.setTextAlign(Paint.Align.RIGHT);
        mLeftLabelPaint.setColor(0xffffffff);
        
        // Title
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTextSize(15);
        mTitlePaint.setColor(0xffffffff);
        
        // Line
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStyle(Paint.Style.STROKE);
        
        // Legend
        mLegendPaint.setColor(0xffffffff);
    }
    
    public void setCityData(CityData d) {
        city_data = d;
    }
    
    public void setSize(int x, int y) {
        mSizeX = x;
        mSizeY = y;
    }
    
    /**
     * Paints the last-hours chart: frame and AQI bands first, then the time axis and one line per
     * station. The frame comes before the data checks, so with no data or fewer than two hours an
     * empty chart still shows.
     */
    public void drawHourly(Canvas canvas) {
        if (city_data == null) {
            return;
        }
        
        // Plot box margins in pixels: 35 on the left for value labels and level strips, 12 on the
        // right.
        int x0 = 35;
        int x1 = 12;
        int y0 = 40; // top margin
        int y1 = 40; // buttom margin for date
        int width = mSizeX;
        int height = mSizeY;
        
        float Lx0 = x0;
        float Lx1 = width - x1;
        float Ly0 = y0;
        float Ly1 = height - y1;
        float Ldy;
        
        ArrayList<Integer> selected_stations = city_data.selected_stations;
        
        int station_number = selected_stations.size();
        // Capped at eight because colors has eight entries and colors[j] is read for every j below
        // this count.
        if (station_number > 8) {
            station_number = 8;
        }
        
        // Legend entries sit two per row, 20 px apart, below the axis; each row past the first
        // lifts the axis by 20. Integer division: 5 stations give 4/2*20 = 40, 2 stations give 0,
        // and 0 stations give -1/2 = 0 since Java truncates toward zero.
        Ly1 -= (station_number - 1) / 2 * 20;
        
        String title = res.getString(R.string.aqi_24hours);
        canvas.drawText(title, width / 2, y0 / 2, mTitlePaint);
 
        // Six equal bands stand for 0-50, 50-100, 100-150, 150-200, 200-300 and 300-500, so the
        // vertical scale is piecewise linear, not proportional to AQI.
        Ldy = (Ly1 - Ly0) / 6;
        
        // Draw level 6 (500)
        float Lly0 = Ly0;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("500", Lx0 - 8, Lly0, mLeftLabelPaint);
        mBarPaint.setColor(0xff7e0023);
        // A 5 px coloured strip just left of the axis spans this band from its top line down one
        // Ldy; the level name is written at the band's vertical middle.
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        String strLevel = res.getString(R.string.text_level6);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 5 (300)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("300", Lx0 - 8, Lly0, mLeftLabelPaint);
        mBarPaint.setColor(0xff99004c);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level5);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);

        // Draw level 4 (200)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("200", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff 00 00
        mBarPaint.setColor(0xffff0000);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level4);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 3 (150)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("150", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff 7e 00
        mBarPaint.setColor(0xffff7e00);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level3);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 2 (100)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("100", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff ff 00
        mBarPaint.setColor(0xffffff00);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level2);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);

        // Draw level 1 (50)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("50", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff 00 e4 00
        mBarPaint.setColor(0xff00e400);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level1);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
	// Draw 0
        Lly0 += Ldy;
	// The zero line uses the solid coordinate paint and overhangs the box by 5 px left and 2 px
	// right, doubling as the time axis.
	canvas.drawLine(Lx0 - 5, Lly0, Lx1 + 2, Lly0, mCoordinatePaint);
	canvas.drawText("0", Lx0 - 8, Lly0, mLeftLabelPaint);

        // Draw Legend
        Lly0 = Ly1 + 25;
        float dLegendSize = mLegendPaint.getTextSize();
        // Half the text size moves the baseline down so legend text roughly centres on the
        // marker's y.
        float dTextOffset = dLegendSize / 2;
        strLevel = res.getString(R.string.time);
        canvas.drawText(strLevel, Lx0 - 20, Lly0 + dTextOffset, mLegendPaint);
        
        if (data == null) {
            return;
        }
        
        int hours = data.getHours();
        // dx divides by hours - 1, so a single hour would divide by zero; fewer than two samples
        // draw no axis ticks or lines.
        if (hours < 2) {
            return;
        }
        
        float x, y;
        final int columns = 2;
        x = Lx1;
        float dx = (Lx1 - Lx0) / (hours - 1);
        int dhours = 1;
        // Tick spacing grows with the span to keep labels apart: 7 to 12 hours tick every 2, 13 to
        // 18 every 3, more than 18 every 4.
        if (hours > 18) {
            dhours = 4;
        } else if (hours > 12) {
            dhours = 3;
        } else if (hours > 6) {
            dhours = 2;
        }
        int dtime = 3600 * dhours;
        // Ceiling of hours / dhours. Example: 24 hours gives dhours 4 and 6 ticks at Lx1, Lx1 -
        // 4dx, down to Lx1 - 20dx; 20 hours gives 5.
        int tick_times = hours / dhours;
        if (hours % dhours > 0) {
            tick_times++;
        }
        // Times are in seconds, hence the * 1000 for Date; ticks walk right to left from the
        // latest time, subtracting dtime and dhours * dx together so each label matches its
        // position.
        long time = data.getLastTime();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:00");
        for (int i = 0; i < tick_times; i++) {
            canvas.drawLine(x, Ly1 - 2, x, Ly1 + 2, mCoordinatePaint);
            Date date = new Date(time * 1000);
            String strTime = formatter.format(date);
            // mLeftLabelPaint is right-aligned, so each label ends at its tick rather than
            // centring on it.
            canvas.drawText(strTime, x, Ly1 + 15, mLeftLabelPaint);
            time -= dtime;
            x -= dhours * dx;
        }
        
        long last_time = data.getLastTime();
        
        // j stays the slot index even when a station is skipped, so that colour and legend slot
        // stay empty instead of shifting later stations.
        for (int j = 0; j < station_number; j++) {
            int station_id = selected_stations.get(j);
            Station station = city_data.getStation(station_id);
            if (station == null) {
                continue;
            }
            ArrayList<AqiData> hourly_aqis = data.getHourlyAqis(station_id);
            final int color = colors[j];
            mLinePaint.setColor(color);
            mPlotPaint.setColor(color);
            
            // Legend cell: the plot width splits into two columns, rows are 20 px apart. Example:
            // j = 3 gives the right column, second row, y = Ly1 + 45.
            x = Lx0 + 35 + (Lx1 - Lx0) / columns * (j % columns);
            y = Ly1 + 25 + j / columns * 20;
            canvas.drawLine(x - 7, y, x + 7, y, mLinePaint);
            RectF rect = new RectF();
            rect.set(x - 3, y - 3, x + 3, y + 3);
            canvas.drawOval(rect, mPlotPaint);
            String station_name = chinese ? station.name_cn : station.name_en;
            canvas.drawText(station_name, x + 10, y + dTextOffset, mLegendPaint);
            
            Path path = new Path();
            int index = 0;
            float last_x = 0;
            for (AqiData aqi_data : hourly_aqis) {
                long t = aqi_data.time;
                // Samples are placed by age, not list position: one 2 hours older than last_time
                // lands at Lx1 - 2 * dx, so gaps in the series show as wider spacing.
                x = Lx1 - (last_time - t) * dx / 3600f;
                float aqi = station.pm25 ? 
                        CalculateAqi.Pm25(aqi_data.value) :
                        CalculateAqi.Pm10(aqi_data.value);
                // Zero AQI gets no dot and no path vertex, so the line joins the neighbouring
                // samples across it; x is already overwritten here, which is why last_x is kept
                // separately.
                if (aqi == 0) {
                    continue;
                }
                // Whole bands below the range plus the fraction inside it. Example: 175 gives 3 +
                // 25/50 = 3.5 bands above Ly1; 400 gives 5 + 100/200 = 5.5.
                if (aqi <= 50) {
                    y = Ly1 - ((0 + aqi / 50) * Ldy);
                } else if (aqi <= 100) {
                    y = Ly1 - ((1 + (aqi - 50) / 50) * Ldy);
                } else if (aqi <= 150) {
                    y = Ly1 - ((2 + (aqi - 100) / 50) * Ldy);
                } else if (aqi <= 200) {
                    y = Ly1 - ((3 + (aqi - 150) / 50) * Ldy);
                } else if (aqi <= 300) {
                    y = Ly1 - ((4 + (aqi - 200) / 100) * Ldy);
                } else {
                    y = Ly1 - ((5 + (aqi - 300) / 200) * Ldy);
                }
                rect.set(x - 3, y - 3, x + 3, y + 3);
                canvas.drawOval(rect, mPlotPaint);
                
                if (index == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                index++;
                
                last_x = x; 
            }
            // Marks the last plotted sample with a 5 px-radius dot; y still holds that sample's
            // value because skipped samples never reach the y assignment.
            if (index > 0) {
                canvas.drawPath(path, mLinePaint);
                x = last_x; // draw last point
                rect.set(x - 5, y - 5, x + 5, y + 5);
                canvas.drawOval(rect, mPlotPaint);
            }
        }        
    }

    /**
     * Same frame as drawHourly but over days: the title differs, ticks show month and day, and
     * sample positions are scaled by seconds per day.
     */
    public void drawDaily(Canvas canvas) {
        if (city_data == null) {
            return;
        }
        
        int x0 = 35;
        int x1 = 12;
        int y0 = 40; // top margin
        int y1 = 40; // buttom margin for date
        int width = mSizeX;
        int height = mSizeY;
        
        float Lx0 = x0;
        float Lx1 = width - x1;
        float Ly0 = y0;
        float Ly1 = height - y1;
        float Ldy;
        
        ArrayList<Integer> selected_stations = city_data.selected_stations;
        
        int station_number = selected_stations.size();
        if (station_number > 8) {
            station_number = 8;
        }
        
        Ly1 -= (station_number - 1) / 2 * 20;
        
        String title = res.getString(R.string.aqi_30days);
        canvas.drawText(title, width / 2, y0 / 2, mTitlePaint);

        Ldy = (Ly1 - Ly0) / 6;
        
        // Draw level 6 (500)
        float Lly0 = Ly0;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("500", Lx0 - 8, Lly0, mLeftLabelPaint);
        mBarPaint.setColor(0xff7e0023);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        String strLevel = res.getString(R.string.text_level6);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 5 (300)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("300", Lx0 - 8, Lly0, mLeftLabelPaint);
        mBarPaint.setColor(0xff99004c);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level5);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);

        // Draw level 4 (200)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("200", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff 00 00
        mBarPaint.setColor(0xffff0000);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level4);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 3 (150)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("150", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff 7e 00
        mBarPaint.setColor(0xffff7e00);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level3);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
        // Draw level 2 (100)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("100", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff ff ff 00
        mBarPaint.setColor(0xffffff00);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level2);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);

        // Draw level 1 (50)
        Lly0 += Ldy;
	canvas.drawLine(Lx0, Lly0, Lx1, Lly0, mHorizontalLinePaint);
	canvas.drawText("50", Lx0 - 8, Lly0, mLeftLabelPaint);
        // =ff 00 e4 00
        mBarPaint.setColor(0xff00e400);
        canvas.drawLine(Lx0 - 3, Lly0, Lx0 - 3, Lly0 + Ldy, mBarPaint);
        strLevel = res.getString(R.string.text_level1);
	canvas.drawText(strLevel, Lx0 + 2, Lly0 + Ldy / 2, mLevelPaint);
        
	// Draw 0
        Lly0 += Ldy;
	canvas.drawLine(Lx0 - 5, Lly0, Lx1 + 2, Lly0, mCoordinatePaint);
	canvas.drawText("0", Lx0 - 8, Lly0, mLeftLabelPaint);
        
        // Draw Legend
        Lly0 = Ly1 + 25;
        float dLegendSize = mLegendPaint.getTextSize();
        float dTextOffset = dLegendSize / 2;
        strLevel = res.getString(R.string.time);
        canvas.drawText(strLevel, Lx0 - 20, Lly0 + dTextOffset, mLegendPaint);
        
        if (data == null) {
            return;
        }
        
        int days = data.getDays();
        // Needs two days for the same divide-by-(days - 1) reason as the hourly chart.
        if (days < 2) {
            return;
        }
        
        float x, y;
        final int columns = 2;
        x = Lx1;
        float dx = (Lx1 - Lx0) / (days - 1);
        int ddays = 1;
        // Example: 30 days gives ddays 5 and 6 ticks; 20 days gives ddays 4 and 5 ticks.
        if (days > 24) {
            ddays = 5;
        } else if (days > 18) {
            ddays = 4;
        } else if (days > 12) {
            ddays = 3;
        } else if (days > 6) {
            ddays = 2;
        }
        // One tick step in seconds, 86400 per day times ddays; 5 days step back 432000 seconds per
        // label.
        int dtime = 3600 * 24 * ddays;
        int tick_days = days / ddays;
        if (days % ddays > 0) {
            tick_days++;
        }
        // Read in seconds like getLastTime; tick labels and sample positions both measure back
        // from it.
        long time = data.getLastDay();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        for (int i = 0; i < tick_days; i++) {
            canvas.drawLine(x, Ly1 - 2, x, Ly1 + 2, mCoordinatePaint);
            Date date = new Date(time * 1000);
            String strTime = formatter.format(date);
            canvas.drawText(strTime, x, Ly1 + 15, mLeftLabelPaint);
            time -= dtime;
            x -= ddays * dx;
        }
        
        long last_time = data.getLastDay();

        for (int j = 0; j < station_number; j++) {
            int station_id = selected_stations.get(j);
            Station station = city_data.getStation(station_id);
            if (station == null) {
                continue;
            }
            ArrayList<AqiData> daily_aqis = data.getDailyAqis(station_id);
            final int color = colors[j];
            mLinePaint.setColor(color);
            mPlotPaint.setColor(color);
            
            x = Lx0 + 35 + (Lx1 - Lx0) / columns * (j % columns);
            y = Ly1 + 25 + j / columns * 20;
            canvas.drawLine(x - 7, y, x + 7, y, mLinePaint);
            RectF rect = new RectF();
            rect.set(x - 3, y - 3, x + 3, y + 3);
            canvas.drawOval(rect, mPlotPaint);
            String station_name = chinese ? station.name_cn : station.name_en;
            canvas.drawText(station_name, x + 10, y + dTextOffset, mLegendPaint);
            
            Path path = new Path();
            int index = 0;
            float last_x = 0;
            for (AqiData aqi_data : daily_aqis) {
                long t = aqi_data.time;
                // Age in seconds divided by 3600 and 24 gives days before last_time; a sample 1.5
                // days old sits at Lx1 - 1.5 * dx.
                x = Lx1 - (last_time - t) * dx / 3600f / 24;
                float aqi = station.pm25 ?
                        CalculateAqi.Pm25(aqi_data.value) :
                        CalculateAqi.Pm10(aqi_data.value);
                if (aqi == 0) {
                    continue;
                }
                if (aqi <= 50) {
                    y = Ly1 - ((0 + aqi / 50) * Ldy);
                } else if (aqi <= 100) {
                    y = Ly1 - ((1 + (aqi - 50) / 50) * Ldy);
                } else if (aqi <= 150) {
                    y = Ly1 - ((2 + (aqi - 100) / 50) * Ldy);
                } else if (aqi <= 200) {
                    y = Ly1 - ((3 + (aqi - 150) / 50) * Ldy);
                } else if (aqi <= 300) {
                    y = Ly1 - ((4 + (aqi - 200) / 100) * Ldy);
                } else {
                    y = Ly1 - ((5 + (aqi - 300) / 200) * Ldy);
                }
                rect.set(x - 3, y - 3, x + 3, y + 3);
                canvas.drawOval(rect, mPlotPaint);
                
                if (index == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                index++;
                
                last_x = x; 
            }
            if (index > 0) {
                canvas.drawPath(path, mLinePaint);
                // last_x pairs with y from the same sample even when later zero values overwrote
                // x.
                x = last_x; // draw last point
                rect.set(x - 5, y - 5, x + 5, y + 5);
                canvas.drawOval(rect, mPlotPaint);
            }
        }        
    }
}
