/* Stand-in for the Baidu Map SDK's MapView (a map renderer): an empty FrameLayout that owns a
 * BaiduMap and turns touches into its taps, long taps, drags and double taps. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            map.onTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            map.onLongTap(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
            map.onDrag(dx, dy);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            map.onDoubleTap(e.getX(), e.getY());
            return true;
        }
    });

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

    /** A tap (once no second tap follows), a long press, a drag or a double tap, as a map takes them. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }
}
