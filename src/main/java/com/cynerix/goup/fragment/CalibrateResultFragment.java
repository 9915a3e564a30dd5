/*
 * Shows one measured stride, run or walk, and can push it to the device. Callers set the public
 * stride and isRun before the view is created, because onCreateView reads them to pick the caption
 * and format the value. The sync button goes through ConnectionFragment's connect flow. On
 * success, only the matching stride in the session calibration is overwritten, truncated to whole
 * cm, and DeviceManager.syncCalibration is called with this class's listener waiting for the
 * result.
 */
package com.cynerix.goup.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.UIUtils;

public class CalibrateResultFragment extends ConnectionFragment {

    public static final String TAG = "CalibrateHomeFragment";

    /**
     * Stride in centimetres; it is shown and synced truncated to an int, so 72.9 becomes 72.
     */
    public float stride;
    /**
     * Chooses both the caption and which calibration stride a sync overwrites.
     */
    public boolean isRun;

    private OnClickListener selectButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onShowMenu();
            }

        }
    };

    /**
     * Starts the connection flow; peroformActionWhenConnectionSuccess runs once the device is
     * reached.
     */
    private OnClickListener syncButtonOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            checkAndMakeConnection(ConnectionHost.CALIBRATION_RESULT);
        }

    };

    private void setUpButtons() {
        Button syncButton = (Button) findViewById(R.id.syncButton);

        syncButton.setOnClickListener(syncButtonOnClickListener);
    }

    /**
     * Sets the run or walk caption and formats the stride. A missing settings object falls back to
     * KM, and any unit other than KM is shown through AndUtils.cmCovertToFeet.
     */
    private void setUpTextViews() {
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),
                                                 "fonts/Century_Gothic_Bold.ttf");
        TextView infoTextView = (TextView) findViewById(R.id.strideInfoTextView);
        TextView strideTextView = (TextView) findViewById(R.id.strideTextView);
        infoTextView.setTypeface(font);
        strideTextView.setTypeface(font);

        if (isRun) {
            infoTextView.setText(context.getText(R.string.run_stride_info));
        } else {
            infoTextView.setText(context.getText(R.string.walk_stride_info));
        }

        DistanceUnit distanceUnit = DistanceUnit.KM;
        Settings settings = Session.getInstance().settings;
        if (settings != null) {
            distanceUnit = settings.distanceUnit;
        }
        if (distanceUnit == DistanceUnit.KM) {
            strideTextView.setText((int) stride + "cm");
        } else {
            strideTextView.setText(AndUtils.cmCovertToFeet(stride));
        }

    }

    /**
     * Takes over from ConnectionFragment's listener once a sync has been requested; both outcomes
     * close the data link if needed, reset the host to UNKNOWN and detach the listener.
     */
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {

        @Override
        public void onCalibrationSync(boolean success) {
            UIUtils.hideDialog();

            if (success) {
                UIUtils.showAlert(R.string.info, R.string.sync_calibration_success, context);
            } else {
                UIUtils.showAlert(R.string.error, R.string.sync_calibration_failed, context);
            }

            DeviceManager.getInstance().closeDataLinkIfNeeded();
            Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);

        }

        @Override
        public void onDeviceTimeout() {
            UIUtils.hideDialog();
            UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
            DeviceManager.getInstance().closeDataLinkIfNeeded();
            Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.sc_calibrate_result, container, false);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);
        if (listener != null) {
            listener.setTabBarVisibility(View.GONE);
        }

        // setUpTextViews relies on stride and isRun already being set by the caller.
        setUpButtons();
        setUpTextViews();
        updateTitle();
        return view;
    }

    /**
     * The base call clears the listener and host, so this listener and the CALIBRATION_RESULT host
     * are set after it, and only if the sync started.
     */
    @Override
    public void peroformActionWhenConnectionSuccess() {
        super.peroformActionWhenConnectionSuccess();
        boolean performed = performCalibration();

        if (performed) {
            Session.getInstance().connectionHost = ConnectionHost.CALIBRATION_RESULT;
            DeviceManager.getInstance().setListener(deviceManagerListener);
            UIUtils.showDialog(context, R.string.sync_calibration);
        } else {
            UIUtils.showAlert(R.string.error, R.string.error, context);
        }

    }

    /**
     * Writes only the stride selected by isRun, leaving the other untouched, then requests the
     * sync. Returns false without changes if the user, device info or calibration is missing, or
     * calibration is not supported.
     */
    private boolean performCalibration() {

        boolean success = false;
        User user = Session.getInstance().user;
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        Calibration calibration = Session.getInstance().calibration;

        if (user != null && deviceInfo != null && deviceInfo.supportCalibration() &&
            calibration != null) {
            // we have to sync with device
            if (isRun) {
                calibration.runStride = (int) stride;
            } else {
                calibration.walkStride = (int) stride;
            }
            DeviceManager.getInstance().syncCalibration();
            success = true;
        }
        return success;
    }

}
