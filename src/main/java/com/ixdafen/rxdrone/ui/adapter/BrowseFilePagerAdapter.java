/*
 * Supplies tab labels and fragments to an indicator view pager of file browsers. The constructor
 * reads the titles from a string array resource and creates all three FileBrowserFragment pages at
 * once, so the fragments exist before any page is shown. The tab count follows the title array
 * while pages come from the fixed array, so the resource should hold no more than three titles.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

public final class BrowseFilePagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * Tab view bound most recently; each getViewForTab call overwrites it.
     */
    TextView currentTabView;
    private final Context context;
    private final BaseFragment[] pages;
    private final String[] tabTitles;

    public BrowseFilePagerAdapter(Context context2, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context2;
        this.tabTitles = context2.getResources().getStringArray(R.array.browse_file_list);
        this.pages = new BaseFragment[]{FileBrowserFragment.newInstance(1, "Download"), FileBrowserFragment.newInstance(2, "Download"), FileBrowserFragment.newInstance(3, "Record")};
    }

    @Override
    public View getViewForTab(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.view_list_item, viewGroup, false);
        }
        this.currentTabView = (TextView) view;
        // 17 is Gravity.CENTER, which centres the title in the tab.
        this.currentTabView.setGravity(17);
        String[] strArr = this.tabTitles;
        if (strArr != null && i < strArr.length) {
            this.currentTabView.setText(strArr[i]);
        }
        return view;
    }

    @Override
    public int getCount() {
        String[] strArr = this.tabTitles;
        return strArr == null ? 0 : strArr.length;
    }

    @Override
    public Fragment getFragmentForPage(int i) {
        // Positions past 2 throw ArrayIndexOutOfBoundsException.
        return this.pages[i];
    }
}
