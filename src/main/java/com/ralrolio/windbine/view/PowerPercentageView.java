/*
 * Wraps a PercentagePointerView in an inflated layout and forwards percentage updates to it. The
 * constructor inflates the layout first and then sets 0, so the gauge starts at 0%.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrolio.windbine.R;

public class PowerPercentageView extends RelativeLayout{
    private PercentagePointerView mPointView;

    public PowerPercentageView(Context context) {
        this(context, null);
    }

    public PowerPercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerPercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setPercentage(0);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.power_percentage_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);

        // The layout has to hold a PercentagePointerView with id power_pointer, since
        // setPercentage relies on this lookup.
        mPointView = (PercentagePointerView) view.findViewById(R.id.power_pointer);

    }

    public void setPercentage(float percentage){
        // Sharing the package is what lets this class call the protected setter.
        mPointView.setPercentage(percentage);
    }
}
