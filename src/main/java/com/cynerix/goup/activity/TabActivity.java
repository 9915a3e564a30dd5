/*
 * Hosts the main screen: one content area whose fragment is swapped by a bottom tab bar or by a
 * left sliding menu, plus a sign-out dialog. The Session singleton drives it: the type of its
 * deviceInfo picks which of two tab bars is shown and which settings and calibration fragments are
 * used, and every touch stamps its lastTouchTime. Each switch clears the fragment back stack,
 * replaces the fragment in contentFragment under the tag "TAG", then marks the matching buttons
 * selected. onCreate must run setUpTabButtons before the first selection and setUpMenu before
 * onShowMenu or showContent, since those read the button lists and the menu field.
 */
package com.cynerix.goup.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cynerix.adao.go.R;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.fragment.AboutFragment;
import com.cynerix.goup.fragment.ActivityFragment;
import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.CalibrateHomeFragment;
import com.cynerix.goup.fragment.CalibratePushFragment;
import com.cynerix.goup.fragment.ExerciseFragment;
import com.cynerix.goup.fragment.HomeFragment;
import com.cynerix.goup.fragment.RecordFragment;
import com.cynerix.goup.fragment.SettingsCrackerFragment;
import com.cynerix.goup.fragment.SettingsFragment;
import com.cynerix.goup.fragment.SleepFragment;
import com.cynerix.goup.fragment.UserListFragment;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TabActivity extends FragmentActivity implements BaseFragmentListener {
    //
    // Private
    //
    private static final String TAG = "TabActivity";

    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int BLE_PROFILE_CONNECTED = 20;

    private static final int BLE_PROFILE_DISCONNECTED = 21;
    private static final int STATE_OFF = 10;
    private static final int STATE_READY = 10;

    // variables for BLE
    private static BLEService service = null;
    private static BluetoothDevice device = null;
    private static BluetoothAdapter btAdapter = null;

    //
    // Variables
    //
    Context context;
    SlidingMenu menu;
    LinearLayout tabBarLayout;
    LinearLayout tabCrackerLayout;

    /**
     * Buttons are stored in the order their tags are set, so a tag or showContent index is also
     * the position in these lists; once onCreate has run, tabButtons holds 4, crackerTabButtons 3
     * and menuButtons 7.
     */
    protected List<Button> tabButtons = new ArrayList<Button>();
    protected List<Button> crackerTabButtons = new ArrayList<Button>();
    protected List<Button> menuButtons = new ArrayList<Button>();

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.e(TAG, "onCreate");
        DLog.e(TAG, "Session hasStarted:" + Session.getInstance().hasSetUp);
        // When setup has not been done the start screen is launched, but onCreate does not return
        // here, so this activity still builds its layout and first fragment underneath.
        if (!Session.getInstance().hasSetUp) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        context = this;

        // get start fragment
        int startFragmentInt = getIntent().getIntExtra("startFragment", 0);
        // With no "startFragment" extra, or no extras at all, this reads 0, which is HOME.
        DLog.e("", "startFragmentInt:" + startFragmentInt);

        setContentView(R.layout.sc_tab);

        tabBarLayout = (LinearLayout) findViewById(R.id.tabLayout);
        tabCrackerLayout = (LinearLayout) findViewById(R.id.tabCrackerLayout);

        // Only one bar is shown at a time; the other is INVISIBLE rather than GONE, so it keeps
        // its place in the layout. The same choice is repeated in updateTab and
        // setTabBarVisibility and must stay consistent with checkCracker.
        if (checkCracker()) {
            tabCrackerLayout.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.INVISIBLE);
        } else {
            tabCrackerLayout.setVisibility(View.INVISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);
        }

        setUpTabButtons();

        // Clearing the whole back stack before the replace keeps the stack empty, since none of
        // these transactions call addToBackStack; onBackPressed relies on that count to decide
        // between popping and going to the home screen.
        this.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // switch to the specified fragment
        Fragment fragment = null;
        // The extra is used as an ordinal: 0 gives HOME, 1 gives FIRST_TIME_SETTINGS, and any
        // other value throws ArrayIndexOutOfBoundsException here, before the switch's default
        // branch could apply.
        StartFragment startFragment = StartFragment.values()[startFragmentInt];
        switch (startFragment) {
            case FIRST_TIME_SETTINGS:
                DLog.e("", "FIRST_TIME_SETTINGS");
                if (checkCracker()) {
                    SettingsCrackerFragment settingFragment = new SettingsCrackerFragment();
                    settingFragment.isFirst = true;
                    fragment = settingFragment;
                } else {
                    SettingsFragment settingFragment = new SettingsFragment();
                    settingFragment.isFirst = true;
                    fragment = settingFragment;
                }
                break;
            case HOME:
            default:
                DLog.e("", "default");
                fragment = new HomeFragment();
                break;
        }
        fragmentTransaction.replace(R.id.contentFragment, fragment, "TAG");
        fragmentTransaction.commit();

        // The first button of both bars is highlighted whatever the start fragment, even when
        // FIRST_TIME_SETTINGS opens a settings screen.
        tabButtons.get(0).setSelected(true);
        crackerTabButtons.get(0).setSelected(true);

        setUpMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceManager.getInstance().stopNotification();

        DLog.e(TAG, "onResume(A)");

    }

    @Override
    protected void onPause() {
        DLog.e(TAG, "onPause(A)");

        super.onPause();
    }

    /**
     * Fills the menu header with the user's first and last name joined by a space, or an empty
     * string when Session has no user, then slides the menu open; the font is loaded from assets
     * on each call.
     */
    public void onShowMenu() {
        TextView nameTextView = (TextView) findViewById(R.id.userNameTextView);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/VictoryExtendedBold.ttf");
        nameTextView.setTypeface(font);
        nameTextView.setTextColor(Color.WHITE);

        User user = Session.getInstance().user;
        if (user != null) {
            nameTextView.setText(user.firstName + " " + user.lastName);
        } else {
            nameTextView.setText("");
        }

        menu.showMenu();
    }

    /**
     * Repeats the bar choice made in onCreate, for use after Session.deviceInfo changes; it leaves
     * the selected button as it is.
     */
    public void updateTab() {
        if (checkCracker()) {
            tabCrackerLayout.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.INVISIBLE);
        } else {
            tabCrackerLayout.setVisibility(View.INVISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the screen for a menu index: 0 home, 1 user list, 2 settings, 3 calibration, 4 about,
     * 5 records, with 2 and 3 choosing the variant for the current device type. The index also
     * selects menuButtons.get(tag), so it must stay within 0..6; a larger value still builds
     * HomeFragment through default but then throws at that get. Both tab bars reset to their first
     * button, e.g. showContent(4) shows About with the home tab highlighted.
     */
    public void showContent(int tag) {
        Fragment fragment = null;
        switch (tag) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new UserListFragment();
                break;
            case 2:
                if (checkCracker()) {
                    fragment = new SettingsCrackerFragment();
                } else {
                    fragment = new SettingsFragment();
                }
                break;
            case 3:
                if (checkCracker()) {
                    fragment = new CalibratePushFragment();
                } else {
                    fragment = new CalibrateHomeFragment();
                }
                break;
            case 4:
                fragment = new AboutFragment();
                break;
            case 5:
                fragment = new RecordFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }

        this.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentFragment, fragment, "TAG");
        fragmentTransaction.commit();

        // Slides the menu closed so the new content is visible.
        menu.showContent();

        for (Button menuButton : menuButtons) {
            menuButton.setSelected(false);
        }
        menuButtons.get(tag).setSelected(true);

        for (Button tabButton : tabButtons) {
            tabButton.setSelected(false);
        }
        tabButtons.get(0).setSelected(true);

        for (Button tabButton : crackerTabButtons) {
            tabButton.setSelected(false);
        }
        crackerTabButtons.get(0).setSelected(true);
    }

    /**
     * Only GONE and VISIBLE are acted on; any other value, such as INVISIBLE, leaves both bars as
     * they were. GONE hides both bars, while VISIBLE restores the single bar chosen by
     * checkCracker.
     */
    public void setTabBarVisibility(int visibility) {
        if (visibility == View.GONE) {
            tabBarLayout.setVisibility(View.GONE);
            tabCrackerLayout.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            if (checkCracker()) {
                tabCrackerLayout.setVisibility(View.VISIBLE);
                tabBarLayout.setVisibility(View.INVISIBLE);
            } else {
                tabCrackerLayout.setVisibility(View.INVISIBLE);
                tabBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each onButtonN passes its own N to showContent; the View parameter gives the signature
     * Android expects of android:onClick handlers.
     */
    public void onButton0(View view) {
        Log.e("", "onButton0");
        showContent(0);
    }

    public void onButton1(View view) {
        Log.e("", "onButton1");
        showContent(1);
    }

    public void onButton2(View view) {
        Log.e("", "onButton2");
        showContent(2);
    }

    public void onButton3(View view) {
        Log.e("", "onButton3");
        showContent(3);
    }

    public void onButton4(View view) {
        Log.e("", "onButton4");
        showContent(4);
    }

    public void onButton5(View view) {
        Log.e("", "onButton5");
        showContent(5);
    }

    /**
     * Sign-out asks for confirmation first: Yes finishes this activity, No only logs and lets the
     * dialog close.
     */
    public void onButton6(View view) {
        Log.e("", "onButton6");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sign_out);
        builder.setMessage(R.string.ask_sign_out);
        builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DLog.e("", "yes");
                finish();
            }
        });
        builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DLog.e("", "no");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true only when Session holds device info whose type is CRACKER; a null deviceInfo
     * counts as the regular device. The outcome is logged on each call.
     */
    private Boolean checkCracker() {
        Boolean isCracker = false;

        String msg = "deviceInfo is null";
        if (Session.getInstance().deviceInfo != null) {
            msg = "deviceInfo is not null, but not a cracker";
            if (Session.getInstance().deviceInfo.getDeviceType() == DeviceInfo.DeviceType.CRACKER) {
                isCracker = true;
                msg = "deviceInfo is not null, and is a cracker";
            }
        }
        DLog.e(TAG, msg);

        return isCracker;
    }

    /**
     * The tags 0..3 and 0..2 are the indices read back by tabButtonClickListener, and both bars
     * share that one listener, so tabButton1 and crackerButton1 open the same fragment.
     */
    private void setUpTabButtons() {
        Typeface font = Typeface.createFromAsset(this.getResources().getAssets(), "fonts/VictoryExtendedBold.ttf");

        Button tabButton0 = (Button) findViewById(R.id.tabButton0);
        Button tabButton1 = (Button) findViewById(R.id.tabButton1);
        Button tabButton2 = (Button) findViewById(R.id.tabButton2);
        Button tabButton3 = (Button) findViewById(R.id.tabButton3);

        tabButton0.setTag(0);
        tabButton1.setTag(1);
        tabButton2.setTag(2);
        tabButton3.setTag(3);

        tabButton0.setTypeface(font);
        tabButton1.setTypeface(font);
        tabButton2.setTypeface(font);
        tabButton3.setTypeface(font);

        tabButtons.add(tabButton0);
        tabButtons.add(tabButton1);
        tabButtons.add(tabButton2);
        tabButtons.add(tabButton3);

        Button crackerButton0 = (Button) findViewById(R.id.tabCrackerButton0);
        Button crackerButton1 = (Button) findViewById(R.id.tabCrackerButton1);
        Button crackerButton2 = (Button) findViewById(R.id.tabCrackerButton2);

        crackerButton0.setTag(0);
        crackerButton1.setTag(1);
        crackerButton2.setTag(2);

        crackerButton0.setTypeface(font);
        crackerButton1.setTypeface(font);
        crackerButton2.setTypeface(font);

        crackerTabButtons.add(crackerButton0);
        crackerTabButtons.add(crackerButton1);
        crackerTabButtons.add(crackerButton2);

        for (Button tabButton : tabButtons) {
            tabButton.setOnClickListener(tabButtonClickListener);
        }

        for (Button tabButton : crackerTabButtons) {
            tabButton.setOnClickListener(tabButtonClickListener);
        }
    }

    /**
     * The sliding menu wraps this activity's content and opens from the left; the buttons are
     * looked up only after setMenu has inflated R.layout.menu. Their list order must match
     * showContent's indices, with index 6 being the sign-out button handled by onButton6.
     */
    private void setUpMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu);

        Button button0 = (Button) findViewById(R.id.button0);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);
        Button button4 = (Button) findViewById(R.id.button4);
        Button button5 = (Button) findViewById(R.id.button5);
        Button button6 = (Button) findViewById(R.id.button6);

        menuButtons.add(button0);
        menuButtons.add(button1);
        menuButtons.add(button2);
        menuButtons.add(button3);
        menuButtons.add(button4);
        menuButtons.add(button5);
        menuButtons.add(button6);

        // Home starts highlighted, matching the HOME default of onCreate.
        button0.setSelected(true);
    }

    /**
     * With an empty back stack this sends the user to the launcher's home screen instead of
     * calling super, so the activity is left running in the background rather than finished.
     * Otherwise one entry is popped.
     */
    public void onBackPressed() {
        DLog.e(TAG, "onBackPressed(A)");

        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            DLog.e(TAG, "onBackPressed(B)");

            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
        } else {
            DLog.e(TAG, "onBackPressed(C)");

            this.getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Every touch anywhere in the activity updates Session.lastTouchTime after the event has been
     * dispatched to the views; the value returned by super is not passed on.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        Session.getInstance().lastTouchTime = new Date();
        return false;
    }

    /**
     * Maps a tab's tag to its fragment: 0 home, 1 activity, 2 sleep, 3 exercise; an unknown tag
     * builds nothing and changes nothing. Both bars are kept on the same index, each only if it
     * has that many buttons: tag 3 highlights tabButtons[3] and leaves no cracker button selected,
     * while tag 2 highlights the third button of each bar.
     */
    private View.OnClickListener tabButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The cast relies on the Integer tag set in setUpTabButtons; a view with no tag would
            // throw while unboxing.
            int tag = (Integer) v.getTag();

            Fragment fragment = null;
            switch (tag) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new ActivityFragment();
                    break;
                case 2:
                    fragment = new SleepFragment();
                    break;
                case 3:
                    fragment = new ExerciseFragment();
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.contentFragment, fragment, "TAG");
                fragmentTransaction.commit();

                for (Button tabButton : tabButtons) {
                    tabButton.setSelected(false);
                }
                if (tag < tabButtons.size()) {
                    tabButtons.get(tag).setSelected(true);
                }

                // the cracker tab bar has fewer buttons than the regular one
                for (Button tabButton : crackerTabButtons) {
                    tabButton.setSelected(false);
                }
                if (tag < crackerTabButtons.size()) {
                    crackerTabButtons.get(tag).setSelected(true);
                }
            }
        }
    };

    /**
     * Values of the startFragment intent extra, read by ordinal in onCreate, so reordering these
     * constants changes what a caller's number opens.
     */
    public enum StartFragment {
        HOME,
        FIRST_TIME_SETTINGS,
    }

}
