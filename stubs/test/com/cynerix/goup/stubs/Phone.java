/*
 * Runs the app under Robolectric as a user would. Each tap, type, back, pass or walk ends in
 * settle, which idles the main looper and then applies started and finishing activities until
 * nothing changes. The activities list is the back stack, front last. front, dialog and screen all
 * read from it.
 */
package com.cynerix.goup.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.UIUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone (the start): Android's part around the app, under Robolectric. It turns
 * Bluetooth on, puts the watch in range when asked, launches the manifest's launcher activity and
 * plays the activity manager: starts what the app starts (honouring CLEAR_TOP), drops finished
 * activities and says when the app sends the user to the launcher's home. A tap is a touch on the
 * shown view with that id name or text (on the open dialog when there is one).
 *
 * ./run reads commands on stdin: tap ID|TEXT, type TEXT, back, wait S, walk N, screen.
 */
public class Phone {
    public final Watch watch;
    /** The app sent the user to the launcher's home; a tap or back opens it again. */
    public boolean atHome;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /**
     * A freshly started app (its singletons cleared, as in a new process); with a watch name, that
     * watch is in range.
     */
    public Phone(String watchName, String model, int firmware) {
        for (Class<?> single : new Class<?>[]{Session.class, DeviceManager.class, ConnectionManager.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        ReflectionHelpers.setStaticField(UIUtils.class, "progressDialog", null);
        shadowOf(Watch.adapter()).setState(BluetoothAdapter.STATE_ON);
        watch = watchName == null ? null : new Watch(watchName, model, firmware);
        start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        settle();
    }

    public Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public void tap(String name) {
        open();
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
        View view = find(root, name);
        if (view == null) {
            throw new IllegalArgumentException("not shown: " + name);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only a down and an up at the same instant and point are sent. With no moves or time
        // between them, a long press or a drag never happens here, as it could on a device.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            if (dialog != null) {
                dialog.dispatchTouchEvent(event);
            } else {
                front().dispatchTouchEvent(event);
            }
        }
        settle();
    }

    /**
     * Types into the open dialog's field.
     */
    public void type(String text) {
        open();
        Dialog dialog = dialog();
        EditText field = dialog == null ? null : (EditText) find(dialog.getWindow().getDecorView(), null);
        if (field == null) {
            throw new IllegalArgumentException("no field to type in");
        }
        // The whole text is set at once, so no key events or keyboard actions reach the field,
        // unlike real typing.
        field.setText(text);
    }

    public void back() {
        open();
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            front().onBackPressed();
        }
        settle();
    }

    public void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    public void walk(int steps) {
        watch.walk(steps);
        settle();
    }

    /**
     * The front activity's shown texts as id: text, [selected] where selected, the open dialog's,
     * and the strides the watch received.
     */
    public String screen() {
        if (activities.isEmpty()) {
            return "== (the app is closed)\n";
        }
        StringBuilder out = new StringBuilder("== " + front().getClass().getSimpleName() + "\n");
        describe(front().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (watch != null) {
            out.append("-- the watch holds walk ").append(watch.walkStride).append(", run ")
                    .append(watch.runStride).append("\n");
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView) {
            String name = name(view);
            out.append(name == null ? "text" : name).append(": ").append(((TextView) view).getText())
                    .append(view.isSelected() ? " [selected]" : "").append("\n");
        }
    }

    /**
     * The first shown text view named so or showing that text; with no name, the first field.
     */
    private View find(View view, String name) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        boolean match = name == null ? view instanceof EditText : name.equals(name(view))
                || view instanceof TextView && name.equals(((TextView) view).getText().toString());
        return match ? view : null;
    }

    /**
     * Visible, and its centre inside the window, as a view the user can see.
     */
    private static boolean shown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        return view.isShown() && x >= 0 && x <= root.getWidth();
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The user opens the app again after the app sent them home.
     */
    public void open() {
        if (atHome) {
            atHome = false;
            activities.get(activities.size() - 1).restart().resume();
            settle();
        }
    }

    private void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                start(intent);
                changed = true;
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    private void start(Intent intent) {
        // A home intent only stops the front activity and sets atHome. No launcher activity is
        // built, whereas Android brings the launcher to the front.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            activities.get(activities.size() - 1).pause().stop();
            atHome = true;
        }
        if (intent.getComponent() == null) {
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // As Android does for a standard activity, CLEAR_TOP closes the earlier instance and
        // everything above it, then builds a new one. Other flags and manifest launch modes are
        // not read, so a single-top reuse never happens here.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).get().getClass() == type) {
                    while (activities.size() > i) {
                        close(activities.size() - 1);
                    }
                }
            }
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).stop();
        }
        activities.add(started);
    }

    private void close(int index) {
        boolean front = index == activities.size() - 1;
        ActivityController<? extends Activity> closed = activities.remove(index);
        if (front) {
            closed.pause().stop();
        }
        closed.destroy();
        if (front && !activities.isEmpty()) {
            activities.get(activities.size() - 1).restart().resume();
        }
    }

    /**
     * Robolectric loads Console in a class loader of its own, so the arguments go by a property.
     */
    public static void main(String[] args) {
        System.setProperty("phone.arguments", String.join("\n", args));
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The console behind ./run: --watch NAME --model M --firmware V put that watch in range.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Console {
        @Test
        public void run() throws Exception {
            String name = null;
            String model = "M1";
            int firmware = 64;
            String[] arguments = System.getProperty("phone.arguments", "").split("\n");
            for (int i = 0; i + 1 < arguments.length; i += 2) {
                switch (arguments[i]) {
                    case "--watch": name = arguments[i + 1]; break;
                    case "--model": model = arguments[i + 1]; break;
                    case "--firmware": firmware = Integer.parseInt(arguments[i + 1]); break;
                    default: throw new IllegalArgumentException(arguments[i]);
                }
            }
            Phone phone = new Phone(name, model, firmware);
            System.out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                boolean wasAtHome = phone.atHome;
                String[] command = line.trim().split(" ", 2);
                String argument = command.length > 1 ? command[1] : "";
                try {
                    switch (command[0]) {
                        case "tap": phone.tap(argument); break;
                        case "type": phone.type(argument); break;
                        case "back": phone.back(); break;
                        case "wait": phone.pass(Integer.parseInt(argument)); break;
                        case "walk": phone.walk(Integer.parseInt(argument)); break;
                        case "screen": break;
                        default:
                            System.out.println("commands: tap ID|TEXT, type TEXT, back, wait S, walk N, screen");
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
                if (phone.atHome && !wasAtHome) {
                    System.out.println("(the app sent you to the launcher's home screen; tap or back opens it again)");
                }
                System.out.print(phone.screen());
            }
        }
    }
}
