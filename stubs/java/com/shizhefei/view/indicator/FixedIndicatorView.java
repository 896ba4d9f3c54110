/* Stand-in for the shizhefei ViewPagerIndicator's FixedIndicatorView (a tab strip): shows the
 * adapter's tab views in one row, restyles them through the transition listener and draws the
 * scroll bar under the selected tab. The presenter b keeps it in step with a ViewPager. */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.a.e;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout {

    /** Split method: every tab gets the same width. */
    public static final int SPLIT_EQUAL = 0;
    /** Split method: every tab is as wide as its content. */
    public static final int SPLIT_WRAP = 1;

    /** Told when a tab is clicked. */
    interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<View> tabs = new ArrayList<>();
    private e transitionListener;
    private com.shizhefei.view.indicator.slidebar.a scrollBar;
    private int splitMethod = SPLIT_EQUAL;
    private int currentItem = -1;
    private int scrollPosition;
    private float scrollOffset;
    private OnItemClickListener clickListener;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTransitionListener(e listener) {
        transitionListener = listener;
        applyTransitions();
    }

    public void setScrollBar(com.shizhefei.view.indicator.slidebar.a bar) {
        scrollBar = bar;
        invalidate();
    }

    /** SPLIT_EQUAL or SPLIT_WRAP. */
    public void setSplitMethod(int method) {
        splitMethod = method;
        for (View tab : tabs) {
            tab.setLayoutParams(tabParams());
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /** Rebuilds the row from the adapter, handing each old tab view back for reuse. */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        List<View> old = new ArrayList<>(tabs);
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, i < old.size() ? old.get(i) : null, this);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            });
            addView(tab, tabParams());
            tabs.add(tab);
        }
        if (currentItem >= tabs.size()) {
            currentItem = tabs.isEmpty() ? -1 : 0;
        }
        setCurrentItem(Math.max(currentItem, 0));
    }

    /** Marks the tab selected and puts the scroll bar under it. */
    void setCurrentItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        currentItem = position;
        onPageScrolled(position, 0);
    }

    /** Follows a page scroll: position is the page on the left, offset how far the next shows. */
    void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        applyTransitions();
        invalidate();
    }

    private void applyTransitions() {
        for (int i = 0; i < tabs.size(); i++) {
            float percent = i == scrollPosition ? 1 - scrollOffset : i == scrollPosition + 1 ? scrollOffset : 0;
            tabs.get(i).setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.a(tabs.get(i), i, percent);
            }
        }
    }

    private LayoutParams tabParams() {
        return splitMethod == SPLIT_EQUAL
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || scrollPosition < 0 || scrollPosition >= tabs.size()) {
            return;
        }
        View from = tabs.get(scrollPosition);
        View to = scrollPosition + 1 < tabs.size() ? tabs.get(scrollPosition + 1) : from;
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * scrollOffset;
        float right = from.getRight() + (to.getRight() - from.getRight()) * scrollOffset;
        scrollBar.draw(canvas, left, getHeight() - scrollBar.getHeight(), right, getHeight());
    }
}
