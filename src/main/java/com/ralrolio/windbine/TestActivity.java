/*
 * Test screen that scans devices into a grid and, after a numeric code is entered, reconnects the
 * chosen device with a three-attempt retry. Discovery first starts 3 s after creation, when the
 * grid is shown and bound to its adapter. On later resumes it starts directly, because the static
 * isShow flag is then set. A separate one-second loop feeds random values into the line chart.
 * Pausing stops discovery, unregisters the receiver and empties the device list.
 */
package com.ralrolio.windbine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.receiver.DataChangeReceiver;
import com.ralrolio.windbine.service.DeviceDiscoverService;
import com.ralrolio.windbine.utillity.DialogFactory;
import com.ralrolio.windbine.view.DeviceListAdapter;
import com.ralrolio.windbine.view.DynamicLineChart;

public class TestActivity extends AppCompatActivity implements DeviceDiscoverService.DiscoverCallback {
    private static final int REQUEST_ENABLE_BT = 5;

    private Handler mHandler = new Handler();
    private DeviceDiscoverService mDeviceDiscoverService;
    private DeviceListAdapter mDeviceListAdapter;
    private GridView mDeviceListView;
    private DynamicLineChart mChart;
    private Device mSelectedDevice;
    private String inputCode;
    /**
     * Static, so after the first delayed search has run, every later instance starts discovery
     * directly in onResume.
     */
    private static boolean isShow = false;
    private int retry_count = 0;

    private View mProgress;

    /**
     * Once the selected device is connected and its code matches the entered one, stops the
     * retries and opens the status screen, handing the device over disconnected so that the
     * status screen starts its own connection cycle.
     */
    private void goStatusView(){
        if (mSelectedDevice != null && mSelectedDevice.isConnected() && mSelectedDevice.checkDeviceCode(inputCode)) {
            mHandler.removeCallbacks(retryRunnable);
            mProgress.setVisibility(View.GONE);
            mSelectedDevice.disconnect();
            FragmentActivity.setDevice(mSelectedDevice);
            Intent intent = new Intent(this, FragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks for a numeric code. On confirm, the selected device is reconnected, the spinner is
     * shown, the attempt counter is reset to 0 and discovery is stopped, with the first retry
     * check scheduled 10 s later.
     */
    private void showCodeCheckDialog(){
        DialogFactory.showDialog(this, R.string.code_check_title, R.string.code_check_message, R.string.code_check,
                DialogFactory.InputType.NUMBER, new DialogFactory.OnConfirmCallback() {
                    @Override
                    public void onConfirm(String value) {
                        inputCode = value;
                        mSelectedDevice.disconnect();
                        mSelectedDevice.connect();
                        mProgress.setVisibility(View.VISIBLE);
                        retry_count = 0;
                        // Starts the retry chain: the checks at about 10, 20 and 30 s reconnect,
                        // and the one at about 40 s gives up.
                        mHandler.postDelayed(retryRunnable, 10000);
                        // Scanning pauses during the connection attempt; the failure branch of
                        // retryRunnable restarts it.
                        mDeviceDiscoverService.stopDiscover();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDeviceListView = (GridView) findViewById(R.id.device_list);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item by grid position, so it relies on the adapter that
                // mSearchRunnable bound to the grid.
                Device device = (Device) mDeviceListAdapter.getItem(position);
                mSelectedDevice = device;
                showCodeCheckDialog();
            }
        });
        mChart = (DynamicLineChart) findViewById(R.id.chart);
        // The first search waits 3 s; by then onResume has assigned mDeviceDiscoverService, which
        // mSearchRunnable uses.
        mHandler.postDelayed(mSearchRunnable, 3000);
        mDeviceListAdapter = new DeviceListAdapter();
        mProgress = findViewById(R.id.progress);

        // Starts the chart demo loop, which re-posts itself every second.
        mHandler.postDelayed(chartRunnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothManager mBluetoothManager = null;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (!mBluetoothAdapter.isEnabled()) {

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        mDeviceDiscoverService = DeviceDiscoverService.getDiscoverService(this);
        // On the first instance isShow is still false, so mSearchRunnable starts discovery
        // instead.
        if (isShow) {
            mDeviceDiscoverService.startDiscover(this);
        } else {
            // onPause drops a search that has not run yet, so it is scheduled again here.
            mHandler.removeCallbacks(mSearchRunnable);
            mHandler.postDelayed(mSearchRunnable, 3000);
        }
        mProgress.setVisibility(View.GONE);
        // Clearing the lifecycle helper's device keeps its reconnect loop from acting while this
        // screen is shown.
        LifeCycleCallbacks.get().setConnectedDevice(null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataChangeReceiver.DATA_CHANGE);
        filter.addAction(Device.ACTION_FIRMWARE_UPDATE);
        registerReceiver(mBroadcast, filter);
    }

    @Override
    protected void onPause() {
        // Stopping discovery and clearing the adapter means the grid is refilled by discovery on
        // the next resume. A pending search or retry would start discovery again while paused.
        mHandler.removeCallbacks(mSearchRunnable);
        mHandler.removeCallbacks(retryRunnable);
        mDeviceDiscoverService.stopDiscover();
        unregisterReceiver(mBroadcast);
        mDeviceListAdapter.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the chart demo loop, which would otherwise keep this activity alive.
        mHandler.removeCallbacks(chartRunnable);
        super.onDestroy();
    }

    DataChangeReceiver mBroadcast = new DataChangeReceiver() {

        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            // Reacts only to the data-change action; firmware_update broadcasts are received but
            // ignored.
            if (DataChangeReceiver.DATA_CHANGE.equals(action)) {
                goStatusView();
            }
        }
    };

    @Override
    public void onDeviceDiscover(Device device) {
        mDeviceListAdapter.addDevice(device);
        // One device gets a single column; from two devices on, the grid uses two.
        if (mDeviceListAdapter.getCount() == 1) {
            mDeviceListView.setNumColumns(1);
        } else {
            mDeviceListView.setNumColumns(2);
        }
    }

    @Override
    public void onDeviceDisconnect(Device device) {

    }

    /**
     * Shows the grid, sets isShow, starts discovery and binds the adapter that onDeviceDiscover
     * fills.
     */
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceListView.setVisibility(View.VISIBLE);
            isShow = true;
            mDeviceDiscoverService.startDiscover(TestActivity.this);
            mDeviceListView.setAdapter(mDeviceListAdapter);
        }
    };

    private Runnable chartRunnable = new Runnable() {
        @Override
        public void run() {
            // Math.random() lies in [0, 1), so each chart point lies in [0, 100).
            mChart.addData((float)( Math.random() * 100));
            mHandler.postDelayed(chartRunnable, 1000);
        }
    };

    /**
     * Makes up to three reconnect attempts 10 s apart; the run after the third restarts discovery,
     * hides the spinner and shows a failure toast.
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
                mDeviceDiscoverService.startDiscover(TestActivity.this);
                mProgress.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, "Connect fail.", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onDiscoverFinish() {
        // Restarting on every finish keeps scanning in a loop until onPause or a confirmed code
        // stops it.
        mDeviceDiscoverService.startDiscover(this);
    }
}
