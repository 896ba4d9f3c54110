/* Stand-in for the hand-gesture detector SDK (a native vision engine): it recognises nothing by
 * itself; a detection reports the gestures given through setResult, once. */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ZHThinkjoyGesture {
    private static ZHThinkjoyGesture instance;

    private final List<GestureInfo> pending = new ArrayList<>();
    private boolean initialized;

    private ZHThinkjoyGesture() {
    }

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) {
            instance = new ZHThinkjoyGesture();
        }
        return instance;
    }

    public synchronized void init() {
        initialized = true;
    }

    /** The gestures the next detection reports. */
    public synchronized void setResult(List<GestureInfo> gestures) {
        pending.clear();
        pending.addAll(gestures);
    }

    /** Adds the detected gestures to out; returns their number, or -1 before init. */
    public synchronized int gestureDetect(Bitmap frame, List<GestureInfo> out) {
        return report(out);
    }

    /** As gestureDetect(Bitmap, List) for a raw frame of the given format and size. */
    public synchronized int gestureDetect(byte[] frame, int format, int width, int height, List<GestureInfo> out) {
        return report(out);
    }

    private int report(List<GestureInfo> out) {
        if (!initialized) {
            return -1;
        }
        int n = pending.size();
        out.addAll(pending);
        pending.clear();
        return n;
    }
}
