package com.ixdafen.rxdrone.icatch.utils.file;

import java.io.File;

/** File helpers for the camera's downloads. */
public class FileOperation {
    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
