/*
 * Builds the session's user, settings and calibration once per process, hands DeviceManager the
 * application context, and asks for the location and Bluetooth permissions. Its two buttons then
 * lead to TabActivity at HOME or to UserActivity.
 */
package com.cynerix.goup.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

/**
 * The launcher: sets the session up, then opens the main screen or the new user steps.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = Session.getInstance();
        // The flag keeps a second visit to the launcher in the same process from replacing the
        // user, settings and calibration already entered.
        if (!session.hasSetUp) {
            session.user = new User();
            session.settings = new Settings();
            session.calibration = new Calibration();
            // The application context is given, not this activity, because the DeviceManager
            // singleton keeps it for as long as the process lives. It must be set before any scan
            // or connect.
            DeviceManager.getInstance().setContext(getApplicationContext());
            session.hasSetUp = true;
        }
        setContentView(R.layout.sc_start);
        // Runtime permission requests exist only from Android M on; request code 0 is not used
        // anywhere else here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 0);
        }
    }

    public void onStartButton(View view) {
        Intent intent = new Intent(this, TabActivity.class);
        // As in SettingsActivity, the start screen is passed as the StartFragment ordinal under
        // "startFragment".
        intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
        startActivity(intent);
    }

    public void onNewUserButton(View view) {
        // The launcher stays on the back stack under the user steps.
        startActivity(new Intent(this, UserActivity.class));
    }
}
