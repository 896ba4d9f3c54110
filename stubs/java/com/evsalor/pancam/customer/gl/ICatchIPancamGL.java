/* Stand-in for the camera SDK's GL renderer handle, as ICatchIPancamImage.enableGLRender hands it
 * out: it only records the render mode; the stand-in renders nothing itself. */
package com.evsalor.pancam.customer.gl;

public class ICatchIPancamGL {
    private final int renderMode;

    public ICatchIPancamGL(int renderMode) {
        this.renderMode = renderMode;
    }
}
