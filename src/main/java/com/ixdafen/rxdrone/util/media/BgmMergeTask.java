/*
 * Prepares the background-music file for a video export, then hands off to
 * VideoExporter.mixBackgroundMusic. It first points the exporter's shared bgmPath at the song
 * file. If song.duration times 1000 is at least the value e.a returns for the video, it mixes
 * straight away. Otherwise it queues enough copies of the song to pass that value and sends them
 * to EpEditor with a BgmMergeCallback, which swaps bgmPath for the joined file before mixing.
 * VideoExporter.export posts it on its handler.
 */
package com.ixdafen.rxdrone.util.media;

import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;

import io.microshow.rxffmpeg.EpEditor;

import java.io.File;
import java.util.ArrayList;

class BgmMergeTask implements Runnable {
    final VideoExporter exporter;
    final Song song;
    final String videoPath;

    BgmMergeTask(VideoExporter videoExporter, Song song, String path) {
        this.exporter = videoExporter;
        this.song = song;
        this.videoPath = path;
    }

    @Override
    public void run() {
        // bgmPath is shared exporter state that mixBackgroundMusic reads, so it must hold the song
        // file before either branch below runs.
        exporter.bgmPath = song.path;
        Logger.info("rxffmpeg", "mp3Path = " + exporter.bgmPath);
        Logger.info("rxffmpeg", "inputVideoUrl = " + videoPath);

        // 背景音乐时长（毫秒）
        int periodMillon = song.duration * 1000;

        // 1.如果视频时长<= 背景音乐时长  立即执行，然后终止
        if (periodMillon >= io.microshow.rxffmpeg.e.a(videoPath)) {
            exporter.mixBackgroundMusic(videoPath);
            Logger.debug("rxffmpeg", "1.如果视频时长<= 背景音乐时长  就直接合成");
            return;
        }

        Logger.debug("rxffmpeg", "2.如果视频时长>背景音乐时长，得先把背景音乐合成");

        ArrayList<io.microshow.rxffmpeg.a> audios=new ArrayList<>();
        // The list starts with one copy, and the loop adds one per step.
        audios.add(new io.microshow.rxffmpeg.a(exporter.bgmPath));

        // 重复拼接背景音乐，直到总时长超过视频时长
        int i=periodMillon;
        // Example: periodMillon 30000 and e.a returning 70000 gives i of 30000, 60000, then 90000,
        // leaving three copies; e.a is called again on each pass.
        while (true) {
            // 当超过视频时长时要加以控制
            if (io.microshow.rxffmpeg.e.a(videoPath) < i) {
                break;
            } else {
                i+=periodMillon;
                audios.add(new io.microshow.rxffmpeg.a(exporter.bgmPath));
            }
        }

        // The name is timestamped under the cache directory. The extension is added separately so
        // BgmMergeCallback can rebuild the same path from outputUrl.
        String outputUrl=StoragePaths.cachePath + File.separator + "MP3_" + System.currentTimeMillis();
        EpEditor.a().a(MainApplication.getInstance().getApplicationContext(), audios, new
                EpEditor.b(outputUrl+".mp3"), new BgmMergeCallback(this, outputUrl));

    }

}
