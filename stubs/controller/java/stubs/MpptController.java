/*
 * Stand-in for the wind-turbine MPPT charge controller at the other end of the Bluetooth LE link,
 * a device these machines lack. It runs on Robolectric's Bluetooth shadows, for the tests and the
 * start example: it advertises as WIND_MPPT, offers the controller's GATT services and answers
 * every read and write from its state, a little later on the main looper as a radio link does.
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class MpptController implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final String NAME = "WIND_MPPT";
    /** How long each answer takes over the air. */
    private static final long LATENCY_MS = 20;

    // State, given by the run and changed by what the app writes.
    public int model = 0x01;
    public int status = 0x00;
    public float volts;
    public float amps;
    public int watts;
    public double total;
    public boolean braked;
    public String code = "0000";
    public String firmwareVersion = "1.0";
    /** One record a timer, as read back: flags (0x80 on, 0x40 off), on h, on m, off h, off m, days. */
    public final byte[][] timers = new byte[3][6];
    /** The last time-sync write: hour, minute, second, weekday (Mon=1..Sun=7), checksum. */
    public byte[] timeSync;
    /** Bytes of the data frame sent; fewer than 13 sends a short frame. */
    public int frameLength = 13;

    public final BluetoothDevice device;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MpptController(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /**
     * Sends one advertisement with the local name WIND_MPPT; scans started after it receive it.
     */
    public void advertise() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /**
     * The app called connectGatt: offer the services and report the link as up.
     */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        shadow.addDiscoverableService(service("180A", "2A26"));
        shadow.addDiscoverableService(service("1821", "2A51", "2A52", "2A53", "2A54", "2A57"));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        }, LATENCY_MS);
    }

    private BluetoothGattService service(String id, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            characteristic.setValue(read(characteristic));
        }
        return service;
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static String id(BluetoothGattCharacteristic c) {
        return c.getUuid().toString().substring(4, 8).toUpperCase();
    }

    /**
     * Encodes the state that a read of c answers with.
     */
    private byte[] read(BluetoothGattCharacteristic c) {
        switch (id(c)) {
            case "2A26":
                return firmwareVersion.getBytes(StandardCharsets.UTF_8);
            case "2A51":
                byte[] frame = new byte[13];
                frame[0] = (byte) model;
                frame[2] = (byte) status;
                put(frame, 3, 2, Math.round(volts * 10));
                put(frame, 5, 2, Math.round(amps * 10));
                put(frame, 7, 2, watts);
                put(frame, 9, 4, Math.round(total * 10));
                byte[] sent = new byte[frameLength];
                System.arraycopy(frame, 0, sent, 0, frameLength);
                return sent;
            case "2A52":
                return new byte[]{(byte) (braked ? 0x02 : 0x01)};
            case "2A53":
                byte[] records = new byte[timers.length * 6];
                for (int i = 0; i < timers.length; i++) {
                    System.arraycopy(timers[i], 0, records, i * 6, 6);
                }
                return records;
            case "2A54":
                return timeSync == null ? new byte[5] : timeSync;
            default:
                return code.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static void put(byte[] frame, int offset, int length, long value) {
        for (int i = length - 1; i >= 0; i--) {
            frame[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /**
     * Takes what the app wrote to c into the state.
     */
    private void write(BluetoothGattCharacteristic c, byte[] v) {
        switch (id(c)) {
            case "2A52":
                if (v[0] == 0x01) {
                    braked = false;
                } else if (v[0] == 0x02) {
                    braked = true;
                }
                break;
            case "2A53":
                int sum = 0;
                for (int i = 0; i < 8 && i < v.length; i++) {
                    sum += v[i];
                }
                if (v.length == 9 && (byte) sum == v[8] && v[0] >= 0 && v[0] < timers.length) {
                    timers[v[0]] = new byte[]{(byte) ((v[1] != 0 ? 0x80 : 0) | (v[4] != 0 ? 0x40 : 0)),
                            v[2], v[3], v[5], v[6], v[7]};
                }
                break;
            case "2A54":
                timeSync = v;
                break;
            case "2A57":
                code = new String(v, StandardCharsets.UTF_8);
                break;
            default:
                break;
        }
    }

    /**
     * Sits between Robolectric's GATT shadow, which answers inside the call, and the app's
     * callback, which gets each answer later on the main looper.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Link(BluetoothGattCallback app) {
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mApp.onConnectionStateChange(gatt, status, newState);
                }
            }, LATENCY_MS);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mApp.onServicesDiscovered(gatt, status);
                }
            }, LATENCY_MS);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic c,
                                         byte[] value, int status) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    c.setValue(read(c));
                    mApp.onCharacteristicRead(gatt, c, c.getValue(), BluetoothGatt.GATT_SUCCESS);
                }
            }, LATENCY_MS);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    write(c, value);
                    mApp.onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
                }
            }, LATENCY_MS);
        }
    }
}
