/*
 * A fragment whose only own setup is its title resource, R.string.sleep.
 */
package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

public class SleepFragment extends BaseFragment {
    public SleepFragment() {
        titleId = R.string.sleep;
    }
}
