package com.ixdafen.rxdrone.icatch.utils.file;

import com.ixdafen.rxdrone.ui.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a raw resource of the app to a file, e.g. the bundled camera firmware image that the
 * settings screens upload, and measures folders.
 */
public class RawFileExtractor {

    /** Longest header that extract returns. */
    private static final int HEADER_LIMIT = 256;

    private RawFileExtractor() {
    }

    /**
     * Copies raw resource rawId to dir/name (dir is created if needed; an existing file is
     * replaced) and returns the file's header: its leading text up to the first NUL byte or line
     * end, at most 256 bytes, one character per byte. The settings screens cut the firmware
     * image's header, e.g. "v 1.2.3@x", to the version between its first space and first '@'.
     *
     * @throws IOException when the resource cannot be read or the file cannot be written
     */
    public static String extract(int rawId, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        StringBuilder header = new StringBuilder();
        boolean headerDone = false;
        try (InputStream in = MainApplication.getInstance().getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(new File(folder, name))) {
            byte[] chunk = new byte[64 * 1024];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                out.write(chunk, 0, n);
                for (int i = 0; i < n && !headerDone; i++) {
                    byte b = chunk[i];
                    headerDone = b == 0 || b == '\n' || b == '\r' || header.length() >= HEADER_LIMIT;
                    if (!headerDone) {
                        header.append((char) (b & 0xFF));
                    }
                }
            }
        }
        return header.toString();
    }

    /** Total size in bytes of the files under folder, 0 for a missing folder. */
    public static long getFolderSize(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }
}
