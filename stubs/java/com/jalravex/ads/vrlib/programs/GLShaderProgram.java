/* Stand-in for the panorama library's GLShaderProgram: compiles and links a GLES 2 program.
 * A shader argument ending in ".glsl" names an asset, anything else is GLSL source; a missing asset
 * falls back to the built-in pass-through shader. Names the shaders use: attributes aPosition and
 * aTextureCoord, sampler sTexture, matrix uMVPMatrix (GLMatrixProgram). */
package com.jalravex.ads.vrlib.programs;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GLShaderProgram {
    static final String PASS_VERTEX = "attribute vec4 aPosition;attribute vec2 aTextureCoord;"
            + "varying vec2 vTextureCoord;void main(){gl_Position=aPosition;vTextureCoord=aTextureCoord;}";
    static final String PASS_FRAGMENT = "precision mediump float;varying vec2 vTextureCoord;"
            + "uniform sampler2D sTexture;void main(){gl_FragColor=texture2D(sTexture,vTextureCoord);}";

    private final String vertexSource;
    private final String fragmentSource;
    protected int program;
    private int positionHandle;
    private int texCoordHandle;
    private int samplerHandle;

    public GLShaderProgram(Context context, String vertexShader, String fragmentShader) {
        vertexSource = load(context, vertexShader, PASS_VERTEX);
        fragmentSource = load(context, fragmentShader, PASS_FRAGMENT);
    }

    private static String load(Context context, String shader, String fallback) {
        if (!shader.endsWith(".glsl")) {
            return shader;
        }
        try (InputStream in = context.getAssets().open(shader)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w("GLShaderProgram", "no asset " + shader + ", using the pass-through shader");
            return fallback;
        }
    }

    /** Compiles and links on the current GL context. */
    public void create() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            program = 0;
            throw new RuntimeException("program link failed: " + log);
        }
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        samplerHandle = GLES20.glGetUniformLocation(program, "sTexture");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader compile failed: " + log);
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    /** The linked program's id, 0 before create. */
    public int getProgram() {
        return program;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTextureCoordinateHandle() {
        return texCoordHandle;
    }

    public int getTextureSamplerHandle() {
        return samplerHandle;
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
