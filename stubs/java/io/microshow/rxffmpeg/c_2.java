/* Stand-in for RxFFmpeg's edit callback (minified name c_2): the end of an EpEditor job. */
package io.microshow.rxffmpeg;

public interface c_2 {

    void onSuccess();

    /** The job failed; message says why. */
    void a(String message);
}
