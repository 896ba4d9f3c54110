/*
 * Handles the result of the audio concatenation that BgmMergeTask starts. On success it moves the
 * exporter to the joined file and mixes; on a(message) it posts status 2 with that message.
 */
package com.ixdafen.rxdrone.util.media;

class BgmMergeCallback implements io.microshow.rxffmpeg.c_2 {
    final BgmMergeTask task;
    final String basePath;
    BgmMergeCallback(BgmMergeTask bgmMergeTask, String source) {
        task=bgmMergeTask;
        basePath=source;
    }
    @Override
    public void onSuccess() {
        // basePath has no extension because BgmMergeTask handed over the output name before
        // appending ".mp3" for the concatenation target.
        task.exporter.bgmPath =basePath+".mp3";
        task.exporter.mixBackgroundMusic(task.videoPath);
    }
    @Override
    public void a(String message) {
        task.exporter.postStatus(2, message);
    }
}
