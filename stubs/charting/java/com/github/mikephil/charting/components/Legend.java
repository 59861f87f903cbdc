/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        LINE
    }

    private LegendForm mForm = LegendForm.LINE;

    public void setForm(LegendForm form) {
        mForm = form;
    }
}
