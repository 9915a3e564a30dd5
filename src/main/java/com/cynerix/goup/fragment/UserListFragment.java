/*
 * A plain titled screen that shows only the users title.
 */
package com.cynerix.goup.fragment;

import com.cynerix.adao.go.R;

public class UserListFragment extends BaseFragment {
    public UserListFragment() {
        titleId = R.string.users;
    }
}
