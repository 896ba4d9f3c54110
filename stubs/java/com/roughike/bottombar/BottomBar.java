/* Stand-in for roughike BottomBar (a bottom tab bar view): a row of icon-and-title tabs read from
 * the XML resource named by bb_tabXmlResource, of the form
 * <tabs><tab id="@+id/tab_x" icon="@mipmap/..." title="@string/..."/>...</tabs>.
 * Selecting another tab, by touch or selectTabAtPosition, tells the OnTabSelectListener. */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<Integer> tabIds = new ArrayList<>();
    private final List<LinearLayout> tabViews = new ArrayList<>();
    private int activeColor;
    private int inactiveColor = Color.GRAY;
    private int currentPosition = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue accent = new TypedValue();
        activeColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.BLACK;
        int tabsXml = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
            tabsXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
            activeColor = a.getColor(R.styleable.BottomBar_bb_activeTabColor, activeColor);
            inactiveColor = a.getColor(R.styleable.BottomBar_bb_inActiveTabColor, inactiveColor);
            a.recycle();
        }
        if (tabsXml != 0) {
            readTabs(tabsXml);
        }
        if (!tabViews.isEmpty()) {
            showSelected(0);
        }
    }

    private void readTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0),
                            titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title"));
                }
            }
        } catch (Exception e) {
            Log.e("BottomBar", "cannot read tab resource", e);
        }
    }

    private void addTab(int id, int iconRes, String title) {
        final int position = tabViews.size();
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setId(id);
        tab.setClickable(true);
        tab.setOnClickListener(v -> selectTabAtPosition(position));
        ImageView icon = new ImageView(getContext());
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        tab.addView(icon, new LayoutParams(size, size));
        tab.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabIds.add(id);
        tabViews.add(tab);
    }

    /** Tells listener of later tab changes; it is not called for the tab selected now. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        // Unlike the library, whose setOnTabSelectListener by default calls the listener at once
        // with the current tab's id, this stub only stores the listener, so the listener first
        // hears of a tab on the next change.
        this.listener = listener;
    }

    /** Position of the tab with that id, or -1. */
    public int findPositionForTabWithId(int tabId) {
        return tabIds.indexOf(tabId);
    }

    /** Selects the tab; the listener hears of it when it was not selected already. */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabViews.size() || position == currentPosition) {
            return;
        }
        showSelected(position);
        if (listener != null) {
            listener.onTabSelected(tabIds.get(position));
        }
    }

    private void showSelected(int position) {
        currentPosition = position;
        for (int i = 0; i < tabViews.size(); i++) {
            int color = i == position ? activeColor : inactiveColor;
            LinearLayout tab = tabViews.get(i);
            tab.setSelected(i == position);
            ((ImageView) tab.getChildAt(0)).setImageTintList(ColorStateList.valueOf(color));
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("position", currentPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            int position = bundle.getInt("position", -1);
            if (position >= 0 && position < tabViews.size()) {
                showSelected(position);
            }
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
