/*
 * Pressing Walk or Run clears the count and asks ConnectionFragment for a connection as
 * CALIBRATION_HOME. Once connected, this screen becomes DeviceManager's listener and opens the
 * data link, so step packets update the label. Pressing Finish drops the listener and closes the
 * link. It then passes stride = DISTANCE_CM / steps and the walk or run choice to
 * CalibrateResultFragment. The steps and isRun values live only in this fragment, between the
 * start press and Finish.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.util.UIUtils;

/**
 * Measures a stride: with the watch linked, the user walks or runs 100 m, and the steps the watch
 * counts give the stride, which CalibrateResultFragment shows and syncs.
 */
public class CalibrateHomeFragment extends ConnectionFragment {

    public static final String TAG = "CalibrateHomeFragment";

    /**
     * This is 100 m in centimetres. As a float it makes the stride division a float division.
     */
    private static final float DISTANCE_CM = 10000;

    private boolean isRun;
    /**
     * This holds the last total sent by the watch since the link opened, not a sum built up here.
     */
    private int steps;
    private TextView stepsTextView;

    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {

        @Override
        public void onStepCount(int count) {
            // The watch sends a running total, so each count replaces the last one instead of
            // being added to it.
            steps = count;
            showSteps();
        }

        @Override
        public void onDeviceLink(boolean success, BluetoothDevice device) {
            if (!success) {
                // Only failure is shown; a successful link changes nothing on screen until steps
                // arrive.
                UIUtils.showAlert(R.string.error, R.string.link_failed, context);
            }
        }

        @Override
        public void onDeviceDisconected() {
            UIUtils.showAlert(R.string.error, R.string.device_disconnected, context);
        }
    };

    private OnClickListener startButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, and the clicked view's id tells a run from a walk.
            isRun = v.getId() == R.id.runButton;
            steps = 0;
            showSteps();
            checkAndMakeConnection(ConnectionHost.CALIBRATION_HOME);
        }
    };

    private OnClickListener finishButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is removed first, so counts still in flight no longer reach this screen
            // once it is left.
            DeviceManager.getInstance().setListener(null);
            // The link is closed before the zero check, so it is closed even when no steps came
            // in.
            DeviceManager.getInstance().closeDataLinkIfNeeded();
            // Without this guard, 10000f / 0 would give an Infinity stride.
            if (steps == 0) {
                UIUtils.showAlert(R.string.error, R.string.no_steps, context);
                return;
            }
            CalibrateResultFragment fragment = new CalibrateResultFragment();
            // Example: 140 steps gives 10000 / 140 = 71.43 cm.
            fragment.stride = DISTANCE_CM / steps;
            fragment.isRun = isRun;
            // addToBackStack lets back return to this screen to measure again.
            getFragmentManager().beginTransaction().replace(R.id.contentFragment, fragment, "TAG")
                    .addToBackStack(null).commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_calibrate_home, container, false);
        // GONE removes the tab bar while calibrating.
        setUpTitleBar(View.GONE);
        findViewById(R.id.walkButton).setOnClickListener(startButtonClickListener);
        findViewById(R.id.runButton).setOnClickListener(startButtonClickListener);
        findViewById(R.id.finishButton).setOnClickListener(finishButtonClickListener);
        stepsTextView = (TextView) findViewById(R.id.stepsTextView);
        // This shows 0 before any walk starts.
        showSteps();
        return view;
    }

    /**
     * The watch is connected: from now on its steps are counted here. The link is opened again when
     * the connection was already there.
     */
    @Override
    public void peroformActionWhenConnectionSuccess() {
        super.peroformActionWhenConnectionSuccess();
        // The listener is set before the link request. That request's answer comes later through
        // DeviceManager's handler and reaches deviceManagerListener.
        DeviceManager.getInstance().setListener(deviceManagerListener);
        DeviceManager.getInstance().makeDataLink();
    }

    private void showSteps() {
        // The count is formatted into the steps string resource.
        stepsTextView.setText(context.getString(R.string.steps, steps));
    }
}
