package com.ixdafen.rxdrone.util.cache;

import com.ixdafen.rxdrone.bean.FileInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's file list, shared by the browsing screens. Removing an entry from the list that
 * getAllFileList returns removes it from the cache.
 */
public final class FileListCache {

    private static final FileListCache INSTANCE = new FileListCache();

    private final List<FileInfo> allFiles = new CopyOnWriteArrayList<>();

    private FileListCache() {
    }

    public static FileListCache getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the cached list with the device's latest listing.
     */
    public void setAllFileList(Collection<FileInfo> files) {
        allFiles.clear();
        if (files != null) {
            allFiles.addAll(files);
        }
    }

    /**
     * The live cached list.
     */
    public List<FileInfo> getAllFileList() {
        return allFiles;
    }

    public List<FileInfo> getFiles() {
        return allFiles;
    }

    /**
     * A new list of the cached entries that are not videos.
     */
    public List<FileInfo> getPhotoList() {
        List<FileInfo> photos = new ArrayList<>();
        for (FileInfo info : allFiles) {
            if (!info.isVideo()) {
                photos.add(info);
            }
        }
        return photos;
    }
}
