/*
 * Covers TestActivity, a screen with a GridView of found controllers and a DynamicLineChart, where
 * tapping a controller asks for its code in a dialog. A right code opens the status screen; a
 * wrong one ends in a "Connect fail." toast, after which scanning starts again. enterCode runs the
 * shared steps and leaves test set for the assertions.
 */
package com.ralrolio.windbine;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrolio.windbine.view.DynamicLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestActivityTest extends AppTestBase {

    /**
     * Set by enterCode or directly by a test.
     */
    private ActivityController<TestActivity> test;

    /**
     * Opens the test screen, waits for its grid, taps the controller and enters the code.
     */
    private void enterCode(String code) {
        controller.advertise();
        test = Robolectric.buildActivity(TestActivity.class).setup();
        // By 3.1 s the grid is expected to be visible with one entry in one column, and the chart
        // to hold at least three points.
        idle(3100);
        GridView grid = test.get().findViewById(R.id.device_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, grid.getNumColumns());
        assertTrue(((DynamicLineChart) test.get().findViewById(R.id.chart)).getData().getEntryCount() >= 3);
        // No view is passed; only position 0, the first controller, matters here.
        grid.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rightCodeOpensTheStatusScreenWithTheReadings() {
        controller.code = "1234";
        controller.total = 77.7;
        enterCode("1234");
        idle(1000);
        // Within 1 s of a right code the status screen is started, the progress view is hidden and
        // no second activity is started.
        Intent intent = shadowOf(test.get()).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, test.get().findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(test.get()).getNextStartedActivity());
        test.pause();
        // Built from the recorded intent after pausing this screen, as openStatusScreen does for
        // the search screen.
        FragmentActivity status = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        idle(1000);
        assertEquals("77.7", ((TextView) status.findViewById(R.id.watt)).getText().toString());
        // Forty more seconds pass with no failure toast, so nothing left over from this screen's
        // connection reports a failure.
        idle(40000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedScreenDoesNotSearchAndClosedScreenStopsCharting() {
        controller.advertise();
        test = Robolectric.buildActivity(TestActivity.class).setup();
        idle(1000);
        test.pause();
        // While paused, the grid stays hidden and no scan callback is registered.
        idle(5000);
        GridView grid = test.get().findViewById(R.id.device_list);
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        test.resume();
        // After resume the grid comes back within 3.1 s with the controller in it.
        idle(3100);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        DynamicLineChart chart = test.get().findViewById(R.id.chart);
        // Once the screen is destroyed the chart must stop gaining points; the view is kept so it
        // can still be read afterwards.
        test.pause().stop().destroy();
        int points = chart.getData().getEntryCount();
        idle(5000);
        assertEquals(points, chart.getData().getEntryCount());
    }

    @Test
    public void wrongCodeFailsAndScanningResumes() {
        controller.code = "1234";
        enterCode("9999");
        // For 35 s there is no toast and no scan while the connection is tried; by 41 s the toast
        // has appeared, the progress view is hidden, no status screen has started and scanning is
        // running again.
        idle(35000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        idle(6000);
        assertEquals("Connect fail.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, test.get().findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(test.get()).getNextStartedActivity());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
