/*
 * Links the session's known watch to DeviceManager. It checks whether that watch is ready, or
 * picks a watch from DeviceManager's found list to connect to.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

import com.cynerix.goup.model.DeviceInfo;

/**
 * Ties the watch that DeviceManager finds to the session's watch.
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    /**
     * The instance is created lazily, and the synchronized method makes that safe across threads.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public boolean isCurrentDeivceConnected() {
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        // This is true only when the session has a watch and DeviceManager has finished its
        // discovery and reads for that same address.
        return deviceInfo != null && DeviceManager.getInstance().isReady(deviceInfo.deviceID);
    }

    /**
     * Connects to the session's watch among those found so far or, while the session knows no
     * watch, to the first one whose name gives a known type. False when none is found yet.
     */
    public boolean connectIfMatchCurrentUser() {
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        for (BluetoothDevice device : DeviceManager.getInstance().getDiscoveredDevices()) {
            // A known watch is matched by address. With no known watch, a DeviceInfo is made only
            // to ask its type; its model, version and dates are left empty or zero.
            boolean match = deviceInfo != null ? device.getAddress().equals(deviceInfo.deviceID)
                    : new DeviceInfo(device.getAddress(), device.getName(), null, 0, null, null)
                            .getDeviceType() != DeviceInfo.DeviceType.UNKNOWN;
            if (match) {
                // The connection is only started here; its result arrives later through
                // DeviceManager's listener.
                DeviceManager.getInstance().connect(device);
                // True means a connection was started, not that it was made; the first match in
                // discovery order wins.
                return true;
            }
        }
        return false;
    }
}
