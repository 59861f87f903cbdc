/*
 * Stand-in for the chart library, which no registry reachable here serves: only the members that
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the grid and the lines of the entries inside the visible X window, scaled to the left
 * axis. Touch, legend and labels are kept as set and not drawn.
 */
public class LineChart extends View {

    private static final int GRID_LINES = 4;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    /**
     * These flags are never read here; in the library they switch the chart's touch, drag, scale
     * and zoom gestures on or off.
     */
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor;
    private float mVisibleXRangeMinimum = 0f;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewX = 0f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setData(LineData data) {
        mData = data;
        mViewX = 0f;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    /**
     * Only redraws, unlike the library, which also recalculates the axes and legend from the data;
     * here the X range changes only through LineData.notifyDataChanged.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        mVisibleXRangeMinimum = range;
    }

    /**
     * Moves the left edge of the window to x, as far as the entries reach.
     */
    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    /**
     * Width of the window: the entries' X range, kept between the minimum and maximum set.
     */
    public float getVisibleXRange() {
        // The library measures this width from the current viewport instead of from the data.
        float range = mData == null ? 0f : mData.getXMax() - mData.getXMin();
        return Math.max(mVisibleXRangeMinimum, Math.min(mVisibleXRangeMaximum, range));
    }

    public float getLowestVisibleX() {
        if (mData == null) {
            return 0f;
        }
        return Math.max(mData.getXMin(), Math.min(mViewX, mData.getXMax() - getVisibleXRange()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(0, 0, width, height, mPaint);
        }
        float yMin = mAxisLeft.getAxisMinimum();
        float yRange = mAxisLeft.getAxisMaximum() - yMin;
        float xRange = getVisibleXRange();
        if (mData == null || yRange <= 0 || xRange <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(0xff888888);
            mPaint.setStrokeWidth(1f);
            for (int i = 1; i <= GRID_LINES; i++) {
                float y = height * i / (GRID_LINES + 1);
                canvas.drawLine(0, y, width, y, mPaint);
            }
        }
        float xMin = getLowestVisibleX();
        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            Entry last = null;
            for (Entry entry : set.getEntries()) {
                if (entry.getX() >= xMin && entry.getX() <= xMin + xRange) {
                    if (last != null) {
                        canvas.drawLine((last.getX() - xMin) / xRange * width,
                                height - (last.getY() - yMin) / yRange * height,
                                (entry.getX() - xMin) / xRange * width,
                                height - (entry.getY() - yMin) / yRange * height, mPaint);
                    }
                    last = entry;
                }
            }
        }
    }
}
