package com.ixdafen.rxdrone.util.cache;

import com.ixdafen.rxdrone.bean.FileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * The device's media list, as its HTTP side serves it:
     * {"files":[{"path":..,"name":..,"video":true|false,"size":..,"time":"yyyyMMddHHmmss",
     * "duration":seconds}]}. Entries are device files (source 0); a malformed list gives none.
     */
    public static List<FileInfo> parse(String json) {
        List<FileInfo> files = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("files");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FileInfo info = new FileInfo();
                info.setPath(o.getString("path"));
                info.setName(o.optString("name", info.getPath().substring(info.getPath().lastIndexOf('/') + 1)));
                info.setVideo(o.optBoolean("video"));
                info.setSize(o.optLong("size"));
                info.setCreateTime(o.optString("time"));
                info.setDuration(o.optInt("duration"));
                info.setSource(0);
                files.add(info);
            }
        } catch (JSONException e) {
            files.clear();
        }
        return files;
    }
}
