/* Stand-in for the 3D viewer library's Transformable: scale, rotation (degrees about X, Y, Z) and
 * translation of a drawn object, with the setters an Animator2 drives by reflection. */
package com.dorlerex.easyshow3d.gl.model;

import com.dorlerex.easyshow3d.gl.util.GLUtil;

public class Transformable {
    private float scale = 1f;
    private float angleX;
    private float angleY;
    private float angleZ;
    private float translateX;
    private float translateY;
    private float translateZ;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAngleX(float angle) {
        angleX = angle;
    }

    public void setAngleY(float angle) {
        angleY = angle;
    }

    public void setAngleZ(float angle) {
        angleZ = angle;
    }

    public void setTranslateX(float x) {
        translateX = x;
    }

    public void setTranslateY(float y) {
        translateY = y;
    }

    public void setTranslateZ(float z) {
        translateZ = z;
    }

    /** Applies translation, then rotation about Y, X, Z, then scale, to GLUtil's model matrix. */
    protected void applyTransform() {
        GLUtil.translate(translateX, translateY, translateZ);
        GLUtil.rotate(angleY, 0f, 1f, 0f);
        GLUtil.rotate(angleX, 1f, 0f, 0f);
        GLUtil.rotate(angleZ, 0f, 0f, 1f);
        GLUtil.scale(scale, scale, scale);
    }
}
