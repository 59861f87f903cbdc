/*
 * Hosts the two-page status screen for the device that the search screen passes in through the
 * static setDevice before this activity starts. While the activity is resumed, a receiver listens
 * for the data-change broadcast. Each broadcast refreshes whichever of the two pages is showing.
 * When the device reports connected, the broadcast also schedules a status request three seconds
 * later. A retry runnable on the main-thread handler reconnects a device that is not connected, up
 * to three times and ten seconds apart. Pausing unregisters the receiver and disconnects the
 * device, so each resume starts a fresh connection cycle.
 */
package com.ralrolio.windbine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.receiver.DataChangeReceiver;
import com.ralrolio.windbine.view.AdvanceModeFragment;
import com.ralrolio.windbine.view.WindbineFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private List<Device> mDeviceList;
    /**
     * Static so the search screen can hand over the device before this activity exists; every
     * instance shares the same value.
     */
    private static Device mSelectedDevice;
    private View mProgress;
    private Handler mHandler = new Handler();
    private static boolean isShow = false;
    /**
     * Counts reconnect attempts made by retryRunnable; onResume resets it, so each resume gets its
     * own three attempts.
     */
    private int retry_count = 0;

    public static void setDevice(Device device){
        mSelectedDevice = device;
    }

    /**
     * Hides the spinner and pushes the device state into each page, by index 0 and 1, that is
     * currently showing.
     */
    private void goStatusView() {
        mProgress.setVisibility(View.GONE);
        if(WindbineFragment.getFragment(0).isShow()){
            WindbineFragment.getFragment(0).updateView(mSelectedDevice);
        }if(WindbineFragment.getFragment(1).isShow()){
            WindbineFragment.getFragment(1).updateView(mSelectedDevice);
        }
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
        // Clearing the lifecycle helper's device stops its own reconnect loop, which only acts on
        // a non-null device, while this screen manages the connection.
        LifeCycleCallbacks.get().setConnectedDevice(null);

        // Both actions are registered, but onReceive acts only on the data-change action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataChangeReceiver.DATA_CHANGE);
        filter.addAction(Device.ACTION_FIRMWARE_UPDATE);
        registerReceiver(mBroadcast, filter);
        // The spinner stays visible until the first data-change broadcast reaches goStatusView.
        mProgress.setVisibility(View.VISIBLE);
        // Only a device that is not yet connected starts the retry loop; removing before posting
        // keeps a single pending retry if onResume runs again before any broadcast.
        if(mSelectedDevice != null && !mSelectedDevice.isConnected()) {
            retry_count = 0;
            mHandler.removeCallbacks(retryRunnable);
            mHandler.post(retryRunnable);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcast);
        if(mSelectedDevice != null)
            mSelectedDevice.disconnect();
        // Removing every callback stops updateViewRunnable's one-second loop if it had been
        // started, a pending reconnect check and the delayed status requests, so none of them acts
        // on the device just disconnected; onResume starts the connection cycle again.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mDeviceList = new ArrayList<>();

        // onResume, which always follows onCreate, sets this view's visibility, so it must be
        // found here.
        mProgress = findViewById(R.id.progress);

    }

    /**
     * Supplies the two fixed pages from WindbineFragment.getFragment, the same instances that
     * goStatusView and updateViewRunnable update by index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return WindbineFragment.getFragment(position);

        }

        @Override
        public int getCount() {
            // Must match the indexes 0 and 1 that getPageTitle and goStatusView handle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 yields a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = "Sample Mode";
                    break;
                case 1:
                    title = "Advance Mode";
                    break;

            }
            return title;
        }
    }

    /**
     * Request code for the system enable-Bluetooth dialog; this class does not override
     * onActivityResult, so the result is not read here.
     */
    private static final int REQUEST_ENABLE_BT = 5;

    DataChangeReceiver mBroadcast = new DataChangeReceiver() {

        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            if (DataChangeReceiver.DATA_CHANGE.equals(action)) {
                if(mSelectedDevice.isConnected()) {
                    mHandler.removeCallbacks(retryRunnable);
                    // Each broadcast posts its own delayed request, so three broadcasts within one
                    // second queue three updateStatus calls about three seconds later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSelectedDevice.updateStatus();
                        }
                    }, 3000);
                }
                    // Runs whether or not the device is connected, so the first broadcast always
                    // hides the spinner.
                    goStatusView();
            }
        }
    };

    /**
     * Re-posts itself every 1000 ms and refreshes page 1 while it is showing; the cast requires
     * getFragment(1) to be an AdvanceModeFragment.
     */
    private Runnable updateViewRunnable = new Runnable() {
        @Override
        public void run() {
            AdvanceModeFragment fragment = (AdvanceModeFragment)WindbineFragment.getFragment(1);
            if(fragment.isShow()) {
                fragment.updateView(mSelectedDevice);
            }
            mHandler.postDelayed(updateViewRunnable, 1000);
        }
    };

    /**
     * Each attempt disconnects, connects again and schedules the next check 10 s later; a
     * broadcast with the device connected removes the pending check. Starting from 0, attempts run
     * at about 0, 10 and 20 s, and the run at about 30 s only shows the failure toast.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if(retry_count < 3) {
                mSelectedDevice.disconnect();
                retry_count += 1;
                mSelectedDevice.connect();
                mHandler.postDelayed(retryRunnable, 10000);
            }else{
                Toast.makeText(FragmentActivity.this, "Connect fail.", Toast.LENGTH_LONG).show();
            }
        }
    };
}
