package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel laid over the video on the flight screen: the HUD. Its gauges take the drone's figures
 * as telemetry arrives and the panel draws them along its bottom edge; a key pressed on the
 * remote (record or photo) is named there for a second.
 */
public class OverlayPanel extends FrameLayout {

    private static final long KEY_SHOWN_MS = 1000;

    /** The HUD's figures; each update redraws the panel. */
    public final Gauges gauges = new Gauges();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayPanel(Context context) {
        this(context, null);
    }

    public OverlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(gauges.text(), paint.getTextSize() / 2, getHeight() - paint.getTextSize() / 2, paint);
    }

    /** The drone's distance and height (metres), speed (m/s), satellites and position. */
    public final class Gauges {
        private int distance, height, speed, satellites;
        private double latitude, longitude;
        private String key;
        private long keyTime;

        public void updateDistance(int metres) {
            distance = metres;
            invalidate();
        }

        public void updateHeight(int metres) {
            height = metres;
            invalidate();
        }

        public void updateSpeed(int metresPerSecond) {
            speed = metresPerSecond;
            invalidate();
        }

        public void updateSatellites(int count) {
            satellites = count;
            invalidate();
        }

        public void updateLatitude(double degrees) {
            latitude = degrees;
            invalidate();
        }

        public void updateLongitude(double degrees) {
            longitude = degrees;
            invalidate();
        }

        /** The remote's record key was pressed. */
        public void notifyRecordKey() {
            showKey("REC");
        }

        /** The remote's photo key was pressed. */
        public void notifyPhotoKey() {
            showKey("PHOTO");
        }

        private void showKey(String name) {
            key = name;
            keyTime = SystemClock.uptimeMillis();
            invalidate();
            postInvalidateDelayed(KEY_SHOWN_MS);
        }

        /** The line the panel draws, e.g. "D 12m  H 30m  V 3m/s  S 9  22.5431234,113.9412345". */
        public String text() {
            String line = "D " + distance + "m  H " + height + "m  V " + speed + "m/s  S " + satellites
                    + "  " + latitude + "," + longitude;
            return key != null && SystemClock.uptimeMillis() - keyTime < KEY_SHOWN_MS ? key + "  " + line : line;
        }
    }
}
