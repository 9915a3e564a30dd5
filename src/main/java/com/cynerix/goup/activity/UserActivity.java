/*
 * Shows the sc_user screen with only its previous and next buttons active. Both share one listener
 * that reads each button's integer tag: -1 finishes this activity to go back, 1 opens
 * SettingsActivity. The select button is hidden and gets no listener.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynerix.adao.go.R;

public class UserActivity extends Activity {
    Context context;
    Button selectButton;
    Button previousButton;
    Button nextButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sc_user);
        setUpButtons();
    }

    private void setUpButtons() {
        selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setVisibility(View.INVISIBLE);

        previousButton = (Button) findViewById(R.id.previousButton);
        previousButton.setVisibility(View.VISIBLE);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setVisibility(View.VISIBLE);

        // The listener switches only on these tags, so they must stay -1 and 1 to match its cases;
        // any other value is ignored.
        previousButton.setTag(-1);
        nextButton.setTag(1);

        previousButton.setOnClickListener(navigationButtonClickListener);
        nextButton.setOnClickListener(navigationButtonClickListener);
    }

    private View.OnClickListener navigationButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            int tag = (Integer)v.getTag();
            switch (tag) {
                case -1:
                    finish();
                    break;
                case 1:
                    // context holds this activity, set in onCreate before any click can arrive.
                    Intent intent = new Intent(context, SettingsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
