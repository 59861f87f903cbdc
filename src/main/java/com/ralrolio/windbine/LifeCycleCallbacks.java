/*
 * Tracks whether any activity of the app is in front and keeps one device connected across screen
 * changes. When an activity resumes and that device is disconnected, a runnable reconnects it
 * every 30 s. When an activity pauses, a check 500 ms later disconnects the device and stops
 * reconnecting, unless another activity has resumed or pause() was called.
 */
package com.ralrolio.windbine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.ralrolio.windbine.module.Device;

public class LifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created once by init; get and getInstance return null before that.
     */
    private static LifeCycleCallbacks instance = null;
    private Handler handler = new Handler();
    public static final long CHECK_DELAY = 500;
    private Device mCurrentConnectedDevice;

    public static LifeCycleCallbacks getInstance() {
        return instance;
    }

    public void setConnectedDevice(Device device) {
        mCurrentConnectedDevice = device;
    }

    private LifeCycleCallbacks() {
    }

    public static void init(Application app) {
        if (instance == null) {
            instance = new LifeCycleCallbacks();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static LifeCycleCallbacks get() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // If activity A pauses and activity B resumes within 500 ms, this sets the flag back to
        // true and the delayed check keeps the device connected.
        isForeground = true;
        if (mCurrentConnectedDevice != null && !mCurrentConnectedDevice.isConnected()) {
            handler.post(reconnectRunnable);
        }
    }

    private boolean isForeground = false;
    private boolean isPause = false;

    @Override
    public void onActivityPaused(Activity activity) {
        isForeground = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isForeground && !isPause) {
                    handler.removeCallbacks(reconnectRunnable);
                    if (null != mCurrentConnectedDevice) {
                        mCurrentConnectedDevice.disconnect();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * While set, the delayed check in onActivityPaused skips the disconnect; resume() clears it.
     */
    public void pause() {
        isPause = true;
    }

    public void resume() {
        isPause = false;
    }

    /**
     * Stops rescheduling itself once the device reports connected or has been cleared to null.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentConnectedDevice != null && !mCurrentConnectedDevice.isConnected()) {
                mCurrentConnectedDevice.connect();
                handler.postDelayed(reconnectRunnable, 30000);
            }
        }
    };

}
