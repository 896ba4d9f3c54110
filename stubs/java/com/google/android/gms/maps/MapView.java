/* Stand-in for Google Play services Maps' MapView (a map renderer): an empty FrameLayout that
 * owns a GoogleMap, hands it out on the main thread and turns touches into its taps, drags and
 * double taps. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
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

    /** The saved state bundle is not used: the stand-in keeps no state across recreation. */
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    /** Calls back with the map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /** Nothing renders, so the lifecycle calls other than onDestroy have nothing to do. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        map.release();
    }

    /** A tap (once no second tap follows), a long press, a drag or a double tap, as a map takes them. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }
}
