/*
 * Adapts a list of SwitchItem entries to a ListView using three row layouts, picked by each
 * entry's getIndex value: a title and value row, a title with a SwitchButton, and a second title
 * and value layout. getView inflates a row only when no recycled view is given, keeps the
 * looked-up child views in a holder stored as the view's tag, and rebinds text, padding and
 * listeners on every call. Toggling a switch writes the new state back into its SwitchItem and
 * then calls the item's own switch listener.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private final Context context;
    private List<SwitchItem> items;
    /**
     * Applies dark styling to type 0 rows; stays false with the two-argument constructor.
     */
    private boolean darkTheme;

    /**
     * Child views of a type 0 or type 2 row, kept so findViewById runs once per inflated view.
     */
    private static class TextHolder {
        private TextView titleView;
        private TextView valueView;
    }

    /**
     * Child views of a type 1 row.
     */
    private static class SwitchHolder {
        private TextView titleView;
        private SwitchButton switchView;
    }

    public SettingAdapter(Context context, List<SwitchItem> items, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.darkTheme = darkTheme;
    }

    public SettingAdapter(Context context, List<SwitchItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null when there is no list or the position is at or past its end.
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView only passes back a recycled view of the same type, which keeps each holder cast
        // in getView matching; getItemViewType must return 0, 1 or 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        SwitchItem entry = (SwitchItem) getItem(position);
        // A missing entry falls back to type 0.
        return entry != null ? entry.getIndex() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        int viewType = getItemViewType(position);
        final SwitchItem item = (SwitchItem) getItem(position);
        switch (viewType) {
            case 0: {
                final SettingAdapter.TextHolder holder;
                // A non-null convertView already carries the holder set in the branch that
                // inflated it.
                if (convertView == null) {
                    result = LayoutInflater.from(context).inflate(R.layout.item_device_setting_one, parent, false);
                    holder = new SettingAdapter.TextHolder();

                    holder.titleView = result.findViewById(R.id.item_setting_one_tv1);
                    holder.valueView = result.findViewById(R.id.item_setting_one_tv2);
                    // Dark styling is applied once at inflation; reused views keep it, which holds
                    // because darkTheme never changes after construction.
                    if (darkTheme){
                        RelativeLayout relativeLayout = result.findViewById(R.id.item_setting_one_rl);
                        relativeLayout.setBackgroundResource(R.drawable.btn_selector_black);
                        holder.titleView.setTextColor(context.getColor(R.color.white));
                        holder.valueView.setTextColor(context.getColor(R.color.white));
                    }
                    result.setTag(holder);
                } else {
                    holder = (TextHolder) convertView.getTag();
                }
                // The item id becomes the top padding in pixels.
                result.setPadding(0, item.getId(), 0, 0);
                // Title and value are written for items with a non-empty title and cleared
                // otherwise. The value must be a String for text rows.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder.titleView.setText(item.getTitle());
                    holder.valueView.setText((String) item.getValue());
                } else {
                    holder.titleView.setText("");
                    holder.valueView.setText("");
                }
            }
            break;
            // Switch row: the entry's value must be a Boolean.
            case 1:
                final SettingAdapter.SwitchHolder holder;
                if (convertView == null) {
                    result = LayoutInflater.from(context).inflate(R.layout.item_device_setting_two, parent, false);
                    holder = new SettingAdapter.SwitchHolder();

                    holder.titleView = result.findViewById(R.id.item_setting_three_tv1);
                    holder.switchView = result.findViewById(R.id.item_setting_three_icon);
                    result.setTag(holder);
                } else {
                    holder = (SwitchHolder) convertView.getTag();
                }
                result.setPadding(0, item.getId(), 0, 0);
                // The listener is replaced on every bind so that a recycled switch reports to the
                // entry now shown rather than the one it showed before.
                holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Without a listener on the entry, the toggle neither changes its stored
                        // value nor calls anything.
                        if (item.getOnSwitchListener() != null) {
                            item.setValue(isChecked);
                            item.getOnSwitchListener().onSwitch(holder.switchView, (SwitchItem) getItem(position), isChecked);
                        }
                    }
                });
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder.titleView.setText(item.getTitle());
                    // Unboxing throws NullPointerException if the value is null.
                    holder.switchView.setCheckedImmediatelyNoEvent((Boolean) item.getValue());
                }
                break;
            // Same binding as type 0 with its own layout and without dark styling.
            case 2:
                final SettingAdapter.TextHolder holder1;
                if (convertView == null) {
                    result = LayoutInflater.from(context).inflate(R.layout.item_device_setting_three, parent, false);
                    holder1 = new SettingAdapter.TextHolder();
                    holder1.titleView = result.findViewById(R.id.item_setting_three_tv1);
                    holder1.valueView = result.findViewById(R.id.item_setting_three_tv2);
                    result.setTag(holder1);
                } else {
                    holder1 = (TextHolder) convertView.getTag();
                }
                result.setPadding(0, item.getId(), 0, 0);
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder1.titleView.setText(item.getTitle());
                    holder1.valueView.setText((String) item.getValue());
                } else {
                    holder1.titleView.setText("");
                    holder1.valueView.setText("");
                }
                break;
        }
        return result;
    }
}
