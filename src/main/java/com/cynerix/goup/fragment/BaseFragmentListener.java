/*
 * Callbacks the screens use to reach their host activity, which BaseFragment casts on attach.
 */
package com.cynerix.goup.fragment;

/**
 * What a screen asks of the activity that hosts it.
 */
public interface BaseFragmentListener {
    void onShowMenu();

    void setTabBarVisibility(int visibility);

    /**
     * Opens the screen at this side menu position, 0 being home.
     */
    void showContent(int tag);
}
