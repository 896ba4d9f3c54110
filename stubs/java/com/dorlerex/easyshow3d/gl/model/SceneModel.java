/* Stand-in for the 3D viewer library's SceneModel, which draws the meshes of a scene moved by the
 * Transformable settings (a plain stand-in: nothing is drawn). */
package com.dorlerex.easyshow3d.gl.model;

import com.dorlerex.easyshow3d.gl.MyGLScene;
import com.dorlerex.easyshow3d.loader.ModelLoader;

import java.util.ArrayList;

public class SceneModel extends Transformable {

    public SceneModel(MyGLScene scene, ArrayList<ModelLoader.Mesh> meshes) {
    }

    /** Marks a touch rotation as running. */
    public void beginRotate() {
    }

    public void endRotate() {
    }

    /** Draws every mesh on the GL thread; tm, width and height are those of the frame. */
    public void draw(long tm, int width, int height) {
    }
}
