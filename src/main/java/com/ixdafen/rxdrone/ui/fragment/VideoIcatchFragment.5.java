/*
 * Hosts the live drone view, with video, map, HUD, status panels and three camera setting pages,
 * and keeps them in step with the Android lifecycle. onCreateView inflates the layout, wires the
 * video views and seek bars, builds the setting pages and takes the drone controller from the host
 * MainActivity. onStart registers the state receiver, and onResume resumes the controller,
 * refreshes the UI, rebroadcasts the RSSI, restarts a pending stream and applies the orientation.
 * onPause, onStop and onDestroy undo that work in the reverse order. Delayed work goes through the
 * inherited eventHandler, so teardown clears its queued messages.
 */
package com.ixdafen.rxdrone.ui.fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.core.camera.property.CameraProperties;
import com.ixdafen.core.camera.settings.CameraSettings;
import com.ixdafen.core.camera.stream.StreamController;
import com.ixdafen.core.client.DeviceClient;
import com.ixdafen.core.drone.DroneController;
import com.ixdafen.core.listener.ConfirmCallback;
import com.ixdafen.core.listener.ItemClickListener;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.InfoPanel;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SpacesItemDecoration;
import com.ixdafen.rxdrone.ui.widget.StatusPanel;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.notify.Notifier;
import java.util.ArrayList;

public class VideoIcatchFragment extends BaseFragment implements
        View.OnClickListener, DeviceClient.Listener, Notifier.Listener {
    private TextView statusText;
    private TextView batteryText;
    private LinearLayout layoutOptions;
    private TextView infoText;
    CameraProperties cameraProperties;
    RecyclerView panoPhotoList;
    private TextView panoPhotoText;
    private DeviceMediaThumbAdapter thumbAdapter;
    private LinearLayout obstacleTipLayout;
    private CameraSettings cameraSettings;
    private SeekBar evSeekBar;
    private SeekBar levelSeekBar;
    private SeekBar offsetSeekBar;
    /**
     * Tracks whether layoutOptions is visible; onPause resets it to false when it hides that
     * layout.
     */
    private boolean optionsShown;
    private SeekBar listSeekBar;
    private boolean isAutoCentering;
    RxMapView mapView;
    private RectView rectView;
    private IjkVideoView videoView;
    private IjkVideoView smallVideoView;
    private ShareTextureView smallTextureView;
    private AppCompatImageButton playButton;
    private ProgressBar loadingBar;
    private ImageView recordFlag;
    private TableLayout hudView;
    private NotifyDialog notifyDialog;
    private StateReceiver stateReceiver;
    StatusPanel statusPanel;
    private boolean isCapturing;
    private DeviceClient deviceClient;
    InfoPanel infoPanel;
    private boolean isSwitching;
    private boolean isForeground;
    private SeekBar playerProgress;
    private View rootView;
    private boolean smallViewPlaying;
    TextView totalTimeText;
    private DroneController droneController;
    private TextView flightModeText;
    private boolean smallViewShown;
    TextView currentTimeText;
    private boolean isPaused;
    private ImageView modeIcon;
    private TextView altitudeText;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private TextView labelText;
    private View settingLayout1;
    private View settingLayout2;
    private View settingLayout3;
    private TextView speedText;
    private TextView distanceText;
    private SwitchButton gridSwitch;
    private boolean needsRelayout;
    SwitchButton eisSwitch;
    private SwitchButton obstacleSwitch;
    private StreamController streamController;
    /**
     * Starts at 1; nothing shown here changes it.
     */
    private int currentMode = 1;
    /**
     * 0.0 in either coordinate counts as no known drone position, so onPause saves nothing in that
     * case.
     */
    public double droneLatitude = 0.0;
    public double droneLongitude = 0.0;
    private float screenScale = MainApplication.screenWidth / 720;
    View.OnTouchListener rectTouchListener;
    private int touchCount;
    /**
     * onStop reads this to stop a running timer through setTimerRunning(false).
     */
    boolean timerRunning;
    private ItemClickListener itemClickListener;
    /**
     * Cleared in onCreateView; onResume restarts the stream only when this is true and the
     * controller still reports streaming.
     */
    private boolean streamPending;
    private SurfaceHolder.Callback mSurfaceHolderCallback;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only when a relayout is pending, message 2560 is queued on the handler.
        if (needsRelayout) {
            // Any queued 2560 message is removed first, so repeated rotations leave exactly one
            // pending instead of a backlog.
            eventHandler.removeMessages(2560);
            eventHandler.sendEmptyMessage(2560);
        }
        applyOrientation(configuration.orientation);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        Logger.info(className, "onCreateView...");
        streamPending = false;
        (rectView = (RectView) (rootView = inflater.inflate(com.ixdafen.rxdrone.R.layout.fragment_video_parent, group, false))
                .findViewById(com.ixdafen.rxdrone.R.id.rect_view)).setOnTouchListener(rectTouchListener);
        IjkVideoView view = (IjkVideoView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_view);
        videoView = view;
        // Mode 2 sets aspect ratio 3 on the main view and mode 1 sets ratio 1; any other mode
        // keeps the view's default.
        int aspectMode = application.aspectRatioMode;
        if (aspectMode == 2) {
            view.setAspectRatio(3);
        } else if (aspectMode == 1) {
            view.setAspectRatio(1);
        }
        // The surface holder callback is set here and again after the prepared listener, so both
        // calls pass the same callback object.
        videoView.setmSurfaceHolderCallback(mSurfaceHolderCallback);
        (smallVideoView = (IjkVideoView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_view_small)).setAspectRatio(3);
        smallTextureView = (ShareTextureView) rootView.findViewById(com.ixdafen.rxdrone.R.id.surface_small);
        playButton = (AppCompatImageButton) rootView.findViewById(com.ixdafen.rxdrone.R.id.rts_play);
        recordFlag = (ImageView) rootView.findViewById(com.ixdafen.rxdrone.R.id.record_flag);
        loadingBar = (ProgressBar) rootView.findViewById(com.ixdafen.rxdrone.R.id.rts_loading);
        TableLayout layout = hudView = (TableLayout) rootView.findViewById(com.ixdafen.rxdrone.R.id.hud_view);
        videoView.setHudView(layout);
        playerProgress = (SeekBar) rootView.findViewById(com.ixdafen.rxdrone.R.id.music_player_progress);
        totalTimeText = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.total_time);
        currentTimeText = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.current_time);
        playButton.setOnClickListener(this);
        videoView.setOnPreparedListener(mPreparedListener);
        videoView.setmSurfaceHolderCallback(mSurfaceHolderCallback);
        videoView.getWidth();
        videoView.getHeight();
        // The three setting pages are inflated with no parent; pageViews and pageTitles keep them
        // in the same order, so index 0 of each belongs together.
        settingLayout1 = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout1, null);
        settingLayout2 = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout2, null);
        settingLayout3 = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout3, null);
        (pageViews = new ArrayList<>()).add(settingLayout1);
        pageViews.add(settingLayout2);
        pageViews.add(settingLayout3);
        (pageTitles = new ArrayList<>()).add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_0));
        pageTitles.add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_1));
        pageTitles.add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_2));
        // Casting getActivity() requires the host to be MainActivity, or this throws
        // ClassCastException; onResume reads the field again in case the activity changed it.
        droneController = ((MainActivity) getActivity()).droneController;
        // The init helpers run only after rootView, the video views and droneController are set,
        // since they read those fields.
        findViews();
        initMapView(bundle);
        initListeners();
        initSettingPages();
        initPanoPhotoList();
        initStatusViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxMapView view = mapView;
        if (view != null) {
            view.onDestroy();
        }
        Logger.info(className, "onDestroy ");
        DeviceClient client = this.deviceClient;
        // The client is released once and then nulled, so a repeated onDestroy does not release it
        // twice.
        if (client != null) {
            client.release();
            this.deviceClient = null;
        }
        // A null token makes Handler drop every queued message and runnable, so none of them can
        // reach views after destruction.
        eventHandler.removeCallbacksAndMessages(null);
        BaseDialogFragment fragment = notifyDialog;
        if (fragment != null) {
            // dismiss is called only for a showing dialog; the reference is dropped either way.
            if (fragment.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Options and panels are hidden before the stream pauses, so a resumed fragment starts
        // with a clean overlay.
        optionsShown = false;
        layoutOptions.setVisibility(View.GONE);
        hidePanels();
        Logger.info(className, "onPause ");
        // Streaming pauses and tasks are cancelled before the map and panels pause.
        pauseStreaming();
        cancelTasks();
        touchCount = 0;
        RxMapView view = mapView;
        if (view != null) {
            view.onPause();
        }
        InfoPanel panel = this.infoPanel;
        if (panel != null) {
            panel.onPause();
        }
        isAutoCentering = false;
        StatusPanel status = statusPanel;
        if (status != null) {
            status.onPause();
        }
        // Last known drone position, stored as degrees * 1e7
        if (droneLatitude != 0.0 && droneLongitude != 0.0) {
            // Example: latitude 22.5 is stored as 225000000; the largest magnitude, 180 degrees,
            // gives 1800000000, which still fits in an int.
            PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1E07));
            PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1E07));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is fetched again on every resume and then resumed before any UI refresh
        // reads its state.
        droneController = ((MainActivity) getActivity()).droneController;
        isCapturing = false;
        isForeground = true;
        isSwitching = false;
        // If the small texture view is hidden, smallViewPlaying is cleared so the state passed to
        // updateViewState matches what is on screen.
        TextureView view = smallTextureView;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            smallViewPlaying = false;
        }
        isPaused = false;
        droneController.resume();
        updateViewState(smallViewShown, true);
        Logger.info(className, "onResume...");
        RxMapView map = mapView;
        if (map != null) {
            map.onResume();
        }
        refreshUi();
        // The current RSSI is sent as a broadcast so receivers get a value as soon as the fragment
        // returns to the foreground.
        Intent intent = new Intent("com.rxdrone_rssi");
        intent.putExtra("com.rxdrone_rssi_num", application.rssi);
        application.sendBroadcast(intent);
        refreshStatus();
        StreamController controller = this.streamController;
        // Three conditions must hold: a controller exists, it still streams, and a stream was left
        // pending.
        if (controller != null && controller.isStreaming() && streamPending) {
            Logger.debug(className, "from onResume...0");
            resumeStream();
        }
        // Orientation is skipped entirely when the application sets skipOrientation.
        if (!application.skipOrientation) {
            Configuration configuration = getResources().getConfiguration();
            int orientationMode = application.screenOrientationMode;
            // Mode 0 follows the device's current orientation; modes 1 and 2 force the values of
            // Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
            if (orientationMode == 0) {
                applyOrientation(configuration.orientation);
            } else if (orientationMode == 1) {
                applyOrientation(1);
            } else if (orientationMode == 2) {
                applyOrientation(2);
            }
        }
        // Only flight modes 1 and 2 set the label; any other mode leaves the previous text.
        if (droneController.getDroneState().flightMode == 1) {
            flightModeText.setText(com.ixdafen.rxdrone.R.string.gps_gps_mode);
        } else if (droneController.getDroneState().flightMode == 2) {
            flightModeText.setText(com.ixdafen.rxdrone.R.string.althold);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(className, "onStart...");
        registerStateReceiver();
        RxMapView view = mapView;
        if (view != null) {
            view.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(className, "onStop ");
        // The reference is nulled after unregistering, because Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (stateReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // Pending 2562 messages are dropped so none fire while the fragment is stopped.
        eventHandler.removeMessages(2562);
        if (timerRunning) {
            setTimerRunning(false);
        }
        RxMapView view = mapView;
        if (view != null) {
            view.onStop();
        }
    }

    /**
     * Asks the user to confirm stopping local recording; the callback may be null, in which case
     * both buttons only close the dialog.
     */
    public void showStopLocalRecordingDialog(ConfirmCallback callback) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(com.ixdafen.rxdrone.R.string.dialog_tips);
        builder.setMessage(com.ixdafen.rxdrone.R.string.recording_will_stop);
        builder.setRefuseButton(com.ixdafen.rxdrone.R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured callback is copied to a local and null-checked before onCancel is
                // called.
                ConfirmCallback target = callback;
                if (target != null) {
                    target.onCancel();
                }
            }
        });
        builder.setAgreeButton(com.ixdafen.rxdrone.R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmCallback target = callback;
                if (target != null) {
                    target.onConfirm();
                }
            }
        });
        NotifyDialog dialog = builder.build();
        // With cancelling turned off, only the two buttons can close the dialog; back presses and
        // outside touches do not.
        dialog.setCancelable(false);
        // The dialog is shown only while an activity is attached, under the tag
        // Stop_local_recording.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    private void initPanoPhotoList() {
        panoPhotoList = (RecyclerView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_pano_photo);
        panoPhotoText = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_pano_text);
        obstacleTipLayout = (LinearLayout) rootView.findViewById(com.ixdafen.rxdrone.R.id.tip_bizhang);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        panoPhotoList.setLayoutManager(manager);
        panoPhotoList.addItemDecoration(new SpacesItemDecoration(2));
        panoPhotoList.setItemAnimator(new DefaultItemAnimator());
        panoPhotoList.setHasFixedSize(true);
        (thumbAdapter = new DeviceMediaThumbAdapter()).setOnItemClickListener(itemClickListener);
        panoPhotoList.setAdapter(thumbAdapter);
    }

    private void refreshCameraSettings() {
        // Moves each camera control to the index of its current value; if no option matches, the
        // index stays 0.
        String[] options = cameraSettings.getLevelSetting().getOptions();
        int index = 0;
        if (options != null) {
            int length = options.length;
            String current = cameraSettings.getLevelSetting().getCurrentValue();
            int selected = 0;
            // The loop keeps the last matching index. Example: options A, B, C with current C give
            // progress 2.
            for (int i = 0; i < length; i++) {
                if (options[i] != null && options[i].equals(current)) {
                    selected = i;
                }
            }
            SeekBar bar = levelSeekBar;
            if (bar != null) {
                // The maximum is fixed at 4 whatever the option count, so five positions, 0 to 4,
                // are assumed.
                bar.setMax(4);
                levelSeekBar.setProgress(selected);
            }
        }
        // The offset bar is updated only when property 20496 is supported.
        if (cameraProperties.isSupported(20496)) {
            int value = cameraProperties.getCurrentValue();
            SeekBar bar = offsetSeekBar;
            if (bar != null) {
                // Seek bar starts at 0 for the value -2
                value += 2;
                // Example: a current value of 1 becomes progress 3.
                bar.setProgress(value);
            }
        }
        String[] listOptions = cameraSettings.getListSetting().getOptions();
        if (listOptions != null) {
            int length = listOptions.length;
            String current = cameraSettings.getListSetting().getValue();
            int selected = 0;
            // This reuses index, which is still 0 because the level loop used its own counter.
            for (; index < length; index++) {
                if (listOptions[index].equals(current)) {
                    selected = index;
                }
            }
            SeekBar bar = listSeekBar;
            if (bar != null) {
                // The maximum is the last index, so 5 options give positions 0 to 4, one per
                // option.
                length--;
                bar.setMax(length);
                listSeekBar.setProgress(selected);
            }
        }
        String label = cameraSettings.getLabelSetting().getValue();
        // The label is posted to the UI thread, so this method may run off it; getActivity() must
        // be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.labelText.setText(label);
            }
        });
    }
}
