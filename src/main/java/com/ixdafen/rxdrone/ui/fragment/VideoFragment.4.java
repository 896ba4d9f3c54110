package com.ixdafen.rxdrone.ui.fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.core.event.debug.DebugOverlay;
import com.ixdafen.core.event.debug.VideoDebugOverlay;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.core.listener.OnItemClickListener;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.ToastUtils;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.LinkedList;
import java.util.List;

/**
 * Live video screen: it receives real-time frames from the device, forwards trim and limit changes
 * to droneController, and turns touches into zoom, pan and rotation.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {
    private IjkVideoView videoView;
    private AppCompatImageButton retryButton;
    AppCompatImageButton actionButton;
    private View overlayView;
    private RadioButton modeRadioButton3;
    private RadioButton modeRadioButton4;
    private RadioGroup modeRadioGroup;
    private TableLayout hudView;
    private TextView recordTimeText;
    private TextView recordingText;
    private TextView infoText;
    private TextView durationLabel;
    private TextView zoomLabel;
    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    private LinearLayout bottomBar2;
    private LinearLayout funcLeftLayout;
    private TextView dialogText;
    private TextView emptyLabel;
    private ProgressBar loadingBar;
    private MicroTrimView microTrimView;
    private VerticalSeekBar altitudeSeekBar;
    private TextView titleText;
    private TextView distanceLabel1;
    private TextView distanceLabel2;
    private TextView distanceLabel3;
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private SeekBar saturationBar;
    private ImageView statusImage;
    private ImageView recordDotImage;
    private SeekBar sharpnessBar;
    private SeekBar hueBar;
    private SeekBar volumeBar;
    private ViewPager viewPager;
    private RadioButton defaultRadio;
    private PagerSettingAdapter settingAdapter;
    private DeviceMediaThumbAdapter thumbAdapter;
    public double droneLatitude = 0.0D;
    public double droneLongitude = 0.0D;
    private int cameraType = 0;
    private ProtocolBase droneController;
    private DebugOverlay debugOverlay;
    boolean directFrameMode;
    private boolean isRecording = false;
    private boolean active;
    private boolean imperialUnits;
    private boolean recordSavePending;
    private int countdown = 0;
    private int frameStep = 1;
    private boolean isRtspMode;
    private boolean cameraSwitching;
    private final OnRealTimeListener realTimeListener = new OnRealTimeListener() {
        @Override
        public void onStateChanged(int state) {
            Logger.debug(className, "onStateChanged:state=" + state);
            // Only states 2 and 5 change the UI; other states are only logged.
            if (state == 2) {
                if (cameraSwitching) {
                    // Removing before posting keeps at most one pending dismiss when this state
                    // arrives again.
                    uiHandler.removeCallbacks(dismissDialogRunnable);
                    uiHandler.post(dismissDialogRunnable);
                }
                if (retryButton.getVisibility() == View.VISIBLE) {
                    retryButton.setVisibility(View.GONE);
                }
            } else if (state == 5) {
                if (loadingBar.getVisibility() == View.VISIBLE) loadingBar.setVisibility(View.GONE);
                int visibility = retryButton.getVisibility();

                // The flag is cleared before onRecordingSaved, so a pending save is reported only
                // once, and that happens before release().
                if (true == recordSavePending) {
                    recordSavePending = false;
                    onRecordingSaved();
                }

                release();

            }
        }

        @Override
        public void onError(int code, String message) {
            Logger.debug(className, "code=" + code + ", message=" + message);
        }

        @Override
        public void onAudio(int type, int subtype, byte[] frame, long pts, long timestamp) {
        }

        @Override
        public void onVideo(int type, int subtype, byte[] frame, long pts, long timestamp) {
            // Format 0 frames are decoded with BitmapFactory. Format 1 frames go to cameraPanel,
            // but only once it has started. Frames in any other format are dropped.
            if (application.getDeviceConfig().getVideoFormat() == 0) {
                if (cameraControlWidget != null) {
                    // The frame is copied so the decode posted to the UI thread works on its own
                    // array, not on the caller's array after onVideo has returned.
                    byte[] frameCopy = new byte[frame.length];
                    System.arraycopy(frame, 0, frameCopy, 0, frame.length);

                    // In direct frame mode the copy goes straight to the stabilizer widget on this
                    // callback thread. Otherwise decoding and display are posted to the UI thread.
                    if (directFrameMode) {
                        cameraControlWidget.pushFrame(frameCopy);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(frameCopy, 0, frameCopy.length);
                                videoView.showFrame(bitmap);
                            }
                        });

                    }
                }

                if (bizhangView != null && bizhangView.isRunning()) {
                    // The detector decodes its own Bitmap from the original frame, synchronously
                    // on the callback thread, and only while it is running.
                    bizhangView.detect(BitmapFactory.decodeByteArray(frame, 0, frame.length));
                }

            } else if (application.getDeviceConfig().getVideoFormat() == 1) {
                if (cameraPanel != null && cameraPanel.isStarted()) {
                    cameraPanel.decode(frame);
                }
            }

        }
    };

    private MicroTrimView.ProgressListener trimListenerOne = new MicroTrimView.ProgressListener() {
        @Override
        public void onTrimChanged(int value) {
            // The saved key follows the swap setting, so the stored value belongs to the channel
            // that receives it below. When swapped, this listener writes trim2 and drives
            // setTrim2.
            if (application.isTrimSaveEnabled()) {
                if (application.isTrimSwapped()) {
                    PrefsUtil.putInt(getContext(), "trim2", value);
                } else {
                    PrefsUtil.putInt(getContext(), "trim1", value);
                }
            }

            // The controller is updated whether or not saving is enabled, so droneController must
            // already be set.
            if (application.isTrimSwapped()) {
                droneController.setTrim2(value);
            } else {
                droneController.setTrim1(value);
            }


        }
    };

    /**
     * This mirrors trimListenerOne. Unswapped it owns trim2 and swapped it owns trim1, so the two
     * listeners never drive the same channel.
     */
    private MicroTrimView.ProgressListener trimListenerOneSwap = new MicroTrimView.ProgressListener() {
        @Override
        public void onTrimChanged(int value) {
            if (application.isTrimSaveEnabled()) {
                if (application.isTrimSwapped()) {
                    PrefsUtil.putInt(getContext(), "trim1", value);
                } else {
                    PrefsUtil.putInt(getContext(), "trim2", value);
                }
            }

            if (application.isTrimSwapped()) {
                droneController.setTrim1(value);
            } else {
                droneController.setTrim2(value);
            }

        }
    };

    /**
     * Both trimListener and trimListenerTwo save to trim4 and call setTrim4.
     */
    private MicroTrimView.ProgressListener trimListener = new MicroTrimView.ProgressListener() {
        @Override
        public void onTrimChanged(int value) {
            if (application.isTrimSaveEnabled()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }

            droneController.setTrim4(value);
        }
    };

    private MicroTrimView.ProgressListener trimListenerTwo = new MicroTrimView.ProgressListener() {
        @Override
        public void onTrimChanged(int value) {
            if (application.isTrimSaveEnabled()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }

            droneController.setTrim4(value);
        }
    };


    private Runnable recordTickRunnable = new Runnable() {
        @Override
        public void run() {
            // minZoom accumulates recording time in seconds. Each tick adds 0.04, which matches a
            // 40 ms tick, so at frameRate 25 it takes 25 ticks to add 1.0 and raise recordSeconds
            // by one.
            minZoom += 0.04F;
            recordSeconds = (int) minZoom;
            // frameRate must not be zero or this division throws. At 25 the tick is 1000 / 25 = 40
            // ms.
            frameIntervalMs = 1000 / frameRate;

            String duration = TimeFormatter.formatDuration(recordSeconds);
            recordTimeText.setText(duration);
            // 录像时红点每秒闪烁
            if (recordSeconds % 2 == 0) {
                recordDotImage.setBackgroundResource(0);
            } else {
                recordDotImage.setBackgroundResource(R.mipmap.ic_red_dot);
            }
            // The runnable reposts itself, so it keeps ticking until it is removed from uiHandler.
            uiHandler.postDelayed(VideoFragment.this.recordTickRunnable, frameIntervalMs);


        }
    };


    private SeekBar.OnSeekBarChangeListener altitudeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values below 15 are raised to 15 before they are shown and stored. The bar itself
            // stays where the user left it.
            if (progress < 15) {
                progress = 15;
            }

            // Stored limits stay in metres; feet are for display only and are truncated. For
            // example, progress 100 shows "328ft" and the clamped 15 shows "49ft".
            double displayValue = (double) progress;
            String unit = "m";
            if (imperialUnits) {
                displayValue = progress * 3.28;
                unit = "ft";
            }
            // brightnessBar sets heightLimit, contrastBar sets distanceLimit and saturationBar
            // sets returnHeight, each with its own label.
            if (seekBar == brightnessBar) {
                distanceLabel1.setText((int) displayValue + unit);
                droneController.getDroneInfo().heightLimit = progress;
            } else if (seekBar == contrastBar) {
                distanceLabel2.setText((int) displayValue + unit);
                droneController.getDroneInfo().distanceLimit = progress;
            } else if (seekBar == saturationBar) {
                distanceLabel3.setText((int) displayValue + unit);
                droneController.getDroneInfo().returnHeight = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            if (seekBar != brightnessBar) {
                if (seekBar != contrastBar) {
                    if (seekBar == saturationBar) {
                    }
                }
            }
        }
    };

    /**
     * This only updates the value labels; nothing is sent to the device here.
     */
    private SeekBar.OnSeekBarChangeListener cameraSettingListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String value = "自动";
            // Progress 0 keeps the "auto" label for white balance and ISO. Progress outside the
            // listed cases shows an empty string.
            if (seekBar == sharpnessBar) {//白平衡
                switch (progress) {
                    case 0:
                        break;
                    case 1:
                        value = "日光";
                        break;
                    case 2:
                        value = "多云";
                        break;
                    case 3:
                        value = "荧光灯";
                        break;
                    case 4:
                        value = "白炽灯";
                        break;
                    default:
                        value = "";
                        break;
                }
                recordingText.setText(value);
            } else if (seekBar == hueBar) {//ISO
                switch (progress) {
                    case 0:
                        break;
                    case 1:
                        value = "200";
                        break;
                    case 2:
                        value = "400";
                        break;
                    case 3:
                        value = "800";
                        break;
                    case 4:
                        value = "1600";
                        break;
                    case 5:
                        value = "3200";
                        break;
                    default:
                        value = "";
                        break;
                }
                infoText.setText(value);
            } else if (seekBar == volumeBar) {//曝光补偿
                // The label is progress minus 2, so positions 0..4 show -2..2.
                switch (progress) {
                    case 0:
                        value = "-2";
                        break;
                    case 1:
                        value = "-1";
                        break;
                    case 2:
                        value = "0";
                        break;
                    case 3:
                        value = "1";
                        break;
                    case 4:
                        value = "2";
                        break;
                    default:
                        value = "";
                        break;
                }
                durationLabel.setText(value);
            }
        }


        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public int countdownDuration = 0;

    private int recordSeconds = 0;
    private float minZoom = 0.0f;

    VideoDecoder cameraPanel;
    private float zoomScale = 1.0f;
    int panoramaProgress;
    ImageView gestureThumbImage;
    Bitmap previewBitmap;
    FrameStabilizer cameraControlWidget;
    GestureDetector2 bizhangView;

    float currentScale = 1.0f;
    float rotation = 0.0f;

    private double pinchStartSpacing;//两指缩放的起始间距
    private double gestureStartValue;
    private double gestureCurrentValue;
    private float dragOriginX = 0.0f;
    private float dragOriginY = 0.0f;

    float offsetX = 0.0f;
    float offsetY = 0.0f;

    private float touchDownX = 0.0f;
    private float touchDownY = 0.0f;
    private long lastTouchDownTime;//点击的时间


    private boolean isMultiTouch = false;
    private boolean flowMode;//是否选择流动模式
    private boolean isZoomReset = false;
    boolean panoramaReady;

    View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {

        // Every event is consumed. A down event selects a target only while the detector is
        // running and allows selection.
        public boolean onTouch(View view, MotionEvent event) {
            int n = event.getActionMasked();
            if (n == MotionEvent.ACTION_DOWN) {
                if (bizhangView != null) {
                    if (bizhangView.isRunning()) {
                        if (bizhangView.isSelectable()) {
                            bizhangView.selectTarget(event.getX(), event.getY());
                            return true;
                        }
                    }
                }
            }
            return true;
        }
    };


    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int n = event.getActionMasked();
            switch (n) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // gestureStartValue is the reference point for the flow-mode scale computed on
                    // move.
                    gestureStartValue = LanguageUtil.offset(event);
                    long now1 = System.currentTimeMillis();//获取系统时间
                    isZoomReset = false;
                    // 单指双击复位缩放
                    if (now1 - lastTouchDownTime < 300) {
                        if (isMultiTouch == false) {
                            resetZoom();
                        }
                    }
                    // The time is stored after the check, so the next down is measured against
                    // this one. Two downs less than 300 ms apart count as a double tap.
                    lastTouchDownTime = now1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The spacing when the second finger goes down is the pinch baseline.
                    pinchStartSpacing = LanguageUtil.spacing(event);
                    isMultiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isMultiTouch) {
                        if (flowMode) {
                            gestureCurrentValue = LanguageUtil.offset(event);
                            // Flow-mode scale adds the drag offset, in screen widths, times 10 to
                            // zoomScale. For example, a drag of one tenth of the screen width adds
                            // 1.0.
                            float scale = (float) (zoomScale + (gestureCurrentValue - gestureStartValue) / MainApplication.screenWidth * 10.0D);
                            currentScale = scale;
                            setZoomScale(scale);
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            // Rotation follows the angle of the raw touch point around the screen
                            // centre.
                            int angle = LanguageUtil.angle(rawX, rawY, MainApplication.screenWidth / 2.0F, MainApplication.screenHeight / 2.0F);
                            videoView.setRotation(angle);
                            rotation = (float) angle;
                        } else {
                            // Displacement is down point minus current point, so dragging right or
                            // down gives negative values.
                            float dx = touchDownX - event.getX();
                            float dy = touchDownY - event.getY();
                            panView(dx, dy);
                        }
                    } else {
                        if (!flowMode) {
                            zoomLabel.setVisibility(View.VISIBLE);
                            // Pinch scale adds the spacing change times 3, divided by the view
                            // width, to zoomScale. Spreading the fingers by a third of the view
                            // width adds 1.0.
                            double delta = (LanguageUtil.spacing(event) - pinchStartSpacing) * 3.0;
                            float scale = (float) (delta / (double) videoView.getWidth() + zoomScale);
                            setZoomScale(scale);

                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Any pointer going up ends multi-touch mode, even while two or more fingers
                    // remain down.
                    isMultiTouch = false;
                    zoomLabel.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    long elapsed = System.currentTimeMillis() - lastTouchDownTime;
                    double distance = LanguageUtil.distance(event.getY(), touchDownY);
                    if (flowMode) {//选择流动模式执行旋转功能
                        if (elapsed < 200 && distance > MainApplication.screenHeight / 3.0F) {
                            // 快速滑动时不复位旋转
                            float x = touchDownX;
                            float center = MainApplication.screenWidth / 2.0F;
                            int side = x > center ? 1 : x == center ? 0 : -1;
                        } else if (isZoomReset) {
                            float x = touchDownX;
                            float f = MainApplication.screenWidth / 2.0F;
                            // Releasing on the right half snaps rotation to 0 and on the left half
                            // to 180, and the scale returns to 1.
                            if (x >= f) {
                                videoView.setRotation(0);
                                rotation = 0.0F;
                            } else {
                                videoView.setRotation(180);
                                rotation = 180.0F;
                            }

                            videoView.setScale(1.0F, 1.0F);
                            currentScale = 1.0F;
                        }
                    }
                    // These resets run on every up event in both modes, so the next gesture starts
                    // from the current zoomScale and pan offset.
                    touchDownX = 0.0F;
                    touchDownY = 0.0F;
                    currentScale = zoomScale;
                    dragOriginX = offsetX;
                    dragOriginY = offsetY;
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };


    private boolean isFilterShown = false;
    private int filterMode = 0;

    private Runnable clearPreviewRunnable = new Runnable() {

        public void run() {
            // The ImageView drops the bitmap before it is recycled, because drawing a recycled
            // bitmap throws.
            gestureThumbImage.setImageBitmap(null);
            gestureThumbImage.setVisibility(View.GONE);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                // Nulling the field stops a later run from recycling the same bitmap again.
                previewBitmap = null;
                System.gc();
            }

        }
    };


    Song currentSong;

    boolean isSongPlaying = false;
    int mergeFrameCount = 10;

    int panoramaStep = 0;

    int pageNumber = 1;

    /**
     * 全景图片
     */
    List<FileInfo> fileList = new LinkedList<>();

    private OnItemClickListener thumbItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger.warning(className, "全景 onItemClick pos =" + position + ", " + thumbAdapter.getItemCount());
            // Merging needs more than two thumbnails and the ready flag. panoramaReady is cleared
            // before mergePicture, so further taps are ignored until it is set again.
            if (thumbAdapter != null && thumbAdapter.getItemCount() > 2) {
                if (panoramaReady) {
                    ToastUtils.showToast(getString(R.string.wait_a_moment));
                    dialogText.setText(R.string.wait_a_moment);
                    panoramaProgress = 0;
                    panoramaReady = false;
                    mergePicture();
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };

    String currentFileName = "";
    private int frameRate = 25;
    private int frameIntervalMs = 40;

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.info(className, "onActivityCreated");
        CommandDispatcher.getInstance().addListener(this);
        isRtspMode = PrefsUtil.getPreferences(application).getBoolean("rtsp_state", false);
        DeviceClientHolder.getClient().tryToRequestRecordState(new SendResponse() {
            @Override
            public void onResponse(Integer value) {
                // Only a response value of 1 counts as sent; anything else is only logged.
                if (value.intValue() != 1) {
                    Logger.debug(className, "Send failed!!!");
                }
            }
        });
        if (PrefsUtil.getPreferences(application).getBoolean("debug_settings", false)) {
            // The overlay is created and bound to videoView once, then reused for every later show
            // and hide.
            if (debugOverlay == null) {
                debugOverlay = new VideoDebugOverlay();
                debugOverlay.bindVideoView(videoView);
            }
            debugOverlay.show(hudView);
        } else if (debugOverlay != null) {
            debugOverlay.hide(hudView);
        }
        // 经纬度以 1E7 倍的整数保存
        droneLatitude = PrefsUtil.getPreferences(getContext()).getInt("drone_latitude", 0) / 1E07;
        droneLongitude = PrefsUtil.getPreferences(getContext()).getInt("drone_longitude", 0) / 1E07;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes send message 2562 after 600 ms, but only while a device is connected.
        if (requestCode == 4133) {
            if (application.isDeviceConnected()) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2562), 600L);
            }
        } else if (requestCode == 4135) {
            // On return from this request the command listener is re-registered, and the TF card
            // and camera type are read again before the message is sent.
            CommandDispatcher.getInstance().addListener(this);
            checkTfCard();
            cameraType = application.getDeviceConfig().getCameraType();
            if (application.isDeviceConnected()) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2562), 600L);
            }
        } else if (resultCode == -1 && requestCode == 10086 && intent != null && intent.getParcelableExtra("data") != null) {
            currentSong = (Song) intent.getParcelableExtra("data");
            updateMusicSelection(true);
        }
    }
}
