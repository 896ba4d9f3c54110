package com.ixdafen.lib.pancam.manager;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.core.camera.common.control.CameraControlHolder;
import com.ixdafen.lib.pancam.playback.MediaHandle;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.icatch.data.entity.PageResult;
import com.ixdafen.rxdrone.icatch.data.type.FileType;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the camera's card for the gallery, whole or a page at a time. getTotalCount lists the
 * card and keeps that listing, so the following getPage cuts its page from the same listing; the
 * page's release drops it again.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";
    /** Files per page. */
    public static final int PAGE_SIZE = 30;

    private static CameraManager instance;

    private List<ICatchFile> listing;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Forgets any kept listing, so the next request lists the card again. */
    public synchronized void init() {
        listing = null;
    }

    /** Whether the open camera's control channel is connected. */
    public boolean isConnected() {
        ICatchITransport control = CameraControlHolder.getInstance().getControl();
        return control != null && control.isConnected();
    }

    /** Number of files of the type on the card (0 when it cannot be listed); keeps the listing. */
    public synchronized int getTotalCount(MediaHandle handle, FileType type) {
        listing = list(handle);
        return filter(listing, type).size();
    }

    /**
     * Page pageIndex (from 1) of the files of the type, with the index of the page after it, or 1
     * after the last page. Uses the listing kept by getTotalCount, or lists the card.
     *
     * @param totalCount the count getTotalCount gave, which bounds the pages
     */
    public synchronized PageResult getPage(MediaHandle handle, FileType type, int totalCount, int pageIndex) {
        if (listing == null) {
            listing = list(handle);
        }
        List<ICatchFile> files = filter(listing, type);
        int total = Math.min(totalCount, files.size());
        int page = Math.max(pageIndex, 1);
        int from = Math.min((page - 1) * PAGE_SIZE, total);
        int to = Math.min(from + PAGE_SIZE, total);
        int next = to < total ? page + 1 : 1;
        return new PageResult(toInfos(files.subList(from, to)), next, this::init);
    }

    /** Every file of the type on the card; empty when it cannot be listed. */
    public List<FileInfo> getFileList(MediaHandle handle, FileType type) {
        return toInfos(filter(list(handle), type));
    }

    private static List<ICatchFile> list(MediaHandle handle) {
        if (handle == null) {
            return new ArrayList<>();
        }
        try {
            return handle.listFiles();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "listFiles: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    private static List<ICatchFile> filter(List<ICatchFile> files, FileType type) {
        List<ICatchFile> out = new ArrayList<>();
        for (ICatchFile file : files) {
            if (type.matches(file)) {
                out.add(file);
            }
        }
        return out;
    }

    private static List<FileInfo> toInfos(List<ICatchFile> files) {
        List<FileInfo> infos = new ArrayList<>();
        for (ICatchFile file : files) {
            infos.add(new FileInfo(file, (int) file.getFileSize(), false, "0", null,
                    file.getFilePath(), null));
        }
        return infos;
    }
}
