/* Stand-in for a GL math helper: a column-major perspective projection matrix. */
package lib.gl.math.matrix;

public class MatrixHelper {
    /** Fills m (16 floats) with a perspective projection of the given vertical field of view. */
    public static void perspective(float[] m, float yFovInDegrees, float aspect, float near, float far) {
        float focal = (float) (1.0 / Math.tan(Math.toRadians(yFovInDegrees) / 2.0));
        java.util.Arrays.fill(m, 0, 16, 0f);
        m[0] = focal / aspect;
        m[5] = focal;
        m[10] = -((far + near) / (far - near));
        m[11] = -1f;
        m[14] = -((2f * far * near) / (far - near));
    }
}
