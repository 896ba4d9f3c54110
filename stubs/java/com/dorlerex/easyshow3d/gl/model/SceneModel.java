/* Stand-in for the 3D viewer library's SceneModel: draws the meshes of a scene with GLES 2, lit by
 * GLUtil's light, centred on their bounds and moved by the Transformable settings. */
package com.dorlerex.easyshow3d.gl.model;

import android.opengl.GLES20;

import com.dorlerex.easyshow3d.gl.MyGLScene;
import com.dorlerex.easyshow3d.gl.util.GLUtil;
import com.dorlerex.easyshow3d.loader.ModelLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class SceneModel extends Transformable {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;uniform mat4 uMMatrix;"
            + "attribute vec3 aPosition;attribute vec3 aNormal;varying vec3 vNormal;varying vec3 vPosition;"
            + "void main(){gl_Position=uMVPMatrix*vec4(aPosition,1.0);"
            + "vNormal=(uMMatrix*vec4(aNormal,0.0)).xyz;vPosition=(uMMatrix*vec4(aPosition,1.0)).xyz;}";
    private static final String FRAGMENT = "precision mediump float;uniform vec4 uColor;uniform vec3 uLight;"
            + "varying vec3 vNormal;varying vec3 vPosition;void main(){"
            + "float d=max(dot(normalize(vNormal),normalize(uLight-vPosition)),0.0);"
            + "gl_FragColor=vec4(uColor.rgb*(0.35+0.65*d),uColor.a);}";

    private final List<ModelLoader.Mesh> meshes;
    private final List<FloatBuffer[]> buffers = new ArrayList<>();
    private final float[] center = new float[3];
    private int program;
    private boolean rotating;

    /** @param scene  the view drawing this model
     *  @param meshes may be null (nothing is drawn) */
    public SceneModel(MyGLScene scene, ArrayList<ModelLoader.Mesh> meshes) {
        this.meshes = meshes != null ? new ArrayList<>(meshes) : new ArrayList<ModelLoader.Mesh>();
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ModelLoader.Mesh mesh : this.meshes) {
            for (int i = 0; i + 2 < mesh.vertices.length; i += 3) {
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], mesh.vertices[i + k]);
                    max[k] = Math.max(max[k], mesh.vertices[i + k]);
                }
            }
            buffers.add(new FloatBuffer[]{buffer(mesh.vertices), buffer(mesh.normals)});
        }
        for (int k = 0; k < 3 && min[0] <= max[0]; k++) {
            center[k] = (min[k] + max[k]) / 2f;
        }
    }

    private static FloatBuffer buffer(float[] data) {
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data).position(0);
        return fb;
    }

    /** Marks a touch rotation as running. */
    public void beginRotate() {
        rotating = true;
    }

    public void endRotate() {
        rotating = false;
    }

    /** Draws every mesh on the GL thread; tm, width and height are those of the frame. */
    public void draw(long tm, int width, int height) {
        if (program == 0) {
            program = createProgram();
        }
        GLUtil.pushMatrix();
        applyTransform();
        GLUtil.translate(-center[0], -center[1], -center[2]);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, GLUtil.getMvpMatrix(), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMMatrix"), 1, false, GLUtil.getModelMatrix(), 0);
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(program, "uLight"), 1, GLUtil.getLightPosition(), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int normal = GLES20.glGetAttribLocation(program, "aNormal");
        int color = GLES20.glGetUniformLocation(program, "uColor");
        for (int i = 0; i < meshes.size(); i++) {
            FloatBuffer[] data = buffers.get(i);
            GLES20.glUniform4fv(color, 1, meshes.get(i).color, 0);
            GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, data[0]);
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(normal, 3, GLES20.GL_FLOAT, false, 0, data[1]);
            GLES20.glEnableVertexAttribArray(normal);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, meshes.get(i).getVertexCount());
        }
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(normal);
        GLUtil.popMatrix();
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
