/*
 * Wraps the support library's sliding pane with a flag. While swipe is off, both touch handlers
 * return false, so drags neither open nor close the pane. Swipe starts enabled.
 */
package com.galrevik.fm.br.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The side menu's sliding pane, whose swipe can be turned off.
 */
public class SlidingMenu extends SlidingPaneLayout {
    private boolean swipeEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so with swipe off the pane's own handler is not called at all.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
