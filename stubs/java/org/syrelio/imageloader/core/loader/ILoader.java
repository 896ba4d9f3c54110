/* Stand-in for the image-loader library (not served by Maven Central): a source of images. */
package org.syrelio.imageloader.core.loader;

import java.io.IOException;

public interface ILoader<T, P> {

    /** Loads the image described by info; null when it cannot be decoded. */
    T loadImage(P info) throws IOException;
}
