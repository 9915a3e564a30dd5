/*
 * A plain titled screen that shows only the about title.
 */
package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

public class AboutFragment extends BaseFragment {
    public AboutFragment() {
        titleId = R.string.about;
    }
}
