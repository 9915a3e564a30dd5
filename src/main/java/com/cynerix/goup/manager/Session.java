/*
 * Holds the app's shared state in one lazily created instance whose public fields screens and
 * managers read and write directly. StartActivity fills it once; DeviceManager sets deviceInfo
 * after reading the watch.
 */
package com.cynerix.goup.manager;

import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import java.util.Date;

/**
 * What the app knows while it runs: the user, the watch and the screen waiting for the watch.
 */
public class Session {
    /**
     * Tells which calibration screen asked for a connection; CalibrateHomeFragment uses
     * CALIBRATION_HOME.
     */
    public enum ConnectionHost {
        UNKNOWN,
        CALIBRATION_HOME,
        CALIBRATION_RESULT
    }

    private static Session instance;

    /**
     * Once set, StartActivity leaves the user, settings and calibration below as they are.
     */
    public boolean hasSetUp;
    public User user;
    /**
     * This stays null until a watch's firmware read completes.
     */
    public DeviceInfo deviceInfo;
    public Settings settings;
    public Calibration calibration;
    public ConnectionHost connectionHost = ConnectionHost.UNKNOWN;
    public Date lastTouchTime;

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }
}
