/*
 * Background service that owns the link to the device: it connects on command, watches connection
 * state, routes device notifications and can record a log. A connect command (1) stores the device
 * IP and posts message 4 after 2000 ms. The handler then waits for a Wi-Fi network through
 * ConnectivityManager, binds the process to it and asks the shared client to connect. State
 * changes come back through connectStateListener. On connect it requests access with the
 * application's access id; on loss or timeout it resets flags and closes the UDP and device
 * clients. Notifications arrive in onNotify and go to the NotifyProcessor and the global
 * CommandDispatcher, and release, run from onDestroy and onTaskRemoved, undoes what onCreate
 * registered.
 */
package com.ixdafen.rxdrone.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.NotifyProcessor;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LogWriter;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.UdpClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicationService extends Service implements OnNotifyListener {
    private static final String TAG = CommunicationService.class.getSimpleName();
    private MainApplication application;
    private NotifyProcessor dispatcher;
    private Handler handler;
    /**
     * Target of the connection, replaced by the device_ip extra of every command 1 (null if that
     * extra is absent) and read when the client is created, so the latest command wins.
     */
    String deviceIp = "192.168.80.1";
    private LogWriter logWriter;
    /**
     * Wi-Fi callback registered by the last connect attempt, kept so a new attempt or release can
     * unregister it; on M and later onAvailable also unregisters it itself without clearing this
     * field.
     */
    private ConnectivityManager.NetworkCallback pendingNetworkCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Reacts to state codes from the shared device client: 0 is treated as connected, 3 and 4 as
     * timeouts, -1 and 1 as loss; any other code is ignored.
     */
    private final OnConnectStateListener connectStateListener = new OnConnectStateListener() {
    @Override
public void onStateChanged(Integer state) {
    Logger.debug(TAG, "ConnectState=" + Constants.getConnectDescription(state));
        switch (state) {
            // connected
            case 0: {
                Logger.info(TAG, "ConnectdDevice- DEVICE_STATE_CONNECTED");
                sendBroadcast(new Intent("com.rxdrone_ctp_connected"));
                // Once connected, the device is asked for access with the application's access id
                // as a string; a response other than 1 is only logged and nothing is retried.
                DeviceClientHolder.getClient().tryToAccessDevice(String.valueOf(application.getAccessId()), new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        if(integer != 1){
                            Logger.debug(TAG, "ConnectdDevice- Send failed!!!");
                        }
                    }
                });
                break;
            }
            // timeout states broadcast first, then fall through to the cleanup
            case 3:
            case 4:
                sendBroadcast(new Intent("com.rxdrone_connection_timeout"));
            case -1:
            case 1: {
                // Cleanup shared by timeout and loss: the flag is cleared first, the UDP client
                // survives only when the application asks to keep it, and the device client is
                // closed only if it still reports connected.
                application.deviceConnected = false;
                Logger.debug(TAG, "ConnectdDevice- stop mHeartbeatTask:state="+state);
                if(!application.keepUdpClient)
                    UdpClient.getInstance().close();
                if (null != dispatcher) {
                    dispatcher.onDisconnected();
                }
                if(DeviceClientHolder.getClient().isConnected()) {
                    DeviceClientHolder.getClient().close();
                }
                break;
            }
            default:
                break;
        }
    }
};

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and removed again in release, so both listeners live as long as this
        // service instance.
        DeviceClientHolder.getClient().registerNotifyListener(this);
        DeviceClientHolder.getClient().registerConnectStateListener(connectStateListener);
        application = MainApplication.getInstance();
        dispatcher = new NotifyProcessor(this);
        // With the log_settings preference on, the service sends itself command 3, so toggleLog
        // starts a writer through the same path as an external command.
        if(PrefsUtil.getPreferences(application).getBoolean("log_settings", false)){

            Intent cmdIntent = new Intent(getApplicationContext(), CommunicationService.class);
            cmdIntent.putExtra("service_command", 3);
            startService(cmdIntent);
        }
        // Connect (4) and reconnect-check (5) messages run on the main looper through
        // messageCallback; commands 1 and 2 in onStartCommand post to and cancel on this handler.
        handler = new Handler(getMainLooper(),messageCallback);

    }

    @Override
    public void onDestroy() {
        Logger.warning(TAG, "onDestroy=============");
        release();
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent: no command runs and no foreground notification
        // is shown.
        if (null == intent)
            return START_STICKY;
        // A missing command gives -1, which matches no case, so only the foreground step below
        // runs.
        int cmd = intent.getIntExtra("service_command", -1);
        Logger.info(TAG, "ConnectdDevice- onStartCommand: cmd=" + cmd);
        switch (cmd) {
            // connect device
            case 1:
                deviceIp = intent.getStringExtra("device_ip");

                Logger.info(TAG, "ConnectdDevice- Second, connect device IP=" + deviceIp+", isConnected="+ DeviceClientHolder.getClient().isConnected());
                // Removing the pending message first means several connect commands within 2000 ms
                // lead to one attempt, made with the IP of the last one.
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4,2000);
                break;
            // disconnect device
            case 2:
                // A connect still waiting on its 2000 ms delay is cancelled. clearResource resets
                // state, and the client is then closed if it is still connected.
                handler.removeMessages(4);
                clearResource();
                if (DeviceClientHolder.getClient().isConnected()) {
                    DeviceClientHolder.getClient().close();
                }
                break;
            // toggle log
            case 3:
                toggleLog();
                break;
        }
        // On Android O and later the service goes foreground with an empty notification on a
        // silent channel, and a Timer drops it again 2000 ms later; every command repeats this
        // with a new Timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =  new NotificationChannel("10011", getString(R.string.app_name),NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
            startForeground(1,
                    new Notification.Builder(getApplicationContext(), "10011").build());
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 2000);
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.warning(TAG, "onTaskRemoved=============");
        // Removing the task tears the service down here; if onDestroy follows, it calls release
        // again.
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(TAG, "onTrimMemory level=" + level);
    }

    /**
     * Turns logging on or off by whether a writer exists. With none, a new writer records into
     * logs under the app's external files folder; with one, the writer is stopped and the whole
     * logs folder deleted.
     */
    private void toggleLog() {
        File folder = getExternalFilesDir(null);
        if (null == folder) {
            Logger.debug(TAG, "Open or close log failed");
            return;
        }
        String folderPath = folder.getAbsolutePath() + "/logs";
        if (logWriter != null) {
            if(logWriter.isRunning())
                {
                    logWriter.stop();
                    logWriter = null;
            }
            File file = new File(folderPath);
            if(file.exists())
            {if(!FileIoUtils.deleteRecursive(file)) Logger.debug(TAG, "Delete failed:"+folderPath);}
        } else {
            LogWriter.Builder builder = new LogWriter.Builder(this);
            builder.setDirectory(folderPath);
            builder.setFilePrefix("log");
            // Size limit of 2 * 1024 = 2048 in LogWriter's units, with at most 4 files.
            builder.setMaxFileSize(2 * 1024);
            builder.setMaxFileCount(4);
            builder.setListener(null);
            builder.setPid(android.os.Process.myPid());
            logWriter = builder.build();
            logWriter.start();
        }
    }

    /**
     * Teardown order: listeners come off first so no state or notify callbacks arrive during
     * cleanup, then the log writer, device state, pending Wi-Fi callback and finally the shared
     * client itself.
     */
    private void release() {
        Logger.warning(TAG, "======= (( release )) =====");
        DeviceClientHolder.getClient().unregisterNotifyListener(this);
        DeviceClientHolder.getClient().unregisterConnectStateListener(connectStateListener);
        if (logWriter != null) {
            logWriter.stop();
            logWriter = null;
        }
        clearResource();
        releaseNetworkCallback();
        DeviceClientHolder.releaseClient();

    }

    private void releaseNetworkCallback() {
        if (pendingNetworkCallback == null) return;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // On M and later onAvailable has already unregistered this callback, which makes this
            // call throw IllegalArgumentException; that case is ignored and the field is cleared
            // either way.
            try {
                cm.unregisterNetworkCallback(pendingNetworkCallback);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        pendingNetworkCallback = null;
    }


    /**
     * Returning false leaves every message unconsumed, so Handler's own handleMessage still runs
     * after this callback.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                // reconnect check
                case 5:
                    if(application.connectedWifi){
                        Logger.info("123456","ConnectdDevice- MSG_RECONNECT_CTP000: ");
                        if(!DeviceClientHolder.getClient().isConnected()){
                            Logger.info("123456","ConnectdDevice- MSG_RECONNECT_CTP: ");
                        }
                    }
                    break;
                // connect to the device over wifi
                case 4:
                    // A false connectedWifi flag is only logged; the attempt goes ahead.
                    if(!application.connectedWifi){
                        Logger.info(TAG,"ConnectdDevice- mApplication.connectedWifi false");
                    }
                    // Nothing happens when the client already reports connected.
                    if(!DeviceClientHolder.getClient().isConnected()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final ConnectivityManager connectivityManager = (ConnectivityManager)
                                    getSystemService(Context.CONNECTIVITY_SERVICE);
                            final NetworkRequest network = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
                            Logger.info(TAG, "ConnectdDevice- ConnectivityManager");
                            // Waits for any Wi-Fi network. onAvailable binds the whole process to
                            // it (setProcessDefaultNetwork before M, where the callback stays
                            // registered) and then creates the client with deviceIp as it stands
                            // at that moment.
                            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(@NonNull Network network) {
                                    Logger.info(TAG, "ConnectdDevice- onAvailable.... ");
                                    // The callback unregisters itself before binding the
                                    // process, so it connects once.
                                    if (connectivityManager != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        connectivityManager.unregisterNetworkCallback(this);
                                        connectivityManager.bindProcessToNetwork(network);
                                    } else {
                                        ConnectivityManager.setProcessDefaultNetwork(network);
                                    }
                                    //start_connect_ctp
                                    DeviceClientHolder.getClient().create(deviceIp,3333);
                                }
                            };
                            if (connectivityManager != null) {
                                // Only one callback stays registered, because the previous
                                // attempt's is dropped before this one is stored; if registering
                                // throws, the client is created at once without binding to Wi-Fi.
                                releaseNetworkCallback();
                                try {
                                connectivityManager.registerNetworkCallback(network, networkCallback);
                                pendingNetworkCallback = networkCallback;
                                } catch (Exception e) {
                                    //start_connect_ctp
                                    DeviceClientHolder.getClient().create(deviceIp,3333);
                                }
                            }

                        } else {
                            //start_connect_ctp
                            DeviceClientHolder.getClient().create(deviceIp,3333);
                        }
                    }

                    break;
            }



            return false;
        }
    };

    /**
     * Resets the notify processor and the application's device state; used by the disconnect
     * command and by release.
     */
    private void clearResource() {
        Logger.warning(TAG, "ConnectdDevice- clearResource");
        if (null != dispatcher)
            dispatcher.clear();
        application.resetDeviceState();

    }

    /**
     * Each non-null notification goes first to the NotifyProcessor, as an error when getErrorType
     * is nonzero, then to the global CommandDispatcher; the topic is checked only after that.
     */
    @Override
    public void onNotify(NotifyInfo info) {
        if (null == info) return;
        if (null == dispatcher) {
            dispatcher = new NotifyProcessor(this);
        }
        if (info.getErrorType() != 0) {
            dispatcher.handleError(info);
        } else {
            dispatcher.handleNotify(info);
        }
        CommandDispatcher.getInstance().dispatch(info);
        String topic = info.getTopic();
        if (TextUtils.isEmpty(topic)) {
            Logger.debug(TAG, "Cmd topic is invalid");
            return;
        }
        switch (topic) {
            // An access reply cancels any pending reconnect check (message 5).
            case "APP_ACCESS":
                handler.removeMessages(5);
                break;
        }
    }


}
