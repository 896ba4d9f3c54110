/*
 * Plays looping audio in a service driven by commands: every start intent carries a PlayCmd.Type
 * under CMD and, for playback, a raw resource id or a file path under DATA. Each play command
 * discards the current MediaPlayer and builds a new one, from a resource via MediaPlayer.create or
 * from a path via asynchronous prepare. setupPlayer then adds looping, start-on-prepared and
 * recovery on error. After every command a broadcast repeating the CMD goes to this app's package,
 * and on Android O and later the service runs in the foreground.
 */
package com.ixdafen.rxdrone.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.PlayCmd;
import com.ixdafen.rxdrone.util.ActivityCallback;

/**
 * 音频播放服务 .MP3.
 *
 */
public class MusicPlayerService extends Service implements ActivityCallback  {


    /** 播放器实例 */
    public MediaPlayer player = null;

    /**
     * 音频播放前的一些设置
     */
    private void setupPlayer() {
        // Looping is set on each new player, so a track repeats until it is paused, stopped or
        // replaced.
        player.setLooping(true);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starts path sources once prepareAsync finishes.
                player.start();
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 播完了


            }
        });

        // On error the player is discarded and an empty one created so later play commands still
        // run; returning false makes MediaPlayer also call the completion listener.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                releasePlayer();
                // A fresh player, so only a release command makes later play commands wait for init.
                createPlayer();
                return false;
            }
        });

    }

    /**
     * stop is called before release whatever the player's state; nulling the field makes play
     * commands do nothing until createPlayer runs.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    protected void pausePlayer() {
        if(player == null) return;
        if(player.isPlaying()){
            player.pause();
        }
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, and here only a new play
     * command does that.
     */
    protected void stopPlayer() {
        if(player == null) return;
        if(player.isPlaying()){
            player.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        createPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Foreground state is dropped and the player released when the service ends.
        stopForeground(true);
        releasePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PlayCmd.Type serializableExtra = (PlayCmd.Type) intent.getSerializableExtra("CMD");
            switch (serializableExtra) {
                case init:
                    createPlayer();
                    break;
                case start_raw:
                    playRaw(intent.getIntExtra("DATA", 0));
                    break;
                case start:
                    playPath(intent.getStringExtra("DATA"));
                    break;
                case pause:
                    pausePlayer();
                    break;
                case stop:
                    stopPlayer();
                    break;
                case release:
                    releasePlayer();
                    break;
            }
            // Tells the song lists what the player now does (LocationMusicFragment drops its
            // preview mark when a raw song starts).
            sendBroadcast(new Intent("com.RxDrone.MUSCIPLAY_BROADCAST").setPackage(getPackageName())
                    .putExtra("CMD", serializableExtra));
        }
        // On O and later the service enters the foreground on channel 10012 with an empty
        // notification; in this class only onDestroy leaves it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =  new NotificationChannel("10012", getString(R.string.app_name),NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
            startForeground(1,
                    new Notification.Builder(getApplicationContext(), "10012").build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a player only when none exists; error paths call it to leave an empty player behind.
     */
    public void createPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }

    }

    public void playRaw(int resId) {
        // Calls are ignored while there is no player or when the resource id is 0 or below.
        if (player == null || resId<=0) {
            return;
        }
        try {
            releasePlayer();
            // create returns null when the resource cannot be used; setupPlayer then throws, and
            // the catch leaves an empty player.
            player = MediaPlayer.create(this, resId);
            setupPlayer();
            // create has prepared the player already, so no prepared callback need come.
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            createPlayer();
        }
    }

    /**
     * Same pattern as playRaw for a file path, except the new player is prepared asynchronously
     * and started by the prepared listener.
     */
    public void playPath(String path) {
        if (player == null || path==null) {
            return;
        }
        try {
            releasePlayer();
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepareAsync(); // 准备好就播放
            setupPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad path in setDataSource, leaves an empty unprepared player
            // so the next command still finds one.
            releasePlayer();
            createPlayer();
        }
    }
}
