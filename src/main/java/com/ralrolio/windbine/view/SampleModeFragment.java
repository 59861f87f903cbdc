/*
 * Simple-mode screen for one device: a turbine animation, a wind icon, a total-power readout, a
 * battery icon and a brake button. updateView first picks power and voltage thresholds from the
 * device's MPPT type. It then compares charge power and battery voltage against those thresholds
 * to choose the animation and icons. onCreateView binds the view fields, so it has to run before
 * updateView. The brake button acts on the device last passed to updateView.
 */
package com.ralrolio.windbine.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Device;

public class SampleModeFragment extends WindbineFragment {
    /**
     * Its background holds the turbine animation drawable that updateView swaps, starts and stops.
     */
    private ImageView mWindbine;
    private TextView  mWattView;
    private ImageButton mBrakeView;
    private ImageView mBatteryView, mWindView;
    private boolean isShow=false;
    /**
     * Device from the last updateView call; the brake button acts on it and does nothing while it
     * is null.
     */
    private Device mSelectedDevice=null;


    /**
     * Thresholds are chosen from the passed device's rated type; unlisted types keep the defaults.
     */
    @Override
    public void updateView(Device device) {
        // Defaults apply to types the switch does not list; they match the 400W 12V case except
        // for battery_low, which is 12.0 here against 11.7 there.
        float power_min=0.5f, power_mid=100f, power_high=200f, battery_low=12.0f, batter_mid=12.8f;

        mSelectedDevice = device;
        if(mSelectedDevice!=null){
            switch (mSelectedDevice.getMpptType()){
                case W_400W_12V:
                    power_min = 0.5f;
                    power_mid = 100;
                    power_high = 200;
                    battery_low = 11.7f;
                    batter_mid = 12.8f;
                    break;


                case W_600W_12V:

                    power_min = 0.5f;
                    power_mid = 130;
                    power_high = 250;
                    battery_low = 11.7f;
                    batter_mid = 12.8f;
                    break;

                case W_600W_24V:

                    power_min = 0.5f;
                    power_mid = 130;
                    power_high = 250;
                    battery_low = 23;
                    batter_mid = 25.6f;
                    break;

                case W_1000W_24V:

                    power_min = 5;
                    power_mid = 180;
                    power_high = 450;
                    battery_low = 23;
                    batter_mid = 25.6f;
                    break;

                case W_1000W_48V:

                    power_min = 5;
                    power_mid = 180;
                    power_high = 450;
                    battery_low = 46;
                    batter_mid = 51.0f;
                    break;

                case W_1500W_24V:

                    power_min = 10;
                    power_mid = 220;
                    power_high = 700;
                    battery_low = 22;
                    batter_mid = 25.6f;
                    break;

                case W_1500W_48V:

                    power_min = 10;
                    power_mid = 220;
                    power_high = 700;
                    battery_low = 46;
                    batter_mid = 51.0f;
                    break;

                default:
                    break;
            }
        }


        //update Wind
        if(device.getChargePower()<power_min){
            // Below power_min, the current background animation is stopped rather than replaced,
            // so it has to already be an AnimationDrawable, from the layout or an earlier call;
            // the wind icon is cleared. Example: a 1000W 24V unit charging at 3 W is below 5 and
            // stops.
            AnimationDrawable drawable =(AnimationDrawable)mWindbine.getBackground();
            drawable.stop();
            mWindView.setImageDrawable(null);

        }else if(device.getChargePower()>=power_high){
            // At or above power_high: the background is set before getBackground so start() runs
            // on the new animation. Example: a 600W 12V unit at 260 W is at or above 250 and gets
            // the high animation.
            mWindbine.setBackgroundResource(R.drawable.windanimation_high);
            AnimationDrawable drawable =(AnimationDrawable)mWindbine.getBackground();
            drawable.start();
            mWindView.setImageResource(R.drawable.wind_high);

        }else if(device.getChargePower() >= power_mid && device.getChargePower() < power_high){
            // Mid band, power_mid up to power_high. Example: a 600W 24V unit at 140 W falls
            // between 130 and 250.
            mWindbine.setBackgroundResource(R.drawable.windanimation_mid);
            AnimationDrawable drawable =(AnimationDrawable)mWindbine.getBackground();
            drawable.start();
            mWindView.setImageResource(R.drawable.wind_mid);

        }else if(device.getChargePower()>=power_min && device.getChargePower() < power_mid){
            // Low band, power_min up to power_mid. Example: a 400W 12V unit at 50 W falls between
            // 0.5 and 100.
            mWindbine.setBackgroundResource(R.drawable.windanimation_low);
            AnimationDrawable drawable =(AnimationDrawable)mWindbine.getBackground();
            drawable.start();
            mWindView.setImageResource(R.drawable.wind_low);
        }

        //update Watt View
        mWattView.setText("" + device.getTotalPower());

        //update battery
        if(device.getBatteryVoltage()>=batter_mid){
            // Battery bands: at or above batter_mid shows high, from battery_low up to batter_mid
            // shows mid, below that shows low. Example for a 48V type: 51.0 V is high, 47 V is
            // mid, 45 V is low.
            mBatteryView.setImageResource(R.drawable.battery_high);
        }else if(device.getBatteryVoltage() >= battery_low && device.getBatteryVoltage() < batter_mid){
            mBatteryView.setImageResource(R.drawable.battery_mid);

        }else if(device.getBatteryVoltage() < battery_low){
            mBatteryView.setImageResource(R.drawable.battery_low);
        }

        //update Brake
        if(device.isBrake()){
            // The brake icon follows device.isBrake() on each refresh; the click handler below
            // does not change it.
            mBrakeView.setImageResource(R.drawable.breakman_break);
        }else{
            mBrakeView.setImageResource(R.drawable.breakman_release);
        }


    }

    @Override
    public boolean isShow() {
        // Reports Fragment.isVisible(); the isShow field is not read here.
        return isVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view for the fragment manager to
        // attach.
        View rootView = inflater.inflate(R.layout.simple_mode_view, container, false);
        isShow = true;
        mWindbine = (ImageView) rootView.findViewById(R.id.windbine);
        mWattView = (TextView) rootView.findViewById(R.id.watt);
        mBrakeView=(ImageButton) rootView.findViewById(R.id.brake);
        mBatteryView=(ImageView) rootView.findViewById(R.id.battery);
        mWindView = (ImageView) rootView.findViewById(R.id.wind);

        //toggle brake on the selected device
        mBrakeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first updateView there is no device, so a tap does nothing.
                if(mSelectedDevice!=null){
                    mSelectedDevice.switchBrake();
                }
            }
        });

        return rootView;
    }



}
