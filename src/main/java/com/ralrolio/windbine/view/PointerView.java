/*
 * Draws a bare needle gauge: a small filled hub at the centre and a tapered needle rotated by the
 * value. onMeasure fits a centred square whose side is min(width, height) minus the left padding
 * and stores its radius. onDraw sizes the hub and needle from that radius, and setPercentage
 * stores the value and requests a layout and a redraw.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrolio.windbine.R;

public class PointerView extends View {

    private RectF mArcRect;
    private float mArcRadius;
    private float arcDiameter;
    private float mPercentage;
    private Paint mArcPaint;
    private Paint mPointer;
    private int mPointerColor;
    private RadialGradient mGradient;


    public PointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mArcRect = new RectF();
        mArcRadius = 0f;
        mPercentage = 0;
        mArcPaint = new Paint();
        mPointer = new Paint();

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.PointerView, defStyleAttr, defStyleAttr);
        // Index 0 of the PointerView styleable is the needle colour, white by default.
        mPointerColor = styles.getColor(0, Color.WHITE);
        styles.recycle();
    }

    public PointerView(Context context) {
        this(context, null);
    }

    public PointerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mArcPaint.setColor(mPointerColor);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.FILL);
        // The hub radius is a twentieth of the arc radius, so a radius of 100 gives a hub of 5.
        canvas.drawCircle(mArcRect.centerX(), mArcRect.centerY(), mArcRadius/20, mArcPaint);

        // With radius 100 the needle runs 50 out to the left of the centre. Its outer end is 3.33
        // tall, and its base at the centre is 10 tall, matching the hub's diameter.
        float p_h = mArcRadius/20/3;
        float p_w = mArcRadius/20;
        float p_l = mArcRadius/2;

        Path path = new Path();
        path.moveTo(mArcRect.centerX()-p_l, mArcRect.centerY()+p_h);
        path.lineTo(mArcRect.centerX()-p_l, mArcRect.centerY()-p_h);
        path.lineTo(mArcRect.centerX(), mArcRect.centerY() - p_w);
        path.lineTo(mArcRect.centerX(), mArcRect.centerY() + p_w);
        path.close();

        mPointer = new Paint();
        mPointer.setColor(mPointerColor);
        mPointer.setStyle(Paint.Style.FILL);
        // At 0% the needle points left; 50% turns it 90 degrees clockwise to point up, and 100%
        // turns it 180 degrees to point right.
        canvas.rotate(180*mPercentage/100, mArcRect.centerX(), mArcRect.centerY());
        canvas.drawPath(path, mPointer);
    }


    protected void setPercentage(float percentage) {
        this.mPercentage = percentage;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height); // Get View Minimum Size

        // For a 200x200 view with no padding the diameter is 200 and the radius 100.
        arcDiameter = min - getPaddingLeft(); // Calculate the Arc Diameter
        mArcRadius = arcDiameter / 2;

        // height/2 and width/2 use integer division before the float subtraction centres the
        // square.
        float top = height / 2 - (arcDiameter / 2);
        float left = width / 2 - (arcDiameter / 2);
        mArcRect.set(left, top, left + arcDiameter, top + arcDiameter);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
