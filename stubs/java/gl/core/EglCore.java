/* Stand-in for an EGL helper library's EglCore: one EGL display, config and GLES 2 context,
 * optionally sharing another context (a plain stand-in: no EGL context is made, so it has none). */
package gl.core;

import android.opengl.EGLContext;

public class EglCore {

    /** @param sharedContext context to share textures with, or null */
    public EglCore(EGLContext sharedContext, int flags) {
    }

    public EGLContext getEglContext() {
        return null;
    }

    public void release() {
    }
}
