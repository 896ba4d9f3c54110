/* Stand-in for an EGL helper library's WindowSurface: an EGL window surface on a Surface or
 * SurfaceTexture, drawn with its EglCore's context (a plain stand-in: no surface is made, so no
 * frame is posted). */
package gl.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface {

    /** @param releaseSurface whether releaseWindow also releases surface */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
    }

    public void makeCurrent() {
    }

    /** Time stamp of the next frame, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
    }

    /** Posts the frame drawn since the last call; false when it was lost (always, here). */
    public boolean isValid() {
        return false;
    }

    public void releaseWindow() {
    }
}
