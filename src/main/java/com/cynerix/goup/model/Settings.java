/*
 * Carries the user's device preferences as public mutable fields: unit systems, time and date
 * formats, sleep schedule, goals, alert windows and wear location. Going by the no-argument
 * defaults, times of day are seconds since midnight and durations are seconds. The three
 * constructors give defaults, a full positional set, or a copy made field by field. setUnit
 * switches all three unit fields together, and print logs a subset of the fields for debugging.
 */
package com.cynerix.goup.model;

import com.cynerix.goup.util.DLog;

import java.util.Date;

public class Settings {
    public enum Unit {
        UK,
        US
    }

    public enum WeightUnit {
        KG,
        LB
    }

    public enum HeightUnit {
        CM,
        INCH
    }

    public enum DistanceUnit {
        MILE,
        KM
    }

    public enum TimeFormat {
        FORMAT_12,
        FORMAT_24
    }

    public enum DateFormat {
        FORMAT_MMDD,
        FORMAT_DDMM
    }

    public enum Location {
        LEFT_HAND,
        RIGHT_HAND,
        WAIST,
    }

    public enum Sex {
        FEMALE,
        MALE
    }

    public static final String TAG = "Settings";

    // Weight, distance, heights
    public WeightUnit weightUnit;
    public HeightUnit heightUnit;
    public DistanceUnit distanceUnit;
    // Time & date formats
    public TimeFormat timeFormat;
    public DateFormat dateFormat;
    // Sync date
    public Date lastSyncDate;
    // Sleep time & wake up time & consecutive analysis period
    public long timeToBed;
    public long wakeUpTime;
    public int window;
    // Settings
    public int sleepAuto;
    public int display;
    public long idleTime;
    public boolean idleTimeOn;
    // Alarm
    public boolean alarmOn;
    public boolean hourlyAlertOn;
    public boolean vibrationOn;
    // Goals
    public int goalSteps;
    public int goalCalories;
    public long goalSleep;
    public long goalExerciseTime;
    public int goalDistance;
    // Phone alert
    public long phoneAlertStartTime;
    public long phoneAlertEndTime;
    // Device location
    public Location location;

    /**
     * Kept alongside goalDailyDistanceMile, but nothing here converts one into the other, so a
     * caller that changes one must update the other itself.
     */
    public int goalDailyDistanceM;
    public float goalDailyDistanceMile;

    public Settings() {
        timeFormat = TimeFormat.FORMAT_12;
        // These three unit defaults are the same values setUnit assigns for any non-US unit, while
        // the time format defaults to 12-hour.
        distanceUnit = DistanceUnit.KM;
        weightUnit = WeightUnit.KG;
        lastSyncDate = null;
        timeToBed = 84600;      // default time to bed: 23:30
        wakeUpTime = 21600;     // default wake up time: 6:00
        goalSteps = 10000;
        goalCalories = 2006;
        // 8 * 3600 = 28800 seconds, or eight hours, in the same seconds unit as goalExerciseTime's
        // 3600, which is one hour.
        goalSleep = 8 * 3600;
        window = 10;
        idleTimeOn = false;
        heightUnit = HeightUnit.CM;
        hourlyAlertOn = false;
        goalExerciseTime = 3600;
        goalDistance = 5000;
        // On the seconds-of-day scale, 23400 is 6:30 and 82800 is 23:00.
        phoneAlertStartTime = 23400;
        phoneAlertEndTime = 82800;
        // Fields not set here keep Java defaults: dateFormat stays null, alarmOn and vibrationOn
        // are false, and sleepAuto, display, idleTime and both daily-distance goals are zero.
        location = Location.LEFT_HAND;
    }

    /**
     * All 26 arguments are positional and come in an order unlike the field list (goalSleep comes
     * before goalSteps, and heightUnit sits fourth), so call sites must follow this order exactly;
     * neighbours of the same type, such as timeToBed and wakeUpTime, would swap without any
     * compile error.
     */
    public Settings(TimeFormat timeFormat, DistanceUnit distanceUnit, WeightUnit weightUnit, HeightUnit heightUnit, Date lastSyncDate,
                    long timeToBed, long wakeUpTime, long goalSleep, int goalSteps, int goalCalories,
                    int window, int sleepAuto, int display, long idleTime, boolean alarmOn, boolean idleTimeOn,
                    boolean vibrationOn, DateFormat dateFormat, long goalExerciseTime, int goalDistance, boolean hourlyAlertOn,
                    long phoneAlertStartTime, long phoneAlertEndTime, Location location, int goalDailyDistanceM, float goalDailyDistanceMile) {
        this.timeFormat = timeFormat;
        this.distanceUnit = distanceUnit;
        this.weightUnit = weightUnit;
        this.lastSyncDate = lastSyncDate;
        this.timeToBed = timeToBed;
        this.wakeUpTime = wakeUpTime;
        this.goalSleep = goalSleep;
        this.goalSteps = goalSteps;
        this.goalCalories = goalCalories;
        this.window = window;
        this.sleepAuto = sleepAuto;
        this.display = display;
        this.idleTime = idleTime;
        this.alarmOn = alarmOn;
        this.idleTimeOn = idleTimeOn;
        this.vibrationOn = vibrationOn;
        this.dateFormat = dateFormat;
        this.goalExerciseTime = goalExerciseTime;
        this.goalDistance = goalDistance;
        this.heightUnit = heightUnit;
        this.hourlyAlertOn = hourlyAlertOn;
        this.phoneAlertStartTime = phoneAlertStartTime;
        this.phoneAlertEndTime = phoneAlertEndTime;
        this.location = location;
        this.goalDailyDistanceM = goalDailyDistanceM;
        this.goalDailyDistanceMile = goalDailyDistanceMile;
    }


    /**
     * Copies every field one by one, and a null argument throws NullPointerException on the first
     * read; a field added to the class must also be added here, or copies will hold its default
     * value.
     */
    public Settings(Settings settingsObj) {
        this.sleepAuto = settingsObj.sleepAuto;
        this.timeToBed = settingsObj.timeToBed;
        this.alarmOn = settingsObj.alarmOn;
        this.wakeUpTime = settingsObj.wakeUpTime;
        this.window = settingsObj.window;
        this.vibrationOn = settingsObj.vibrationOn;
        this.goalSteps = settingsObj.goalSteps;
        this.goalCalories = settingsObj.goalCalories;
        this.goalSleep = settingsObj.goalSleep;
        this.goalExerciseTime = settingsObj.goalExerciseTime;
        this.goalDistance = settingsObj.goalDistance;
        // Only the Date reference is copied, so both objects share one Date, and changing its time
        // through either one is seen by the other.
        this.lastSyncDate = settingsObj.lastSyncDate;
        this.idleTimeOn= settingsObj.idleTimeOn;
        this.idleTime = settingsObj.idleTime;
        this.dateFormat = settingsObj.dateFormat;
        this.timeFormat = settingsObj.timeFormat;
        this.phoneAlertStartTime = settingsObj.phoneAlertStartTime;
        this.phoneAlertEndTime = settingsObj.phoneAlertEndTime;
        this.hourlyAlertOn = settingsObj.hourlyAlertOn;
        this.display = settingsObj.display;
        this.distanceUnit = settingsObj.distanceUnit;
        this.weightUnit = settingsObj.weightUnit;
        this.heightUnit = settingsObj.heightUnit;
        this.location = settingsObj.location;

        this.goalDailyDistanceM = settingsObj.goalDailyDistanceM;
        this.goalDailyDistanceMile = settingsObj.goalDailyDistanceMile;
    }



    /**
     * Logs thirteen fields; heightUnit, dateFormat, the alarm, hourly-alert and vibration flags,
     * idleTimeOn, the exercise and distance goals, the phone-alert times and location are not
     * printed.
     */
    public void print() {
        DLog.e(TAG, "timeFormat:" + timeFormat);
        DLog.e(TAG, "distanceUnit:" + distanceUnit);
        DLog.e(TAG, "weightUnit:" + weightUnit);
        DLog.e(TAG, "lastSyncDate:" + lastSyncDate);
        DLog.e(TAG, "timeToBed:" + timeToBed);
        DLog.e(TAG, "wakeUpTime:" + wakeUpTime);
        DLog.e(TAG, "goalSteps:" + goalSteps);
        DLog.e(TAG, "goalCalories:" + goalCalories);
        DLog.e(TAG, "goalSleep:" + goalSleep);
        DLog.e(TAG, "window:" + window);
        DLog.e(TAG, "sleepAuto:" + sleepAuto);
        DLog.e(TAG, "display:" + display);
        DLog.e(TAG, "idleTime:" + idleTime);
    }

    public void setUnit(Unit unit) {
        // Any value other than US, including null, selects the metric set KG, KM and CM.
        if (unit == Unit.US) {
            weightUnit = WeightUnit.LB;
            distanceUnit = DistanceUnit.MILE;
            heightUnit = HeightUnit.INCH;
        } else {
            weightUnit = WeightUnit.KG;
            distanceUnit = DistanceUnit.KM;
            heightUnit = HeightUnit.CM;
        }
    }

}
