/*
 * Abstract discovery API. getDiscoverService lazily creates one BleService and returns that same
 * instance on every later call, while each call also overwrites the static mContext. Results come
 * back through DiscoverCallback.
 */
package com.ralrolio.windbine.service;

import android.content.Context;

import com.ralrolio.windbine.module.Device;

/**
 * Base discover service.
 * Discover devices around.
 * Connect and disconnect device.
 */
abstract public class DeviceDiscoverService {

    private final static String TAG = DeviceDiscoverService.class.getSimpleName();

    public static DeviceDiscoverService mInstance;
    static Context mContext;

    boolean isDiscover = false;

    DiscoverCallback mDiscoverCallback;

    public static DeviceDiscoverService getDiscoverService(Context context){
        mContext = context;
        // The singleton keeps the context passed on the first call; later calls only update the
        // static field.
        if(mInstance == null){
            mInstance = new BleService(context);
        }
        return mInstance;
    }

    public abstract void startDiscover(DiscoverCallback callback);

    public abstract void stopDiscover();

    public abstract void disconnectDevice(Device device);

    public abstract void connectToDevice(Device device);

    public interface DiscoverCallback{
        void onDeviceDisconnect(Device device);
        void onDeviceDiscover(Device device);
        void onDiscoverFinish();
    }
}
