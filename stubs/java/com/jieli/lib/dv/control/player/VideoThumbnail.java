/*
 * Stand-in for the JieLi DV device SDK's VideoThumbnail: receives the thumbnail frames the device
 * sends after a cover or thumbnail request (format: see DeviceClient).
 */
package com.jieli.lib.dv.control.player;

import android.text.TextUtils;

import com.jieli.lib.dv.control.model.PictureInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class VideoThumbnail extends Stream {
    private volatile OnFrameListener frameListener;
    private volatile OnCompletedListener completedListener;

    /** Connects to the device's thumbnail port in the background; false when already open. */
    public boolean create(int port, String address) {
        return !TextUtils.isEmpty(address) && open(port, address);
    }

    public void setOnFrameListener(OnFrameListener listener) {
        frameListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        completedListener = listener;
    }

    public void release() {
        close();
        frameListener = null;
        completedListener = null;
    }

    @Override
    protected void onPacket(int type, int channel, byte[] payload, long timestamp, long sequence) {
        OnFrameListener l = frameListener;
        if (l == null) return;
        PictureInfo info = null;
        byte[] frame = null;
        if (payload.length >= 2) {
            ByteBuffer b = ByteBuffer.wrap(payload);
            int metaLength = b.getShort() & 0xffff;
            if (metaLength <= b.remaining()) {
                String meta = new String(payload, 2, metaLength, StandardCharsets.UTF_8);
                frame = new byte[b.remaining() - metaLength];
                System.arraycopy(payload, 2 + metaLength, frame, 0, frame.length);
                try {
                    JSONObject o = new JSONObject(meta);
                    info = new PictureInfo(o.optString("path", null), o.optInt("w"), o.optInt("h"));
                } catch (JSONException ignored) {
                    // info stays null: the listener reports a bad frame
                }
            }
        }
        l.onFrame(frame, info);
    }

    /** The device is done (or the link broke): either way this transfer is over. */
    @Override
    protected void onEnd(String error) {
        OnCompletedListener l = completedListener;
        if (l != null) l.onCompleted();
    }
}
