/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private boolean mAvoidFirstLastClipping = false;

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }
}
