/* Stand-in for Google Play services Maps' MapView (a map renderer): an empty FrameLayout that
 * owns a GoogleMap, hands it out on the main thread and turns touches into its taps. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private float downX, downY;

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
