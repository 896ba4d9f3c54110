/*
 * Exports a recorded video with background music through a singleton that callers get from
 * getInstance. export converts an .avi input to .mp4 first and re-enters itself with the result.
 * It then posts status 0 and schedules a BgmMergeTask on the handler after 5000 ms; that task, or
 * BgmMergeCallback, calls mixBackgroundMusic, whose callback posts status 1 or 2. postStatus
 * routes every stage to handleMessage, which informs the ExportListener, shows toasts and closes
 * progressDialog. The fields outputPath, bgmPath, sourcePath and keepSource carry data between
 * these asynchronous steps, and each new export call overwrites them.
 */
package com.ixdafen.rxdrone.util.media;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;

import io.microshow.rxffmpeg.EpEditor;

import java.io.File;

public class VideoExporter implements Handler.Callback{
    /*****************通用变量和方法*****************/
    static VideoExporter instance;
    private VideoExporter(Context context, ExportListener listener){
        this.context = context;
        this.listener = listener;
        initRecordDir();
    }
    private void initRecordDir() {
        // prepareVideo writes converted .mp4 files under this directory.
        recordDir = Environment.getExternalStorageDirectory().getPath() + StoragePaths.cameraPath;
    }
    /**
     * handleMessage calls onStart2 for status 0, onSuccess2 with outputPath and sourcePath for
     * status 1, and onError2 for status 2.
     */
    public interface ExportListener{
        void onStart2();
        void onError2();
        void onSuccess2(String dstVideo, String desVideo);
    }
    ExportListener listener;
    private void setListener(ExportListener listener) {
        this.listener = listener;
    }
    Context context;
    private AlertDialog progressDialog;
    /**
     * postStatus messages come back to handleMessage through this handler, and export schedules
     * BgmMergeTask on it.
     */
    private WeakCallbackHandler handler = new WeakCallbackHandler(this);

    /**
     * The first call fixes the Context for the singleton's lifetime. Later calls only replace the
     * listener, so their context argument is not used.
     */
    public static synchronized VideoExporter getInstance(Context context, ExportListener listener) {
        if (instance==null) {
            instance=new VideoExporter(context, listener);
        }else {
            instance.setListener(listener);
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes are 0 for started, 1 for finished and 2 for failed, each sent through postStatus.
        switch (msg.what) {
            case 0:// 开始转码或判断不用转码后开始合成
                listener.onStart2();
                if (!busy) {
                    if(keepSource){

                    }else{

                    }
                }
                break;
            case 1:// 完成转码或合成
                Toast.makeText(context.getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                // outputPath is the video path last given to mixBackgroundMusic; sourcePath is the
                // originVideo passed to export.
                listener.onSuccess2(outputPath, sourcePath);
                // Only case 2 and the else branch here clear busy. Dialog and tempPath cleanup
                // runs only while busy is false.
                if (!busy) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog =null;
                    }
                    if (!keepSource) {
                        // The exists check keeps deleteFile from being called for a path with no
                        // file behind it.
                        if (tempPath!=null && new File(tempPath).exists()) {
                            FileIoUtils.deleteFile(tempPath);
                        }
                    }
                }else {
                    busy=false;
                }
                break;
            case 2:
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog =null;
                }
                StringBuilder stringBuilder=new StringBuilder();
                stringBuilder.append("Failed");
                if (!TextUtils.isEmpty(stringBuilder)) {
                    // msg.obj is null when postStatus got an empty message, so the toast then
                    // reads "Failed:null".
                    stringBuilder.append(":"+msg.obj);
                }
                Toast.makeText(context.getApplicationContext(), stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                listener.onError2();
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                busy=false;
                break;
            default:
                break;
        }
        return false;
    }

    private boolean keepSource=false;

    /**
     * sourcePath and keepSource are stored first because the .avi conversion callback calls export
     * again and passes these same fields back in.
     */
    public void export(Song song, String inputVideo, String originVideo, boolean deleteVideo) {
        this.sourcePath=originVideo;
        this.keepSource=deleteVideo;
        if (prepareVideo(song, inputVideo)){
            // The merge is scheduled only when prepareVideo says the input is ready and both the
            // video and song paths are non-null. An .avi input therefore posts status 0 twice:
            // once in prepareVideo and once here on re-entry.
            if (inputVideo!=null && song.path!=null) {
                postStatus(0, null);
                handler.postDelayed(new BgmMergeTask(this, song, inputVideo), 5000);
            }
        }
    }

    /*****************转码器*****************/
    private String recordDir;
    String tempPath = "";
    private boolean busy;
    String sourcePath;
    /**
     * Returns true when the input can be used as it is. For .avi or .AVI it starts an asynchronous
     * conversion to a timestamped .mp4 in recordDir and returns false, leaving the rest to the
     * callback. A null input returns false without posting anything.
     */
    public boolean prepareVideo(Song song, String inputVideo) {
        if (inputVideo == null) {
            return false;
        }
        if (inputVideo.endsWith(".avi") || inputVideo.endsWith(".AVI")) {
            postStatus(0, null);
            final String outputVideo = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
            EpEditor.a().a(inputVideo, new
                    EpEditor.b(outputVideo), new io.microshow.rxffmpeg.c_2() {
                        @Override
                        public void onSuccess() {
                            Logger.info("rxffmpeg", "PLAY_SUCCESS 视频转码：" + outputPath);
                            outputPath = outputVideo;
                            // After a successful conversion the .avi is deleted, so only the .mp4
                            // remains.
                            FileIoUtils.deleteFile(inputVideo);
                            Logger.info("rxffmpeg", "PLAY_SUCCESS 视频删除1：" + inputVideo);
                            // Re-enters export with the .mp4. keepSource goes back in as
                            // deleteVideo, so the flag keeps its value.
                            export(song, outputPath, sourcePath, keepSource);
                        }
                        @Override
                        public void a(String message) {
                            // A conversion failure posts status 2 with the message, and
                            // handleMessage shows it in a toast.
                            postStatus(2, message);
                        }
                    });
            return false;
        }
        return true;
    }

    /*****************合成器*****************/
    String outputPath;

    /**
     * BgmMergeTask sets this to the song file, BgmMergeCallback may replace it with the joined
     * file, and mixBackgroundMusic reads it.
     */
    String bgmPath;

    void mixBackgroundMusic(String path) {
        try {
            // outputPath is set before the asynchronous mix starts, so it is in place when status
            // 1 reaches onSuccess2.
            outputPath = path;
            EpEditor.a().a(path, bgmPath, sourcePath, 0.01f, 2f,
                    new io.microshow.rxffmpeg.c_2() {
                        @Override
                        public void onSuccess() {
                            postStatus(1, null);
                        }

                        @Override
                        public void a(String message) {
                            postStatus(2, message);
                        }
                    });
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while starting the mix becomes status 2 with the
            // text "ERROR".
            postStatus(2, "ERROR");
        }
    }

    void postStatus(int what, String message) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        // Null or empty messages leave msg.obj unset.
        if (!TextUtils.isEmpty(message)) {
            msg.obj = message;
        }
        handler.sendMessage(msg);
    }

}
