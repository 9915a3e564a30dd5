package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

/**
 * A plain titled screen that shows only the home title.
 */
public class HomeFragment extends BaseFragment {
    public HomeFragment() {
        titleId = R.string.home;
    }
}
