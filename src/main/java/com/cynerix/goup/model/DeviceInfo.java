/*
 * Holds what is known about one paired device and works out its feature support from two inputs:
 * the name it reports and its numeric version, plus the model string for a few checks.
 * getDeviceType sorts the name into a DeviceType by prefix. Most capability methods branch on that
 * type and compare version against thresholds set per type, so a changed version or a renamed
 * device can flip several answers at once. Fields are public and mutable with no validation, and
 * the capability methods read them again on every call instead of caching a result.
 */
package com.cynerix.goup.model;

import com.cynerix.goup.util.DLog;

import java.util.Date;

public class DeviceInfo {
    public enum DeviceType {
        UNKNOWN,
        CRACKER,
        FIT_GEAR,
        SMART_GEAR
    }

    public final static String TAG = "SleepManager";
    public String deviceID;
    public String name;
    public String model;
    /**
     * Compared against per-type thresholds in the capability methods below; 54 is the cut-off for
     * FIT_GEAR, and 43 or 64 for CRACKER, depending on the feature.
     */
    public int version;
    public Date date;
    public String serialNo;
    public int userID;
    public int batteryLevel;
    public String bleVersion;

    public DeviceInfo(String deviceID, String name, String model, int version,
                      Date date, String serialNo) {
        // Delegates with batteryLevel 0, userID -1 and an empty bleVersion, so userID is -1 unless
        // the caller uses one of the other constructors.
        this(deviceID, name, model, version, date, serialNo, 0, -1, "");
    }

    public DeviceInfo(String deviceID, String name, String model, int version,
                      Date date, String serialNo, int userID) {
        // The full constructor takes batteryLevel before userID, so the 0 here is the battery
        // level and userID lands in the eighth slot.
        this(deviceID, name, model, version, date, serialNo, 0, userID, "");
    }

    public DeviceInfo(String deviceID, String name, String model, int version,
                      Date date, String serialNo, int batteryLevel, int userID, String bleVersion) {
        this.deviceID = deviceID;
        this.name = name;
        this.model = model;
        this.version = version;
        this.date = date;
        this.serialNo = serialNo;
        this.userID = userID;
        this.batteryLevel = batteryLevel;
        this.bleVersion = bleVersion;
    }

    public DeviceType getDeviceType() {
        // Any non-empty name that matches none of the tests below falls through to this SMART_GEAR
        // default.
        DeviceType type = DeviceType.SMART_GEAR;
        if (name == null || name.equals("")) {
            type = DeviceType.UNKNOWN;
        } else if (name.equals("Led watch")) {
            type = DeviceType.FIT_GEAR;
        } else if (name.startsWith("Body sensor")) {
            type = DeviceType.CRACKER;
        } else if (name.startsWith("Newco watch")) {
            type = DeviceType.SMART_GEAR;
        } else if (name.startsWith("Cracker")) {
            type = DeviceType.CRACKER;
        } else if (name.startsWith("Fit Gear")) {
            type = DeviceType.FIT_GEAR;
        } else if (name.startsWith("Smart Gear")) {
            type = DeviceType.SMART_GEAR;
        } else if (name.startsWith("SOLEUS GO!")) {
            type = DeviceType.SMART_GEAR;
        } else if (name.startsWith("iFit Active")) {
            type = DeviceType.SMART_GEAR;
        } else if (name.startsWith("Timex")) {
            type = DeviceType.SMART_GEAR;
        } else if (name.startsWith("iFit Act")) {
            type = DeviceType.CRACKER;
        } else if (name.startsWith("Soleus PUSH")) {
            type = DeviceType.CRACKER;
        } else if (name.startsWith("SOLEUS PUSH")) {
            type = DeviceType.CRACKER;
        } else if (name.toUpperCase().startsWith("SOLEUS RISE")) {
            type = DeviceType.SMART_GEAR;
        }
        return type;
    }

    /**
     * batteryLevel and bleVersion are left out of this text.
     */
    public String toString() {
        String str;
        str = "deviceID:" + deviceID;
        str += "\nname:" + name;
        str += "\nmodel:" + model;
        str += "\nversion:" + version;
        str += "\ndate:" + date;
        str += "\nserialNo:" + serialNo;
        str += "\nuserID:" + userID;
        return str;
    }

    public boolean hasThreeSettingsPackets() {
        boolean hasThreeSettingsPackets = true;
        // This prefix maps to SMART_GEAR, so the type-based branches below never apply to it;
        // version 124 gives false and 125 gives true.
        if (name != null && name.startsWith("SOLEUS GO!") && version < 125) {
            hasThreeSettingsPackets = false;
        } else if ((getDeviceType() == DeviceType.FIT_GEAR) && (version < 54)) {
            hasThreeSettingsPackets = false;
        } else if ((getDeviceType() == DeviceType.CRACKER) && (version < 64)) {
            hasThreeSettingsPackets = false;
        }
        DLog.e(TAG, "hasThreeSettingsPackets " + version);
        return hasThreeSettingsPackets;
    }

    public boolean supportCalibration() {
        boolean supportCalibration = false;
        // Every SMART_GEAR qualifies at any version; FIT_GEAR and CRACKER need a minimum version,
        // and UNKNOWN never qualifies.
        if (getDeviceType() == DeviceType.SMART_GEAR) {
            supportCalibration = true;
        } else if (getDeviceType() == DeviceType.FIT_GEAR && version >= 54) {
            supportCalibration = true;
        } else if (getDeviceType() == DeviceType.CRACKER && version >= 43) {
            supportCalibration = true;
        }
        return supportCalibration;
    }

    public boolean supportCalories() {
        return false;
    }

    public boolean canStoreLB() {
        boolean hasStoreLbs = true;
        if (name != null && name.startsWith("SOLEUS GO!") && version < 125) {
            hasStoreLbs = false;
        } else if ((getDeviceType() == DeviceType.FIT_GEAR) && (version < 54)) {
            hasStoreLbs = false;
        } else if ((getDeviceType() == DeviceType.CRACKER) && (version < 43)) {
            hasStoreLbs = false;
        }
        return hasStoreLbs;
    }

    public boolean supportInchLB() {
        boolean supportInchLb = true;
        // Uses 126 rather than the 125 of the neighbouring checks, so version 125 can store pounds
        // but lacks this; FIT_GEAR has no cut-off here.
        if (name != null && name.startsWith("SOLEUS GO!") && version < 126) {
            supportInchLb = false;
        } else if (getDeviceType() == DeviceType.CRACKER && version < 64) {
            supportInchLb = false;
        }
        return supportInchLb;
    }

    public boolean supportSleepTarget() {
        boolean support = false;
        if ((getDeviceType() == DeviceType.SMART_GEAR) && (version >= 145)) {
            support = false;
        }
        return support;
    }

    public boolean supportUsername() {
        boolean support = false;
        // Exact, case-sensitive match on a single model string; a null model gives false.
        if(model != null && model.equals("M13-1521")) {
            support = true;
        }
        return support;
    }

    public boolean hasWeatherBug() {
        boolean hasBug = false;
        // The bound is inclusive: a SMART_GEAR at 154 still reports true, and at 155 it reports
        // false.
        if (getDeviceType() == DeviceType.SMART_GEAR && version <= 154) {
            hasBug = true;
        }
        return hasBug;
    }

    public boolean alwaysChangeStride() {
        // Devices of any other type keep the default true; for SMART_GEAR, only the three listed
        // models, each at or above its own version, return false.
        boolean changeStride = true;
        if (getDeviceType() == DeviceType.SMART_GEAR) {
            // Two spellings of this model are accepted, one with a trailing space; at version 152
            // it still returns true, and at 153 it returns false.
            if ((model.equals("M14-168") || model.equals("M14-168 ")) && version >= 153) {
                changeStride = false;
            } else if (model.equals("M13-1666") && version >= 158) {
                changeStride = false;
            } else if (model.equals("M13-1540") && version >= 166) {
                changeStride = false;
            } else {
                changeStride = true;
            }
        }
        return changeStride;
    }

    public boolean hasPhoneAlert() {
        boolean hasPhoneAlert = true;
        if (name.toUpperCase().startsWith("SOLEUS RISE")) {
            hasPhoneAlert = false;
        }
        return hasPhoneAlert;
    }

}
