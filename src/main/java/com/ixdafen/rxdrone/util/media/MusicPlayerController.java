/*
 * Builds intents for MusicPlayerService that carry a PlayCmd.Type under "CMD" and, for some
 * commands, a file path or a raw resource id under "DATA", then starts the service with them. It
 * also sends two app broadcasts, one for a song list change and one for a data refresh. One lazily
 * created instance is shared through getInstance. play and stop pick startForegroundService or
 * startService by API level, while playRaw and send call startForegroundService directly.
 */
package com.ixdafen.rxdrone.util.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdafen.rxdrone.bean.PlayCmd;
import com.ixdafen.rxdrone.ui.service.MusicPlayerService;
import com.ixdafen.rxdrone.util.ActivityCallback;

public class MusicPlayerController implements ActivityCallback {

    static MusicPlayerController instance;

    private MusicPlayerController() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance; the instance is never
     * cleared once set.
     */
    public static synchronized MusicPlayerController getInstance() {
        if (instance == null) {
            instance = new MusicPlayerController();
        }
        return instance;
    }

    public void play(Activity activity, String musicFile) {
        Intent intent = new Intent(activity, MusicPlayerService.class);
        // The service reads the command from "CMD" and the music file path from "DATA".
        intent.putExtra("CMD", PlayCmd.Type.start);
        intent.putExtra("DATA", musicFile);
        // From API 26 (O), background service starts are restricted, so the foreground variant is
        // used there and plain startService below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    public void stop(Activity activity) {
        Intent intent = new Intent(activity, MusicPlayerService.class);
        intent.putExtra("CMD", PlayCmd.Type.stop);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /**
     * Plays the raw song resId in a loop (PlayCmd.Type.start_raw); the service then tells the song
     * lists, which drop their preview mark.
     */
    public void playRaw(Context context, int resId) {
        context.startForegroundService(new Intent(context, MusicPlayerService.class)
                .putExtra("CMD", PlayCmd.Type.start_raw).putExtra("DATA", resId));
    }

    /**
     * Sends a command without data: init (a player after release), pause, stop or release.
     */
    public void send(Context context, PlayCmd.Type cmd) {
        context.startForegroundService(new Intent(context, MusicPlayerService.class).putExtra("CMD", cmd));
    }

    /**
     * Receivers of the CHANGE_LIST action get flag in the "SystemMusic" extra.
     */
    public void sendListChangedBroadcast(Activity context, boolean flag) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.CHANGE_LIST");
        intent.putExtra("SystemMusic", flag);
        context.sendBroadcast(intent);
    }
    /**
     * 发送刷新数据的广播。
     *
     * @param context 上下文。
     */
    public void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.REFRESHDATA");
        context.sendBroadcast(intent);
    }
}
