/*
 * Builds one TextView tab per menu item inside a horizontal strip, and the strip draws the
 * selected tab's underline after drawing its tabs. A tap passes the tapped MenuItem to the
 * listener; the layout itself changes no page. A pager page change selects the item whose position
 * equals the page and which is neither a webapp nor an external app, then redraws and scrolls to
 * that tab. setDistributeEvenly must be called before setMenuItems, because layout params are
 * chosen while tabs are built.
 */
package com.galrevik.fm.br.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevik.fm.businesslayer.MenuItem;

import java.util.List;

/**
 * The tablet's tabs, one per menu item (icon and text). A tap goes to the listener, which decides
 * what to open; the tab of the pager's current page (the item at that position) is marked with the
 * indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onClick(MenuItem menuItem);
    }

    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private boolean distributeEvenly;
    /**
     * Colours cycle by tab index; with this single default colour, every tab's underline looks the
     * same.
     */
    private int[] indicatorColors = {0xFFE41E2B};
    private OnTabClickListener listener;
    /**
     * An index into the strip's tabs, not a pager position. It starts at 0, so the first tab is
     * marked before any page change.
     */
    private int selected;
    private List<MenuItem> items;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Nothing is drawn when the index is past the last tab, for example before
                // setMenuItems or after a shorter list.
                if (selected < getChildCount()) {
                    View tab = getChildAt(selected);
                    // With colours {A, B}, tab 3 uses B, since 3 % 2 = 1.
                    indicator.setColor(indicatorColors[selected % indicatorColors.length]);
                    // A 6-pixel bar along the strip's bottom edge, as wide as the tab.
                    canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicator);
                }
            }
        };
        addView(strip);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        strip.invalidate();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        // Kept so page changes can map a position back to a tab; indices into this list match the
        // strip's children.
        items = menuItems;
        strip.removeAllViews();
        for (final MenuItem item : menuItems) {
            TextView tab = new TextView(getContext());
            tab.setText(item.getText());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 16, 24, 16);
            if (item.getDrawableId() != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getDrawableId(), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(item);
                    }
                }
            });
            // When distributing evenly, each tab gets zero width and weight 1, so tabs share the
            // width; otherwise each tab wraps its content and the view scrolls.
            strip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every matching item is applied in turn, so if several share the position, the
                // last one stays selected.
                for (int i = 0; items != null && i < items.size(); i++) {
                    MenuItem item = items.get(i);
                    // Webapp and external-app items are never selected by a page change. If
                    // nothing matches, the previous tab stays marked.
                    if (item.getPosition() == position && !item.isWebapp() && !item.isExternalApp()) {
                        selected = i;
                        strip.invalidate();
                        // Scrolls until the selected tab's left edge meets the view's left edge.
                        smoothScrollTo(strip.getChildAt(i).getLeft(), 0);
                    }
                }
            }
        });
    }
}
