/* Stand-in for the shizhefei ViewPagerIndicator's presenter that binds a FixedIndicatorView to a
 * ViewPager (minified name b): a tab click turns the page, a page change selects the tab and
 * tells the page-change listener. */
package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

public class b {

    /** Page-change listener. */
    public interface f {
        /** currentItem is the page now, preItem the page shown before (-1 when the adapter is set). */
        void a(int currentItem, int preItem);
    }

    private final FixedIndicatorView indicatorView;
    private final ViewPager viewPager;
    private f listener;

    public b(FixedIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemClickListener(position -> viewPager.setCurrentItem(position, true));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicatorView.onPageScrolled(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                int pre = indicatorView.getCurrentItem();
                indicatorView.setCurrentItem(position);
                if (listener != null && pre != position) {
                    listener.a(position, pre);
                }
            }
        });
    }

    /** Sets the adapter of both the tabs and the pages, and reports the page shown. */
    public void a(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.setAdapter(adapter);
        int current = viewPager.getCurrentItem();
        indicatorView.setCurrentItem(current);
        if (listener != null && adapter.getCount() > 0) {
            listener.a(current, -1);
        }
    }

    public void setOnIndicatorPageChangeListener(f listener) {
        this.listener = listener;
    }
}
