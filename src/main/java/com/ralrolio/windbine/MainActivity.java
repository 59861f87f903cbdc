/*
 * Search screen that lists the devices Bluetooth discovery finds and opens the status screen for
 * the one the user picks. Each resume clears the list, drops any previously selected device and
 * starts discovery again. Discovery restarts itself whenever a scan finishes, so scanning runs
 * until pause. Selecting a device hands it to FragmentActivity through a static setter and starts
 * that activity at once.
 */
package com.ralrolio.windbine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.receiver.DataChangeReceiver;
import com.ralrolio.windbine.service.DeviceDiscoverService;
import com.ralrolio.windbine.view.DeviceTableLayout;

public class MainActivity extends Activity implements DeviceTableLayout.OnDeviceSelectListener, DeviceDiscoverService.DiscoverCallback {

    private View mProgress;
    private DeviceTableLayout tableLayout;
    private DeviceDiscoverService mDeviceDiscoverService;
    /**
     * Set by onDeviceSelected; cleared on every resume after a disconnect, so coming back to this
     * screen ends the previous connection.
     */
    private Device mSelectedDevice;
    private Handler mHandler;
    private BluetoothAdapter mBtAdapter;
    /**
     * Attempt counter for retryRunnable; it is not reset, so the three-attempt cap applies per
     * activity instance.
     */
    private int retry_count = 0;
    /**
     * Once the receiver opens the status screen, this stops later broadcasts from opening it
     * again; every resume resets it.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        tableLayout = (DeviceTableLayout) findViewById(R.id.device_list);
        mProgress = findViewById(R.id.progress);
        tableLayout.setOnDeviceSelectListener(this);
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Discovery callbacks rebuild the table from scratch after each resume.
        tableLayout.removeAll();
        mProgress.setVisibility(View.GONE);
        isConnected = false;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        mProgress.setVisibility(View.GONE);
        // Clearing the lifecycle helper's device stops its reconnect loop while the search screen
        // is shown.
        LifeCycleCallbacks.get().setConnectedDevice(null);
        if (mSelectedDevice != null) {
            mSelectedDevice.disconnect();
            mSelectedDevice = null;
        }
        // The service is fetched on each resume and started with this activity as the callback for
        // onDeviceDiscover and onDiscoverFinish.
        mDeviceDiscoverService = DeviceDiscoverService.getDiscoverService(this);
        // Discovery starts now when Bluetooth is on, else after the user turns it on.
        checkEnableBt();
    }

    @Override
    public void onPause() {
        if (mDeviceDiscoverService != null) {
            // Stops scanning while another screen is in front; onResume starts it again.
            mDeviceDiscoverService.stopDiscover();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled here: RESULT_OK starts discovery, and any
        // other result leaves it off.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    onBluetoothEnabled();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns true when there is no adapter or the adapter is off, which is the case in which
     * checkEnableBt asks the user to turn Bluetooth on.
     */
    private boolean isBluetoothDisabled() {
        return mBtAdapter == null || !mBtAdapter.isEnabled();
    }

    private void checkEnableBt() {
        if (isBluetoothDisabled()) {
            // Bluetooth adapter isn't enable.
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            onBluetoothEnabled();
        }
    }



    /**
     * Needs mDeviceDiscoverService to be set, which onResume does.
     */
    private void onBluetoothEnabled() {
        mDeviceDiscoverService.startDiscover(this);
    }

    private static final int REQUEST_ENABLE_BT = 5;

    /**
     * Opens the status screen at once without waiting for a connection; the device goes through a
     * static setter because the intent carries no device data. The progress view shown here is
     * hidden again by onResume when the user returns.
     */
    @Override
    public void onDeviceSelected(final Device device) {
        mProgress.setVisibility(View.VISIBLE);
        mSelectedDevice = device;
        FragmentActivity.setDevice(mSelectedDevice);
        Intent intent = new Intent(this, FragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Opens the status screen only after the selected device reports connected; the isConnected
     * flag and unregistering the receiver make this happen once.
     */
    DataChangeReceiver mBroadcast = new DataChangeReceiver() {

        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            if (DataChangeReceiver.DATA_CHANGE.equals(action)) {
                if (mSelectedDevice != null && mSelectedDevice.isConnected()) {
                    Log.d("test", "mBroadcast");
                    if(!isConnected) {
                        mHandler.removeCallbacks(retryRunnable);
                        mProgress.setVisibility(View.GONE);
                        FragmentActivity.setDevice(mSelectedDevice);
                        Intent intent = new Intent(MainActivity.this, FragmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        isConnected = true;
                        unregisterReceiver(mBroadcast);
                    }
                }
            }
        }
    };


    /**
     * Reconnects the selected device up to three times, 10 s apart; the fourth run hides the
     * progress view and shows a failure toast without reposting.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retry_count < 3) {
                mSelectedDevice.disconnect();
                retry_count += 1;
                mSelectedDevice.connect();
                mHandler.postDelayed(retryRunnable, 10000);
            } else {
                mProgress.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Connect fail.", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void onDeviceDisconnect(Device device) {

    }

    @Override
    public void onDiscoverFinish() {
        mDeviceDiscoverService.startDiscover(this);
    }

    @Override
    public void onDeviceDiscover(Device device) {
        Log.d("test", "found");
        tableLayout.addDevice(device);
    }
}
