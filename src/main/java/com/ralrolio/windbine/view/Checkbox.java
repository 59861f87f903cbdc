package com.ralrolio.windbine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A check box that tells its own listener, which gets this Checkbox, when a tap toggles it.
 */
public class Checkbox extends CheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Checkbox buttonView, boolean isChecked);
    }

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(Checkbox.this, isChecked);
            }
        });
    }
}
