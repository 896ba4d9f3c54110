/*
 * Keeps one player for the whole process in a static field so screens can share and hand it over.
 * setPlayer stops the old player if it is playing and releases it when a different instance
 * replaces it. Passing the same instance keeps it as is; passing null releases the old one and
 * leaves none.
 */
package com.ixdafen.rxdrone.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 *
 * 播放器全局服务
 */
public class MediaPlayerService extends Service {

    private static IMediaPlayer player = null;

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setPlayer(IMediaPlayer currentPlayer) {
        if(player != null && player != currentPlayer){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
            player = null;
        }
        player = currentPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }
}
