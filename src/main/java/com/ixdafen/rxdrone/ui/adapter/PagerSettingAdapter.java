/*
 * Pages a ViewPager through a fixed list of prebuilt views, with titles read from a list indexed
 * in parallel. Each page's view is also its page key: instantiateItem adds the view to the
 * container and returns it, isViewFromObject compares by identity, and destroyItem removes it
 * again.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class PagerSettingAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private ArrayList<String> titles;

    public PagerSettingAdapter(Context context, ArrayList<View> views, ArrayList<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every index that views has.
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
