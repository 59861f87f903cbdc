/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a chart.
 */
public class LineData {

    private final List<ILineDataSet> mDataSets = new ArrayList<>();
    private int mValueTextColor;
    private float mXMin;
    private float mXMax;

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /**
     * Null where there is no set at that index.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public void addDataSet(ILineDataSet set) {
        mDataSets.add(set);
    }

    public void addEntry(Entry entry, int dataSetIndex) {
        mDataSets.get(dataSetIndex).addEntry(entry);
    }

    /**
     * Works out the X range of all entries again; callers call it once they have added entries.
     */
    public void notifyDataChanged() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            for (Entry entry : set.getEntries()) {
                mXMin = Math.min(mXMin, entry.getX());
                mXMax = Math.max(mXMax, entry.getX());
            }
        }
        if (getEntryCount() == 0) {
            mXMin = 0;
            mXMax = 0;
        }
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Drops every set with its entries.
     */
    public void clearValues() {
        mDataSets.clear();
        notifyDataChanged();
    }
}
