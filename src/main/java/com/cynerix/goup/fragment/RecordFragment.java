package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

/**
 * A plain titled screen that shows only the records title.
 */
public class RecordFragment extends BaseFragment {
    public RecordFragment() {
        titleId = R.string.records;
    }
}
