/*
 * Requests the control object from a pancam session once, in its constructor, and keeps nothing
 * else.
 */
package com.ixdafen.pancam.playback;

import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * ICatchPancamControl
 */
public class ControlBinder {

    private String tag = ControlBinder.class.getSimpleName();

    public ControlBinder(ICatchPancamSession session) {
        session.getControl();
    }
}
