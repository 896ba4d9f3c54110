/* Stand-in for the 3D viewer library's Transformable: scale, rotation (degrees about X, Y, Z) and
 * translation of a drawn object, with the setters an Animator2 drives by reflection (a plain
 * stand-in: nothing is drawn, so only the scale, which callers read back, is kept). */
package com.dorlerex.easyshow3d.gl.model;

public class Transformable {
    private float scale = 1f;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAngleX(float angle) {
    }

    public void setAngleY(float angle) {
    }

    public void setAngleZ(float angle) {
    }

    public void setTranslateX(float x) {
    }

    public void setTranslateY(float y) {
    }

    public void setTranslateZ(float z) {
    }
}
