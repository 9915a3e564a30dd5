/*
 * Holds one BluetoothGatt for a watch, and DeviceManager drives it. Call order matters: connect
 * first, then discoverServices; read, write and setNotification find their characteristic only
 * after discovery has finished. Each request only starts an operation, and its true or false tells
 * whether it started. The outcome arrives later through the BluetoothGattCallback given to
 * connect. UUIDs with a four-digit part are expanded by uuid16 onto the Bluetooth base UUID.
 */
package com.cynerix.goup.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

/**
 * The GATT client for one watch: connects, discovers its services, reads characteristics, writes
 * the data characteristic and turns its notifications on and off. The answers go to the callback
 * given to connect.
 */
public class BLEService {
    /**
     * Standard 16-bit UUIDs from the Bluetooth specification: the Device Information service and
     * its Model Number and Firmware Revision strings.
     */
    public static final UUID DEVICE_INFORMATION_SERVICE = uuid16("180A");
    public static final UUID MODEL_NUMBER = uuid16("2A24");
    public static final UUID FIRMWARE_REVISION = uuid16("2A26");
    public static final UUID DATA_SERVICE = UUID.fromString("c7e10001-5a1e-4c2b-9d3e-0b6f3a8d2e10");
    public static final UUID DATA_CHARACTERISTIC = UUID.fromString("c7e10002-5a1e-4c2b-9d3e-0b6f3a8d2e10");
    /**
     * This is the standard Client Characteristic Configuration descriptor, which setNotification
     * writes to start or stop the watch's notifications.
     */
    public static final UUID CLIENT_CONFIGURATION = uuid16("2902");

    /**
     * This stays null until connect, so every method except close needs connect to have run first.
     */
    private BluetoothGatt gatt;

    public void connect(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        // autoConnect is false, so this is one direct connection attempt rather than a background
        // wait for the watch.
        gatt = device.connectGatt(context, false, callback);
    }

    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    public boolean read(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic found = find(service, characteristic);
        // If the characteristic is not found, no read is started and false is returned. Otherwise
        // the answer comes through onCharacteristicRead.
        return found != null && gatt.readCharacteristic(found);
    }

    public boolean write(byte[] value) {
        BluetoothGattCharacteristic data = find(DATA_SERVICE, DATA_CHARACTERISTIC);
        // The checks short-circuit: the value is set only on a found characteristic, and the write
        // starts only if the set worked. The result comes through onCharacteristicWrite.
        return data != null && data.setValue(value) && gatt.writeCharacteristic(data);
    }

    /**
     * Turns the data characteristic's notifications on or off, on the phone and on the watch.
     */
    public boolean setNotification(boolean enable) {
        BluetoothGattCharacteristic data = find(DATA_SERVICE, DATA_CHARACTERISTIC);
        // setCharacteristicNotification only makes the phone pass notifications on; the descriptor
        // write below is what tells the watch to send them.
        if (data == null || !gatt.setCharacteristicNotification(data, enable)) {
            return false;
        }
        BluetoothGattDescriptor configuration = data.getDescriptor(CLIENT_CONFIGURATION);
        // Success here means the descriptor write has started. Its result comes through
        // onDescriptorWrite.
        return configuration != null
                && configuration.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                                 : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                && gatt.writeDescriptor(configuration);
    }

    public void close() {
        // This guard lets close run before any connect.
        if (gatt != null) {
            gatt.close();
        }
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        // getService returns null until service discovery has finished, so find returns null too.
        BluetoothGattService found = gatt.getService(service);
        return found == null ? null : found.getCharacteristic(characteristic);
    }

    private static UUID uuid16(String shortUuid) {
        // Example: "180A" gives 0000180A-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
