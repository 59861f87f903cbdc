/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One line. Only its colour and width are drawn; circles, fills and value labels, which every
 * caller turns off, are kept and not drawn.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor;
    private float mLineWidth = 1f;
    private int mCircleColor;
    private int mFillColor;
    private int mFillAlpha;
    private int mValueTextColor;
    private float mValueTextSize;
    private boolean mDrawCircles;
    private boolean mDrawCircleHole;
    private boolean mDrawValues;
    private boolean mDrawHighlightIndicators;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public void addEntry(Entry entry) {
        // Only appends, unlike the library's data set, which also updates its cached value range
        // here.
        mEntries.add(entry);
    }

    @Override
    public List<Entry> getEntries() {
        return mEntries;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Stored as given; the library limits the width and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }
}
