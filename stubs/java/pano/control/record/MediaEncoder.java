/* Stand-in for the panorama library's MediaEncoder, an H.264 encoder fed through its input Surface
 * that writes an MP4 file (a plain stand-in: nothing is encoded, so there is no input surface; the
 * file is made, empty, as the encoder's muxer makes it when it opens). */
package pano.control.record;

import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;

public class MediaEncoder {

    public MediaEncoder(int width, int height, int bitRate, String outputPath) throws IOException {
        new FileOutputStream(outputPath).close();
    }

    /** Frames drawn on this surface are encoded. */
    public Surface getInputSurface() {
        return null;
    }

    /** Moves the encoded output to the file; with endOfStream, the input is closed first. */
    public void drainEncoder(boolean endOfStream) {
    }

    /** Closes the file and frees the encoder. */
    public void release() {
    }
}
