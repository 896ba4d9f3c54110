/* Stand-in for a GL helper library's TextureRenderer, which uploads a picture into a 2D texture and
 * draws it over the whole viewport (a plain stand-in: nothing is drawn). */
package gl.render;

import java.nio.IntBuffer;

public class TextureRenderer {

    /** Draws an encoded picture (JPEG, PNG, ...). */
    public void drawBytes(int textureId, byte[] data) {
    }

    /** Draws width x height RGBA pixels in glReadPixels order (bottom row first). */
    public void drawBuffer(int textureId, int width, int height, IntBuffer pixels) {
    }
}
