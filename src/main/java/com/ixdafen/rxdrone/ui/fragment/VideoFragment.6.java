package com.ixdafen.rxdrone.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ActionListener;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.sdk.event.panel.PanelController;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;

public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {

    private View rootView;
    private LinearLayout bottomPanel;
    private LinearLayout funcLeftLayout;
    private RectView rectView;
    private IjkVideoView videoView;
    private TextView infoText;
    private TextView statusText;
    private TableLayout hudView;
    private AppCompatImageButton voiceControlButton;
    private ShareTextureView shareTextureView;
    private ProgressBar loadingBar;
    private IjkVideoView smallVideoView;
    private AppCompatImageButton adjustRtsResolutionButton;
    private AppCompatImageButton rtsPlayButton;
    private ImageView recordFlagImage;
    private PreviewWidget previewWidget;

    private PowerManager.WakeLock wakeLock;
    private CommandCallback commandCallback;
    private NotifyDialog errorDialog;

    private IntercomManager intercomManager;

    private SwitchButton rockerSwitch;
    private SwitchButton gestureSwitch;
    private SwitchButton autoSwitch;
    private SwitchButton bizhangSwitch;
    VideoDecoder cameraPanel;
    private RadioButton radioButton;
    GestureDetector2 gestureController;
    private PanelController panelController;

    private VideoActionReceiver fileReceiver;

    private View leftPanelView;
    private View planeSettingsView;
    private View overlayView;

    //视频播放音乐滑动条
    private SeekBar countdownBar;
    TextView countdownLabel;
    //进度时间
    TextView countdownText;
    boolean isSongPlaying = false;

    private PagerSettingAdapter settingAdapter;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ArrayList<String> fileNames;
    private ProtocolBase droneController;
    RxMapView mapView;
    public double droneLatitude = 0D;
    public double droneLongitude = 0D;

    private TextView gpsModeText;
    private TextView distanceLabel2;
    private RealtimeStream realtimeStream;

    private boolean previewStarted;
    private boolean cameraSwitchDone;
    private boolean previewStopped;
    private boolean previewRequested;

    private boolean smallPreviewVisible;
    private boolean rockerVisible;
    private boolean bizhangActive;
    private boolean intercomActive;

    private boolean channel2Clamped;
    private boolean isRecording;
    private boolean active;

    private int filterMode = 0;

    private static final int MSG_TIME_UPDATE = 2560;
    private static final int MSG_SAVE_TIME = 2562;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isRecording) {
            // The pending update is removed before a new one is sent, so a configuration change
            // does not leave two timer messages running at once.
            uiHandler.removeMessages(MSG_TIME_UPDATE);
            uiHandler.sendEmptyMessage(MSG_TIME_UPDATE);//刷新视频录制时间
        }
        adjustLayoutForRotation(newConfig.orientation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView...");

        //初始化父View
        rootView = inflater.inflate(R.layout.fragment_video, container, false);

        rectView = (RectView) rootView.findViewById(R.id.rect_view);
        rectView.setOnTouchListener(rectTouchListener);

        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        // Only modes 1 and 2 change the aspect ratio. Any other value keeps the view's default.
        if (application.videoRatioMode == 2) {
            videoView.setAspectRatio(3);
        } else if (application.videoRatioMode == 1) {
            videoView.setAspectRatio(3);
        }

        videoView.setmSurfaceHolderCallback(surfaceCallback);
        smallVideoView = (IjkVideoView) rootView.findViewById(R.id.video_view_small);
        smallVideoView.setAspectRatio(3);

        shareTextureView = (ShareTextureView) rootView.findViewById(R.id.surface_small);

        rtsPlayButton = (AppCompatImageButton) rootView.findViewById(R.id.rts_play);
        voiceControlButton = (AppCompatImageButton) rootView.findViewById(R.id.voice_control);
        recordFlagImage = (ImageView) rootView.findViewById(R.id.record_flag);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.rts_loading);
        adjustRtsResolutionButton = (AppCompatImageButton) rootView.findViewById(R.id.adjust_rts_resolution);
        hudView = (TableLayout) rootView.findViewById(R.id.hud_view);
        videoView.setHudView(hudView);

        //音乐滑动拖动条
        countdownBar = (SeekBar) rootView.findViewById(R.id.music_player_progress);
        //总时间
        countdownLabel = (TextView) rootView.findViewById(R.id.total_time);
        //进度时间
        countdownText = (TextView) rootView.findViewById(R.id.current_time);

        rtsPlayButton.setOnClickListener(this);
        voiceControlButton.setOnClickListener(this);
        adjustRtsResolutionButton.setOnClickListener(this);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);

        //设置页相关
        leftPanelView = inflater.inflate(R.layout.view_setting_layout1, null);// viewpager 1
        planeSettingsView = inflater.inflate(R.layout.view_setting_layout2, null);// viewpager 2
        overlayView = inflater.inflate(R.layout.view_setting_layout3, null);// viewpager 3
        pageViews = new ArrayList<View>();
        pageViews.add(leftPanelView);
        pageViews.add(planeSettingsView);
        pageViews.add(overlayView);


        // Titles are added in the same order as pageViews, one per page.
        fileNames = new ArrayList<String>();
        fileNames.add(getString(R.string.setting_pager_title_0));
        fileNames.add(getString(R.string.setting_pager_title_1));
        fileNames.add(getString(R.string.setting_pager_title_2));

        // getActivity is only non-null here because onCreateView runs while attached.
        droneController = ((MainActivity) getActivity()).flightController;

        initViews();
        bindFunctionButtons();

        initRxMap(savedInstanceState);

        initMenuIcons();

        //设置相关
        setupViews();

        initPanoList();
        updateViewVisibility();
        return rootView;
    }

    public void showStopLocalRecordingDialog(final ActionListener listener) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.recording_will_stop);
        builder.setRefuseButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setAgreeButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        NotifyDialog dialog = builder.build();
        // The dialog cannot be cancelled, so it closes only through one of the two buttons.
        dialog.setCancelable(false);
        // The null check keeps the dialog from being shown after the fragment has left its
        // activity.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is forwarded every lifecycle callback, as MapView requires.
        if (mapView != null) {
            mapView.onDestroy();
        }
        Logger.info(TAG, "onDestroy ");
        // The isHeld check matters because releasing a reference-counted wake lock that is not
        // held throws a RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (commandCallback != null) {
            commandCallback.release();
            commandCallback = null;
        }
        if (intercomManager != null) {
            intercomManager.closeClient();
            intercomManager = null;
        }
        // A null token clears every pending message and runnable, so no delayed MSG_TIME_UPDATE or
        // MSG_SAVE_TIME reaches views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        if (previewWidget != null) {
            previewWidget.release();
            previewWidget = null;
        }
        if (panelController != null) {
            panelController.destroy();
            panelController = null;
        }
        System.gc();
    }

    //暂停界面
    @Override
    public void onPause() {
        super.onPause();

        // Pausing clears control state, including the clamp, motion, filter and avoidance flags,
        // so nothing carries over to the next resume.
        channel2Clamped = false;
        bottomPanel.setVisibility(View.GONE);
        resetMotionState();
        Logger.info(TAG, "onPause ");
        stopRealtimeStream();
        if (realtimeStream != null) {
            realtimeStream.unregisterStreamListener(realtimeStreamListener);
        }
        if (intercomActive) {
            // The intercom is switched off through the button's own click path, and only while it
            // is active, so the flag and icon follow the same handling as a user tap.
            voiceControlButton.performClick();
        }
        filterMode = 0;
        if (mapView != null) {
            mapView.onPause();
        }
        if (gestureController != null) {
            gestureController.stop();
        }
        bizhangActive = false;
        if (cameraPanel != null) {
            cameraPanel.requestStop();
        }
        //保存当前的GPS位置
        if (droneLatitude != 0 && droneLongitude != 0) {
            // Coordinates are stored as int in units of 1e-7 degrees, e.g. 22.5431234 becomes
            // 225431234. The cast truncates toward zero, and ±180 * 1E7 = 1.8e9 still fits in an
            // int. A position is never saved while either coordinate is exactly 0.
            PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1E7));
            PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1E7));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is read from the activity again on every resume, so the field follows the
        // activity's current flightController. This cast throws if the host is not MainActivity.
        droneController = ((MainActivity) getActivity()).flightController;
        // Preview state flags are reset before stopStream and startPreview run, so each resume
        // starts from a stopped preview.
        previewStarted = false;
        cameraSwitchDone = true;
        previewStopped = false;
        if (shareTextureView != null) {
            if (shareTextureView.getVisibility() != View.VISIBLE) {
                smallPreviewVisible = false;
            }
        }
        previewRequested = false;

        // The flight link is dropped before the stream is stopped and the preview is possibly
        // restarted.
        droneController.disconnect();
        stopStream(cameraSwitchDone);
        setRockerVisible(rockerVisible, true);
        Logger.info(TAG, "onResume...");
        // Preview and the TF card check only run while the device client is connected. Otherwise
        // the view stays idle until a later resume.
        if (DeviceClientHolder.getClient().isConnected()) {
            startPreview();
            checkTfCard();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        // The last known RSSI is broadcast on resume, so receivers show a value without waiting
        // for the next update.
        Intent l_intent = new Intent("com.rxdrone_rssi");
        l_intent.putExtra("com.rxdrone_rssi_num", application.rssi);
        application.sendBroadcast(l_intent);
        initDetector();
        if (!application.skipOrientationAdjust) {
            Configuration configuration = getResources().getConfiguration();
            // Mode 0 follows the current configuration, 1 forces portrait and 2 forces landscape.
            // Any other value leaves the layout as it is.
            switch (application.orientationMode) {
                case 0:
                    adjustLayoutForRotation(configuration.orientation);
                    break;
                case 1:
                    adjustLayoutForRotation(Configuration.ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    adjustLayoutForRotation(Configuration.ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }

        // Only flight modes 1 and 2 set the label. Any other mode keeps whatever text it already
        // had.
        if (droneController.getDroneInfo().flightMode == 1) {
            gpsModeText.setText(R.string.gps_gps_mode);
        } else if (droneController.getDroneInfo().flightMode == 2) {
            gpsModeText.setText(R.string.althold);
        }
    }

    //开始界面
    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart...");
        // Registration in onStart is paired with unregister in onStop, so commands are only
        // received while the fragment is started.
        CommandDispatcher.getInstance().register(this);
        registerFileReceiver();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onState(int event, String msg) {
        if (intercomManager != null) {
            intercomManager.stopSendDataThread();
        }
        // onState may arrive off the main thread, so the flag and icon are updated on the UI
        // thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                intercomActive = false;
                updateVoiceControlIcon();
            }
        });
    }

    //停止界面
    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop ");
        // The receiver is set to null after unregistering, so a second onStop skips it.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (fileReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(fileReceiver);
            fileReceiver = null;
        }
        CommandDispatcher.getInstance().unregister(this);
        // Only the save-time message is dropped here. MSG_TIME_UPDATE is cleared in onDestroy.
        uiHandler.removeMessages(MSG_SAVE_TIME);
        stopRecorder();
        if (isSongPlaying) {
            updateMusicSelection(false);
        }
        if (mapView != null) {
            mapView.onStop();
        }
    }
}
