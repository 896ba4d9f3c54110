/* Stand-in for the camera SDK's panorama session (a camera reached over Wi-Fi): keeps the session,
 * preview and stream state here and asks the camera for everything else through its transport.
 *
 * Wire format, one TCP connection per ICatchITransport:
 *   Request: one UTF-8 line "VERB[ ARG...]\n". Arguments are separated by single spaces; a path
 *            argument is the rest of the line.
 *   Reply:   "OK <n>\n" followed by exactly n payload bytes, or "ERR <code> <text>\n" with no
 *            payload. Codes: 1 no frame ready yet (IchTryAgainException), 2 no stream runs
 *            (IchStreamNotRunningException), 3 stream format not supported
 *            (IchStreamNotSupportException); any other code is an IchTransportException.
 *   HELLO                 OK 0. Sent by prepareSession.
 *   START codec width height fps bitrate audio cacheMs
 *                         Starts the preview stream. codec is H264 or MJPG, bitrate 0 lets the
 *                         camera choose, audio is 0 or 1, cacheMs is the preview cache time.
 *                         Payload: the stream's format as the JSON that ICatchVideoFormat.toString
 *                         writes (keys streamNo, streamType, mineType, codec, videoW, videoH,
 *                         bitrate, frameRate, durationUs, maxInputSize).
 *   STOP                  OK 0, or ERR 2 when no stream runs.
 *   FRAME                 Payload: the next encoded frame, one H.264 access unit in Annex B form
 *                         (start codes, SPS and PPS before each IDR) or one JPEG; ERR 1 when none
 *                         is ready yet, ERR 2 when no stream runs.
 *   LIST                  Payload: one line per file on the card,
 *                         "type\tsize\tdurationMs\tdate\tpath" (type 1 photo, 2 video; date
 *                         yyyyMMdd'T'HHmmss; the file name is the last part of the path).
 *   GET path              Payload: the file's bytes.
 *   THUMB path            Payload: a JPEG thumbnail of the file.
 *   DELETE path           OK 0.
 *   PUT size path         The request line is followed by exactly size bytes: the file's content,
 *                         stored under path on the card. OK 0.
 *   FORMAT                Erases the card. OK 0.
 *   CARD                  Payload: "1" when a card is in the camera, "0" when none is.
 *   VERSION               Payload: the firmware version text, the version, a space, then build
 *                         details (UTF-8).
 *   PROP GET code         Payload: the property's current value, in decimal.
 *   PROP SET code value   OK 0; an ERR reply when the camera refuses the value.
 *   PROP VALUES code      Payload: the values the camera accepts for the property, one decimal
 *                         per line, in the camera's order; empty when it lists none.
 *   EVENT                 Takes the oldest queued camera event. Payload: "id\tvalue", or for an
 *                         event about a card file "id\tvalue\t" and the file in the LIST line
 *                         form; empty when no event is queued.
 *   STREAM                Payload: the preview stream the camera offers, as a URL whose last
 *                         path part is the codec and whose query gives W, H, BR and FPS, e.g.
 *                         "rtsp://camera/H264?W=1280&H=720&BR=2000000&FPS=30".
 *   MODE n                Sets the camera's preview mode: 1 still, 2 video, 3 time-lapse still,
 *                         4 time-lapse video. OK 0.
 *   STATE                 Payload: "recording timeLapseVideo timeLapseStill", each 0 or 1.
 *   RECORD 1|0            Starts (1) or stops (0) recording a video to the card. OK 0; an ERR
 *                         reply when the camera refuses (no card, card full, not recording).
 *   FREE                  Payload: how many more photos the card holds, in decimal.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

public class ICatchPancamSession {
    private final ICatchIPancamPreview preview = new ICatchIPancamPreview(this);
    private final ICatchIPancamImage image = new ICatchIPancamImage(this);
    private final ICatchIPancamVideoPlayback videoPlayback = new ICatchIPancamVideoPlayback(this);
    private ICatchITransport transport;
    private ICatchGLColor background;
    private ICatchGLDisplayPPI displayPPI;

    private ICatchPancamSession() {
    }

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    /**
     * Connects the transport if needed and greets the camera; the session is valid from then on
     * until destroySession.
     */
    public synchronized boolean prepareSession(ICatchITransport transport, ICatchGLColor background,
                                               ICatchGLDisplayPPI displayPPI) throws IchTransportException {
        transport.connect();
        transport.request("HELLO");
        this.transport = transport;
        this.background = background;
        this.displayPPI = displayPPI;
        return true;
    }

    /**
     * Stops a running preview (errors ignored) and invalidates the session. The transport belongs
     * to the caller and stays open.
     */
    public boolean destroySession() throws IchInvalidSessionException {
        transport();
        preview.stopQuietly();
        synchronized (this) {
            transport = null;
        }
        return true;
    }

    /** The control channel: the session's transport, null before prepare or after destroy. */
    public synchronized ICatchITransport getControl() {
        return transport;
    }

    public ICatchIPancamPreview getPreview() {
        return preview;
    }

    public ICatchIPancamImage getImage() {
        return image;
    }

    public ICatchIPancamVideoPlayback getVideoPlayback() {
        return videoPlayback;
    }

    /** The transport of a prepared session. */
    synchronized ICatchITransport transport() throws IchInvalidSessionException {
        if (transport == null) {
            throw new IchInvalidSessionException("session not prepared or destroyed");
        }
        return transport;
    }
}
