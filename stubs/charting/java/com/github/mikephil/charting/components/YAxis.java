/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/**
 * A value axis; the left one scales the lines between its minimum and maximum.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 100f;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
