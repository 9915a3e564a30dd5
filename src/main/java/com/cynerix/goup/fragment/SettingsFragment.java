/*
 * Its two unit buttons set the session's Settings unit, and showUnit redraws the label and button
 * selection from the session. The done button takes the user to home through the listener.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;

/**
 * Switches the session between metric and US units. Opened for the first time (isFirst), it has
 * Done, which goes on to Home.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * This is read only in onCreateView, so it must be set before the fragment's view is created.
     */
    public boolean isFirst;

    private TextView unitsTextView;
    private Button metricButton;
    private Button usButton;

    private View.OnClickListener unitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any button other than usButton chooses UK.
            Session.getInstance().settings.setUnit(v == usButton ? Settings.Unit.US : Settings.Unit.UK);
            // The chosen unit is not displayed directly; showUnit reads the stored distanceUnit
            // back, so the buttons show what Settings holds.
            showUnit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_settings, container, false);
        setUpTitleBar(View.VISIBLE);

        unitsTextView = (TextView) findViewById(R.id.unitsTextView);
        metricButton = (Button) findViewById(R.id.metricButton);
        usButton = (Button) findViewById(R.id.usButton);
        metricButton.setOnClickListener(unitButtonClickListener);
        usButton.setOnClickListener(unitButtonClickListener);

        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is home.
                listener.showContent(0);
            }
        });

        // This shows the unit stored before any button is pressed.
        showUnit();
        return view;
    }

    private void showUnit() {
        // US is recognised by the distance unit being MILE, and every other value counts as
        // metric.
        boolean isUS = Session.getInstance().settings.distanceUnit == Settings.DistanceUnit.MILE;
        unitsTextView.setText(isUS ? R.string.units_us : R.string.units_metric);
        usButton.setSelected(isUS);
        metricButton.setSelected(!isUS);
    }
}
