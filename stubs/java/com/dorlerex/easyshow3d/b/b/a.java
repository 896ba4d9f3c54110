/* Stand-in for the 3D viewer library's (minified) mesh: triangles with per-vertex normals and one
 * colour, as ModelLoader reads them from a model file. */
package com.dorlerex.easyshow3d.b.b;

public class a {
    /** x, y, z of each triangle corner, three corners per triangle. */
    public float[] vertices = new float[0];
    /** Normal of each corner, in the same order. */
    public float[] normals = new float[0];
    /** RGBA, 0..1. */
    public float[] color = {0.8f, 0.8f, 0.8f, 1f};

    public int getVertexCount() {
        return vertices.length / 3;
    }
}
