/*
 * Base listener for DeviceManager's events; a screen overrides just the events it needs.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

/**
 * What DeviceManager tells the screen that waits for the watch, on the main thread. Each callback
 * does nothing until overridden.
 */
public class DeviceManagerListener {
    public void onDeviceDiscover(boolean success, BluetoothDevice device) {
    }

    /**
     * False means the attempt ended before any connected state.
     */
    public void onDeviceConnect(boolean success, BluetoothDevice device) {
    }

    /**
     * False covers a failed discovery start, a failed discovery, or a failed or unstarted model or
     * firmware read.
     */
    public void onServiceDiscover(boolean success) {
    }

    public void onDeviceLink(boolean success, BluetoothDevice device) {
    }

    /**
     * Called only when a connection that had succeeded is lost.
     */
    public void onDeviceDisconected() {
    }

    /**
     * Only a calibration sync that got no answer within ANSWER_TIMEOUT calls this.
     */
    public void onDeviceTimeout() {
    }

    public void onCalibrationSync(boolean success) {
    }

    /**
     * The steps the watch counted since the data link opened.
     */
    public void onStepCount(int steps) {
    }
}
