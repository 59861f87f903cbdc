/*
 * Scans for BLE devices advertising the name WIND_MPPT and reports each new one, wrapped in a
 * Device, to a DiscoverCallback. The constructor fetches the system BluetoothManager and its
 * adapter. On Lollipop and later, startDiscover uses BluetoothLeScanner with a name filter. Before
 * Lollipop, it calls startLeScan on a background thread. Both paths end in onDeviceFound, which
 * drops repeats by address using mBLEDeviceList. stopDiscover empties that list, so a device
 * already reported is reported again in the next scan session, and connecting or disconnecting is
 * handed to the Device itself.
 */
package com.ralrolio.windbine.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.ralrolio.windbine.module.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * To discover and connect/disconnect ble device.
 *
 */

public class BleService extends DeviceDiscoverService implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = BleService.class.getSimpleName();

    private static final int CONVERTER_SERVICE_UUID = 0x1821;
    private static final String DEVICE_NAME = "WIND_MPPT";

    /**
     * Set while a scan runs; startDiscover checks it so repeated calls do not start a second scan,
     * and stopDiscover resets it.
     */
    private boolean isDiscover = false;

    // ble global variable declare
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> mBLEDeviceList;
    private DiscoverCallback mDiscoverCallback;
    private ScanCallback mScanCallback;
    private static BleService mService;
    private Context mContext;

    /**
     * Construction of Ble service.
     * @param context Init context.
     */
    public BleService(Context context) {
        mContext = context;
        initDevices();
    }

    private void initDevices() {

        // Runs once. If the system has no Bluetooth service or adapter, it logs the problem and
        // leaves the field null.
        if (null == mBluetoothManager) {
            isDiscover = false;
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
            } else {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                }
            }
        }

        // Addresses of devices already reported in the current scan session.
        mBLEDeviceList = new ArrayList<>();

    }

    @Override
    public void startDiscover(DiscoverCallback discoverCallback) {
        Log.d(TAG, "startDiscover "+isDiscover);

        // A call made while a scan is running is ignored entirely, including its callback
        // argument.
        if (!isDiscover) {

            isDiscover = true;
            mDiscoverCallback = discoverCallback;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                ParcelUuid.fromString("00003800-0000-1000-8000-00805f9b34fb");
                ParcelUuid.fromString("FFFFFFFF-0000-0000-0000-000000000000");

                // Filters by advertised name; onDeviceFound checks the name again, and that check
                // is the only filter on the pre-Lollipop path.
                ScanFilter filter = new ScanFilter.Builder().setDeviceName(DEVICE_NAME).build();

                // The callback is created once and reused, so stopScan receives the same instance
                // that startScan registered, which it needs to stop the scan.
                if (mScanCallback == null) {
                    mScanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                BluetoothDevice device = result.getDevice();
                                onDeviceFound(device);
                            }
                        }
                    };
                }

                scanner.startScan(Arrays.asList(filter), settings, mScanCallback);
            }else{
                // Results from this path arrive through onLeScan on this object.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.startLeScan(BleService.this);
                    }
                }).start();
            }
        }
    }

    @Override
    public void stopDiscover() {
        // Cleared even when no scan is running, so the next session reports every matching device
        // again.
        mBLEDeviceList.clear();

        if(isDiscover) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                scanner.stopScan(mScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(this);
            }
            isDiscover = false;
        }
    }

    @Override
    public void disconnectDevice(Device device) {
        device.disconnect();
    }

    @Override
    public void connectToDevice(Device device) {
        device.connect();
    }

    private void onDeviceFound(BluetoothDevice bluetoothDevice){
        // getName() can be null; DEVICE_NAME.equals(null) is false, so unnamed devices are
        // skipped.
        if(bluetoothDevice != null && DEVICE_NAME.equals(bluetoothDevice.getName())) {

            boolean devFound = false;
            // Linear search by address. For example, ten advertisements from one address in a
            // session yield one Device and one onDeviceDiscover call.
            for(BluetoothDevice ble : mBLEDeviceList){
                if(ble.getAddress().equals(bluetoothDevice.getAddress())){
                    devFound = true;
                    break;
                }
            }

            if(!devFound) {
                mBLEDeviceList.add(bluetoothDevice);
                Device device = new Device(mContext, bluetoothDevice);
                mDiscoverCallback.onDeviceDiscover(device);
            }

        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d(TAG, "onLeScan "+ device.getName());
        onDeviceFound(device);
    }
}
