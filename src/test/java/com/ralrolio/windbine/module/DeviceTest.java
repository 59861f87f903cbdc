/*
 * Covers Device against an MpptController: what connect sends and reads, status codes and short
 * replies, the firmware-update broadcast, refused writes and dropped links, timers packed into six
 * bytes, name, code and icon kept per address, and DeviceDiscoverService. Most tests start from
 * connected(), which builds a Device for the controller's address, connects and waits 1 s, by
 * which the first reads are expected to be done.
 */
package com.ralrolio.windbine.module;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.ralrolio.windbine.AppTestBase;
import com.ralrolio.windbine.service.DeviceDiscoverService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private Device connected() {
        Device device = new Device(app, controller.device);
        device.connect();
        idle(1000);
        return device;
    }

    /**
     * Only the hour and minute are set; date, seconds and milliseconds stay as now, and later
     * checks compare only hour and minute.
     */
    private static Date time(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Reads one Calendar field in the default time zone.
     */
    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    @Test
    public void connectSyncsTheTimeAndReadsTheController() {
        controller.model = 0x06;
        controller.status = 0x05;
        controller.volts = 51.2f;
        controller.amps = 10.5f;
        controller.watts = 537;
        controller.total = 98765.4;
        controller.braked = true;
        controller.code = "2468";
        Device device = connected();

        assertTrue(device.isConnected());
        // Maps Calendar.DAY_OF_WEEK (Sunday = 1 ... Saturday = 7) to the controller's Monday = 1
        // ... Sunday = 7 through index DAY_OF_WEEK - 1: Sunday (1) gives 7 and Monday (2) gives 1.
        int[] mondayFirst = {7, 1, 2, 3, 4, 5, 6};
        Calendar now = Calendar.getInstance();
        byte[] sync = controller.timeSync;
        // Byte 0 holds the hour, byte 3 the weekday, and byte 4 the sum of bytes 0 to 3 cut to a
        // byte: for 23, 59, 59 and 7 the sum 148 becomes (byte) 148 = -108.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), sync[0]);
        assertEquals(mondayFirst[now.get(Calendar.DAY_OF_WEEK) - 1], sync[3]);
        assertEquals((byte) (sync[0] + sync[1] + sync[2] + sync[3]), sync[4]);
        // The test expects model 0x06 to read as W_1000W_48V and status 0x05 as "Low Battery!!".
        assertEquals(Device.MpptType.W_1000W_48V, device.getMpptType());
        assertEquals("Low Battery!!", device.getStatus().text());
        assertEquals(51.2f, device.getBatteryVoltage(), 0.001f);
        assertEquals(10.5f, device.getChargeCurrent(), 0.001f);
        assertEquals(537f, device.getChargePower(), 0f);
        assertEquals(98765.4, device.getTotalPower(), 0.001);
        assertTrue(device.isBrake());
        assertEquals("2468", device.getDeviceCode());
        assertTrue(device.checkDeviceCode("2468"));

        // Toggles the brake: it was on, so the controller must now be released.
        device.switchBrake();
        idle(100);
        assertFalse(controller.braked);
        assertFalse(device.isBrake());
    }

    @Test
    public void statusCodesAndShortFrames() {
        // 0x02 is BATTERY_HIGH; both (byte) 0xff, which is -1 as an int, and 0x42 fall back to
        // UNKNOW.
        assertEquals(Device.MpptStatus.BATTERY_HIGH, Device.MpptStatus.checkMpptStatus(0x02));
        assertEquals(Device.MpptStatus.UNKNOW, Device.MpptStatus.checkMpptStatus((byte) 0xff));
        assertEquals(Device.MpptStatus.UNKNOW, Device.MpptStatus.checkMpptStatus(0x42));

        controller.volts = 12.5f;
        Device device = connected();
        controller.volts = 14.0f;
        // A 9-byte reply is expected to be ignored, keeping 12.5 V; a 13-byte one is read and
        // gives 14.0 V.
        controller.frameLength = 9;
        device.updateStatus();
        idle(200);
        assertEquals(12.5f, device.getBatteryVoltage(), 0.001f);
        controller.frameLength = 13;
        device.updateStatus();
        idle(200);
        assertEquals(14.0f, device.getBatteryVoltage(), 0.001f);
    }

    @Test
    public void firmwareOtherThanTheSupportedOneAsksForAnUpdate() {
        final List<Boolean> updates = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One entry per broadcast; a missing extra counts as false.
                updates.add(intent.getBooleanExtra("is_need_update", false));
            }
        }, new IntentFilter(Device.ACTION_FIRMWARE_UPDATE));
        controller.firmwareVersion = "0.9";
        // "0.9" is expected to ask for an update; after reconnecting with the version string from
        // resources, a second broadcast says no update is needed.
        connected().disconnect();
        idle(100);
        controller.firmwareVersion = app.getString(com.ralrolio.windbine.R.string.firmware_version);
        connected();
        assertEquals(2, updates.size());
        assertTrue(updates.get(0));
        assertFalse(updates.get(1));
    }

    @Test
    public void refusedRequestsAndDroppedLinksLeaveTheLinkUsable() {
        controller.volts = 12.5f;
        Device device = connected();
        List<BluetoothGatt> links = shadowOf(controller.device).getBluetoothGatts();
        BluetoothGatt link = links.get(links.size() - 1);
        // Writes on this link now get result 1; the brake write does not reach the controller, yet
        // the status read that follows still completes, so a refused request must not block later
        // ones.
        shadowOf(link).setWriteCharacteristicResult(1);
        device.switchBrake();
        controller.volts = 14.0f;
        device.updateStatus();
        idle(200);
        assertFalse(controller.braked);
        assertEquals(14.0f, device.getBatteryVoltage(), 0.001f);

        // A dropped link must leave the Device disconnected and its BluetoothGatt closed.
        shadowOf(link).notifyDisconnection(controller.device.getAddress());
        idle(100);
        assertFalse(device.isConnected());
        assertTrue(shadowOf(link).isClosed());
    }

    @Test
    public void timersRoundTripThroughTheController() {
        // Slot 2 starts with flag byte 0x40 and mask 0xff; it reads back as off-only and every
        // day, since 0xff has all seven weekday bits 0x01 to 0x40 set.
        controller.timers[2] = new byte[]{(byte) 0x40, 0, 0, 22, 5, (byte) 0xff};
        Device device = connected();
        Timer timer = new Timer(time(6, 30), true, time(18, 45), true);
        timer.setRepeat(EnumSet.of(Timer.Weekday.MON, Timer.Weekday.SUN));
        device.setTimer(1, timer);
        idle(200);
        // Both enabled gives flag byte 0xc0, so with 0x40 meaning off-enabled, 0x80 is on-enabled;
        // the mask 0x41 is MON (0x01) plus SUN (0x40), followed by 6:30 and 18:45.
        assertArrayEquals(new byte[]{(byte) 0xc0, 6, 30, 18, 45, 0x41}, controller.timers[1]);

        // A second Device reads the timers back from the controller rather than from the first
        // one.
        Timer[] read = connected().getTimers();
        assertTrue(read[1].isOnEnable() && read[1].isOffEnable());
        assertEquals(6, field(read[1].getOnTime(), Calendar.HOUR_OF_DAY));
        assertEquals(30, field(read[1].getOnTime(), Calendar.MINUTE));
        assertEquals(18, field(read[1].getOffTime(), Calendar.HOUR_OF_DAY));
        assertEquals(45, field(read[1].getOffTime(), Calendar.MINUTE));
        assertEquals(EnumSet.of(Timer.Weekday.MON, Timer.Weekday.SUN), read[1].getRepeat());
        assertFalse(read[2].isOnEnable());
        assertTrue(read[2].isOffEnable());
        assertEquals(EnumSet.allOf(Timer.Weekday.class), read[2].getRepeat());
    }

    @Test
    public void nameCodeAndIconAreKeptPerController() {
        Device device = connected();
        device.setName("Shed");
        device.setCode("1357");
        device.setIcon(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // A 100 x 50 bitmap is expected back as 480 x 480.
        assertEquals(480, device.getIcon().getWidth());
        assertEquals(480, device.getIcon().getHeight());

        // A new Device for the same address finds the name, code and icon; another address gets
        // the default name, "0000" and no icon.
        Device again = new Device(app, controller.device);
        assertEquals("Shed", again.getName());
        assertEquals("1357", again.getCode());
        assertNotNull(again.getIcon());
        Device other = new Device(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        assertEquals(app.getString(com.ralrolio.windbine.R.string.default_name), other.getName());
        assertEquals("0000", other.getCode());
        assertNull(other.getIcon());

        // setDeviceCode writes to the controller, unlike setCode; afterwards only the new code
        // passes checkDeviceCode and the stored "1357" is refused.
        device.setDeviceCode("8642");
        idle(100);
        assertEquals("8642", controller.code);
        assertTrue(device.checkDeviceCode("8642"));
        assertFalse(device.checkDeviceCode("1357"));
    }

    @Test
    public void discoverServiceFindsConnectsAndDisconnects() {
        controller.watts = 321;
        controller.advertise();
        DeviceDiscoverService service = DeviceDiscoverService.getDiscoverService(app);
        // The same instance is returned each time; AppTestBase clears it after every test.
        assertSame(service, DeviceDiscoverService.getDiscoverService(app));
        final List<Device> found = new ArrayList<>();
        service.startDiscover(new DeviceDiscoverService.DiscoverCallback() {
            public void onDeviceDisconnect(Device device) {
            }

            public void onDeviceDiscover(Device device) {
                found.add(device);
            }

            public void onDiscoverFinish() {
            }
        });
        idle(100);
        assertEquals(1, found.size());
        service.connectToDevice(found.get(0));
        // After connectToDevice and 1 s, the found Device holds the controller's 321 W.
        idle(1000);
        assertEquals(321f, found.get(0).getChargePower(), 0f);
        service.disconnectDevice(found.get(0));
        // Expected to be disconnected at once, without any idle step.
        assertFalse(found.get(0).isConnected());
        service.stopDiscover();
    }
}
