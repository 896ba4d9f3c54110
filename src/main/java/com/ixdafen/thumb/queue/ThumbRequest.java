/*
 * Holds the files and the listener in final fields and waitOnEmpty as a changeable flag.
 * ThumbThread treats a request whose files is null as its stop signal.
 */
package com.ixdafen.thumb.queue;

import com.ixdafen.rxdrone.bean.FileInfo;

import java.util.List;

public final class ThumbRequest {
    public final List<FileInfo> files;
    public boolean waitOnEmpty;
    public final ThumbListener<FileInfo> listener;

    /**
     * waitOnEmpty defaults to false.
     */
    public ThumbRequest(List<FileInfo> files, ThumbListener<FileInfo> listener) {
        this(files, false, listener);
    }

    public ThumbRequest(List<FileInfo> files, boolean waitOnEmpty, ThumbListener<FileInfo> listener) {
        this.files = files;
        this.waitOnEmpty = waitOnEmpty;
        this.listener = listener;
    }
}
