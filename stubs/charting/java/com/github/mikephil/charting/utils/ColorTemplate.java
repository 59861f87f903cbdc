/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
