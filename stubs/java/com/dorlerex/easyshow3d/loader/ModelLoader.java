/* Stand-in for the 3D viewer library's model loader, which reads a Wavefront OBJ model from the
 * assets into meshes and keeps the bounds of the last model loaded (a plain stand-in: nothing is
 * drawn, so no mesh is built; the bounds, which callers read, come from the model's v lines). */
package com.dorlerex.easyshow3d.loader;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ModelLoader {
    public static float minX;
    public static float maxX;
    public static float minY;
    public static float maxY;
    public static float minZ;
    public static float maxZ;

    public static class Mesh {
    }

    /** Loads the asset name; the bounds fields then describe this model. */
    public static ArrayList<Mesh> load(String name, Resources resources) throws IOException {
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.getAssets().open(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                for (int k = 0; t[0].equals("v") && k < 3; k++) {
                    float v = Float.parseFloat(t[k + 1]);
                    min[k] = Math.min(min[k], v);
                    max[k] = Math.max(max[k], v);
                }
            }
        }
        minX = min[0];
        maxX = max[0];
        minY = min[1];
        maxY = max[1];
        minZ = min[2];
        maxZ = max[2];
        return new ArrayList<>();
    }
}
