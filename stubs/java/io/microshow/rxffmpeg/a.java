/* Stand-in for RxFFmpeg's input media item (minified name a): a media file given to EpEditor. */
package io.microshow.rxffmpeg;

public class a {

    final String path;

    public a(String path) {
        this.path = path;
    }
}
