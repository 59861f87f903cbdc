/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * The entries of one line and how it is drawn.
 */
public interface ILineDataSet {

    int getEntryCount();

    void addEntry(Entry entry);

    List<Entry> getEntries();

    int getColor();

    float getLineWidth();
}
