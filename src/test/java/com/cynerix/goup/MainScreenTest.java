/*
 * Checks the main screen as the user meets it through Phone: start, the first-time path for a new
 * user, the tab bar, the side menu, sign-out, back at the root and US units. The helper started
 * taps start with no watch in range. When given a watch name it puts that watch only in the
 * Session, so the tab bar and screens follow its type. selectedCount counts the [selected] markers
 * in Phone.screen's text to prove that exactly one tab or menu entry is highlighted. One test
 * skips Phone and builds TabActivity alone, to see what it does when no Session exists.
 */
package com.cynerix.goup;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cynerix.goup.activity.SettingsActivity;
import com.cynerix.goup.activity.StartActivity;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.activity.UserActivity;
import com.cynerix.goup.fragment.HomeFragment;
import com.cynerix.goup.fragment.SettingsCrackerFragment;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static Phone started(String watchName) {
        Phone phone = new Phone(null, null, 0);
        if (watchName != null) {
            // The address and firmware 64 are fixed; only the name decides the type the screens
            // see.
            Session.getInstance().deviceInfo = new DeviceInfo("00:00:00:00:00:01", watchName, "M1", 64, null, null);
        }
        phone.tap("startButton");
        return phone;
    }

    private static int selectedCount(String screen) {
        // The limit of -1 keeps trailing empty pieces, so n markers always give n + 1 pieces. For
        // example, "a [selected]" splits into "a " and "", which counts 1.
        return screen.split("\\[selected\\]", -1).length - 1;
    }

    @Test
    public void startSetsTheSessionUpAndOpensHomeWithTheTabBarOfTheSessionsWatch() {
        Phone phone = started(null);
        assertTrue(Session.getInstance().hasSetUp);
        assertTrue(phone.front() instanceof TabActivity);
        assertThat(phone.screen(), containsString("titleTextView: Home\ntabButton0: Home [selected]"));
        // Without a Cracker watch the Cracker tab bar must be absent.
        assertThat(phone.screen(), not(containsString("tabCrackerButton")));

        // A Cracker watch in the session swaps the whole tab bar to the tabCrackerButton ids.
        phone = started("Cracker 7");
        assertThat(phone.screen(), containsString("tabCrackerButton0: Home [selected]"));
        assertThat(phone.screen(), not(containsString("tabButton")));
    }

    @Test
    public void newUserGoesOnToTheFirstTimeSettingsWhoseDoneOpensHome() {
        Phone phone = new Phone(null, null, 0);
        phone.tap("newUserButton");
        // Previous on the first-time user screen returns to the launcher screen.
        phone.tap("previousButton");
        assertTrue(phone.front() instanceof StartActivity);
        phone.tap("newUserButton");
        assertTrue(phone.front() instanceof UserActivity);
        phone.tap("nextButton");
        assertTrue(phone.front() instanceof SettingsActivity);
        phone.tap("previousButton");
        assertTrue(phone.front() instanceof UserActivity);
        phone.tap("nextButton");
        // The second next, from SettingsActivity, must leave a screen titled Settings whose done
        // button leads to Home.
        phone.tap("nextButton");
        assertThat(phone.screen(), containsString("titleTextView: Settings"));
        phone.tap("doneButton");
        assertThat(phone.screen(), containsString("titleTextView: Home"));
    }

    @Test
    public void theMainScreenWithoutASessionStartsTheLauncher() {
        // With the Session singleton cleared, TabActivity is built directly rather than through
        // Phone. Whatever it starts is therefore only recorded by the shadow, not followed.
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, new Intent()).setup().get();
        // Even without a session the Home fragment is put in place under the tag "TAG".
        assertTrue(activity.getFragmentManager().findFragmentByTag("TAG") instanceof HomeFragment);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        // The launcher is started with CLEAR_TOP, so the main screen below it is to be closed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theTappedTabOpensItsScreenAndIsTheOnlyOneSelected() {
        Phone phone = started(null);
        String[] titles = {"Home", "Activity", "Sleep", "Exercise"};
        // Going from the last tab down to the first means the first tap must move the highlight
        // off Home, which starts selected.
        for (int tab = 3; tab >= 0; tab--) {
            phone.tap("tabButton" + tab);
            String screen = phone.screen();
            assertThat(screen, containsString("titleTextView: " + titles[tab]));
            assertThat(screen, containsString("tabButton" + tab + ": " + titles[tab] + " [selected]"));
            // Exactly one marker on the whole screen shows the previous tab lost its highlight.
            assertEquals(1, selectedCount(screen));
        }

        phone = started("Cracker 7");
        phone.tap("tabCrackerButton2");
        assertThat(phone.screen(), containsString("titleTextView: Sleep"));
        assertThat(phone.screen(), containsString("tabCrackerButton2: Sleep [selected]"));
    }

    @Test
    public void theSideMenuShowsTheUserAndOpensEachScreen() {
        Phone phone = started(null);
        // The name is set after start, so the menu must read the session's user each time it
        // opens.
        Session.getInstance().user.firstName = "Ann";
        Session.getInstance().user.lastName = "Lee";
        String[] titles = {"Home", "Users", "Settings", "Calibrate", "About", "Records"};
        // Counting down makes the first round leave Home, which starts selected, as in the tab
        // test.
        for (int button = 5; button >= 0; button--) {
            phone.tap("selectButton");
            assertThat(phone.screen(), containsString("userNameTextView: Ann Lee"));
            phone.tap("button" + button);
            String screen = phone.screen();
            assertThat(screen, containsString("titleTextView: " + titles[button]));
            // only the calibrate screens hide the tab bar
            assertEquals(button != 3, screen.contains("tabButton0"));
            phone.tap("selectButton");
            // Reopening the menu shows whether the entry just chosen is now its only highlighted
            // one.
            assertThat(phone.screen(), containsString("button" + button + ": " + titles[button] + " [selected]"));
            assertEquals(1, selectedCount(phone.screen()));
            phone.tap("button" + button);
        }

        phone = started("Cracker 7");
        phone.tap("selectButton");
        phone.tap("button2");
        // A Cracker watch gets its own settings fragment under the same tag.
        assertTrue(phone.front().getFragmentManager().findFragmentByTag("TAG") instanceof SettingsCrackerFragment);
        phone.tap("selectButton");
        phone.tap("button3");
        // The Cracker calibrate screen is the one with the stride sync button.
        assertThat(phone.screen(), containsString("syncStrideButton"));
    }

    @Test
    public void signOutAsksAndOnlyYesClosesTheMainScreen() {
        Phone phone = started(null);
        phone.tap("selectButton");
        // button6 is sign-out, which has no screen of its own and so is outside the titles list.
        phone.tap("button6");
        assertThat(phone.screen(), containsString("message: Do you want to sign out?"));
        phone.tap("No");
        assertTrue(phone.front() instanceof TabActivity);
        // After No the menu is still open, so button6 can be tapped again without selectButton.
        phone.tap("button6");
        phone.tap("Yes");
        assertTrue(phone.front() instanceof StartActivity);
    }

    @Test
    public void backOnARootScreenGoesToTheLaunchersHome() {
        Phone phone = started(null);
        phone.back();
        // Phone sets atHome when the app starts a home intent; TabActivity stays alive and in
        // front rather than finishing.
        assertTrue(phone.atHome);
        assertTrue(phone.front() instanceof TabActivity);
    }

    @Test
    public void usUnitsMakeTheCrackerCalibrateScreenReadInFeetAndInches() {
        Phone phone = started("Cracker 7");
        phone.tap("selectButton");
        phone.tap("button2");
        assertThat(phone.screen(), containsString("metricButton: Metric [selected]\nusButton: US\n"));
        // The done button belongs only to the first-time settings path.
        assertThat(phone.screen(), not(containsString("doneButton")));
        phone.tap("usButton");
        assertEquals(Settings.DistanceUnit.MILE, Session.getInstance().settings.distanceUnit);
        assertThat(phone.screen(), containsString("usButton: US [selected]"));

        phone.tap("selectButton");
        phone.tap("button3");
        // 65 cm is about 25.6 in; 26 in shows as 2' 2".
        assertThat(phone.screen(), containsString("walkValueTextView: 2' 2\""));
        phone.tap("runButton");
        phone.type("30");
        phone.tap("OK");
        // The typed value is taken in inches: 30 in is 2 ft 6 in.
        assertThat(phone.screen(), containsString("runValueTextView: 2 ft 6 in"));
        phone.tap("runButton");
        phone.type("150");
        phone.tap("OK");
        // 8 ft 4 in is 100 in, which is the 255 cm cap in inches (255 / 2.54 ≈ 100.4). So 150 in
        // is cut down to that cap.
        assertThat(phone.screen(), containsString("runValueTextView: 8 ft 4 in"));
    }

    @Test
    public void everyTouchOnTheMainScreenRecordsTheTime() {
        Phone phone = started(null);
        // Clearing first proves that the tap set the time, even on a plain title text.
        Session.getInstance().lastTouchTime = null;
        phone.tap("titleTextView");
        assertNotNull(Session.getInstance().lastTouchTime);
    }
}
