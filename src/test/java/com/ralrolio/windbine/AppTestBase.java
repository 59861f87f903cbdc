package com.ralrolio.windbine;

import android.bluetooth.BluetoothAdapter;

import com.ralrolio.windbine.service.DeviceDiscoverService;
import com.ralrolio.windbine.view.WindbineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

    protected MpptController controller;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = new MpptController("00:11:22:33:44:55");
    }

    @After
    public void clearStatics() throws Exception {
        DeviceDiscoverService.mInstance = null;
        clear(LifeCycleCallbacks.class, "instance", null);
        clear(WindbineFragment.class, "simpleFragment", null);
        clear(WindbineFragment.class, "advanceFragment", null);
        clear(FragmentActivity.class, "mSelectedDevice", null);
        clear(TestActivity.class, "isShow", false);
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
