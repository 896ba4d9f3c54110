/* Stand-in for the 3D viewer library's model loader: reads a Wavefront OBJ model from the assets
 * (v, vn and f lines, polygons split into triangles; colours from the Kd and d lines of its mtllib
 * file), one Mesh per material run, and keeps the bounds of the last model loaded. */
package com.dorlerex.easyshow3d.loader;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelLoader {
    public static float minX;
    public static float maxX;
    public static float minY;
    public static float maxY;
    public static float minZ;
    public static float maxZ;

    public static class Mesh extends com.dorlerex.easyshow3d.b.b.a {
    }

    /** Loads the asset name; the bounds fields then describe this model. */
    public static ArrayList<Mesh> load(String name, Resources resources) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        Map<String, float[]> materials = new HashMap<>();
        ArrayList<Mesh> meshes = new ArrayList<>();
        List<Float> vertices = new ArrayList<>();
        List<Float> meshNormals = new ArrayList<>();
        float[] color = null;
        minX = minY = minZ = Float.MAX_VALUE;
        maxX = maxY = maxZ = -Float.MAX_VALUE;
        try (BufferedReader reader = open(resources, name)) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                switch (t[0]) {
                    case "v":
                        float[] p = {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])};
                        positions.add(p);
                        minX = Math.min(minX, p[0]);
                        maxX = Math.max(maxX, p[0]);
                        minY = Math.min(minY, p[1]);
                        maxY = Math.max(maxY, p[1]);
                        minZ = Math.min(minZ, p[2]);
                        maxZ = Math.max(maxZ, p[2]);
                        break;
                    case "vn":
                        normals.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                        break;
                    case "mtllib":
                        readMaterials(resources, sibling(name, line.trim().substring(7).trim()), materials);
                        break;
                    case "usemtl":
                        finish(meshes, vertices, meshNormals, color);
                        color = t.length > 1 ? materials.get(t[1]) : null;
                        break;
                    case "f":
                        for (int i = 2; i + 1 < t.length; i++) {
                            addTriangle(new String[]{t[1], t[i], t[i + 1]}, positions, normals, vertices, meshNormals);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new IOException("bad model file " + name, e);
        }
        finish(meshes, vertices, meshNormals, color);
        if (positions.isEmpty()) {
            minX = maxX = minY = maxY = minZ = maxZ = 0f;
        }
        return meshes;
    }

    private static BufferedReader open(Resources resources, String name) throws IOException {
        InputStream in = resources.getAssets().open(name);
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static String sibling(String name, String file) {
        int slash = name.lastIndexOf('/');
        return slash < 0 ? file : name.substring(0, slash + 1) + file;
    }

    /** Reads newmtl/Kd/d colours; a missing material file leaves the default colour. */
    private static void readMaterials(Resources resources, String name, Map<String, float[]> materials) {
        try (BufferedReader reader = open(resources, name)) {
            float[] current = null;
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("newmtl") && t.length > 1) {
                    current = new float[]{0.8f, 0.8f, 0.8f, 1f};
                    materials.put(t[1], current);
                } else if (current != null && t[0].equals("Kd") && t.length > 3) {
                    current[0] = Float.parseFloat(t[1]);
                    current[1] = Float.parseFloat(t[2]);
                    current[2] = Float.parseFloat(t[3]);
                } else if (current != null && t[0].equals("d") && t.length > 1) {
                    current[3] = Float.parseFloat(t[1]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            materials.clear();
        }
    }

    /** Corners are "v", "v/vt", "v//vn" or "v/vt/vn", 1-based or negative (relative). */
    private static void addTriangle(String[] corners, List<float[]> positions, List<float[]> normals,
                                    List<Float> vertices, List<Float> meshNormals) {
        float[][] p = new float[3][];
        float[][] n = new float[3][];
        for (int c = 0; c < 3; c++) {
            String[] idx = corners[c].split("/");
            p[c] = positions.get(index(idx[0], positions.size()));
            n[c] = idx.length > 2 && !idx[2].isEmpty() ? normals.get(index(idx[2], normals.size())) : null;
        }
        float[] face = faceNormal(p);
        for (int c = 0; c < 3; c++) {
            float[] normal = n[c] != null ? n[c] : face;
            for (int k = 0; k < 3; k++) {
                vertices.add(p[c][k]);
                meshNormals.add(normal[k]);
            }
        }
    }

    private static int index(String value, int count) {
        int i = Integer.parseInt(value);
        return i < 0 ? count + i : i - 1;
    }

    private static float[] faceNormal(float[][] p) {
        float ux = p[1][0] - p[0][0], uy = p[1][1] - p[0][1], uz = p[1][2] - p[0][2];
        float vx = p[2][0] - p[0][0], vy = p[2][1] - p[0][1], vz = p[2][2] - p[0][2];
        float x = uy * vz - uz * vy, y = uz * vx - ux * vz, z = ux * vy - uy * vx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0f ? new float[]{0f, 0f, 1f} : new float[]{x / length, y / length, z / length};
    }

    /** Closes the current material run as a Mesh (if it has triangles) and starts a new one. */
    private static void finish(List<Mesh> meshes, List<Float> vertices, List<Float> normals, float[] color) {
        if (vertices.isEmpty()) {
            return;
        }
        Mesh mesh = new Mesh();
        mesh.vertices = toArray(vertices);
        mesh.normals = toArray(normals);
        if (color != null) {
            mesh.color = color.clone();
        }
        meshes.add(mesh);
        vertices.clear();
        normals.clear();
    }

    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
