/*
 * Gets the video playback interface from a pancam session and, during construction, asks it for
 * the stream stabilization object, which it passes to a new StreamStabilizer.
 */
package com.ixdafen.pancam.playback;

import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;

/**
 * Stablization 画面稳定接口
 */
public class PlaybackStabilizer {

    private ICatchIPancamVideoPlayback videoPlayback;

    public PlaybackStabilizer(ICatchPancamSession session) {
        videoPlayback = session.getVideoPlayback();
        // A stream that is not running or does not support stabilization makes the lookup throw;
        // the trace is printed and construction goes on without a StreamStabilizer.
        try {
            ICatchIStreamStablization streamStablization = videoPlayback.getStreamStablization();
            new StreamStabilizer(streamStablization);
        } catch (IchStreamNotRunningException e) {
            e.printStackTrace();
        } catch (IchNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
