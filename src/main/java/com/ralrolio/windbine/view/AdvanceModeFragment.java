/*
 * Shows live readings for the selected Device: four text values, a brake toggle and two scrolling
 * line charts, one for charge current and one for charge power. A Handler loop started in onResume
 * and stopped in onPause calls updateView every 1000 ms. Each tick reads the device, updates the
 * text and appends one point to each chart. updateView(Device) is how a device is attached; when
 * it changes, both charts are rebuilt so their Y maximum follows getMpptType(). With no device
 * attached, the loop still ticks but changes nothing.
 */
package com.ralrolio.windbine.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Device;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.LinkedList;

/**
 * The fragment show device advance status.
 */
public class AdvanceModeFragment extends WindbineFragment {

    /**
     * Created on the UI thread in onCreateView, so posted work runs there. It must exist before
     * onResume posts to it.
     */
    private Handler mHandler;

    private LineChart mCurrentLineChart;
    private LinkedList<Entry> mCurrentData;

    private LineChart mPowerLineChart;

    /**
     * Null until updateView(Device) supplies one; every read below checks for null first.
     */
    private Device mCurrentDevice;

    private TextView mBatteryVoltage;
    private TextView mChargeCurrent;

    private TextView mChargePower;

    private TextView mLifeTimePower;

    private ImageButton mBrakeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View advanceModeView = inflater.inflate(R.layout.advance_mode_view, container, false);

        mCurrentLineChart = (LineChart) advanceModeView.findViewById(R.id.chart_current);
        // The axis setup reads mCurrentDevice; if none has been attached yet, the default ranges
        // (30 and 600) apply.
        createCurrentChartEntry();

        mPowerLineChart = (LineChart) advanceModeView.findViewById(R.id.chart_power);
        createPowerChartEntry();

        mBatteryVoltage = (TextView) advanceModeView.findViewById(R.id.battery_voltage);
        mChargeCurrent = (TextView) advanceModeView.findViewById(R.id.charge_ampere);
        mChargePower = (TextView) advanceModeView.findViewById(R.id.charge_watt);
        mLifeTimePower = (TextView) advanceModeView.findViewById(R.id.life_time_watt);
        mBrakeButton = (ImageButton) advanceModeView.findViewById(R.id.btn_break);
        // The click does nothing without a device, and the button image only changes on the next
        // tick, when updateView reads isBrake().
        mBrakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentDevice!= null){
                    mCurrentDevice.switchBrake();
                }
            }
        });

        mHandler = new Handler();

        return advanceModeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first update at once; the runnable then reposts itself every second.
        mHandler.post(updateViewRunnable);
    }

    @Override
    public void onPause() {
        // Removing the pending post stops the loop, so views are not updated while the fragment is
        // paused.
        mHandler.removeCallbacks(updateViewRunnable);
        super.onPause();
    }

    private void createCurrentChartEntry(){
        mCurrentLineChart.getDescription().setEnabled(false);

        // disable touch gestures
        mCurrentLineChart.setTouchEnabled(false);

        mCurrentLineChart.setDragEnabled(false);
        mCurrentLineChart.setScaleEnabled(true);

        mCurrentLineChart.setDrawGridBackground(true);
        mCurrentLineChart.setGridBackgroundColor(Color.WHITE);
        mCurrentLineChart.setPinchZoom(false);

        mCurrentLineChart.setBackgroundColor(Color.WHITE);
        mCurrentLineChart.setGridBackgroundColor(Color.BLACK);

        // Starts with empty LineData; the data set itself is created lazily in addCurrentEntry.
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mCurrentLineChart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = mCurrentLineChart.getLegend();
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mCurrentLineChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(false);

        YAxis leftAxis = mCurrentLineChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);

        // Y maximum is 30 by default and for W_400W_12V, W_600W_12V and W_600W_24V, 40 for the two
        // 1000W types and 60 for the two 1500W types. For example, W_1000W_48V gives an axis from
        // -2.5 to 40.
        int max_current = 30;
        if(mCurrentDevice != null){
            switch(mCurrentDevice.getMpptType()){
                case W_400W_12V:
                case W_600W_12V:
                case W_600W_24V:
                    max_current = 30;
                    break;
                case W_1000W_24V:
                case W_1000W_48V:
                    max_current = 40;
                    break;
                case W_1500W_24V:
                case W_1500W_48V:
                    max_current = 60;
                    break;
                default:
                    break;
            }
        }
        leftAxis.setAxisMaximum(max_current);
        leftAxis.setAxisMinimum(-2.5f);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mCurrentLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void createPowerChartEntry(){
        mPowerLineChart.getDescription().setEnabled(false);

        // disable touch gestures
        mPowerLineChart.setTouchEnabled(false);

        mPowerLineChart.setDragEnabled(false);
        mPowerLineChart.setScaleEnabled(true);

        mPowerLineChart.setDrawGridBackground(true);
        mPowerLineChart.setGridBackgroundColor(Color.WHITE);
        mPowerLineChart.setPinchZoom(false);

        mPowerLineChart.setBackgroundColor(Color.WHITE);
        mPowerLineChart.setGridBackgroundColor(Color.BLACK);

        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mPowerLineChart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = mPowerLineChart.getLegend();
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mPowerLineChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(false);

        YAxis leftAxis = mPowerLineChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        // Same mapping for power: 600 by default and for the small types, 1200 for 1000W and 1600
        // for 1500W, with the axis starting at -50.
        int max_power = 600;
        if(mCurrentDevice != null){
            switch(mCurrentDevice.getMpptType()){
                case W_400W_12V:
                case W_600W_12V:
                case W_600W_24V:
                    max_power = 600;
                    break;
                case W_1000W_24V:
                case W_1000W_48V:
                    max_power = 1200;
                    break;
                case W_1500W_24V:
                case W_1500W_48V:
                    max_power = 1600;
                    break;
                default:
                    break;
            }
        }
        leftAxis.setAxisMaximum(max_power);
        leftAxis.setAxisMinimum(-50);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mPowerLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Data set on the left axis with no circles and no value labels; its label is never shown
     * because both legends are disabled.
     */
    private LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(2f);
        set.setFillAlpha(65);
        set.setFillColor(Color.rgb(207,136,30));
        set.setDrawCircles(false);
        set.setValueTextColor(Color.rgb(207,136,30));
        set.setValueTextSize(1f);
        set.setDrawValues(false);
        return set;
    }

    private void addCurrentEntry(float current) {

        LineData data = mCurrentLineChart.getData();

        if (data != null) {

            // Data set 0 is created on the first reading, because the chart starts with empty
            // LineData.
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // The x value is the count before adding, so readings get x = 0, 1, 2, …; the third
            // reading sits at x = 2. Entries are never removed, so the data grows by one point per
            // tick.
            data.addEntry(new Entry(set.getEntryCount(), current), 0);
            data.notifyDataChanged();

            // let the chart know it's data has changed
            mCurrentLineChart.notifyDataSetChanged();

            // limit the number of visible entries
            mCurrentLineChart.setVisibleXRangeMaximum(30);

            // move to the latest entry
            mCurrentLineChart.setVisibleXRangeMinimum(30);
            // Setting the visible range maximum and minimum both to 30 fixes the window at 30 x
            // units, and the move scrolls it to the end so the newest readings show.
            mCurrentLineChart.moveViewToX(data.getEntryCount()+2);
        }
    }

    private void addPowerEntry(float power) {

        LineData data = mPowerLineChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // Mirrors addCurrentEntry for the power chart, one x unit per reading.
            data.addEntry(new Entry(set.getEntryCount(), power), 0);
            data.notifyDataChanged();

            // let the chart know it's data has changed
            mPowerLineChart.notifyDataSetChanged();

            // limit the number of visible entries
            mPowerLineChart.setVisibleXRangeMaximum(30);

            // move to the latest entry
            mPowerLineChart.setVisibleXRangeMinimum(30);
            mPowerLineChart.moveViewToX(data.getEntryCount()+2);
        }
    }

    private Runnable updateViewRunnable = new Runnable() {
        @Override
        public void run() {
            updateView();
            // Reposts after the update finishes, so a slow update pushes the next tick back.
            mHandler.postDelayed(this, 1000);
        }
    };

    private void updateView(){

        if(mCurrentDevice != null){
            // One decimal in the default locale, so 12.345 shows as "12.3", with the locale's
            // decimal separator.
            mBatteryVoltage.setText(String.format("%.1f", mCurrentDevice.getBatteryVoltage()));
            mChargeCurrent.setText(String.format("%.1f", mCurrentDevice.getChargeCurrent()));
            addCurrentEntry(mCurrentDevice.getChargeCurrent());
            mChargePower.setText(String.format("%.1f", mCurrentDevice.getChargePower()));
            addPowerEntry(mCurrentDevice.getChargePower());
            mLifeTimePower.setText(String.format("%.1f", mCurrentDevice.getTotalPower()));
            if(mCurrentDevice.isBrake()){
                mBrakeButton.setImageResource(R.drawable.btn_break);
            }else{
                mBrakeButton.setImageResource(R.drawable.btn_release);
            }
        }
    }

    @Override
    public void updateView(Device device) {
        // Compares references: passing the same Device object again leaves the charts untouched.
        // For a new device, the create methods install fresh empty LineData on both charts, which
        // drops the old history and reapplies the Y ranges.
        if(mCurrentDevice != device) {
            mCurrentDevice = device;
            createCurrentChartEntry();
            createPowerChartEntry();
            mCurrentLineChart.getLineData().clearValues();
        }
    }

    @Override
    public boolean isShow() {
        // True only while the fragment is added, not hidden, and its view is attached and visible.
        return this.isVisible();
    }

}
