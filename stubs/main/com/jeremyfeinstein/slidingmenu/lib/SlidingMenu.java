/*
 * setMode and setFadeDegree ignore their arguments here, whereas the library also puts the menu on
 * the right for RIGHT. The behind offset only sets the menu's right margin, and showMenu moves the
 * content by the width minus that offset in one step.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: only what TabActivity calls. It
 * wraps the activity's content, keeps the menu behind it on the left, and opens the menu by moving
 * the content aside (all but the behind offset) with the shadow on its edge. No drag, no animation.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private View content;
    private Drawable shadow;
    private int shadowWidth;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only LEFT is played: the menu is on the left.
     */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
    }

    /**
     * The menu opens at once, so there is no fade to play.
     */
    public void setFadeDegree(float degree) {
    }

    /**
     * Puts the activity's content view inside this view, above the menu (SLIDING_CONTENT).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this);
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind);
    }

    public void showMenu() {
        behind.setVisibility(VISIBLE);
        content.setTranslationX(getWidth() - behindOffset);
        invalidate();
    }

    public void showContent() {
        behind.setVisibility(GONE);
        content.setTranslationX(0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int edge = (int) content.getTranslationX();
        if (edge > 0) {
            shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }
}
