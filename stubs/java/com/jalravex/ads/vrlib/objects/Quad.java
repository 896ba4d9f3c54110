/* Stand-in for the panorama library's Quad, a textured square drawn with the handles of the program
 * in use (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.objects;

public class Quad {

    public Quad(boolean textured) {
    }

    public Quad(boolean textured, boolean flipVertical, boolean flipHorizontal) {
    }

    public void setPositionHandle(int handle) {
    }

    public void setTextureCoordinateHandle(int handle) {
    }

    public void draw() {
    }
}
