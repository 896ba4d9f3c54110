/* Stand-in for an EGL helper library's WindowSurface: an EGL window surface on a Surface or
 * SurfaceTexture, drawn with its EglCore's context. */
package gl.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.view.Surface;

public class WindowSurface {
    private final EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    /** @param releaseSurface whether releaseWindow also releases surface */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surfaceTexture);
        this.releaseSurface = false;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /** Time stamp of the next frame, in nanoseconds (used by a video encoder's input surface). */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Posts the frame drawn since the last call (swaps buffers); false when the surface is gone
     * and the frame was lost.
     */
    public boolean isValid() {
        return eglSurface != null && eglCore.swapBuffers(eglSurface);
    }

    public void releaseWindow() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
