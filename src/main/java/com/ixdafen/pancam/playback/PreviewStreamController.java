/*
 * Puts a session's preview interface behind calls to start, stop, check and disable rendering,
 * catching SDK exceptions and turning them into false, null or a Tristate value. The preview
 * handle is fetched once in the constructor and shared by every method. Both startStream overloads
 * return NORMAL when start succeeds, ABNORMAL when the stream is not supported, and FALSE for a
 * false result or any other exception.
 */
package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.rxdrone.icatch.data.type.Tristate;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchStreamParam;

public class PreviewStreamController {

    private static final String TAG = "h";

    private ICatchIPancamPreview preview;

    public PreviewStreamController(ICatchPancamSession session) {
        preview = session.getPreview();
    }

    public ICatchIStreamProvider disableRender() {
        ICatchIStreamProvider retValue = null;
        try {
            // Returns the stream provider, or null if this call throws any exception.
            retValue = preview.disableRender();
        } catch (Exception e) {
            AppLog.e(TAG, "Exception : " + e.getClass().getSimpleName());
            e.printStackTrace();
        }
        // Runs even when disableRender failed, so the global config singleton is changed whatever
        // the outcome.
        ICatchPancamConfig.getInstance().setOutputCodec(64, 149);
        return retValue;
    }

    public boolean isStreaming() {
        boolean retValue = false;
        // Only this method checks for a null preview, returning false instead of calling it.
        if (preview != null) {
            boolean value = false;
            try {
                // Invalid-session and transport exceptions are treated as not streaming.
                value = preview.isStreamingOn();
            } catch (IchInvalidSessionException | IchTransportException e) {
                value = false;
                e.printStackTrace();
            }
            retValue = value;
        }
        return retValue;
    }

    public boolean stopStream() {
        boolean retValue = false;
        AppLog.i(TAG, "start stop ");

        try {
            // Any of the three caught exceptions gives false, and the log lines before and after
            // bracket the call.
            retValue = preview.stop();
        } catch (IchInvalidSessionException e) {
            retValue = false;
            e.printStackTrace();
        } catch (IchTransportException e) {
            retValue = false;
            e.printStackTrace();
        } catch (IchStreamNotRunningException e) {
            retValue = false;
            e.printStackTrace();
        }
        AppLog.i(TAG, "end stop retValue=" + retValue);
        return retValue;
    }

    public Tristate startStream(ICatchStreamParam param) {
        boolean ret = false;
        Tristate retValue = Tristate.FALSE;
        try {
            // When this throws IchStreamNotSupportException, ret keeps its false default, so
            // ABNORMAL survives the check below; any other exception leaves FALSE.
            ret = preview.start(param);
        } catch (IchStreamNotSupportException e) {
            AppLog.i(TAG, "Exception : IchStreamNotSupportException");
            retValue = Tristate.ABNORMAL;
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.i(TAG, "Exception : " + e.getClass().getSimpleName());
            e.printStackTrace();
        }

        // NORMAL is set only when start returned true, which cannot follow an exception because
        // ret then stays false.
        if (ret) {
            retValue = Tristate.NORMAL;
        }

        AppLog.i(TAG, "end Stream ret =" + ret);
        AppLog.i(TAG, "end Stream retValue =" + retValue);
        return retValue;
    }

    public Tristate startStream(ICatchStreamParam param, boolean isEnableAudioRender) {
        boolean ret = false;
        AppLog.i(TAG, "start Stream ICatchStreamParam=" + param + " enableAudio=" + isEnableAudioRender);
        Tristate retValue = Tristate.FALSE;
        try {
            // Uses the same Tristate mapping as the one-argument overload and passes the
            // audio-render flag through to start.
            ret = preview.start(param, isEnableAudioRender);
        } catch (IchStreamNotSupportException e) {
            AppLog.i(TAG, "Exception : IchStreamNotSupportException");
            retValue = Tristate.ABNORMAL;
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.i(TAG, "Exception : " + e.getClass().getSimpleName());
            e.printStackTrace();
        }

        if (ret) {
            retValue = Tristate.NORMAL;
        }

        AppLog.i(TAG, "end Stream ret =" + ret);
        AppLog.i(TAG, "end Stream retValue =" + retValue);
        return retValue;
    }
}
