/*
 * Shows the settings step of the new-user flow on the sc_user layout and goes back or on to
 * TabActivity.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynerix.adao.go.R;

/**
 * The step after UserActivity, in its form: previous returns there, next opens the main screen on
 * the first-time settings.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sc_user is inflated, and only the title, the select button and the two navigation
        // buttons are changed below.
        setContentView(R.layout.sc_user);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.settings);
        // INVISIBLE rather than GONE, so the hidden button still takes its space in the bar.
        findViewById(R.id.selectButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing this activity shows the one below it on the back stack again.
                finish();
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TabActivity.class);
                // Only the enum ordinal travels in the extra, so TabActivity must read it against
                // the same constant order; reordering StartFragment changes which screen opens.
                intent.putExtra("startFragment", TabActivity.StartFragment.FIRST_TIME_SETTINGS.ordinal());
                // This activity is not finished, so back from TabActivity returns here.
                startActivity(intent);
            }
        });
    }
}
