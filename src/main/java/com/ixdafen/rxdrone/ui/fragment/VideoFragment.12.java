package com.ixdafen.rxdrone.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import pano.control.PanoListener;
import pano.control.record.RecordingThread;

import com.ixdafen.rxdrone.R;
import com.ixdafen.sdk.client.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.SpacesItemDecoration;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;

import java.io.File;

/**
 * Live-video screen. It is its own click listener, connection listener, command listener and
 * export listener, so callbacks from the device client and the exporter all arrive here.
 */
public class VideoFragment extends BaseFragment
        implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener,
        CommandListener<CmdInfo>, VideoExporter.ExportListener {
    private View functionMenuView;
    AppCompatImageButton headnessButton;
    private RectView rectView;
    AppCompatImageButton drawLineButton;
    private IjkVideoView videoView;
    AppCompatImageButton reverseButton;
    private boolean pendingMotionToggle;
    private RecordingThread videoRecorder;
    AppCompatButton speedButton;
    private boolean recorderRunning;
    ImageView motionIcon;
    private boolean classicalSelected;
    private TextView recordTimeText;
    private AppCompatImageButton voiceControlButton;
    private ImageView recordingIndicator;
    private SeekBar contrastBar;
    private boolean tfOnline;
    private boolean rockerEnabled;
    private SeekBar volumeBar;
    private PowerManager.WakeLock wakeLock;
    private RealtimeStream realtimeStream;
    private RadioGroup modeRadioGroup;
    private MultiRadioGroup firstRadioGroup;
    private MultiRadioGroup secondRadioGroup;
    private MultiRadioGroup thirdRadioGroup;
    private RadioButton defaultRadio;
    private boolean isRtspMode;
    private TextView statusText;
    private boolean voiceControlOn;
    private boolean cameraSwitching;
    private View rootView;
    AppCompatImageButton exitButton;
    private RelativeLayout bottomLayout;
    AppCompatImageButton calibrateButton;
    private boolean isPortrait;
    AppCompatImageButton folderButton;
    AppCompatImageButton musicModeButton;
    AppCompatImageButton takeoffButton;
    Song currentSong;
    private ViewPager viewPager;
    AppCompatImageButton menuButton;
    RecyclerView thumbnailList;
    private PagerTabStrip tabStrip;
    AppCompatImageButton musicReturnButton;
    private TextView emptyLabel;
    AppCompatImageButton musicRotationButton;
    private DeviceMediaThumbAdapter thumbAdapter;
    String audioPath;
    AppCompatImageButton photoButton;
    private LinearLayout bizhangTip;
    private View mainMenuView;
    AppCompatImageButton videoButton;
    private LinearLayout gpsStateLayout;
    AppCompatImageButton rockerOffButton;
    private LinearLayout funcLayout;
    private View settingMenuView;
    AppCompatImageButton motionButton;
    private LinearLayout funcLeftLayout;
    private PagerSettingAdapter settingAdapter;
    AppCompatImageButton rollButton;
    private LinearLayout gpsModeLayout;
    AppCompatImageButton switchCameraButton;
    private SwitchButton rockerSwitch;
    AppCompatImageButton portraitButton;
    private ManualView manualView;
    AppCompatImageButton gestureButton;
    private MotionView motionView;
    private SwitchButton saveSdSwitch;
    AppCompatImageButton fixButton;
    AppCompatImageButton bodyButton;
    private SwitchButton autoSwitch;
    AppCompatImageButton bizhangButton;
    private View cameraOverlay;
    private SwitchButton bizhangSwitch;
    private View functionLeftView;
    AppCompatImageButton panoButton;
    private View settingView;
    private NotifyDialog notifyDialog;
    private View functionRightView;
    AppCompatImageButton vrButton;
    private boolean isRecording;
    private int recordSeconds = 0;
    private float minZoom = 0.0F;
    boolean isSongPlaying = false;

    /**
     * Every function button uses this fragment's onClick, so a new button needs both a
     * findViewById and a setOnClickListener here.
     */
    private void bindFunctionButtons() {

        functionLeftView = rootView.findViewById(R.id.video_function_left_hf);
        functionRightView = rootView.findViewById(R.id.video_function_right_hf);
        functionMenuView = rootView.findViewById(R.id.video_function_menu_hf);
        exitButton = (AppCompatImageButton) rootView.findViewById(R.id.video_exit_hf);
        calibrateButton = (AppCompatImageButton) rootView.findViewById(R.id.video_cali);
        folderButton = (AppCompatImageButton) rootView.findViewById(R.id.video_folder_hf);
        musicModeButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_mode);
        takeoffButton = (AppCompatImageButton) rootView.findViewById(R.id.video_takeoff);
        menuButton = (AppCompatImageButton) rootView.findViewById(R.id.video_menu_drc);
        musicReturnButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_return);
        speedButton = (AppCompatButton) rootView.findViewById(R.id.video_speed_hf);
        musicRotationButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_rotation);
        photoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_photo_hf);
        videoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_video_hf);
        rockerOffButton = (AppCompatImageButton) rootView.findViewById(R.id.video_rocker_off);
        motionButton = (AppCompatImageButton) rootView.findViewById(R.id.video_motion_hf);
        rollButton = (AppCompatImageButton) rootView.findViewById(R.id.video_roll_hf);
        switchCameraButton = (AppCompatImageButton) rootView.findViewById(R.id.video_switch_camera_hf);
        portraitButton = (AppCompatImageButton) rootView.findViewById(R.id.video_portarit_hf);
        gestureButton = (AppCompatImageButton) rootView.findViewById(R.id.video_gesture);
        fixButton = (AppCompatImageButton) rootView.findViewById(R.id.video_fix);
        bodyButton = (AppCompatImageButton) rootView.findViewById(R.id.video_body);
        bizhangButton = (AppCompatImageButton) rootView.findViewById(R.id.video_palm_follow);
        panoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_pano);
        vrButton = (AppCompatImageButton) rootView.findViewById(R.id.video_vr_hf);
        headnessButton = (AppCompatImageButton) rootView.findViewById(R.id.video_headness_hf);
        drawLineButton = (AppCompatImageButton) rootView.findViewById(R.id.video_drawline);
        reverseButton = (AppCompatImageButton) rootView.findViewById(R.id.video_rev_hf);
        exitButton.setOnClickListener(this);
        calibrateButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        musicModeButton.setOnClickListener(this);
        takeoffButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        musicReturnButton.setOnClickListener(this);
        musicRotationButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        rockerOffButton.setOnClickListener(this);
        motionButton.setOnClickListener(this);
        rollButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        portraitButton.setOnClickListener(this);
        gestureButton.setOnClickListener(this);
        fixButton.setOnClickListener(this);
        bodyButton.setOnClickListener(this);
        bizhangButton.setOnClickListener(this);
        panoButton.setOnClickListener(this);
        vrButton.setOnClickListener(this);
        headnessButton.setOnClickListener(this);
        drawLineButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
    }

    private void initPanoList() {
        thumbnailList = (RecyclerView) rootView.findViewById(R.id.video_pano_photo);
        emptyLabel = (TextView) rootView.findViewById(R.id.video_pano_text);
        bizhangTip = (LinearLayout) rootView.findViewById(R.id.tip_bizhang);
        // Horizontal thumbnail strip with 2 units of spacing. setHasFixedSize relies on item
        // changes not altering the list's own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.addItemDecoration(new SpacesItemDecoration(2));
        thumbnailList.setItemAnimator(new DefaultItemAnimator());
        thumbnailList.setHasFixedSize(true);
        thumbAdapter = new DeviceMediaThumbAdapter();
        thumbAdapter.setOnItemClickListener(itemClickListener);
        thumbnailList.setAdapter(thumbAdapter);
    }

    private void initRecorder() {
        // The recorder is created and its listener attached only once. recorderRunning records its
        // running state only at that moment and is not refreshed here.
        if (videoRecorder == null) {
            videoRecorder = new RecordingThread();
            videoRecorder.setListener(new PanoListener() {


                @Override
                public void onError() {
                    // The listener may be called off the UI thread, so the tip is built and the
                    // release is done on the UI thread.
                    getActivity().runOnUiThread(() -> {
                        String tip = getString(R.string.record_fail);
                        // Without the storage write permission, the failure tip also asks the user
                        // for it.
                        if (ContextCompat.checkSelfPermission(application, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            tip += "--" + getString(R.string.request_sdcard_permission);
                        }
                        LogHelper.setLogTag(tip);
                        VideoFragment.this.release();
                    });
                }

                @Override
                public void onFinished(String path) {
                    // While a song is playing with a known file path, the recorded file is handed
                    // to the 2584 message one second later and is not scanned here. Otherwise it
                    // is registered with the media scanner as video/mp4 so it appears in the
                    // gallery.
                    if (isSongPlaying && currentSong != null && currentSong.getPath() != null) {
                        audioPath = path;
                        // Any earlier pending 2584 message is dropped first, so repeated finishes
                        // within a second leave only one pending message, carrying the latest path
                        // in audioPath.
                        uiHandler.removeMessages(2584);
                        uiHandler.sendEmptyMessageDelayed(2584, 1000);
                    } else {
                        //受扫描的文件对象
                        File file = new File(path);
                        //通知系统扫描
                        FileIoUtils.scanMediaFile(application.getApplicationContext(), file,"video/mp4");
                    }
                }
            });
            recorderRunning = videoRecorder.isRunning();
        }
    }

    private void resetMotionState() {
        classicalSelected = false;
        // Setting this flag lets a motion toggle already posted by applyRockerMode(2) run when its
        // delay expires.
        pendingMotionToggle = true;
        motionView.setGrayFlagr(false);
        motionIcon.setSelected(false);
        manualView.setMotionModeN(false);
        manualView.setMotionMode(false);
        motionView.stopSensors();
    }

    // Counts down a timed recording and shows the elapsed seconds.
    private class CountdownProgress extends CountDownTimer {

        /**
         * millisInFuture and countDownInterval are passed straight to CountDownTimer. onTick gets
         * the time remaining in milliseconds.
         */
        public CountdownProgress(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // All three countdown views are hidden when the timer ends, whether or not recording
            // is still on.
            countdownBar.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            if(isRecording){
                // Only one 2560 message is left pending. It is sent only if recording is still on
                // when the countdown ends.
                uiHandler.removeMessages(2560);
                uiHandler.sendEmptyMessageDelayed(2560, 100);
            }
        }

        @Override
        public void onTick(long l) {
            // Elapsed time in milliseconds, rounded to whole seconds for both the bar and the
            // label. For example, with a countdownDuration of 10000 and 7400 ms left, progress is
            // 2600 and both show 3 seconds.
            int progress = countdownDuration - (int) l;
            countdownBar.setProgress(Math.round(progress / 1000.0f));
            String text = TimeFormatter.formatSeconds(Math.round(progress / 1000.0f));
            countdownText.setText(text + "");
        }
    }

    private int getFps(int cameraType) {
        AppSettings temp = MainApplication.getInstance().getSettings();
        if (temp != null) {
            // Camera type 1 uses the rear frame rate and any other value the front one. When no
            // settings are loaded, 30 fps is used.
            return cameraType == 1 ? temp.getRearFps() : temp.getFrontFps();
        }
        return 30;
    }

    private void stopRealtimeStream() {
        Logger.info(className, "ConnectdDevice- close rts................");
        bizhangSwitch.setChecked(false);
        // Message 2585 with arg1 = 2 is posted on every stop, before any other teardown.
        Message msg = new Message();
        msg.what = 2585;
        msg.arg1 = 2;
        uiHandler.sendMessage(msg);
        // The local player is released before the device is asked to stop streaming.
        releasePlayer();
        // The device is asked to close the stream only outside RTSP mode, and only while video is
        // playing or a camera switch is in progress. The result is only logged, and any value
        // other than 1 is logged as a failure.
        if (!isRtspMode) {
            if (isVideoPlaying() || cameraSwitching) {
                int type = application.getSettings().getCameraType();
                Logger.info(className, "cameraType = " + type);
                DeviceClientHolder.getClient().tryToCloseRTStream(type, new SendResponse() {
                    @Override
                    public void onResponse(Integer result) {
                        if (result.intValue() != 1) {
                            Logger.debug(className, "Send failed!!!");
                        }
                    }
                });
            } else {
                Logger.debug(className, "Not playing");
            }
            // In non-RTSP mode the local stream object is closed whether or not the close request
            // was sent.
            if (realtimeStream != null) {
                realtimeStream.close();
            }
        } else {
            Logger.info(className, "Rtsp Enable");
        }
        // The flag is cleared before onRecordingSaved runs, so the save path sees recording as
        // already stopped.
        if (isRecording) {
            isRecording = false;
            onRecordingSaved();
        }

        release();

    }

    /**
     * The layout follows the current display rotation, not the argument; rotationDegrees is only
     * logged. Rotations 90 and 270 give the landscape layout, 0 and 180 the portrait one.
     */
    private void adjustLayoutForRotation(int rotationDegrees) {
        int displayRotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        Logger.info(className, "setPortrait= " + rotationDegrees);
        LinearLayout.LayoutParams gpsParams = (LinearLayout.LayoutParams) gpsModeLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) settingView
                .getLayoutParams();
        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) funcLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams middleMenuParams = (RelativeLayout.LayoutParams) funcLeftLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams rockerGroupParams = (RelativeLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams rectParams = (RelativeLayout.LayoutParams) rectView
                .getLayoutParams();
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface
                .ROTATION_270) {
            isPortrait = false;
            gpsStateLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            secondRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            thirdRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            // A width of 0 with a weight of 1 makes this layout share the row's leftover space in
            // the horizontal layout.
            gpsParams.width = 0;
            gpsParams.weight = 1;
            gpsModeLayout.setLayoutParams(gpsParams);
            overlayParams.leftMargin = LanguageUtil.dpToPx(getContext(),
                    150);
            settingView.setLayoutParams(overlayParams);
            bottomBarParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBarParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            funcLayout.setLayoutParams(bottomBarParams);
            funcLayout.setOrientation(LinearLayout.VERTICAL);
            middleMenuParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            middleMenuParams.removeRule(RelativeLayout.ABOVE);
            middleMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
            middleMenuParams.bottomMargin = 0;
            funcLeftLayout.setLayoutParams(middleMenuParams);
            rockerGroupParams.removeRule(RelativeLayout.ABOVE);
            rockerGroupParams.bottomMargin = 0;
            bottomLayout.setLayoutParams(rockerGroupParams);
            // The camera overlay is visible only while video is playing.
            if (isVideoPlaying()) {
                cameraOverlay.setVisibility(View.VISIBLE);
            } else {
                cameraOverlay.setVisibility(View.INVISIBLE);
            }
            // Both orientations use aspect ratio 3. Only the screen mode differs: 0 in landscape
            // and 4 in portrait.
            videoView.setAspectRatio(3);
            videoView.refreshRenderView();
            videoView.setScreenMode(0);
            rockerSwitch.setEnabled(true);
            rectParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(rectParams);
        } else if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface
                .ROTATION_180) {
            isPortrait = true;
            gpsStateLayout.setOrientation(LinearLayout.VERTICAL);
            firstRadioGroup.setOrientation(LinearLayout.VERTICAL);
            secondRadioGroup.setOrientation(LinearLayout.VERTICAL);
            thirdRadioGroup.setOrientation(LinearLayout.VERTICAL);
            gpsParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            gpsModeLayout.setLayoutParams(gpsParams);
            overlayParams.leftMargin = LanguageUtil.dpToPx(getContext(),
                    0);
            settingView.setLayoutParams(overlayParams);
            bottomBarParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            bottomBarParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            funcLayout.setLayoutParams(bottomBarParams);
            funcLayout.setOrientation(LinearLayout.HORIZONTAL);
            rockerGroupParams.bottomMargin = LanguageUtil.dpToPx(getContext(), 65);
            bottomLayout.setLayoutParams(rockerGroupParams);

            middleMenuParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            middleMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            middleMenuParams.bottomMargin = LanguageUtil.dpToPx(getContext(), 140);
            funcLeftLayout.setLayoutParams(middleMenuParams);
            if (isVideoPlaying()) {
                cameraOverlay.setVisibility(View.VISIBLE);
            } else {
                cameraOverlay.setVisibility(View.INVISIBLE);
            }
            videoView.setAspectRatio(3);

            videoView.refreshRenderView();
            videoView.setScreenMode(4);
            // In portrait the rocker is unchecked, disabled and hidden, and rockerEnabled is
            // cleared. Landscape only re-enables the switch and leaves it unchecked.
            rockerSwitch.setChecked(false);
            rockerSwitch.setEnabled(false);
            rockerEnabled = false;
            setRockerVisible(false, true);
            rectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In portrait the overlay is only as tall as the video surface, so it lines up with
            // the picture and not the whole screen.
            rectParams.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(rectParams);
        }
    }

    private void applyRockerMode(int mode) {
        // The mode is saved before any checks, so values other than 0 to 3 are still stored. Those
        // values only save the mode and reset the right rudder point.
        PrefsUtil.putInt(application.getApplicationContext(), "rocker_mode_code", mode);
        // The right rudder point is reset to (128, 128) on every mode change, before the
        // mode-specific setup.
        manualView.setRightRudderPoint(new Point(128, 128));
        if (mode == 0) {
            manualView.setRockerMode(true);
        } else if (mode == 1) {
            manualView.setClassicalMode(true);
        } else if (mode == 2) {
            // Mode 2 marks the classical/motion selection on both the icon and the button before
            // switching the view into motion mode.
            classicalSelected = true;
            motionIcon.setSelected(classicalSelected);
            manualView.setMotionState(true);
            motionButton.setSelected(classicalSelected);
            manualView.setMotionMode(true);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pendingMotionToggle is read when the runnable runs, 500 ms later, not when
                    // it is posted. Anything that changes the flag in between decides whether the
                    // toggle happens.
                    if (pendingMotionToggle) toggleMotionMode();
                }
            }, 500);
        } else if(mode == 3){
            manualView.setHiddenMode(true);
        }
    }

    private void showDownloadDialog(int msgId) {
        // Only one dialog is shown at a time; a request made while one is visible is ignored.
        if (notifyDialog != null && notifyDialog.isShowing()) {
            return;
        }
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(msgId);
        builder.setShowHorizontal(true);
        builder.setCancelable2(true);
        notifyDialog = builder.build();
        // The dialog is shown only while the fragment is attached to an activity.
        if (notifyDialog != null && getActivity() != null) {
            notifyDialog.show(getActivity().getSupportFragmentManager(), "DownloadDialog");
        }
    }

    private void checkTfCard() {
        // When the card is online, current state is released before the file list is requested.
        // The switch always ends up matching tfOnline.
        if (application.isTfOnline()) {
            Logger.info(className, "TF state online ");
            release();
            requestFileList();
            tfOnline = true;
        } else tfOnline = false;
        saveSdSwitch.setChecked(tfOnline);
    }

    private void updateVoiceControlIcon() {
        if (voiceControlOn) {
            voiceControlButton.setImageResource(R.mipmap.ic_microphone_selected);
        } else {
            voiceControlButton.setImageResource(R.drawable.drawable_voice_control);
        }
    }
    private void resetRecordingState(){
        PowerManager.WakeLock lock = wakeLock;
        // Releasing a wake lock that is not held throws, so it is released only while held.
        if (lock != null && lock.isHeld()) {
            wakeLock.release();
        }
        recordingIndicator.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.GONE);
        // The recording counter and the zoom minimum go back to zero, and the label is reset to
        // 00:00.
        recordSeconds =0;
        minZoom=0; //归0
        recordTimeText.setText("00:00");
        // Any pending resetRunnable is cancelled so it cannot run after the state has been reset.
        uiHandler.removeCallbacks(resetRunnable);
        // In song mode the countdown is hidden and the music player is stopped together with the
        // recording.
        if (isSongPlaying) {
            hideCountdown();
            MusicPlayerController.getInstance().stop(getActivity());
        }
    }
}
