/* Stand-in for the camera SDK's photo viewer of a session: hands out the GL render handle. */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

public class ICatchIPancamImage {
    private final ICatchPancamSession session;

    ICatchIPancamImage(ICatchPancamSession session) {
        this.session = session;
    }

    /**
     * Needs a prepared session. IchPermissionDeniedException is part of the SDK contract; this
     * stand-in never refuses.
     */
    public ICatchIPancamGL enableGLRender(int renderMode)
            throws IchInvalidSessionException, IchPermissionDeniedException {
        session.transport();
        return new ICatchIPancamGL(renderMode);
    }
}
