/*
 * Moves a directory tree in the background and reports progress through MoveListener.
 * moveDirectory2, or moveDirectory with the paths stored by setPaths, checks its arguments on the
 * caller's thread and reports failures there directly. It then hands a MoveTask to a single-thread
 * executor, so moves run one at a time in the order they were submitted. The task first tries
 * FileIoUtils.moveDirectory; if that returns false, it deletes any existing target and falls back
 * to Apache Commons IO. The task posts its callbacks to the main looper.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * 文件移动
 */
public class FileMover {

    public static void setContext(Context context) {
        FileMover.contextRef = new SoftReference<>(context);
    }

    /**
     * This uses the paths stored by setPaths and goes through the same checks as moveDirectory2.
     */
    public void moveDirectory(MoveListener listener) {
        // Without a prior setPaths both paths are null, so the listener gets
        // ERROR_CODE_ILLEGAL_ARGS at once.
        moveDirectory2(srcPath, dstPath, listener);
    }

    public void setPaths(String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public static boolean isContextAvailable() {
        // True only after setContext has been called and while the garbage collector has not
        // cleared the soft reference.
        return FileMover.contextRef != null && contextRef.get() != null;
    }

    private static SoftReference<Context> contextRef;

    private String srcPath, dstPath;
    /**
     * With one worker thread, a second move waits until the first finishes.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static class MoveTask extends Thread {

        /**
         * Bound to the main looper, so the listener runs on the main thread even though run
         * executes on the executor thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private String src, dst;
        private MoveListener listener;

        @Override
        public void run() {
            if (src == null || dst == null) {
                notifyError(ERROR_CODE_ILLEGAL_ARGS, "invalid args.");
                return;
            }
            // onMoved is sent before any file is touched, so it marks the start of the move, not
            // its end.
            notifyMoved(src, dst);

            if (FileIoUtils.moveDirectory(src, dst)) {
                notifyFinished(dst);
                return;
            }

            try {
                File target = new File(dst);
                // Apache Commons IO moveDirectory fails when the destination already exists, so an
                // old target is removed first; its contents are gone even if the move then fails.
                if (target.exists()) {
                    FileIoUtils.deleteRecursive(target);
                }
                FileUtils.moveDirectory(new File(src), target);
                notifyFinished(dst);
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException is caught here, and its message goes to onError with
                // ERROR_CODE_EXCEPTION.
                notifyError(ERROR_CODE_EXCEPTION, "There are an exception : " + e.getMessage());
            }

        }

        private static final int ACTION_MOVED = 0x01;
        private static final int ACTION_FINISHED = 0x02;
        private static final int ACTION_ERROR = 0x03;

        private MoveTask(String src, String dst, MoveListener listener) {
            this.src = src;
            this.dst = dst;
            this.listener = listener;
        }

        private void notifyMoved(String srcPath, String dstPath) {
            dispatch(ACTION_MOVED, 0, srcPath, dstPath);
        }

        private void notifyFinished(String dstPath) {
            dispatch(ACTION_FINISHED, 0, dstPath);
        }

        private void notifyError(final int errorCode, final String errorMsg) {
            dispatch(ACTION_ERROR, errorCode, errorMsg);
        }

        private void dispatch(final int type, final int code, final String... args) {
            // With no listener nothing is posted. args holds two paths for ACTION_MOVED and one
            // string for each of the other actions.
            if (listener == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    switch (type) {
                        case ACTION_MOVED:
                            listener.onMoved(args[0], args[1]);
                            break;
                        case ACTION_FINISHED:
                            listener.onFinished(args[0]);
                            break;
                        case ACTION_ERROR:
                            listener.onError(code, args[0]);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Checks run in this order: null paths, identical path strings, missing source, unusable
     * executor. The first failure calls onError synchronously and queues nothing. Only identical
     * strings are caught, so two different spellings of one path pass.
     */
    public void moveDirectory2(String srcPath, String dstPath, MoveListener listener) {
        if (srcPath == null || dstPath == null) {
            if (listener != null)
                listener.onError(ERROR_CODE_ILLEGAL_ARGS, "invalid args.");
            return;
        }
        if (srcPath.equals(dstPath)) {
            if (listener != null) {
                listener.onError(ERROR_CODE_TARGET_SAME, "The target path is the same as the src path.");
            }
            return;
        }
        File src = new File(srcPath);
        if (!src.exists()) {
            if (listener != null) listener.onError(ERROR_CODE_SRC_PATH_NOT_EXIST, "src file is not exist.");
            return;
        }
        if (executor == null || executor.isShutdown()) {
            if(listener != null) listener.onError(ERROR_CODE_THREAD_CREATE_FAILED, "create thread failed.");
            return;
        }

        executor.submit(new MoveTask(srcPath, dstPath, listener));
    }

    /**
     * 文件移动监听器
     */
    public interface MoveListener {
        /**
         * 开始移动回调
         *
         * @param srcPath 源路径
         * @param dstPath 目标路径
         */
        void onMoved(String srcPath, String dstPath);

        /**
         * 已完成回调
         *
         * @param dstPath 目标路径
         */
        void onFinished(String dstPath);

        /**
         * 已错误回调
         *
         * @param errorCode 错误码
         * @param msg       错误描述
         */
        void onError(int errorCode, String msg);
    }

    /**
     * Codes 1 to 4 come from the argument and executor checks; 5 means the fallback move threw.
     */
    public static final int ERROR_CODE_ILLEGAL_ARGS = 1;
    public static final int ERROR_CODE_TARGET_SAME = 2;
    public static final int ERROR_CODE_SRC_PATH_NOT_EXIST = 3;
    public static final int ERROR_CODE_THREAD_CREATE_FAILED = 4;
    public static final int ERROR_CODE_EXCEPTION = 5;
}
