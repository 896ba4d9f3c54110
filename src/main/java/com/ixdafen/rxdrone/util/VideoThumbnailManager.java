/*
 * Turns thumbnail requests for files on a connected device into image bytes for a listener,
 * through a queue thread, a device command exchange and a frame player. Requests are placed on a
 * ThumbThread whose filter sends frame requests to handleFrameThumbRequest and cover requests to
 * handleCoverRequest; each asks the device client for data and, if the send succeeds, becomes
 * `currentRequest`. When the device announces readiness through onCommand, startThumbnailPlayback
 * opens the VideoThumbnail player, and its frames come back through frameListener. AVI frames are
 * passed on as they are, and other frames go through FrameCodec to JPG. Results are delivered on
 * the UI thread to the current request's listener, one file per frame, and on completion the
 * player closes and the queue is woken for the next request.
 */
package com.ixdafen.rxdrone.util;

import android.text.TextUtils;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.thumb.queue.ThumbFilter;
import com.ixdafen.thumb.queue.ThumbListener;
import com.ixdafen.thumb.queue.ThumbRequest;
import com.ixdafen.thumb.queue.ThumbThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnCompletedListener;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;

import java.util.ArrayList;
import java.util.List;

public final class VideoThumbnailManager implements CommandListener<CmdInfo> {

    private final String logTag = VideoThumbnailManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static VideoThumbnailManager instance;
    private ThumbThread requestQueue;
    private VideoThumbnail thumbnailPlayer;

    private FrameCodec frameCodec;

    /**
     * Written from the device's send callback and read from the player, codec and UI-thread
     * callbacks, so each reader checks it again before use.
     */
    private ThumbRequest currentRequest;

    private VideoThumbnailManager() {
        init();
    }

    /**
     * Field initializers run before the constructor body, so `requestCallback` is already set when
     * it is passed to the queue thread here.
     */
    private void init() {

        CommandDispatcher.getInstance().register(this);

        if (thumbnailPlayer == null) {
            thumbnailPlayer = new VideoThumbnail();
        }
        if (frameCodec == null) {
            frameCodec = new FrameCodec();
        }
        requestQueue = new ThumbThread(requestCallback);
        requestQueue.start();
    }


    /**
     * The static method for getting Singleton object
     *
     * @return VideoThumbnailManager
     */
    public static VideoThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (VideoThumbnailManager.class) {
                if (instance == null) {
                    instance = new VideoThumbnailManager();
                }
            }
        }

        return instance;
    }

    /**
     * Get video thumbs
     *
     * @param fileInfo File information
     * @param listener Listener
     */
    public void requestFrameThumb(FileInfo fileInfo, ThumbListener<FileInfo> listener) {
        List<FileInfo> fileInfos = new ArrayList<>();
        fileInfos.add(fileInfo);

        // Uses the three-argument request constructor, unlike queueCoverThumbs. The filter sends
        // requests with waitOnEmpty set to the frame handler and all others to the cover handler.
        ThumbRequest arg = new ThumbRequest(fileInfos, true, listener);

        requestQueue.enqueue(arg);
    }

    @Override
    public void onCommand(CmdInfo data) {
        // Both topics are handled the same way: a "status" parameter of "0" starts playback, and
        // any other value or missing params only logs completion.
        if ("MULTI_COVER_FIGURE".equals(data.getTopic())) {

            if (data.getParams() != null && "0".equals(data.getParams().get("status"))) {

                Logger.warning(logTag, "-MULTI_VIDEO_COVER- ready " + data);
                startThumbnailPlayback();
            } else {

                Logger.warning(logTag, "-MULTI_VIDEO_COVER- complete");
            }

        } else if ("THUMBNAILS".equals(data.getTopic())) {
            if (data.getParams() != null && "0".equals(data.getParams().get("status"))) {
                Logger.warning(logTag, "-Frame THUMBNAILS- ready");
                startThumbnailPlayback();
            } else {
                Logger.warning(logTag, "-Frame THUMBNAILS- complete");
            }
        }
    }

    /**
     * Start playing video thumbnail.
     */
    private void startThumbnailPlayback() {
        // If the first create fails, the player is closed and created once more before the
        // listeners are attached. The current request's onStart then runs on the thread that
        // delivered the command.
        String ipAddress = DeviceClientHolder.getClient().getAddress();
        boolean ret = thumbnailPlayer.create(2226, ipAddress);
        if (!ret) {
            Logger.warning(logTag, "Close again");
            thumbnailPlayer.close();
            thumbnailPlayer.create(2226, ipAddress);
        }
        thumbnailPlayer.setOnFrameListener(frameListener);
        thumbnailPlayer.setOnCompletedListener(completedListener);

        if (currentRequest != null &&
                currentRequest.listener != null) {
            currentRequest.listener.onStart();
        }
    }

    /**
     * Returns false, without contacting the device, for a null or empty request. Otherwise only
     * the first file's path and offset are sent. The request becomes current only when the device
     * response is 1.
     */
    private synchronized boolean handleFrameThumbRequest(final ThumbRequest request) {

        if (request == null || request.files == null || request.files.size() <= 0) {
            return false;
        }

        Logger.info(logTag, "handleFrameThumbRequest");
        FileInfo fileInfo = request.files.get(0);

        DeviceClientHolder.getClient().tryToRequestVideoContentThumbnail(fileInfo.getPath(), fileInfo.getOffset(), 1000, 1, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

                if (integer != 1) {
                    Logger.debug(logTag, "Send failed");
                } else {
                    currentRequest = request;
                }

            }
        });

        return true;
    }

    /**
     * Get cover list thumbs
     *
     * @param fileInfo File information
     * @param listener Listener
     */
    public void requestCoverThumb(FileInfo fileInfo, ThumbListener<FileInfo> listener) {
        List<FileInfo> fileInfos = new ArrayList<>();
        fileInfos.add(fileInfo);
        queueCoverThumbs(fileInfos, listener);
    }

    /**
     * Get cover list thumbs
     *
     * @param fileInfos File list information
     * @param listener  Listener
     */
    public void queueCoverThumbs(List<FileInfo> fileInfos, ThumbListener<FileInfo> listener) {

        ThumbRequest arg = new ThumbRequest(fileInfos, listener);
        /* 把请求添加到队列中 */
        Logger.info(logTag, "requestVideoCoverThumb videoThumbQueueTask.add. isRunning=" + requestQueue.isRunning());
        requestQueue.enqueue(arg);
    }

    private final ThumbFilter<ThumbRequest> requestCallback = new ThumbFilter<ThumbRequest>() {
        @Override
        public boolean accept(ThumbRequest request) {
            Logger.info(logTag, "requestRequestCallback onRequest");
            if (request.waitOnEmpty) {
                return handleFrameThumbRequest(request);
            }

            return handleCoverRequest(request);
        }
    };

    /**
     * Only entries whose isVideo() is true are sent as paths. With no video among the files, it
     * returns false and nothing is sent.
     */
    private synchronized boolean handleCoverRequest(final ThumbRequest request) {

        List<String> pahts = new ArrayList<>();
        FileInfo info;
        for (FileInfo file : request.files) {
            info = file;
            if (!info.isVideo()) {
                continue;
            }
            pahts.add(info.getPath());
        }

        if (pahts.size() <= 0) {
            return false;
        }

        Logger.info(logTag, "handleRequest:" + (pahts.size()));

        DeviceClientHolder.getClient().tryToRequestVideoCover(pahts, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

                if (integer != 1) {
                    Logger.debug(logTag, "Send failed");
                } else {
                    Logger.debug(logTag, "Send OK");
                    currentRequest = request;
                }
            }
        });

        return true;
    }

    /**
     * Frames whose path ends in ".AVI" or ".avi" are delivered directly. Other frames are
     * converted to JPG using the frame's width and height, and the result comes back
     * asynchronously through codecListener. A missing frame or a non-positive size is reported as
     * an error instead.
     */
    private final OnFrameListener frameListener = new OnFrameListener() {
        @Override
        public void onFrame(byte[] data, PictureInfo mediaInfo) {
            if (data == null || mediaInfo == null) {
                Logger.debug(logTag, "onFrame: object is null");
                deliverError("Received frame error");
                return;
            }
            String filePath = mediaInfo.getPath();
            Logger.info(logTag, "onFrameReceivedListener: mediaInfo =" + mediaInfo.toString());
            if (!TextUtils.isEmpty(filePath) && (filePath.endsWith(".AVI") || filePath.endsWith(".avi"))) {
                deliverFrame(data);
            } else {
                int mSurfaceWidth = mediaInfo.getWidth();
                int mSurfaceHeight = mediaInfo.getHeight();
                if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
                    frameCodec.setOnFrameCodecListener(codecListener);
                    boolean result = frameCodec.convertToJPG(data, mSurfaceWidth, mSurfaceHeight, filePath);
                    if (!result) {
                        Logger.debug(logTag, "-convertToJPG- fail!!");
                    } else {
                        Logger.info(logTag, "-convertToJPG- success");
                    }
                } else {
                    Logger.debug(logTag, "Error:mSurfaceWidth&mSurfaceHeight=" + mSurfaceWidth + " + " + mSurfaceHeight);
                    deliverError("The mSurfaceWidth and mSurfaceHeight of frame incorrect");
                }
            }
        }
    };


    /**
     * Closes the player after the device finishes sending, then wakes the queue thread so it can
     * take the next request.
     */
    private final OnCompletedListener completedListener = new OnCompletedListener() {
        @Override
        public void onCompleted() {
            Logger.info(logTag, "Receive data from device completed...");
            if (thumbnailPlayer != null) {
                thumbnailPlayer.close();
            }

            if (requestQueue != null) {
                requestQueue.wakeUp();
            }
        }
    };

    /**
     * Checks before posting and again on the UI thread, because `currentRequest` may change or
     * empty in between. Each frame removes the first remaining file, so frames are paired with
     * files in list order. For a request with 3 files, the second frame goes to the original
     * second file.
     */
    private void deliverFrame(final byte[] frame) {
        if (currentRequest == null || currentRequest.files.size() <= 0) {
            Logger.debug(logTag, "thumbRequests is null!!");
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentRequest != null && currentRequest.files.size() > 0) {
                    FileInfo info = currentRequest.files.remove(0);
                    Logger.debug(logTag, "thumbRequests left size:" + currentRequest.files.size());
                    currentRequest.listener.onData(info, frame);
                } else {
                    Logger.debug(logTag, "thumbRequests is null");
                }
            }
        });
    }

    private final FrameCodec.OnFrameCodecListener codecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] data, MediaMeta info) {
            deliverFrame(data);
        }

        @Override
        public void onError(String error) {
            deliverError(error);
        }
    };

    /**
     * The same check before and after the UI post guards against `currentRequest` changing
     * meanwhile. The request's file list is left as it is.
     */
    private void deliverError(final String message) {
        if (currentRequest == null || currentRequest.listener == null) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentRequest != null && currentRequest.listener != null) {
                    currentRequest.listener.onError(message);
                }
            }
        });
    }

    /**
     * Stops the queue thread, releases the player, detaches and destroys the codec, and
     * unregisters from command dispatch. Clearing `instance` makes the next getInstance build and
     * register a fresh manager.
     */
    public void destroy() {

        Logger.info(logTag, "destroy.... ");
        if (requestQueue != null) {
            requestQueue.stopThread();
            requestQueue = null;
        }
        if (thumbnailPlayer != null) {
            thumbnailPlayer.release();
            thumbnailPlayer = null;
        }

        if (frameCodec != null) {
            frameCodec.setOnFrameCodecListener(null);
            frameCodec.destroy();
            frameCodec = null;
        }

        CommandDispatcher.getInstance().unregister(this);

        instance = null;
    }
}
