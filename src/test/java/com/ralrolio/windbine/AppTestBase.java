/*
 * Gives each test in this package a Robolectric run with the default Bluetooth adapter enabled and
 * one MpptController at a fixed address, plus helpers the subclasses share. bluetoothOn runs
 * before each test and clearStatics after it, resetting static fields so what one test leaves
 * behind cannot reach the next. openStatusScreen drives the search screen the way a user would and
 * leaves both main and status set, so subclasses can later pause or resume either screen.
 */
package com.ralrolio.windbine;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrolio.windbine.service.DeviceDiscoverService;
import com.ralrolio.windbine.view.DeviceTableLayout;
import com.ralrolio.windbine.view.WindbineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubs.MpptController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Bluetooth on and one controller in range; the app's static state is cleared after each test, as
 * a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Rebuilt before every test, so values a test sets on it do not carry over to the next.
     */
    protected MpptController controller;
    /**
     * Set by openStatusScreen or by a subclass; null until then.
     */
    protected ActivityController<MainActivity> main;
    protected ActivityController<FragmentActivity> status;

    @Before
    public void bluetoothOn() {
        // Enabled before any activity is built, so the screens a test opens later find Bluetooth
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = new MpptController("00:11:22:33:44:55");
    }

    @After
    public void clearStatics() throws Exception {
        // mInstance is assigned directly; the remaining fields go through clear, which uses
        // reflection so that non-public fields can be reset as well.
        DeviceDiscoverService.mInstance = null;
        clear(LifeCycleCallbacks.class, "instance", null);
        clear(WindbineFragment.class, "simpleFragment", null);
        clear(WindbineFragment.class, "advanceFragment", null);
        clear(FragmentActivity.class, "mSelectedDevice", null);
        clear(TestActivity.class, "isShow", false);
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, and the null receiver
     * works only for static fields; a wrong name throws NoSuchFieldException, which fails the test
     * during teardown.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets the controller advertise, opens the search screen and taps its first cell, as a user
     * does; the status screen then opens for it and starts connecting.
     */
    protected FragmentActivity openStatusScreen() {
        controller.advertise();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the scan result 100 ms to reach the table before the first cell is read.
        idle(100);
        cell(main.get(), 0).performClick();
        // Under Robolectric the click only records the intent; the status screen is built from
        // that intent, so it gets whatever the search screen put into it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Paused as the system would do when the new screen comes to the front.
        main.pause();
        status = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        return status.get();
    }

    protected static TextView cell(MainActivity activity, int index) {
        DeviceTableLayout table = activity.findViewById(R.id.device_list);
        // Two cells per TableRow: index 3 gives row 3 / 2 = 1 and column 3 % 2 = 1.
        return (TextView) ((TableRow) table.getChildAt(index / 2)).getChildAt(index % 2);
    }

    protected static int resId(Drawable drawable) {
        // Returns 0 when there is no drawable, so tests can compare against a resource id without
        // a null check.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    protected static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due in that window.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
