/*
 * Checks the model classes with no screens: DeviceInfo's type as read from the advertised name,
 * its per-capability firmware cutoffs, Settings' defaults, copying and unit switching, and User's
 * default birth date, age and gender text. The watch helper fixes the address and the model "M1",
 * so only the name and firmware vary. Each cutoff is pinned by a pair of firmware numbers, one
 * just under and one at the value where the answer changes.
 */
package com.cynerix.goup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.DeviceInfo.DeviceType;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static DeviceInfo watch(String name, int version) {
        return new DeviceInfo("id", name, "M1", version, null, null);
    }

    @Test
    public void theTypeComesFromTheAdvertisedName() {
        // Both a missing name and an empty one give UNKNOWN.
        assertEquals(DeviceType.UNKNOWN, watch(null, 0).getDeviceType());
        assertEquals(DeviceType.UNKNOWN, watch("", 0).getDeviceType());
        // "Led watch" is a Fit Gear while "Led watch 2" below is a Smart Gear, so some names must
        // match exactly while others, like "Fit Gear 3", match by their start.
        for (String name : new String[]{"Led watch", "Fit Gear 3"}) {
            assertEquals(name, DeviceType.FIT_GEAR, watch(name, 0).getDeviceType());
        }
        // "Soleus PUSH" and "SOLEUS PUSH 2" both being Crackers shows that the case of the name
        // doesn't matter.
        for (String name : new String[]{"Body sensor 1", "Cracker 7", "iFit Act 2", "Soleus PUSH", "SOLEUS PUSH 2"}) {
            assertEquals(name, DeviceType.CRACKER, watch(name, 0).getDeviceType());
        }
        // Any other non-empty name, even "Other", falls to SMART_GEAR.
        for (String name : new String[]{"Led watch 2", "Newco watch", "Smart Gear", "SOLEUS GO! 1",
                "iFit Active", "Timex 1", "soleus rise", "Other"}) {
            assertEquals(name, DeviceType.SMART_GEAR, watch(name, 0).getDeviceType());
        }
    }

    @Test
    public void eachCapabilityFollowsItsTypeAndFirmwareCutoff() {
        // Smart Gear calibrates from firmware 0, Fit Gear from 54 and Cracker from 43.
        assertTrue(watch("Smart Gear", 0).supportCalibration());
        assertFalse(watch("Fit Gear", 53).supportCalibration());
        assertTrue(watch("Fit Gear", 54).supportCalibration());
        assertFalse(watch("Cracker", 42).supportCalibration());
        assertTrue(watch("Cracker", 43).supportCalibration());
        // Even a high firmware gives no calibration when the type is UNKNOWN.
        assertFalse(watch(null, 100).supportCalibration());

        // "SOLEUS GO!" is a Smart Gear name, with three packets from 125; Cracker has them from
        // 64.
        assertFalse(watch("SOLEUS GO!", 124).hasThreeSettingsPackets());
        assertTrue(watch("SOLEUS GO!", 125).hasThreeSettingsPackets());
        assertFalse(watch("Fit Gear", 53).hasThreeSettingsPackets());
        assertFalse(watch("Cracker", 63).hasThreeSettingsPackets());
        assertTrue(watch("Cracker", 64).hasThreeSettingsPackets());

        // Only the Cracker stores pounds here, from 43; Smart Gear at 124 and Fit Gear at 53 do
        // not.
        assertFalse(watch("SOLEUS GO!", 124).canStoreLB());
        assertFalse(watch("Fit Gear", 53).canStoreLB());
        assertFalse(watch("Cracker", 42).canStoreLB());
        assertTrue(watch("Cracker", 43).canStoreLB());

        // Inch and pound support starts at 126 for "SOLEUS GO!" and at 64 for Cracker.
        assertFalse(watch("SOLEUS GO!", 125).supportInchLB());
        assertTrue(watch("SOLEUS GO!", 126).supportInchLB());
        assertFalse(watch("Cracker", 63).supportInchLB());
        assertTrue(watch("Cracker", 64).supportInchLB());

        // The weather flag holds up to 154 on a Smart Gear and is off for a Cracker.
        assertTrue(watch("Smart Gear", 154).hasWeatherBug());
        assertFalse(watch("Smart Gear", 155).hasWeatherBug());
        assertFalse(watch("Cracker", 0).hasWeatherBug());

        // This answer follows the model string "M13-1521", not the name or firmware.
        assertTrue(new DeviceInfo("id", "Cracker", "M13-1521", 0, null, null).supportUsername());
        assertFalse(watch("Cracker", 0).supportUsername());
        assertTrue(watch("Smart Gear", 200).alwaysChangeStride());
        // With model "M14-168", firmware 152 still always changes the stride but 153 does not,
        // while the default model at 200 does.
        assertTrue(new DeviceInfo("id", "Smart Gear", "M14-168", 152, null, null).alwaysChangeStride());
        assertFalse(new DeviceInfo("id", "Smart Gear", "M14-168", 153, null, null).alwaysChangeStride());
        assertTrue(watch("Cracker", 0).alwaysChangeStride());
        assertFalse(watch("Soleus Rise", 0).hasPhoneAlert());
        assertTrue(watch("Cracker", 0).hasPhoneAlert());
        assertFalse(watch("Smart Gear", 200).supportSleepTarget());
    }

    @Test
    public void settingsHaveTheirDefaultsAndCopyAndSwitchUnits() {
        Settings settings = new Settings();
        assertEquals(Settings.TimeFormat.FORMAT_12, settings.timeFormat);
        assertEquals(Settings.DistanceUnit.KM, settings.distanceUnit);
        assertEquals(84600, settings.timeToBed);
        assertEquals(21600, settings.wakeUpTime);
        assertEquals(10000, settings.goalSteps);
        assertEquals(8 * 3600, settings.goalSleep);
        assertEquals(Settings.Location.LEFT_HAND, settings.location);

        settings.goalSteps = 123;
        settings.lastSyncDate = new Date();
        settings.setUnit(Settings.Unit.US);
        // The copy takes every field over, including units set before copying.
        Settings copy = new Settings(settings);
        assertEquals(123, copy.goalSteps);
        // The date is shared rather than duplicated, so changing it through one object shows in
        // the other.
        assertSame(settings.lastSyncDate, copy.lastSyncDate);
        assertEquals(Settings.WeightUnit.LB, copy.weightUnit);
        assertEquals(Settings.DistanceUnit.MILE, copy.distanceUnit);
        assertEquals(Settings.HeightUnit.INCH, copy.heightUnit);

        // Null falls back to kilograms, kilometres and centimetres.
        copy.setUnit(null);
        assertEquals(Settings.WeightUnit.KG, copy.weightUnit);
        assertEquals(Settings.DistanceUnit.KM, copy.distanceUnit);
        assertEquals(Settings.HeightUnit.CM, copy.heightUnit);
    }

    @Test
    public void aUserIsEighteenByDefaultAndAgesByTheBirthDate() {
        User user = new User();
        Calendar birth = Calendar.getInstance();
        birth.setTime(user.dateOfBirth);
        // The default birth date is 1 January, eighteen years back. That day has already come this
        // year, so the age is exactly 18.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, birth.get(Calendar.MONTH));
        assertEquals(1, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, user.getAge());
        assertEquals(User.Gender.MALE, user.gender);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A birthday one day ahead, 28 years back, gives 27: only whole years already passed
        // count.
        tomorrow.add(Calendar.YEAR, -28);
        user.dateOfBirth = tomorrow.getTime();
        assertEquals(27, user.getAge());

        // A null gender reads as "Male", and the one-argument and Context forms give the same
        // text.
        assertEquals("Male", User.stringFromGender(null));
        assertEquals("Female", User.stringFromGender(User.Gender.FEMALE));
        assertEquals("Female", User.stringFromGender(User.Gender.FEMALE, RuntimeEnvironment.getApplication()));
        assertEquals("Male", User.stringFromGender(User.Gender.MALE, RuntimeEnvironment.getApplication()));
    }
}
