/*
 * Fetches one device file into local storage while showing progress, and reports the result with a
 * toast. onCreateView checks the arguments, picks the local name and target, and starts a worker
 * thread. That thread either streams over HTTP in download, posting progress through postProgress,
 * or makes one blocking camera SDK call. Both paths end in finish on the main thread. The worker
 * and the cancel button share the volatile cancelled flag and connection field. Cancel sets the
 * flag and disconnects the connection, which unblocks a pending read; after that the worker posts
 * no result, since the button has already dismissed the dialog and shown its own toast.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one device file over HTTP (the device's address, port 8080), or a camera card's file
 * through the camera SDK, into StoragePaths.cameraPath with a progress bar and a cancel button.
 * Photos are saved as "JPG_" + name, videos under LanguageUtil.getMuxedName, the names the gallery
 * looks for. An HTTP download is written under a ".part" name and renamed when complete; the file
 * is then handed to the media scanner.
 */
public class DownloadDialog extends BaseDialogFragment {

    /**
     * Bound to the main looper so the worker thread never touches views or toasts directly.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    /**
     * Published by download so the cancel button, on the main thread, can disconnect it mid-read.
     */
    private volatile HttpURLConnection connection;
    private ProgressBar progressBar;
    private TextView percentText;

    /** video picks the video file name; false saves the file as a photo. */
    public static DownloadDialog newInstance(FileInfo fileInfo, boolean video) {
        // Values go in the arguments Bundle rather than fields, because fragment arguments are
        // kept when the fragment is recreated.
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("file_info", fileInfo);
        args.putBoolean("video", video);
        dialog.setArguments(args);
        return dialog;
    }

    public static DownloadDialog newVideoInstance(FileInfo fileInfo) {
        return newInstance(fileInfo, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        // Back and outside taps do nothing, so the only early exit is the cancel button, which
        // also sets cancelled.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        progressBar = view.findViewById(R.id.dialog_download_progress_bar);
        percentText = view.findViewById(R.id.dialog_download_content);
        view.findViewById(R.id.dialog_download_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                HttpURLConnection c = connection;
                if (c != null) c.disconnect();
                dismiss();
                LogHelper.showToastInDefaultStyle(getString(R.string.dialog_cancel_downloading_succeeded));
            }
        });

        Bundle args = getArguments();
        FileInfo fileInfo = args == null ? null : (FileInfo) args.getParcelable("file_info");
        String host = DeviceClientHolder.getClient().getAddress();
        // && binds tighter than ||, so a missing host fails only when there is also no SDK file; a
        // card file with an empty host still downloads.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getPath()) || TextUtils.isEmpty(host) && fileInfo.sdkFile == null) {
            Logger.debug(tag, "Nothing to download: " + fileInfo + ", host " + host);
            // Posted rather than called, so finish and its dismiss run after onCreateView has
            // returned.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(null);
                }
            });
            return view;
        }
        String name = args.getBoolean("video") ? LanguageUtil.getMuxedName(fileInfo.getPath())
                : "JPG_" + LanguageUtil.getPhotoName(fileInfo);
        ((TextView) view.findViewById(R.id.dialog_download_msg)).setText(name);
        final String url = LanguageUtil.buildUrl(host, 8080, fileInfo.getPath());
        final File target = new File(StoragePaths.cameraPath, name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileInfo.sdkFile == null) {
                    download(url, target);
                    return;
                }
                // A file on the camera's card comes through the camera SDK.
                final boolean ok = ConnectionManager.getInstance().getConnection().getCameraStatus()
                        .downloadFile(fileInfo.sdkFile, target.getPath());
                // The SDK call cannot be interrupted, so a cancel is only noticed once it returns.
                if (cancelled) {
                    // A partial file would hide the missing download from the gallery.
                    target.delete();
                    return;
                }
                uiHandler.post(() -> finish(ok ? target : null));
            }
        }, "DownloadDialog").start();
        return view;
    }

    /** Runs on the download thread. */
    private void download(String url, File target) {
        // Writing to a ".part" file and renaming it at the end means a file with the target name
        // only ever appears complete.
        File part = new File(target.getPath() + ".part");
        boolean ok = false;
        try {
            File dir = target.getParentFile();
            // A folder that cannot be created becomes an IOException, so it ends in the same
            // failure path as a network error.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            // A stalled connect or read throws SocketTimeoutException, an IOException, which is
            // caught below.
            c.setConnectTimeout(10 * 1000);
            c.setReadTimeout(30 * 1000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            // -1 when the server sends no length (or one past 2 GB).
            long total = c.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[32 * 1024];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The product is a long, so it cannot overflow; e.g. 500,000 of 2,000,000
                    // bytes gives 25. With an unknown length every post is -1, so after the first
                    // post no more are sent.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
            }
            // A stream that ends early fails the length check; e.g. the server closes at 1,500,000
            // of 2,000,000 bytes, so done != total and the part file is deleted. A failed rename
            // also counts as failure.
            ok = !cancelled && (total < 0 || done == total) && part.renameTo(target);
        } catch (IOException e) {
            if (!cancelled) Logger.warning(tag, "Download failed: " + url + ", " + e);
        } finally {
            // The field is read again because the cancel button may already have disconnected it;
            // the disconnect here also runs after a successful download.
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            connection = null;
        }
        if (!ok) {
            // A partial file would hide the missing download from the gallery.
            part.delete();
        }
        // After a cancel the button has already dismissed and toasted, so no result is posted.
        if (cancelled) return;
        final File result = ok ? target : null;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void postProgress(final int percent) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar == null) return;
                // Progress is shown as indeterminate when the server sends no length, and the
                // percent text keeps its last value.
                progressBar.setIndeterminate(percent < 0);
                if (percent >= 0) {
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");
                }
            }
        });
    }

    /** Ends the dialog; file is null when the download failed. */
    private void finish(File file) {
        // The application context is used because the fragment may be detached by the time a
        // posted finish runs.
        Context context = MainApplication.getInstance();
        if (file != null) {
            // The MIME type follows the "JPG_" prefix set in onCreateView; every other name is
            // scanned as video/mp4.
            FileIoUtils.scanMediaFile(context, file,
                    file.getName().startsWith("JPG_") ? "image/jpeg" : "video/mp4");
            LogHelper.showToastInDefaultStyle(context.getString(R.string.download_complete_result));
        } else {
            LogHelper.showToastInDefaultStyle(context.getString(R.string.download_failed_tip));
        }
        // Dismiss is skipped when the fragment is no longer attached, e.g. when its host went away
        // during the download.
        if (isAdded()) {
            dismiss();
        }
    }
}
