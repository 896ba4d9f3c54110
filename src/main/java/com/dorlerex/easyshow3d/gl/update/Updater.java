/*
 * A per-frame update hook taking a time, a parameter array and a value; update returns at once
 * without touching them.
 */
package com.dorlerex.easyshow3d.gl.update;

public class Updater {
    public void update(long tm, float[] paras, float value) {

    }
}
