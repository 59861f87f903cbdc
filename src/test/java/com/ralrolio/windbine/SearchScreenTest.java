/*
 * Covers the search screen, MainActivity: the application class and the launcher entry, how scan
 * results fill the DeviceTableLayout, and the request to turn Bluetooth on. Tests wait with idle
 * before counting cells so that scan callbacks have run first.
 */
package com.ralrolio.windbine;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TableRow;

import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.view.DeviceTableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import stubs.MpptController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchScreenTest extends AppTestBase {

    /**
     * The application Robolectric created from the manifest.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sums the children of every row, so the count does not depend on how the cells are split into
     * rows.
     */
    private int cells() {
        DeviceTableLayout table = main.get().findViewById(R.id.device_list);
        int count = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            count += ((TableRow) table.getChildAt(i)).getChildCount();
        }
        return count;
    }

    @Test
    public void appStartsOnTheSearchScreenWithLifecycleTrackingRegisteredOnce() throws Exception {
        assertTrue(app instanceof ConverterApplication);
        LifeCycleCallbacks callbacks = LifeCycleCallbacks.get();
        // A second init must keep the instance that was fetched before it.
        LifeCycleCallbacks.init(app);
        assertSame(callbacks, LifeCycleCallbacks.get());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void listsEachControllerOnceWithItsNameAndAgainAfterResume() {
        MpptController second = new MpptController("00:11:22:33:44:66");
        // The screen is expected to show "Shed" even though it builds its own Device objects, so a
        // name set here has to be kept by address rather than in this object.
        new Device(app, second.device).setName("Shed");
        controller.advertise();
        // Repeated advertisements of one address must still yield exactly one cell.
        controller.advertise();
        second.advertise();
        controller.advertise();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        assertEquals(2, cells());
        // Both cells fit in a single row.
        assertEquals(1, ((DeviceTableLayout) main.get().findViewById(R.id.device_list)).getChildCount());
        // Compared as sets, because the order of the cells is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Windbine", "Shed")), new HashSet<>(Arrays.asList(
                cell(main.get(), 0).getText().toString(), cell(main.get(), 1).getText().toString())));

        main.pause();
        // Pausing must leave no scan callback registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        main.resume();
        idle(100);
        // After resume the list again has two cells, neither lost nor duplicated.
        assertEquals(2, cells());
    }

    @Test
    public void asksToTurnBluetoothOnWhenOffAndScansOnceItIs() {
        BluetoothAdapter.getDefaultAdapter().disable();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // With Bluetooth off the screen asks to enable it and lists nothing.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(0, cells());

        BluetoothAdapter.getDefaultAdapter().enable();
        controller.advertise();
        // Reports RESULT_OK as if the user had agreed; the controller advertised beforehand, so
        // the scan that starts now finds it within 100 ms.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(1, cells());
    }
}
