/* Stand-in for the Baidu Map SDK's MapView (a map renderer): an empty FrameLayout that owns a
 * BaiduMap and turns touches into its taps and long taps. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom buttons are drawn by the stand-in, shown or not. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing renders, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        map.setOnMapClickListener(null);
        map.setOnMapLongClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    /** Takes a touch forwarded from another view: each ACTION_DOWN is a tap at its point. */
    public void setUpViewEventToMapView(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            map.onTap(event.getX(), event.getY());
        }
    }

    /** A press released within the touch slop is a tap, or a long tap after the long-press time. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        map.onLongTap(downX, downY);
                    } else {
                        map.onTap(downX, downY);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
