/*
 * Draws a round gauge made of a gradient ring, the percentage as centred text, and a needle
 * rotated to the value. onMeasure fits a centred square whose side is min(width, height) minus the
 * left padding, and builds the ring's radial gradient from that size. onDraw scales every shape
 * from the resulting radius, so drawing relies on a measure having run first. setPercentage stores
 * the value and asks for both a new layout and a redraw.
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
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralrolio.windbine.R;

public class PercentagePointerView extends View {

    private RectF mArcRect;
    private float mArcRadius;
    private float arcDiameter;
    private float mPercentage;
    private Paint mArcPaint;
    private Paint mPointer;
    private Paint mText;
    private int mPointerColor;
    private int mTextColor;
    private RadialGradient mGradient;


    public PercentagePointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mArcRect = new RectF();
        mArcRadius = 0f;
        mPercentage = 0;
        mArcPaint = new Paint();
        mPointer = new Paint();
        mText = new Paint();

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.PointerView, defStyleAttr, defStyleAttr);
        // When the attributes are absent, the pointer colour defaults to RGB 255, 203, 5 and the
        // text colour to white.
        int default_color = Color.rgb(255, 203, 5);
        mPointerColor = styles.getColor(0, default_color);
        mTextColor = styles.getColor(1, Color.WHITE);
        styles.recycle();
    }

    public PercentagePointerView(Context context) {
        this(context, null);
    }

    public PercentagePointerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float element = mArcRadius;
        // Ring sizes scale from the arc radius: with a radius of 120 the base is 50, so the ring
        // is drawn at radius 37.5 with a stroke of 12.5.
        float circle_radius = element * 5 / 12;

        mArcPaint.setColor(mPointerColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(circle_radius/4);
        // The shader replaces the paint colour. The gradient is transparent for the inner 75% of
        // its radius and ramps to the pointer colour at its edge.
        mArcPaint.setShader(mGradient);
        canvas.drawCircle(mArcRect.centerX(), mArcRect.centerY(), circle_radius*3/4, mArcPaint);

        // The needle is a trapezoid. With radius 120, its outer end sits 90 from the centre and is
        // 1.67 tall, and its inner end at 45 is 5 tall.
        float p_h = circle_radius/20/3;
        float p_w = circle_radius/20;
        float p_l = element * 3/4;

        mText.setTextSize(mArcRadius/4);
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setColor(mTextColor);
        // %.0f rounds to a whole number, so 42.6 is drawn as 43%.
        String text = String.format("%.0f%%",mPercentage);
        // Shifting the baseline down by an eighth of the radius, half the text size, roughly
        // centres the text vertically.
        canvas.drawText(text, mArcRect.centerX(), mArcRect.centerY()+mArcRadius/8, mText);

        Path path = new Path();
        path.moveTo(mArcRect.centerX()-p_l, mArcRect.centerY()+p_h);
        path.lineTo(mArcRect.centerX()-p_l, mArcRect.centerY()-p_h);
        path.lineTo(mArcRect.centerX()-element*9/24, mArcRect.centerY()-p_w);
        path.lineTo(mArcRect.centerX()-element*9/24, mArcRect.centerY()+p_w);
        path.close();

        mPointer.setColor(mPointerColor);
        mPointer.setStyle(Paint.Style.FILL);
        // The rotation comes after the ring and text are drawn, so only the needle turns. At
        // rotation 0 it points left. The angle is 252 * p / 100 - 36 degrees clockwise: 0% sits at
        // -36, 50% at 90 (pointing up) and 100% at 216.
        canvas.rotate(252*(mPercentage)/100 -36, mArcRect.centerX(), mArcRect.centerY());
        canvas.drawPath(path, mPointer);
    }


    protected void setPercentage(float percentage) {
        this.mPercentage = percentage;
        // requestLayout measures the view again; invalidate redraws it even when its size stays.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height); // Get View Minimum Size

        // Calculate the Arc Diameter, at least 1
        if ((min-getPaddingLeft()) > 0){
            arcDiameter = min - getPaddingLeft();
        }
        else {
            arcDiameter = 1;
        }

        mArcRadius = arcDiameter / 2;

        // Centres the square in the view: for a 300x200 view with 20 left padding, the diameter is
        // 180, so left is 60 and top is 10.
        float top = height / 2 - (arcDiameter / 2);
        float left = width / 2 - (arcDiameter / 2);
        mArcRect.set(left, top, left + arcDiameter, top + arcDiameter);

        // The gradient depends on the measured centre and radius, so it is rebuilt on each measure
        // and onDraw uses the most recent one.
        mGradient = new RadialGradient(mArcRect.centerX(),
                mArcRect.centerY(),
                mArcRadius*9/24,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, mPointerColor},
                new float[]{0,0.75f,1},
                Shader.TileMode.CLAMP);

        // The view's own size still comes from the default measure; only the drawing geometry is
        // derived above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
