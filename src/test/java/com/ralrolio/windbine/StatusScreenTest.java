/*
 * Covers FragmentActivity, the status screen opened from the search screen: its two pages, how
 * readings map to texts and drawables, the brake buttons, the charts on the advance page, and the
 * connection attempts made when the controller is out of range. The idle steps mark windows: the
 * first reading is expected within 1.5 s of opening, a change on the controller within 3.5 s, and
 * for a controller out of range, three failed attempts and then a "Connect fail." toast between 25
 * s and 35 s.
 */
package com.ralrolio.windbine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.view.WindbineFragment;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MpptController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusScreenTest extends AppTestBase {

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resource id of the ImageView's drawable, or 0 when it has none.
     */
    private static int image(Activity root, int id) {
        return resId(((ImageView) root.findViewById(id)).getDrawable());
    }

    @Test
    public void selectedControllerIsShownOnBothPages() {
        controller.volts = 12.5f;
        controller.amps = 3.2f;
        controller.watts = 150;
        controller.total = 1234.5;
        FragmentActivity activity = openStatusScreen();
        // The progress view is visible right after opening, before the first reading arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Sample Mode", pager.getAdapter().getPageTitle(0));
        assertEquals("Advance Mode", pager.getAdapter().getPageTitle(1));

        idle(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The watt view shows the lifetime total, 1234.5, and not the current 150 W.
        assertEquals("1234.5", text(activity, R.id.watt));
        AnimationDrawable turbine = (AnimationDrawable) activity.findViewById(R.id.windbine).getBackground();
        // With 150 W and 12.5 V the turbine, wind and battery all use their mid drawables; the
        // next test expects high ones at 250 W and 13.1 V, and at 0 W and 11.0 V a stopped
        // animation, no wind image and the low battery.
        assertEquals(R.drawable.windanimation_mid, resId(turbine));
        assertTrue(turbine.isRunning());
        assertEquals(R.drawable.wind_mid, image(activity, R.id.wind));
        assertEquals(R.drawable.battery_mid, image(activity, R.id.battery));
        assertEquals("12.5", text(activity, R.id.battery_voltage));
        assertEquals("3.2", text(activity, R.id.charge_ampere));
        // 150 is shown as a float, so the text is "150.0".
        assertEquals("150.0", text(activity, R.id.charge_watt));
        assertEquals("1234.5", text(activity, R.id.life_time_watt));
    }

    @Test
    public void statusIsReadAgainAfterEachChangeAndSamplePageFollowsThresholds() {
        controller.watts = 150;
        controller.volts = 12.5f;
        FragmentActivity activity = openStatusScreen();
        idle(1500);
        controller.watts = 250;
        controller.volts = 13.1f;
        // The test makes no call here; the new values must appear within 3.5 s, so the screen
        // reads the status again on its own.
        idle(3500);
        assertEquals(R.drawable.windanimation_high, resId(activity.findViewById(R.id.windbine).getBackground()));
        assertEquals(R.drawable.wind_high, image(activity, R.id.wind));
        assertEquals(R.drawable.battery_high, image(activity, R.id.battery));
        assertEquals("250.0", text(activity, R.id.charge_watt));

        controller.watts = 0;
        controller.volts = 11.0f;
        idle(3500);
        assertFalse(((AnimationDrawable) activity.findViewById(R.id.windbine).getBackground()).isRunning());
        // At 0 W the wind image is cleared, not replaced.
        assertNull(((ImageView) activity.findViewById(R.id.wind)).getDrawable());
        assertEquals(R.drawable.battery_low, image(activity, R.id.battery));
    }

    @Test
    public void brakeButtonsBrakeAndReleaseTheTurbine() {
        FragmentActivity activity = openStatusScreen();
        idle(1500);
        // The brake picture changes within 100 ms, but the button's drawable is only checked after
        // a further 1000 ms.
        activity.findViewById(R.id.brake).performClick();
        idle(100);
        assertTrue(controller.braked);
        assertEquals(R.drawable.breakman_break, image(activity, R.id.brake));
        idle(1000);
        assertEquals(R.drawable.btn_break, image(activity, R.id.btn_break));

        // The second button releases the brake that the first one set.
        activity.findViewById(R.id.btn_break).performClick();
        idle(1000);
        assertFalse(controller.braked);
        assertEquals(R.drawable.breakman_release, image(activity, R.id.brake));
        assertEquals(R.drawable.btn_release, image(activity, R.id.btn_break));
    }

    @Test
    public void advancePageChartsTheReadingsAndDropsThemForAnotherController() {
        controller.amps = 3.2f;
        controller.watts = 150;
        FragmentActivity activity = openStatusScreen();
        // Three seconds of readings give each chart at least two points.
        idle(3000);
        LineChart current = activity.findViewById(R.id.chart_current);
        LineChart power = activity.findViewById(R.id.chart_power);
        assertTrue(current.getLineData().getEntryCount() >= 2);
        // The first point on each chart holds the values set before the screen opened.
        assertEquals(150f, power.getLineData().getDataSetByIndex(0).getEntries().get(0).getY(), 0f);
        assertEquals(3.2f, current.getLineData().getDataSetByIndex(0).getEntries().get(0).getY(), 0.01f);

        MpptController larger = new MpptController("00:11:22:33:44:66");
        // Another controller model; after the page is updated for it, the test expects the current
        // chart to be emptied and the axis maxima to be 60 A and 1600 W.
        larger.model = 0x07;
        Device other = new Device(activity, larger.device);
        other.connect();
        idle(1000);
        // Page 1 is the advance page, whose title is "Advance Mode".
        WindbineFragment.getFragment(1).updateView(other);
        assertEquals(0, current.getLineData().getEntryCount());
        assertEquals(60f, current.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(1600f, power.getAxisLeft().getAxisMaximum(), 0f);
    }

    @Test
    public void pauseDisconnects() {
        openStatusScreen();
        idle(1500);
        // The newest link is the one the status screen opened.
        List<BluetoothGatt> links = shadowOf(controller.device).getBluetoothGatts();
        assertTrue(shadowOf(links.get(links.size() - 1)).isConnected());
        // Pausing the status screen must close its link within 100 ms.
        status.pause();
        idle(100);
        assertFalse(shadowOf(links.get(links.size() - 1)).isConnected());
    }

    @Test
    public void controllerOutOfRangeFailsAfterThreeAttempts() {
        // No MpptController advertises at this address, so every connection attempt fails.
        BluetoothDevice away = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        FragmentActivity.setDevice(new Device(RuntimeEnvironment.getApplication(), away));
        Robolectric.buildActivity(FragmentActivity.class).setup();
        idle(25000);
        // Three attempts within 25 s and no toast yet; the toast follows by 35 s, with no fourth
        // attempt.
        assertEquals(3, shadowOf(away).getBluetoothGatts().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(10000);
        assertEquals("Connect fail.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(away).getBluetoothGatts().size());
    }

    @Test
    public void pauseStopsTheAttemptsAndEachResumeMakesItsOwn() {
        BluetoothDevice away = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        FragmentActivity.setDevice(new Device(RuntimeEnvironment.getApplication(), away));
        status = Robolectric.buildActivity(FragmentActivity.class).setup();
        idle(5000);
        // Paused after the first attempt; over the next 40 s no further attempt and no toast are
        // expected.
        status.pause();
        idle(40000);
        assertEquals(1, shadowOf(away).getBluetoothGatts().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        status.resume();
        // Resume starts a fresh round: three more attempts, four in all, and still no toast within
        // 25 s.
        idle(25000);
        assertEquals(4, shadowOf(away).getBluetoothGatts().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
