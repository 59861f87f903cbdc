/*
 * Sets up an MPAndroidChart LineChart as a scrolling live plot. It takes no touch input and shows
 * no legend, description, x axis or right axis, and the left axis is fixed to 0..100. addData
 * appends each value as the next point of a single data set, created on first use, and then
 * scrolls so that a 100-unit window follows the newest points.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

public class DynamicLineChart extends LineChart {


    public DynamicLineChart(Context context) {
        this(context, null);
    }

    public DynamicLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getDescription().setEnabled(false);
        setTouchEnabled(false);
        setDragEnabled(true);
        setScaleEnabled(false);
        setDoubleTapToZoomEnabled(false);
        getLegend().setEnabled(false);
        getXAxis().setEnabled(false);
        getAxisRight().setEnabled(false);

        YAxis yAxis = this.getAxisLeft();
        yAxis.setAxisMaximum(100f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawGridLines(true);

        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // The chart starts with empty LineData, so addData finds the data non-null and only has to
        // create the data set.
        setData(data);

    }

    public void addData (float value){
        LineData data = this.getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);
            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // The x value is the set's current entry count, so points land at 0, 1, 2 and so on;
            // the third value added gets x = 2.
            data.addEntry(new Entry(set.getEntryCount(), value), 0);
            // Both the data and the chart are told about the new entry before the range and the
            // scroll below use the updated counts.
            data.notifyDataChanged();
            notifyDataSetChanged();

            // Setting the maximum and the minimum to the same 100 pins the visible window to
            // exactly 100 x units.
            this.setVisibleXRangeMaximum(100);
            this.setVisibleXRangeMinimum(100);

            // Scrolling toward the entry count keeps the view on the newest points as they arrive.
            moveViewToX(data.getEntryCount());
        }


    }

    private LineDataSet createSet() {
        // One set drawn as a thin holo-blue line, with no circles, no value labels and no
        // highlight lines.
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setValueTextColor( ColorTemplate.getHoloBlue());
        set.setLineWidth(1.5f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setDrawCircleHole(false);

        return set;
    }
}
