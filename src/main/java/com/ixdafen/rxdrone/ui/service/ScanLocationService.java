/*
 * Builds the app's song lists on the application object and copies bundled tracks into the music
 * folder. Commands arrive as a cmd extra handled by IntentService, and each known command starts
 * its own thread, so the work runs after onHandleIntent has returned. The MediaStore list
 * (mediaSongs) and the folder list (fileSongs) are replaced, sorted by date, and announced through
 * a refresh broadcast from MusicPlayerController. copyRawSongs may first wipe the folder, then
 * writes each bundled resource as title.mp3 unless that file exists, and rescans the folder.
 */
package com.ixdafen.rxdrone.ui.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.MusicScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ScanLocationService extends IntentService implements ActivityCallback {

    public final String TAG = ScanLocationService.class.getSimpleName();
    private MainApplication application;

    /**
     * Meant to keep command 2000 from overlapping; it is set and cleared on the worker thread.
     */
    private boolean scanning = false;

    /**
     * Whether the music folder is wiped before copying; read from the APPADD preference, true when
     * unset.
     */
    boolean copyPending = true;

    public ScanLocationService() {super("ScanLocationService");}
    /**
     * Clearing first empties the old list for anyone still holding it; the new MediaStore list
     * then replaces it, sorted by date, and listeners are told by broadcast.
     */
    private void refreshSongs() {
        application.mediaSongs.clear();
        application.mediaSongs = MusicScanner.getInstance(getApplicationContext()).loadSongsFromMediaStore(application.getApplicationContext());
        Collections.sort(application.mediaSongs, new SongComparator());
        MusicPlayerController.getInstance().sendRefreshBroadcast(application.getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = MainApplication.getInstance();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing cmd gives -1 and stops the service. Exceptions are swallowed in the 2003, 2004
        // and 2000 threads.
        switch (intent.getIntExtra("cmd", -1)) {
            // reload songs from files
            case 2003:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reloadSongs();
                        }catch (Exception e){}
                    }
                }).start();

                break;
            // load songs if none are loaded yet
            case 2004:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MediaStore is scanned only when mediaSongs is empty, so repeated
                            // requests reuse the first result.
                            if(application.mediaSongs.isEmpty())refreshSongs();
                        }catch (Exception e){}
                    }
                }).start();

                break;
            // get data
            case 2000:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!scanning){
                                scanning = true;
                                onScanComplete();
                                scanning=false;
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
                Logger.info("ggppptime", "APP_GETDATA: " + scanning);
                break;

            // copy data
            case 2001:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        copyRawSongs();
                    }
                }).start();
                break;

            // copy and get data
            case 2002:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("ggppptime", "APP_COPYDATA_AND_GETDATA: " + scanning);
                        copyRawSongs();
                    }
                }).start();
                break;
            default:
                stopSelf();
                break;

        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On O and later every start puts the service in the foreground on channel 10013 before
        // IntentService queues the intent for onHandleIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =  new NotificationChannel("10013", getString(R.string.app_name),NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
            startForeground(1,
                    new Notification.Builder(getApplicationContext(), "10013").build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void onScanComplete() {

    }

    /**
     * Same as refreshSongs, but the list comes from files in the music folder and goes into
     * fileSongs.
     */
    public void reloadSongs() {
        application.fileSongs.clear();
        application.fileSongs = MusicScanner.getInstance(this).loadSongsFromFiles();
        Collections.sort(application.fileSongs, new SongComparator());
        MusicPlayerController.getInstance().sendRefreshBroadcast(application.getApplicationContext());
    }

    public void copyRawSongs() {
        // 加载Music目下的歌曲
        copyPending = PrefsUtil.getPreferences(getApplicationContext()).getBoolean("APPADD", true);
        File file = new File(StoragePaths.musicPath);

        if (copyPending && file.exists()) {
            FileIoUtils.deleteRecursive(file);
            copyPending = false;
        }
        // The title-to-resource map is filled here, used as the copy list and cleared at the end.
        application.rawSongs.put("Despacito",R.raw.s15_despacito);
        application.rawSongs.put("海草舞",R.raw.s15_haicaowu);
        application.rawSongs.put("Handclap",R.raw.s15_handclap);
        application.rawSongs.put("爱的故事上集",R.raw.s20_aidegushishangji);
        application.rawSongs.put("Faded",R.raw.s20_faded);
        application.rawSongs.put("not_only_like",R.raw.s20_not_only_like);
        application.rawSongs.put("远走高飞",R.raw.s20_yuanzougaofei);
        application.rawSongs.put("最美的期待",R.raw.s20_zuimeideqidai);
        application.rawSongs.put("带你去旅行",R.raw.s30_dainiqulvxing);
        application.rawSongs.put("Deve",R.raw.s30_deve);
        application.rawSongs.put("Friendships",R.raw.s30_friendships);
        application.rawSongs.put("空空如也",R.raw.s30_kongkongriye);
        application.rawSongs.put("卡路里",R.raw.s30_kaluli);
        application.rawSongs.put("Time",R.raw.s30_time);
        application.rawSongs.put("追光者",R.raw.s30_zhuiguangzhe);
        application.rawSongs.put("往后余生",R.raw.s28_wanhouyusheng);
        // Each entry becomes title plus .mp3 in the music folder, e.g. Faded becomes Faded.mp3;
        // files that already exist are skipped.
        for (Map.Entry<String, Integer> song : application.rawSongs.entrySet()) {
            writeRawFile(this, song.getValue().intValue(), song.getKey()+".mp3");         // apk文件内部的music目录中的mp3文件
        }

        // After copying, fileSongs is rebuilt from the folder and sorted by date; unlike
        // reloadSongs, no refresh broadcast is sent.
        application.fileSongs.clear();
        application.fileSongs = MusicScanner.getInstance(getApplicationContext()).loadSongsFromFiles();
        Collections.sort(application.fileSongs, new SongComparator());

        application.rawSongs.clear();
    }

    /**
     * @param context     : Context对象
     * @param fileNameId  : 资源ID
     * @param newFileName : 目标文件名
     */
    public void writeRawFile(Context context, int fileNameId, String newFileName) {
        // Creates the music folder if needed and returns early when the target file exists.
        // Otherwise the whole resource is read in 10-byte chunks into memory and written in one
        // call. On failure the partial file is deleted, the streams are closed and the error is
        // rethrown to the outer catch, which only prints it.
        try {
            //通过Resources获取一个输入流
            InputStream is = context.getResources().openRawResource(fileNameId);
            File file1 = new File(StoragePaths.musicPath);
            if ((!file1.exists()))
                file1.mkdirs();
            if (file1.exists()) {
                File file2 = new File(StoragePaths.musicPath + File.separator + newFileName);
                if(file2.exists()){
                    is.close();
                    return;
                }
                // The preference is cleared before writing, so the next copyRawSongs will not wipe
                // the folder even if this write fails.
                PrefsUtil.putBoolean(getApplicationContext(), "APPADD", false);
                FileOutputStream fos = new FileOutputStream((File) file1 + "/" + newFileName);
                try {
                //创建一个缓冲区
                byte buffer[] = new byte[10];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //循环读取数据

                while (true) {
                    int len = is.read(buffer);
                    if (len == -1) break;
                    baos.write(buffer, 0, len);
                }
                //全部写出后
                fos.write(baos.toByteArray());
                //关闭流
                baos.close();
                is.close();
                fos.flush();
                fos.close();
                } catch (Exception e) {
                    file2.delete();
                    fos.close();
                    is.close();
                    throw e;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders songs by getDate ascending, mapping the long difference to -1, 0 or 1 instead of
     * casting it; dates 100 and 250 give -150, so -1 and s1 first.
     */
    class SongComparator implements Comparator<Song> {

        @Override
        public int compare(Song s1, Song s2) {
            long result = s1.getDate() - s2.getDate();
            if (result > 0) {
                return 1;
            } else if (result == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }
}
