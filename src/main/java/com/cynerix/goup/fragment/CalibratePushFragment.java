/*
 * Lets the user edit the run and walk stride lengths and push both to the device. The strides are
 * loaded from the session calibration. They are shown in cm or, for the mile unit, through
 * AndUtils.cmCovertToFeet, and are edited in a numeric dialog whose OK handler clamps the entry,
 * converts inches to centimetres and stores it. The sync button asks ConnectionFragment for a
 * connection; once it reports success, both strides are written into the session calibration and
 * DeviceManager.syncCalibration is called, with this class's listener taking the result. The
 * stride fields hold centimetres whichever unit is shown.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

public class CalibratePushFragment extends ConnectionFragment {

    public static final String TAG = "CalibratePushFragment";

    /**
     * Input of the dialog most recently shown; popUpDialog replaces it each time, and the OK and
     * Cancel handlers read whichever input it points to when pressed.
     */
    private EditText dialogInput;
    private InputMethodManager imm;
    /**
     * Built once in setUpBuilder with the OK and Cancel handlers; each popUpDialog call swaps in a
     * new input and message and shows a fresh dialog from it.
     */
    private AlertDialog.Builder builder;
    /**
     * True unless the session's distance unit is MILE; decides both how strides are shown and
     * whether typed values are read as centimetres or inches.
     */
    private boolean isKm = true;
    /**
     * Stride lengths in whole centimetres, seeded from the session calibration and changed only by
     * the dialog until a sync copies them back.
     */
    private int runStride;
    private int walkStride;
    private TextView walkTextView;
    private TextView runTextView;
    /**
     * Which stride the open dialog edits; set by popUpDialog and read when OK is pressed.
     */
    private boolean isRun;

    /**
     * Reads the typed text and hands it to updateTextView(int) for clamping, conversion and
     * storage.
     */
    private DialogInterface.OnClickListener popUpOKClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
            String strideString = dialogInput.getText().toString();
            // An empty entry is ignored rather than treated as zero, so the stride keeps its
            // value.
            if (!(strideString.length() > 0)) {
                return;
            }
            int strideValue;
            try {
                strideValue = Integer.parseInt(strideString);
            } catch (NumberFormatException e) {
                // Only digits can be typed, so this is a number too long for an int; it is
                // clamped like any other large value.
                strideValue = Integer.MAX_VALUE;
            }
            updateTextView(strideValue);
        }
    };

    private DialogInterface.OnClickListener popUpCancelClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
        }
    };

    private OnClickListener selectButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onShowMenu();
            }

        }
    };

    /**
     * Starts the connect-and-sync flow; peroformActionWhenConnectionSuccess runs once
     * ConnectionFragment has a linked device.
     */
    private OnClickListener syncButtonOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            checkAndMakeConnection(ConnectionHost.CALIBRATION_RESULT);
        }
    };

    /**
     * Installed only after syncCalibration has been requested, so it receives that result; both
     * callbacks close the data link if needed, reset the host to UNKNOWN and detach themselves.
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
        view = inflater.inflate(R.layout.sc_calibrate_push, container, false);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);
        if (listener != null) {
            listener.setTabBarVisibility(View.GONE);
        }

        // Any unit other than MILE keeps the metric display.
        if (Session.getInstance().settings.distanceUnit == DistanceUnit.MILE) {
            isKm = false;
        }
        // setUpTextView must run before updateTextView, because it finds the value views and loads
        // the strides they show; setUpBuilder must run before any button can open a dialog.
        setUpButtons();
        setUpTextView();
        setUpBuilder();
        updateTextView();

        return view;
    }

    private void popUpDialog(boolean isRun) {
        this.isRun = isRun;
        String msg = isRun ? "Enter new run stride" : "Enter new walk stride";
        msg = msg + (isKm ? " (cm)" : " (inch)");
        // A new input each time, because a view can be attached to only one dialog and the
        // builder's previous one is already in use; the field is updated so the OK handler reads
        // this input.
        dialogInput = new EditText(context);
        // The plain number class, so only digits can be typed, with no sign or decimal point.
        dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(dialogInput);
        builder.setMessage(msg);
        builder.show();
        dialogInput.requestFocus();
        // Forces the soft keyboard open; the OK and Cancel handlers hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Shows both held strides, as whole cm in metric or through AndUtils.cmCovertToFeet otherwise.
     */
    private void updateTextView() {
        String runStr = runStride + " cm";
        String walkStr = walkStride + " cm";

        if (!isKm) {
            runStr = AndUtils.cmCovertToFeet(runStride);
            walkStr = AndUtils.cmCovertToFeet(walkStride);
        }

        runTextView.setText(runStr);
        walkTextView.setText(walkStr);
    }

    /**
     * Clamps a typed value, stores it in centimetres in the stride the dialog was opened for, and
     * shows it. For example, in metric 300 becomes 255 cm; with inches, 120 is capped to 100,
     * labelled via AndUtils.ftLongStringFromInch, then converted with AndUtils.cmFromInch and
     * rounded to whole cm before being stored.
     */
    private void updateTextView(int newValue) {
        int stride = newValue;
        // Negative values cannot be typed, but are still floored at zero.
        stride = Math.max(stride, 0);
        String msg;
        if (isKm) {
            // Metric entries are capped at 255 cm.
            stride = Math.min(stride, 255);
            msg = stride + " cm";
        } else {
            // Inch entries are capped at 100, and the label is built from the inch value before it
            // is turned into centimetres.
            stride = Math.min(stride, 100);
            msg = AndUtils.ftLongStringFromInch(stride, context);
            DLog.e(TAG, "before" + AndUtils.cmFromInch(stride));
            // Stored in cm so the field keeps one unit whatever the display uses.
            stride = Math.round(AndUtils.cmFromInch(stride));
        }

        if (isRun) {
            runStride = stride;
            runTextView.setText(msg);
        } else {
            walkStride = stride;
            walkTextView.setText(msg);
        }

        DLog.e(TAG, "walk:" + walkStride + ", run:" + runStride);
    }

    /**
     * Prepares the input method manager and the dialog builder, including its first input;
     * popUpDialog reuses both.
     */
    private void setUpBuilder() {
        dialogInput = new EditText(context);
        dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogInput);
        builder.setPositiveButton("OK", popUpOKClickListener).setNegativeButton("Cancel",
                                                                                popUpCancelClickListener);
    }

    /**
     * Applies the custom font to the stride labels and values, and seeds both strides from the
     * session calibration.
     */
    private void setUpTextView() {
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),
                                                 "fonts/Century_Gothic_Bold.ttf");
        TextView runTitle = (TextView) findViewById(R.id.runTitleTextView);
        TextView walkTitle = (TextView) findViewById(R.id.walkTitleTextView);
        runTextView = (TextView) findViewById(R.id.runValueTextView);
        walkTextView = (TextView) findViewById(R.id.walkValueTextView);

        runTitle.setTypeface(font);
        walkTitle.setTypeface(font);
        runTextView.setTypeface(font);
        walkTextView.setTypeface(font);

        // Read once on creation; later edits stay in these fields until a sync writes them back.
        runStride = Session.getInstance().calibration.runStride;
        walkStride = Session.getInstance().calibration.walkStride;
    }

    /**
     * Wires the run and walk buttons to the stride dialog and the sync button to the connection
     * flow.
     */
    private void setUpButtons() {
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),
                                                 "fonts/Century_Gothic_Bold.ttf");

        Button runButton = (Button) findViewById(R.id.runButton);
        Button walkButton = (Button) findViewById(R.id.walkButton);
        Button syncButton = (Button) findViewById(R.id.syncStrideButton);

        runButton.setTypeface(font);
        walkButton.setTypeface(font);

        syncButton.setOnClickListener(syncButtonOnClickListener);

        runButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popUpDialog(true);

            }
        });

        walkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popUpDialog(false);
            }
        });
    }

    /**
     * Called by ConnectionFragment once the device is connected. The base call clears the listener
     * and host first, so both are set again after it, and only if a sync was actually started.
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
     * Copies both edited strides into the session calibration and requests a device sync. Returns
     * false without changes when the user, device info or calibration is missing, or when the
     * device does not support calibration.
     */
    private boolean performCalibration() {

        boolean success = false;
        User user = Session.getInstance().user;
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        Calibration calibration = Session.getInstance().calibration;

        if (user != null && deviceInfo != null && deviceInfo.supportCalibration() &&
            calibration != null) {
            // we have to sync with device
            calibration.runStride = runStride;
            calibration.walkStride = walkStride;
            DeviceManager.getInstance().syncCalibration();
            success = true;
        }
        return success;
    }

}
