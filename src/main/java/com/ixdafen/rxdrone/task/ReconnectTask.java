/*
 * Runs a background thread that calls resetNetwork on the application, waits 10 seconds, and asks
 * WifiHelper to connect to the given network name. It then posts work to the UI thread that
 * dismisses the dialog if it is still showing and finishes the activity. The app, activity and
 * dialog are held only weakly, so the thread does not keep them alive during the wait.
 */
package com.ixdafen.rxdrone.task;

import android.app.Activity;
import android.os.SystemClock;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.WifiHelper;

import java.lang.ref.WeakReference;

public final class ReconnectTask extends Thread {

    private WeakReference<MainApplication> appRef;
    private WeakReference<Activity> activityRef;
    private WeakReference<NotifyDialog> dialogRef;
    private String wifiName;

    public ReconnectTask(MainApplication app, Activity activity, NotifyDialog dialog, String wifiName) {
        appRef = new WeakReference<>(app);
        activityRef = new WeakReference<>(activity);
        dialogRef = new WeakReference<>(dialog);
        this.wifiName = wifiName;
    }

    @Override
    public void run() {
        appRef.get().resetNetwork();
        // Fixed ten-second pause that blocks only this thread.
        SystemClock.sleep(10 * 1000);
        // The reference is read again after the sleep because the application may have been
        // collected by then.
        if (appRef.get() != null) {
            WifiHelper.getInstance(appRef.get()).connect(wifiName);
        }
        // Posted whether or not the connect attempt succeeded.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogRef.get() != null && dialogRef.get().isShowing()) {
                    dialogRef.get().dismiss();
                }
                if (activityRef.get() != null) {
                    activityRef.get().finish();
                }
            }
        });
    }
}
