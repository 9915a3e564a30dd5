/*
 * A plain titled screen that shows only the activity title.
 */
package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

public class ActivityFragment extends BaseFragment {
    public ActivityFragment() {
        titleId = R.string.activity;
    }
}
