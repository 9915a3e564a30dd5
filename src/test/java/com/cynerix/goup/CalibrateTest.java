/*
 * Drives the calibrate screen through Phone and checks both what it shows and what the Watch in
 * range receives. The tests cover strides measured by a walk, strides typed for a Cracker watch, a
 * scan that finds nothing, a link that drops, firmware too old to calibrate, and steps after
 * leaving the screen. Each test builds a fresh Phone with the calibrate helper, which taps start,
 * opens the side menu and picks its fourth entry. So every test begins on the calibrate screen
 * with the app's singletons cleared.
 */
package com.cynerix.goup;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.stubs.Phone;
import com.cynerix.goup.stubs.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrateTest {

    /**
     * The period in milliseconds is truncated to whole seconds and one is added, so idling always
     * passes the scan's end. For example, 10500 ms gives 10 + 1 = 11 seconds.
     */
    private static final int SCAN_SECONDS = (int) (DeviceManager.SCAN_PERIOD / 1000) + 1;

    /** The main screen's calibrate screen, with the watch in range when named. */
    private static Phone calibrate(String watchName, int firmware, boolean sessionKnowsTheWatch) {
        Phone phone = new Phone(watchName, "M1", firmware);
        // Set before the start tap so the screens built afterwards already know this watch's name
        // and firmware without any Bluetooth link; the Cracker tests need this to get the Cracker
        // calibrate screen.
        if (sessionKnowsTheWatch) {
            Session.getInstance().deviceInfo = new DeviceInfo(Watch.ADDRESS, watchName, "M1", firmware, null, null);
        }
        phone.tap("startButton");
        phone.tap("selectButton");
        // button3 is the side menu's Calibrate entry.
        phone.tap("button3");
        return phone;
    }

    @Test
    public void theStepsOfAKnownDistanceGiveTheStrideThatSyncWritesToTheWatch() {
        Phone phone = calibrate("Smart Gear 2", 150, false);
        phone.tap("walkButton");
        phone.walk(140);
        assertThat(phone.screen(), containsString("stepsTextView: 140 steps"));
        phone.tap("finishButton");
        // The 140 steps counted over the screen's known distance must come out as a 71 cm stride.
        assertThat(phone.screen(), containsString("strideInfoTextView: Your walk stride\nstrideTextView: 71cm"));
        phone.tap("syncButton");
        assertThat(phone.screen(), containsString("message: The strides are on the watch."));
        assertEquals(71, phone.watch.walkStride);
        phone.tap("OK");
        // Back from the sync result must return to the walk result, which still shows its count.
        phone.back();
        assertThat(phone.screen(), containsString("stepsTextView: 140 steps"));
    }

    @Test
    public void crackerStridesAreEditedInTheDialogAndWrittenOnceConnected() {
        Phone phone = calibrate("Cracker 7", 64, true);
        phone.tap("runButton");
        // Eleven digits are more than an int can hold, yet the screen and later the watch get 255
        // cm.
        phone.type("12345678901");
        phone.tap("OK");
        assertThat(phone.screen(), containsString("runValueTextView: 255 cm"));
        phone.tap("walkButton");
        // OK with the field as offered leaves the walk stride at 65 cm.
        phone.tap("OK");
        assertThat(phone.screen(), containsString("walkValueTextView: 65 cm"));
        phone.tap("walkButton");
        phone.type("70");
        phone.tap("OK");

        // One sync writes both strides, the typed 70 and the capped 255.
        phone.tap("syncStrideButton");
        assertThat(phone.screen(), containsString("message: The strides are on the watch."));
        assertEquals(70, phone.watch.walkStride);
        assertEquals(255, phone.watch.runStride);
    }

    @Test
    public void withNoWatchInRangeTheScanEndsInTheNotFoundAlert() {
        // A null name makes Phone put no watch in range, so the scan can only run out.
        Phone phone = calibrate(null, 0, false);
        phone.tap("runButton");
        assertThat(phone.screen(), containsString("message: Looking for your watch"));
        phone.pass(SCAN_SECONDS);
        assertThat(phone.screen(), containsString("message: No watch found."));
        phone.tap("OK");
        phone.tap("finishButton");
        assertThat(phone.screen(), containsString("message: The watch counted no steps."));
    }

    @Test
    public void aLinkedWatchLeavingRangeIsReportedAndNotFoundAgain() {
        Phone phone = calibrate("Fit Gear 1", 60, false);
        phone.tap("walkButton");
        phone.watch.leaveRange();
        // Zero seconds runs what is already queued on the main looper without moving the clock.
        phone.pass(0);
        assertThat(phone.screen(), containsString("message: The watch disconnected."));
        phone.tap("OK");
        // The new tap scans again, and the watch that left range is not found.
        phone.tap("walkButton");
        phone.pass(SCAN_SECONDS);
        assertThat(phone.screen(), containsString("message: No watch found."));
    }

    @Test
    public void aCrackerBelowFirmware43IsRefusedTheCalibration() {
        // Firmware 40 is under the Cracker calibration cutoff of 43 that ModelTest checks.
        Phone phone = calibrate("Cracker 7", 40, true);
        phone.tap("syncStrideButton");
        assertThat(phone.screen(), containsString("alertTitle: Error\nmessage: Error"));
        assertEquals(-1, phone.watch.runStride);
    }

    @Test
    public void comingBackToTheMainScreenTurnsTheWatchsNotificationsOff() {
        Phone phone = calibrate("Smart Gear 2", 150, false);
        phone.tap("runButton");
        phone.walk(5);
        phone.back();
        // open reopens the app only if back had sent it to the launcher's home.
        phone.open();
        // These seven steps must not reach the app, so the count stays at the 5 taken before
        // leaving.
        phone.walk(7);
        assertThat(phone.screen(), containsString("stepsTextView: 5 steps"));
    }
}
