/*
 * Shows seven weekday checkboxes inside a RelativeLayout and keeps a Timer's repeat set in step
 * with them. The first onLayout pass inflates the repeat list, maps each checkbox to its Weekday
 * and registers this layout as their listener. After that, each tick or untick adds or removes
 * that day through the timer. setTimer reads the map, so it has to run after the first layout
 * pass. A timer has to be set before any checkbox changes, because the listener writes to it.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Timer;

import java.util.HashMap;
import java.util.Map;

public class Repeatlayout extends RelativeLayout implements Checkbox.OnCheckedChangeListener {
    /**
     * Timer that the checkbox listener edits; stays null until setTimer is called.
     */
    private Timer mTimer;
    /**
     * Links each inflated checkbox to its day; stays null until the first onLayout builds it.
     */
    private Map<Checkbox, Timer.Weekday> mCheckboxMap;
    /**
     * Guards onLayout so the list is inflated and added only once.
     */
    private boolean isInit =false;

    public void setTimer(Timer timer) {
        mTimer = timer;

        for (Checkbox checkbox : mCheckboxMap.keySet()) {
            if (mTimer.getRepeat().contains(mCheckboxMap.get(checkbox))) {
                // Days already in the timer's repeat set get their checkbox checked here; days not
                // in the set are left as they are.
                checkbox.setChecked(true);
            }
        }
    }

    /**
     * Only makes the layout fill its parent; the checkboxes are created later, in onLayout.
     */
    public Repeatlayout(Context context) {
        super(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }


    /**
     * Finds the day for the checkbox that changed and adds it to, or removes it from, the timer's
     * repeat set.
     */
    @Override
    public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
        if(isChecked){
            mTimer.addRepeat(mCheckboxMap.get(buttonView));
        }else {
            mTimer.removeRepeat(mCheckboxMap.get(buttonView));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first pass inflates the list, fills the map and adds the child view; the next
        // pass measures and places it.
        if (isInit) {
            return;
        }
        isInit = true;
        // The list is inflated without a parent; its size comes from the params set below.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.repeat_list, null);

        mCheckboxMap =new HashMap<>();

        Checkbox checkbox = (Checkbox) rootView.findViewById(R.id.check_sun);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.SUN);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_mon);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.MON);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_tue);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.TUE);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_wed);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.WED);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_thu);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.THU);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_fri);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.FRI);

        checkbox = (Checkbox) rootView.findViewById(R.id.check_sat);
        checkbox.setOnCheckedChangeListener(this);
        mCheckboxMap.put(checkbox, Timer.Weekday.SAT);


        // The inflated list gets a fixed size of 100 by 100 pixels inside this layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
        rootView.setLayoutParams(params);
        addView(rootView, params);



    }


}
