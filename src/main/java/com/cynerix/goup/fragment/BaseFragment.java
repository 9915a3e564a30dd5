/*
 * Is the common base of the main screens. onAttach stores the host activity both as context and as
 * its BaseFragmentListener. onCreateView inflates the layout into view, and findViewById searches
 * only that view. setUpTitleBar then wires the menu button to the listener, sets the tab bar's
 * visibility and restyles the title. Subclasses with their own layout override onCreateView,
 * assign view themselves and call setUpTitleBar with their own tab bar visibility. Subclasses that
 * only set titleId in their constructor use this plain layout.
 */
package com.cynerix.goup.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.adao.go.R;

/**
 * The base of the main screens. By itself it is a plain screen: the title given by titleId and the
 * menu button, with the tab bar shown.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected View view;
    protected BaseFragmentListener listener;
    /**
     * This is 0 unless a subclass constructor sets it; setText with 0 would throw
     * Resources.NotFoundException.
     */
    protected int titleId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The host activity must implement BaseFragmentListener, or this cast throws
        // ClassCastException.
        listener = (BaseFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_plain, container, false);
        ((TextView) findViewById(R.id.titleTextView)).setText(titleId);
        // This needs listener, so it works only after onAttach.
        setUpTitleBar(View.VISIBLE);
        return view;
    }

    protected View findViewById(int id) {
        // Valid only after onCreateView has assigned view; before that it throws
        // NullPointerException.
        return view.findViewById(id);
    }

    /**
     * Shows the title in the title font.
     */
    protected void updateTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // The typeface is loaded from the app's assets again on every call.
        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                                           "fonts/VictoryExtendedBold.ttf"));
    }

    /**
     * The menu button opens the side menu; the tab bar takes the given visibility.
     */
    protected void setUpTitleBar(int tabBarVisibility) {
        findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowMenu();
            }
        });
        listener.setTabBarVisibility(tabBarVisibility);
        updateTitle();
    }
}
