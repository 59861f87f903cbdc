/*
 * Checks that a connected Device gets its link back while an activity is in front and drops it
 * shortly after the last pause. Link loss is forced through the shadow of the newest
 * BluetoothGatt, and the idle steps mark the time windows in which each change is expected.
 */
package com.ralrolio.windbine;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;

import com.ralrolio.windbine.module.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifeCycleCallbacksTest extends AppTestBase {

    private void linkLost() {
        // The newest entry is the current link; earlier entries come from earlier connects.
        List<BluetoothGatt> links = shadowOf(controller.device).getBluetoothGatts();
        shadowOf(links.get(links.size() - 1)).notifyDisconnection(controller.device.getAddress());
        idle(100);
    }

    @Test
    public void reconnectsWhileAScreenIsInFrontAndDisconnectsAfterTheLastPause() {
        Device device = new Device(RuntimeEnvironment.getApplication(), controller.device);
        device.connect();
        idle(500);
        // With no screen resumed, a lost link is expected to stay down.
        linkLost();
        assertFalse(device.isConnected());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        idle(500);
        assertTrue(device.isConnected());
        linkLost();
        // The reconnect is expected after 29 s but within 30.5 s of the loss.
        idle(29000);
        assertFalse(device.isConnected());
        idle(1500);
        assertTrue(device.isConnected());

        // The callbacks singleton is paused and resumed by hand here, on top of the screen's own
        // lifecycle calls.
        LifeCycleCallbacks.get().pause();
        screen.pause();
        idle(600);
        assertTrue(device.isConnected());
        LifeCycleCallbacks.get().resume();
        screen.resume();
        screen.pause();
        // After this last pause the link must still be up 400 ms later and down by 600 ms.
        idle(400);
        assertTrue(device.isConnected());
        idle(200);
        assertFalse(device.isConnected());
    }
}
