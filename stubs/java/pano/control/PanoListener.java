/* Stand-in for the panorama library's recording listener. Every callback is optional; run() is a
 * Runnable hook for callers to post, which the recorders never call themselves. */
package pano.control;

public abstract class PanoListener implements Runnable {
    /** The recording at path is complete. */
    public void onFinished(String path) {
    }

    /** The recording failed. */
    public void onError() {
    }

    @Override
    public void run() {
    }
}
