package com.ixdafen.rxdrone.icatch.data.entity;

import com.ixdafen.rxdrone.bean.FileInfo;

import java.util.List;

/**
 * One page of the camera's file list, and the page index to ask for next.
 */
public class PageResult {

    private final List<FileInfo> files;
    private final int pageIndex;
    private Runnable onRelease;

    /**
     * @param pageIndex the page to ask for next (1 after the last page)
     * @param onRelease run once by release, to drop the listing the page was cut from; may be null
     */
    public PageResult(List<FileInfo> files, int pageIndex, Runnable onRelease) {
        this.files = files;
        this.pageIndex = pageIndex;
        this.onRelease = onRelease;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** The page's entries; they stay readable after release. */
    public List<FileInfo> getFiles() {
        return files;
    }

    /** Drops the camera listing the page was cut from, so the next page request lists again. */
    public void release() {
        Runnable r = onRelease;
        onRelease = null;
        if (r != null) {
            r.run();
        }
    }
}
