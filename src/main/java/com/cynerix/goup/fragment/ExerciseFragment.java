package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

/**
 * A plain titled screen that shows only the exercise title.
 */
public class ExerciseFragment extends BaseFragment {
    public ExerciseFragment() {
        titleId = R.string.exercise;
    }
}
