/* Stand-in for the panorama library's recording listener. Every callback is optional. */
package pano.control;

public abstract class PanoListener {
    /** The recording at path is complete. */
    public void onFinished(String path) {
    }

    /** The recording failed. */
    public void onError() {
    }
}
