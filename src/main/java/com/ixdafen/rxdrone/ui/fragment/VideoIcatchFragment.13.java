package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;

import com.ixdafen.core.camera.task.CameraTaskManager;
import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.widget.CountdownTimer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.TimeUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.nortavel.ImageStitcher;

import java.io.File;
import java.util.List;

public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener,
        CommandCallback.ConnectionListener, VideoExporter.ExportListener {

    private static final int After_Call = 2561;
    private static final int Before_Call = 2560;
    private static final int DRONE_DIRECTION = 2578;

    ImageView manualToggleButton;
    private RelativeLayout overlayLayout;
    RecyclerView mediaRecyclerView;
    private DeviceMediaThumbAdapter adapter;
    private CameraTaskManager cameraController;
    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    private SeekBar thirdSeekBar;
    private MicroTrimView microTrimView;
    private SeekBar fourthSeekBar;
    private boolean bizhangEnabled;
    RxMapView mapView;
    private ManualView manualView;
    private RectView rectView;
    private RadioGroup visionModeGroup;
    private MotionView motionView;
    private IjkVideoView videoView;
    private RadioGroup trackModeGroup;
    ImageView gpsLockButton;
    ImageView takeoffButton;
    private boolean isLandscape;
    VideoDecoder bizhangTimer;
    ImageView overlayIconAc;
    GestureDetector2 bizhangPanel;
    private TextView btnCapture;
    private SeekBar countdownBar;
    private View rootView;
    private TextView labelThree;
    TextView labelFour;
    private ProtocolBase droneController;
    private RadioButton defaultResolutionRadio;
    private TextView labelSeven;
    private boolean isActive;
    TextView countdownText;
    private boolean isAutoMode;
    private TextView labelEight;
    private boolean hasBottomBar;
    private boolean isAutoCentering;
    private TextView labelNine;
    private ImageView conTimeImage;
    String currentSongPath;
    private PagerTabStrip tabStrip;
    private TextView labelTen;
    private TextView labelEleven;
    boolean isLoadingMedia;
    int currentPageIndex;
    private TextView distanceLabel;
    private TextView labelFifteen;
    private ImageStitcher openCvProcessor;
    private SwitchButton autoSwitch;
    private TextView labelFourteen;
    private ImageView previewImage;
    private SwitchButton eisSwitch;
    private boolean isBusy;
    private SwitchButton followSwitch;
    SwitchButton gridSwitch;
    private int currentMode = 1;
    private int selectedIndex = -1;
    private float screenScale = MainApplication.screenHeight / 720;
    private float zoomScale;
    private float initTouchX;
    private float initTouchY;
    private float totalOffsetDrawableX;
    private float totalOffsetDrawableY;
    private boolean isAutoPlay;
    public int countdownMillis;
    int mediaPage;
    List<FileInfo> fileList;

    private void setOverlayVisible(boolean visible, boolean includeSubLayout) {
        if (visible) {
            manualView.setVisibility(View.VISIBLE);
            btnCapture.setVisibility(View.VISIBLE);
            if (includeSubLayout) {
                takeoffButton.setVisibility(View.VISIBLE);
                if (mainApplication.showSecondaryControls) {
                    gpsLockButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            manualView.setVisibility(View.INVISIBLE);
            btnCapture.setVisibility(View.INVISIBLE);
            overlayLayout.setVisibility(View.GONE);
            microTrimView.setVisibility(View.GONE);
            if (includeSubLayout) {
                takeoffButton.setVisibility(View.GONE);
                if (mainApplication.showSecondaryControls) {
                    gpsLockButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void initIcatchVideo() {
        Logger.info(className, "IcatchTest initIcatchVideo" );
        new Thread(new Runnable() {
            @Override
            public void run() {
                initCameraSession();
                unregisterCommands();
            }
        }).start();
    }

    public void updateDroneDirection(DroneStatus drone) {
        Message message = new Message();
        message.what = DRONE_DIRECTION;
        message.obj = drone;
        eventHandler.sendMessage(message);
        mapView.setDroneDirect((float) drone.yaw);
    }

    public void syncSeekBars(int arg1, int arg2, int arg3) {
        if (mainApplication.connectionType == 4) {
            firstSeekBar.setProgress(arg1);
            secondSeekBar.setProgress(arg2);
            if (arg3 != -1) {
                thirdSeekBar.setProgress(arg3);
            }
            autoSwitch.setChecked(droneController.getDroneInfo().autoEnabled);
        }
    }

    // Moves the zoomed preview's pivot, kept inside the screen bounds
    private void panView(float deltaX, float deltaY) {
        float newX = initTouchX + deltaX;
        float newY = initTouchY + deltaY;
        float totalX = videoView.getPivotX() + newX;
        float totalY = videoView.getPivotY() + newY;
        if (totalX < 0.0f && totalY < 0.0f) {
            totalX = 0.0f;
            totalY = 0.0f;
        } else if (totalX > 0.0f && totalY < 0.0f) {
            if (totalX > MainApplication.screenWidth) {
                totalX = MainApplication.screenWidth;
            }
            totalY = 0.0f;
        } else if (totalX < 0.0f && totalY > 0.0f) {
            if (totalY > MainApplication.screenHeight) {
                totalY = MainApplication.screenHeight;
            }
            totalX = 0.0f;
        } else {
            if (totalX > MainApplication.screenWidth) {
                totalX = MainApplication.screenWidth;
            } else {
                totalOffsetDrawableX = newX;
            }
            if (totalY > MainApplication.screenHeight) {
                totalY = MainApplication.screenHeight;
            } else {
                totalOffsetDrawableY = newY;
            }
        }
        totalOffsetDrawableX = totalX - videoView.getPivotX();
        totalOffsetDrawableY = totalY - videoView.getPivotY();
        videoView.setPivot(totalX, totalY);
    }

    private void enterManualMode() {
        isLandscape = true;
        motionView.setGrayFlagr(false);
        manualToggleButton.setSelected(false);
        manualView.setMotionModeN(false);
        motionView.stopSensors();
    }

    private void setZoom(float factor) {
        if (factor >= 1.0f && factor <= 6.0f) {
            videoView.setScale(factor, factor);
        } else if (factor < 1.0f) {
            videoView.setScale(1.0f, 1.0f);
            factor = 1.0f;
        } else if (factor > 6.0f) {
            videoView.setScale(6.0f, 6.0f);
            factor = 6.0f;
        } else {
            videoView.setScale(1.0f, 1.0f);
        }
        zoomScale = factor;
        labelFifteen.setText((int) (factor * 10.0f) / 10.0f + "x");
    }

    private void toggleTracking(final int mode, final boolean enabled) {
        if (mainApplication.getDeviceState().getMode() == 1) {
            initDetector();
            bizhangTimer.startDecoding(true);
        }
        if (mode != 3) {
            bizhangEnabled = false;
        }
        initTrackingView();
        bizhangPanel.setMode(mode);
        if (!bizhangPanel.isRunning()) {
            if (enabled) {
                bizhangPanel.setGestureTriggerEnabled(!enabled);
                bizhangPanel.setCallbackEnabled(enabled);
            } else {
                bizhangPanel.setCallbackEnabled(enabled);
                bizhangPanel.setGestureTriggerEnabled(!enabled);
            }
            bizhangPanel.start();
            rectView.setLines(!enabled);
            rectView.setVisibility(0);
            if (mode != 2 && mode != 1) {
                if (mode == 0 && bizhangPanel.isCallbackEnabled()) {
                    rectView.setVisibility(0);
                    selectedIndex = 7;
                    LogHelper.setLogLevel(R.string.start_palm);
                } else if (mode == 3) {
                    selectedIndex = 3;
                    LogHelper.setLogLevel(R.string.start_bizhang);
                }
            } else {
                rectView.setVisibility(0);
                selectedIndex = 6;
                LogHelper.setLogLevel(R.string.start_vision);
            }
        } else {
            if (bizhangPanel.isCallbackEnabled()) {
                if (bizhangPanel.isIdleMode()) {
                    LogHelper.setLogLevel(R.string.stop_palm);
                } else if (bizhangPanel.isFaceDetectMode()) {
                    LogHelper.setLogLevel(R.string.stop_vision);
                }
            }
            selectedIndex = -1;
            bizhangPanel.stop();
            rectView.setVisibility(8);
            if (mainApplication.getDeviceState().getMode() == 1 && !isAutoPlay) {
                bizhangTimer.stop();
            }
        }
    }

    private void recordWithSong(Song song) {
        String outputFilePath = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
        labelThree.setVisibility(0);
        VideoExporter.getInstance(mainApplication.getApplicationContext(), this).export(song, this.currentSongPath, outputFilePath, false);
    }

    private void savePanorama(final Bitmap bitmap) {
        if (openCvProcessor == null) {
            openCvProcessor = new ImageStitcher();
        }
        openCvProcessor.setNarrowCrop(mediaPage == 2);
        currentPageIndex++;
        final String fileName = LanguageUtil.createFileName("pano_num");
        String filePath = StoragePaths.cachePath + File.separator + fileName;
        LanguageUtil.saveBitmap(bitmap, filePath, 99);
        openCvProcessor.addBitmap(bitmap, 1.0f, true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(filePath);
        fileInfo.setVideo(false);
        fileInfo.setName(fileName);
        fileInfo.setCachePath(filePath);
        fileList.add(fileInfo);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(fileList);
                adapter.notifyDataSetChanged();
                mediaRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });
        if (currentPageIndex > 15) {
            LogHelper.setLogTag(getString(R.string.wait_a_moment));
            currentPageIndex = 0;
            isLoadingMedia = false;
            mergePanorama();
        }
    }

    private void showValueDialog(final String currentValue, final int settingIndex) {
        InputContentDialog dialog = new InputContentDialog();
        dialog.setContent(currentValue);
        dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
            @Override
            public void onConfirm(String inputValue, String unused) {
                if (TextUtils.isEmpty(inputValue)) {
                    inputValue = "1";
                }
                if (org.apache.commons.lang3.math.NumberUtils.a(inputValue)) {
                    int step = Integer.parseInt(inputValue);
                    if (mapView.followSelf) {
                        if (mapView.selfPoint != null) {
                            if (settingIndex == 0) {
                                if (step > 100) {
                                    step = 100;
                                } else if (step < 1) {
                                    step = 1;
                                }
                                mapView.selfPoint.offset = (byte) step;
                            } else if (settingIndex == 1) {
                                if (step > 50) {
                                    step = 50;
                                } else if (step < 10) {
                                    step = 10;
                                }
                                mapView.selfPoint.limit = (byte) step;
                            } else if (settingIndex == 2) {
                                if (step > 10) {
                                    step = 10;
                                } else if (step < 1) {
                                    step = 1;
                                }
                                mapView.selfPoint.step = (byte) step;
                            }
                            updateGpsInfo(0);
                        }
                    } else {
                        if (settingIndex == 0) {
                            if (step > 300) {
                                step = 10;
                            } else if (step < 1) {
                                step = 1;
                            }
                            int size = mapView.waypoints.size();
                            int selectedIdx = mapView.selectedWaypointIndex;
                            if (size > selectedIdx) {
                                mapView.waypoints.get(selectedIdx).setMode((byte) step);
                            }
                        } else if (settingIndex == 1) {
                            if (step > 50) {
                                step = 50;
                            } else if (step < 10) {
                                step = 10;
                            }
                            int size = mapView.waypoints.size();
                            int selectedIdx = mapView.selectedWaypointIndex;
                            if (size > selectedIdx) {
                                mapView.waypoints.get(selectedIdx).setLevel((byte) step);
                            }
                        }
                        updateGpsInfo(1);
                    }
                } else {
                    LogHelper.setLogTag(getString(R.string.login_user_input_error));
                }
            }

            @Override
            public void onCancel(String value) {
            }
        });
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
        }
    }

    private void positionView(View view) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        int margin = LanguageUtil.dip2px(getContext(), 10);
        int bottomMargin = LanguageUtil.dip2px(getContext(), 0);
        int offset;
        if (hasBottomBar) {
            bottomMargin = LanguageUtil.dip2px(getContext(), 28);
            offset = bottomMargin + 180;
        } else {
            offset = 180;
        }
        params.setMargins(0, 0, margin, bottomMargin);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
        layoutParams.width = 320;
        layoutParams.height = offset;
        layoutParams.addRule(12);
        view.setLayoutParams(layoutParams);
    }

    private void showQualityDialog(Context context) {
        final String title = context.getResources().getString(R.string.setting_record_quality);
        final String[] items = cameraController.getThumbThread().getDisplayValues();
        final List<String> values = cameraController.getThumbThread().getValues();
        if (items == null) {
            return;
        }
        int count = items.length;
        String currentPattern = this.cameraController.getThumbThread().getCurrentValue();
        int selectedIndex = 0;
        for (int i = 0; i < count; i++) {
            if (items[i].equals(currentPattern)) {
                selectedIndex = i;
            }
        }
        this.cameraController.getVideoThread().getDisplayValues();
        this.cameraController.getVideoThread().getValues();
        showSingleChoiceDialog(title, items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentDateFormat = (String) values.get(which);
                if (VideoIcatchFragment.this.cameraController.getThumbThread().setValue(currentDateFormat)) {
                    VideoIcatchFragment.this.distanceLabel.setText(items[which]);
                }
                dialog.dismiss();
            }
        }, false);
    }

    private void showSingleChoiceDialog(CharSequence title, CharSequence[] items, int selectedIndex, final DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title).setSingleChoiceItems(items, selectedIndex, listener).create();
        builder.setCancelable(cancelable);
        builder.show();
    }

    private void refreshLanguage() {

    }

    private int getDefaultValue(int index) {
        return 30;
    }

    @Override
    public void onFrameData(byte[] frameData, int listenerId) {
    }

    @Override
    public void onStarted() {
    }

    public void onBusyChanged(boolean busy) {
    }

    public void onModeChanged(int mode) {
    }

    // Updates the recording progress bar and time text each tick
    private class RecordProgressTimer extends CountDownTimer {
        public RecordProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownBar.setVisibility(8);
            labelFour.setVisibility(8);
            countdownText.setVisibility(8);
            if (isBusy) {
                eventHandler.removeMessages(Before_Call);
                eventHandler.sendEmptyMessageDelayed(Before_Call, 100L);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int elapsed = countdownMillis - (int) millisUntilFinished;
            float seconds = elapsed / 1000.0f;
            countdownBar.setProgress(Math.round(seconds));
            String timeText = TimeUtil.formatSeconds(Math.round(seconds));
            countdownText.setText("" + timeText);
        }
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            char c = 65535;
            String action = intent.getAction();
            if (context != null && !TextUtils.isEmpty(action) && VideoIcatchFragment.this.getActivity() != null) {
                switch (action) {
                    case "com.rxdrone_format_sdcard":
                        c = 1;
                        break;
                    case "com.rxdrone_language_change":
                        c = 2;
                        break;
                    case "com.rxdrone_take_photo":
                        c = 3;
                        break;
                    case "com.rxdrone_take_video":
                        c = '\u0004';
                        break;
                    case "com.rxdrone_rssi":
                        c = 0;
                        break;
                    case "com.rxdrone_time_finish":
                        c = '\u0005';
                        break;
                    case "com.rxdrone_time_finish_video":
                        c = '\u0006';
                        break;
                    case "com.rxdrone_hold":
                        c = '\u0007';
                        break;
                }
                switch (c) {
                    case 0:
                        int previewState = intent.getIntExtra("com.rxdrone_rssi_num", 0);
                        if (previewState == 0) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi0);
                            return;
                        } else if (previewState == 1) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi1);
                            return;
                        } else if (previewState == 2) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi2);
                            return;
                        } else if (previewState == 3) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi3);
                            return;
                        } else if (previewState == 4) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi4);
                            return;
                        } else if (previewState == 5) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi4);
                            return;
                        } else {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi_not);
                            return;
                        }
                    case 1:
                        return;
                    case 2:
                        refreshLanguage();
                        return;
                    case 3:
                        rectView.reset();
                        boolean countTime = intent.getBooleanExtra("com.rxdrone_count_video", true);
                        if (countTime) {
                            new CountdownTimer(VideoIcatchFragment.this.getActivity(), 3030L, 1000L, VideoIcatchFragment.this
                                    .conTimeImage, "", true).start();
                            return;
                        }
                        eventHandler.removeMessages(After_Call);
                        eventHandler.sendEmptyMessageDelayed(After_Call, 600L);
                        return;
                    case '\u0004':
                        int index = intent.getIntExtra("com.rxdrone_stop_video", 0);
                        boolean isTimer = intent.getBooleanExtra("com.rxdrone_count_video", true);
                        if (index == 0) {
                            rectView.reset();
                            if (isTimer) {
                                new CountdownTimer(VideoIcatchFragment.this.getActivity(), 3030L, 1000L, VideoIcatchFragment.this
                                        .conTimeImage, "", false).start();
                                return;
                            }
                            eventHandler.removeMessages(Before_Call);
                            eventHandler.sendEmptyMessageDelayed(Before_Call, 600L);
                            return;
                        } else if (index == 1) {
                            if (!isBusy) {
                                eventHandler.removeMessages(Before_Call);
                                eventHandler.sendEmptyMessageDelayed(Before_Call, 600L);
                                return;
                            }
                            return;
                        } else if (index == 2) {
                            if (isBusy) {
                                eventHandler.removeMessages(Before_Call);
                                eventHandler.sendEmptyMessageDelayed(Before_Call, 600L);
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    case '\u0005':
                        if (bizhangPanel != null) {
                            bizhangPanel.setTriggered(false);
                        }
                        eventHandler.removeMessages(After_Call);
                        eventHandler.sendEmptyMessageDelayed(After_Call, 600L);
                        return;
                    case '\u0006':
                        if (bizhangPanel != null) {
                            bizhangPanel.setTriggered(false);
                        }
                        eventHandler.removeMessages(Before_Call);
                        eventHandler.sendEmptyMessageDelayed(Before_Call, 600L);
                        return;
                    case '\u0007':
                        eventHandler.removeMessages(2577);
                        eventHandler.sendEmptyMessageDelayed(2577, 100L);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
