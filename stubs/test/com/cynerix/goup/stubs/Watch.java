package com.cynerix.goup.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.cynerix.goup.ble.BLEService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

/**
 * Stand-in for the watch (a device, not rebuilt): one BLE watch played through Robolectric's
 * Bluetooth shadows. In range, it advertises its name to the app's scan and accepts the app's
 * connection; it serves its model and firmware, keeps the strides the app writes, and while the
 * data link is open it notifies the steps it counted since the link opened.
 */
public class Watch {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    /** The strides the app wrote, in cm; -1 until then. */
    public int walkStride = -1;
    public int runStride = -1;

    private final BluetoothDevice device;
    private final ScanResult advert;
    private final BluetoothGattService information = new BluetoothGattService(
            BLEService.DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService dataService = new BluetoothGattService(
            BLEService.DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BluetoothGatt gatt;
    private boolean linked;
    private int steps;

    /** The app's writes land in setValue: a calibration packet is kept. */
    private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
            BLEService.DATA_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE) {
        @Override
        public boolean setValue(byte[] value) {
            if (value.length == 3 && value[0] == 0x01) {
                walkStride = value[1] & 0xff;
                runStride = value[2] & 0xff;
            }
            return super.setValue(value);
        }
    };

    /** The app opens and closes the data link by writing this descriptor. */
    private final BluetoothGattDescriptor configuration = new BluetoothGattDescriptor(
            BLEService.CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE) {
        @Override
        public boolean setValue(byte[] value) {
            linked = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            steps = 0;
            return super.setValue(value);
        }
    };

    /**
     * Puts the watch in range; Bluetooth must be on.
     */
    public Watch(String name, String model, int firmware) {
        information.addCharacteristic(readable(BLEService.MODEL_NUMBER, model));
        information.addCharacteristic(readable(BLEService.FIRMWARE_REVISION, String.valueOf(firmware)));
        data.addDescriptor(configuration);
        dataService.addCharacteristic(data);

        device = adapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            shadow.addDiscoverableService(information);
            shadow.addDiscoverableService(dataService);
            shadow.allowCharacteristicNotification(data);
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        });
        advert = new ScanResult(device, null, -50, 0);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(advert);
    }

    /**
     * Counts steps, and notifies the count while the link is open.
     */
    public void walk(int count) {
        steps += count;
        if (linked) {
            data.setValue(new byte[]{0x02, (byte) steps, (byte) (steps >> 8)});
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, data.getValue());
        }
    }

    /**
     * Stops advertising and drops the connection.
     */
    public void leaveRange() {
        Set<?> adverts = ReflectionHelpers.getField(shadowOf(adapter().getBluetoothLeScanner()), "scanResults");
        adverts.remove(advert);
        if (gatt != null) {
            linked = false;
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /**
     * The phone's Bluetooth adapter.
     */
    static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static BluetoothGattCharacteristic readable(java.util.UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }
}
