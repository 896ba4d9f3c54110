/* Stand-in for a GL helper library's TextureRenderer: uploads a picture into a 2D texture and
 * draws it over the whole viewport with GLES 2, on the thread whose context is current. */
package gl.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TextureRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;attribute vec2 aTexCoord;varying vec2 vTexCoord;"
                    + "void main(){gl_Position=aPosition;vTexCoord=aTexCoord;}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;varying vec2 vTexCoord;uniform sampler2D uTexture;"
                    + "void main(){gl_FragColor=texture2D(uTexture,vTexCoord);}";

    private final FloatBuffer vertices;
    private int program;

    public TextureRenderer() {
        this(false);
    }

    /** @param flipVertical draw the picture upside down */
    public TextureRenderer(boolean flipVertical) {
        float bottom = flipVertical ? 1f : 0f;
        float top = 1f - bottom;
        float[] data = {-1f, -1f, 0f, bottom, 1f, -1f, 1f, bottom, -1f, 1f, 0f, top, 1f, 1f, 1f, top};
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data).position(0);
    }

    /** Draws an encoded picture (JPEG, PNG, ...); undecodable data draws nothing. */
    public void drawBytes(int textureId, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        bind(textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        draw(textureId);
    }

    /**
     * Draws width x height RGBA pixels in glReadPixels order (bottom row first); the buffer's
     * position is not changed.
     */
    public void drawBuffer(int textureId, int width, int height, IntBuffer pixels) {
        bind(textureId);
        IntBuffer data = pixels.duplicate();
        data.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        draw(textureId);
    }

    private void bind(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void draw(int textureId) {
        if (program == 0) {
            program = createProgram();
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            throw new RuntimeException("link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            throw new RuntimeException("compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
