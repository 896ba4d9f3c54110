/*
 * Takes the image interface from a pancam session and, during construction, turns on GL rendering
 * for it, keeping the image and the GL renderer as fields.
 */
package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

public class PlaybackImageRender {
    
    private static final String TAG = "g";
    
    private ICatchIPancamImage image = null;
    private ICatchIPancamGL glRender;
    
    public PlaybackImageRender(ICatchPancamSession session) {
        image = session.getImage();
        // If enabling fails with an invalid-session or permission-denied exception, the stack
        // trace is printed, glRender stays null and the constructor still finishes.
        try {
            glRender = image.enableGLRender(1);
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchPermissionDeniedException e) {
            e.printStackTrace();
        }
        AppLog.i(TAG, "photoPlayback = " + image);
    }
    
}
