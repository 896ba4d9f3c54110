package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.sdk.connection.CommandCallback;
import com.ixdafen.sdk.control.DroneController;
import com.ixdafen.event.CommandListener;
import com.ixdafen.sdk.image.util.BitmapTransformer;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.FrameProcessor;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.YuvToRgbConverter;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.P2pManager;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.WifiHelper;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.nortavel.ImageStitcher;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Live video screen. It hosts gesture detection over the decoded stream, panorama stitching, the
 * expandable map and the status read-outs.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener,
        OnSendStateListener,
        CommandCallback.ConnectionListener,
        CommandListener<CmdInfo>,
        VideoExporter.ExportListener {
    private TextView distanceLabel2;
    private AppCompatButton confirmButtonA;
    private RectView rectView;
    private TextView distanceLabel3;
    private AppCompatButton confirmButtonB;
    private IjkVideoView videoView;
    boolean frameProcessEnabled;
    private ShareTextureView shareTextureView;
    private TextView panoramaTipText;
    private SeekBar brightnessBar;
    private TextView gpsModeText;
    private SeekBar contrastBar;
    private AppCompatImageButton adjustRtsResolutionButton;
    private SeekBar saturationBar;
    private boolean mapExpanded;
    private TextView angleText;
    private boolean useImperialUnits;
    private TextView distanceText;
    private TextView gpsDroneSpeedText;
    private TextView gpsDroneHeightText;
    private TextView gpsDroneWeixingText;
    private TextView batteryLevelText;
    private RadioGroup modeRadioGroup;
    private TextView gpsDroneBatText;
    ImageView gpsStatusIcon;
    private boolean recordState;
    private boolean isRtspMode;
    ImageView gpsDroneWeixingImage;
    private TextView statusText;
    private boolean voiceOpen;
    ImageView gpsDroneDiciImage;
    private RadioButton firstModeRadio;
    ImageView batteryIcon;
    VideoDecoder cameraPanel;
    private RadioButton secondModeRadio;
    GestureDetector2 gestureController;
    FrameProcessor cameraControlWidget;
    private DroneController droneController;
    private RadioButton thirdModeRadio;
    private RelativeLayout bottomLayout;
    private boolean started;
    private RadioButton fourthModeRadio;
    private RelativeLayout gpsMapLayout;
    private boolean keepAspectRatio;
    private RelativeLayout gpsMapSetLayout;
    private LinearLayout bottomBar;
    private RelativeLayout bottomLayout2;
    private LinearLayout resolutionLayout;
    RecyclerView thumbnailList;
    private TextView emptyLabel;
    private DeviceMediaThumbAdapter thumbAdapter;
    private LinearLayout bizhangTip;
    private LinearLayout gpsStateLayout;
    int panoramaShotCount;
    private LinearLayout funcLayout;
    private LinearLayout funcLeftLayout;
    private PagerSettingAdapter settingAdapter;
    private SwitchButton limitNewerSwitch;
    private LinearLayout sideLayout;
    private ImageStitcher openCvProcessor;
    private SwitchButton modeSwitch;
    private boolean channel2Clamped;
    private SwitchButton unitSwitch;
    RxMapView mapView;
    Bitmap panoramaThumbnail;
    private View functionLeftView;
    private TextView distanceLabel1;
    private View functionRightView;
    AppCompatImageButton menuButton;
    private int selectedMode = 1;
    /**
     * Default frame size, used for decoder setup, YUV conversion and overlay scaling until
     * changed.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int previewState = 0;
    private int cameraType = 0;
    /**
     * These are only initial values. initTrackingView recomputes both scales from the real surface
     * size.
     */
    private float scaleX = MainApplication.screenWidth / 1280;
    private float heightScale = MainApplication.screenHeight / 720;
    int panoramaFrameCount = 10;
    int panoramaStep = 0;
    int frameStep = 1;
    /**
     * This one list instance is handed to the thumbnail adapter, and it is cleared in place before
     * being handed over again.
     */
    List<FileInfo> fileList = new LinkedList<>();

    /**
     * Stitches the captured panorama frames into one photo on a background thread and posts every
     * view change back through uiHandler. With no stitcher it only deletes the temp files.
     */
    private void mergePicture() {
        if (this.openCvProcessor == null) {
            deletePanoTempFiles();
            return;
        }
        // Stitching and saving block for a long time, so they run off the UI thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Logger.info("全景", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                String picName = LanguageUtil.createPhotoName();
                String picPath = StoragePaths.cameraPath + File.separator + picName;
                ImageStitcher imageStitcher = VideoFragment.this.openCvProcessor;
                Bitmap result = imageStitcher.stitch(VideoFragment.this.application.getApplicationContext(), picPath, picName, panoramaStep, frameStep, panoramaFrameCount);
                if (result != null) {
                    // The 256x144 RGB_565 thumbnail is copied from result before saving, because
                    // result is recycled a few lines below and can't be read afterwards.
                    panoramaThumbnail = BitmapTransformer.scale(result.copy(Bitmap.Config.RGB_565, true), 256.0f, 144.0f, false);
                    LanguageUtil.saveBitmap(VideoFragment.this.application.getApplicationContext(), result, picPath, picName, 100);
                    FileIoUtils.scanMediaFile(VideoFragment.this.application.getApplicationContext(), new File(picPath), "image/jpeg");
                    // Recycling comes only after the save and media scan, since both still read
                    // the bitmap.
                    result.recycle();
                    Logger.info("全景", "MergePicture-拍照保存成功: ");

                    uiHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            LogHelper.setLogTag(VideoFragment.this.getString(R.string.save_success));
                            VideoFragment.this.thumbnailList.setVisibility(View.GONE);
                            VideoFragment.this.emptyLabel.setVisibility(View.GONE);
                            VideoFragment.this.fileList.clear();
                            VideoFragment.this.thumbAdapter.setData(VideoFragment.this.fileList);
                            VideoFragment.this.thumbAdapter.notifyDataSetChanged();
                            // On success the temp files are deleted on the UI thread, after the
                            // thumbnail list is cleared. On failure they are deleted at once on
                            // the worker thread.
                            deletePanoTempFiles();
                            uiHandler.sendEmptyMessage(2569);
                        }
                    });

                    ImageStitcher imageStitcher2 = VideoFragment.this.openCvProcessor;
                    // release is static and runs on both the success and failure paths, so the
                    // stitcher state is always freed after one attempt.
                    ImageStitcher.release();
                    // The shot count resets only after a successful stitch. After a failure it
                    // keeps its value.
                    panoramaShotCount = 0;
                } else {
                    Logger.info("全景", "MergePicture-拍照合成失败: ");
                    deletePanoTempFiles();

                    uiHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            LogHelper.setLogTag(VideoFragment.this.getString(R.string.failure_photo));
                            VideoFragment.this.panoramaTipText.setVisibility(View.GONE);
                            VideoFragment.this.thumbnailList.setVisibility(View.GONE);
                            VideoFragment.this.emptyLabel.setVisibility(View.GONE);
                            VideoFragment.this.fileList.clear();
                            VideoFragment.this.thumbAdapter.setData(VideoFragment.this.fileList);
                            VideoFragment.this.thumbAdapter.notifyDataSetChanged();
                        }
                    });

                    ImageStitcher imageStitcher3 = VideoFragment.this.openCvProcessor;
                    ImageStitcher.release();
                }
            }
        }).start();
    }

    /**
     * Applies the device settings, touching the voice icon, device name and file list only when
     * their value has changed. With null settings it only logs, and no change is announced.
     */
    private void refreshDeviceSettings() {
        AppSettings settings = this.application.getDeviceSettingInfo();
        if (settings != null) {
            if (this.recordState != settings.isRecordState()) {
                this.recordState = settings.isRecordState();
            }
            if (this.voiceOpen != settings.isVoiceOpen()) {
                this.voiceOpen = settings.isVoiceOpen();
                updateVoiceControlIcon();
            }
            settings.isStreamOpen();
            if (this.cameraType != settings.getCameraType()) {
                this.cameraType = settings.getCameraType();
                updateDeviceName();
                // A camera type change means a different file set, so the list is requested again.
                requestFileList();
            }
            updateResolutionIcon();
            this.application.notifySettingsChanged();
            return;
        }
        Logger.error(this.className, "Device setting info is null");
    }

    /**
     * Toggles between the expanded map view and the normal preview by moving bottomLayout2 between
     * gpsMapLayout and bottomLayout. The map is paused while views move and resumed afterwards.
     */
    private void togglePreviewExpand() {
        try {
            resetZoom();
            this.resolutionLayout.setVisibility(View.GONE);
            // mapExpanded flips before any view is moved, and an IllegalStateException from below
            // is swallowed with the flag already flipped.
            boolean z = !this.mapExpanded;
            this.mapExpanded = z;
            if (z) {
                this.mapView.setGesturesEnabled(false);
                this.mapView.pauseMap();
                // A view can have only one parent, so bottomLayout2 is detached before addView.
                // Without this, addView throws IllegalStateException.
                ViewGroup parent = (ViewGroup) this.bottomLayout2.getParent();
                if (parent != null) {
                    parent.removeView(this.bottomLayout2);
                }
                // Index 0 puts bottomLayout2 first among the children, so it is drawn beneath the
                // others.
                this.gpsMapLayout.addView(this.bottomLayout2, 0);
                this.gpsMapLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_in));
                this.gpsMapLayout.setVisibility(View.VISIBLE);
                this.gpsMapSetLayout.setVisibility(View.VISIBLE);
                this.bottomBar.setVisibility(View.INVISIBLE);
                this.confirmButtonB.setVisibility(View.INVISIBLE);
                this.shareTextureView.setVisibility(View.VISIBLE);
                // The control background is set only while no video is playing. With uiStyle 0
                // only ctrlBackground 0 to 3 pick an image, and any other value leaves the
                // background unchanged.
                if (!isVideoPlaying()) {
                    if (MainApplication.uiStyle == 0) {
                        if (MainApplication.ctrlBackground == 0) {
                            this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.ctrlBackground == 1) {
                            this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.ctrlBackground == 2) {
                            this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.ctrlBackground == 3) {
                            this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (MainApplication.uiStyle == 1) {
                        this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (MainApplication.uiStyle == 2) {
                        this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (MainApplication.uiStyle == 3) {
                        this.confirmButtonA.setBackgroundResource(R.mipmap.bg_background_4drc);
                    }
                }
                this.mapView.resumeMap();
                this.mapView.setMyLocationConfiguration(false);
            } else {
                // On collapse, reparenting and visibility changes wait for onAnimationEnd so the
                // scale-out animation plays on the still-filled layout.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationStart(Animation animation2) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationRepeat(Animation animation2) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationEnd(Animation animation2) {
                        VideoFragment.this.mapView.pauseMap();
                        ViewGroup parent2 = (ViewGroup) VideoFragment.this.bottomLayout2.getParent();
                        if (parent2 != null) {
                            parent2.removeView(VideoFragment.this.bottomLayout2);
                        }
                        VideoFragment.this.bottomLayout.addView(VideoFragment.this.bottomLayout2, 0);
                        VideoFragment.this.gpsMapLayout.setVisibility(View.GONE);
                        VideoFragment.this.gpsMapSetLayout.setVisibility(View.GONE);
                        VideoFragment.this.bottomBar.setVisibility(View.VISIBLE);
                        if (MainApplication.confirmButtonVisible) {
                            VideoFragment.this.confirmButtonB.setVisibility(View.VISIBLE);
                        } else {
                            VideoFragment.this.confirmButtonB.setVisibility(View.INVISIBLE);
                        }
                        VideoFragment.this.shareTextureView.setVisibility(View.GONE);
                        // A transparent color plus alpha 0 clears the control background that the
                        // expand branch may have set.
                        VideoFragment.this.confirmButtonA.setBackgroundColor(0);
                        VideoFragment.this.confirmButtonA.getBackground().setAlpha(0);
                        VideoFragment.this.mapView.resumeMap();
                        VideoFragment.this.mapView.setMyLocationConfiguration(true);
                    }
                });
                this.gpsMapLayout.setAnimation(animation);
                this.gpsMapLayout.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e2) {
        }
    }

    private void updateDeviceName() {
        String name;
        // Connection type 1 names the device by client address. Otherwise the P2P device name is
        // used, falling back to the formatted Wi-Fi SSID when that name is empty.
        if (this.application.getConnectType() == 1) {
            name = DeviceClientHolder.getClient().getAddress();
        } else {
            WifiP2pDevice device = P2pManager.getInstance(getContext()).getConnectedDevice();
            String name2 = device != null ? device.deviceName : "";
            if (TextUtils.isEmpty(name2) && this.wifiHelper.getConnectionInfo() != null) {
                name2 = WifiHelper.formatSsid(this.wifiHelper.getConnectionInfo().getSSID());
            }
            name = name2;
        }
        if (!TextUtils.isEmpty(name)) {
            // The device name prefix is stripped before display. The title is shown only outside
            // GPS mode.
            String title = name.replace(ActivityCallback.DEVICE_NAME_PREFIX, "");
            // Front and rear view suffixes are built but not shown
            String frontTitle = "(" + this.application.getString(R.string.front_view) + ")";
            if (this.application.getDeviceSettingInfo().getCameraType() == 1) {
                String rearTitle = "(" + getString(R.string.rear_view) + ")";
            }
            if (!this.application.gpsMode) {
                this.gpsModeText.setText(title);
            }
        }
    }

    /**
     * Builds the three distance labels from the brightness, contrast and saturation bars, in
     * metres or feet depending on useImperialUnits.
     */
    private void updateDistanceLabels() {
        double va = this.brightnessBar.getProgress();
        double vb = this.contrastBar.getProgress();
        double vc = this.saturationBar.getProgress();
        // Each slider value is raised to at least 15 before conversion. The int cast truncates, so
        // progress 10 gives 15 m, or 15 x 3.28 = 49.2, shown as "49ft".
        if (va < 15.0d) {
            va = 15.0d;
        }
        if (vb < 15.0d) {
            vb = 15.0d;
        }
        if (vc < 15.0d) {
            vc = 15.0d;
        }
        String unit = "m";
        if (this.useImperialUnits) {
            va *= 3.28d;
            vb *= 3.28d;
            vc *= 3.28d;
            unit = "ft";
        }
        this.distanceLabel1.setText(((int) va) + unit);
        this.distanceLabel2.setText(((int) vb) + unit);
        this.distanceLabel3.setText(((int) vc) + unit);
    }

    private void updateResolutionIcon() {
        int currentLevel;
        String[] resolutions;
        // RTSP mode and record mode read separate resolution levels and lists.
        if (this.isRtspMode) {
            currentLevel = LanguageUtil.getRtspResolutionLevel();
            resolutions = LanguageUtil.getRtspResolutions();
        } else {
            currentLevel = LanguageUtil.getRecordResolutionLevel();
            resolutions = LanguageUtil.getRecordResolutions();
        }
        // A null or empty resolution list hides the button instead of showing an icon for an
        // unknown level.
        if (resolutions != null && resolutions.length > 0) {
            this.adjustRtsResolutionButton.setVisibility(View.VISIBLE);
            this.adjustRtsResolutionButton.setImageResource(LanguageUtil.getResolutionIcon(currentLevel));
            Logger.info(this.className, "updateResolutionIcon currentLevel=" + currentLevel);
            return;
        }
        Logger.warning(this.className, "resolutions is null");
        this.adjustRtsResolutionButton.setVisibility(View.GONE);
    }

    private void refreshTitle() {
        updateDeviceName();
    }

    private void initTrackingView() {
        // The detector and its callback are created once. Layout and scaling below are recomputed
        // on every call.
        if (this.gestureController == null) {
            this.gestureController = new GestureDetector2(this.application.getApplicationContext(), this.application.getDeviceSettingInfo().getDeviceType());
            this.gestureController.setCallback(new GestureDetector2.DetectorCallback() {
                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onGestureRect(final Rect detectRect) {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.setValue(detectRect);
                            ((MainActivity) VideoFragment.this.getActivity()).handleGesture(detectRect, VideoFragment.this.gestureController.getGestureType(), true, true, !VideoFragment.this.gestureController.isPaused(), VideoFragment.this.videoView.getWidth(), VideoFragment.this.videoView.getHeight());
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onGestureRects(final List<Rect> detectRects) {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.setRects(detectRects, "R");
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onNoGesture() {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.reset();
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onStableChanged(final boolean isStable) {
                    Message msg = new Message();
                    msg.what = 2585;
                    if (isStable) {
                        if (VideoFragment.this.bizhangTip.getVisibility() != View.VISIBLE) {
                            VideoFragment.this.channel2Clamped = true;
                            msg.arg1 = 1;
                            // Pending 2585 messages are cleared before the arg1 = 1 message is
                            // sent. If the gesture turns stable again within 4000 ms, the delayed
                            // arg1 = 2 message from the unstable branch is cancelled instead of
                            // arriving late.
                            VideoFragment.this.uiHandler.removeMessages(2585);
                            VideoFragment.this.uiHandler.sendMessage(msg);
                        }
                        // Cap the control value at 128 while the gesture is held
                        if ((VideoFragment.this.droneController.getControlValue() & 255) > 128) {
                            VideoFragment.this.droneController.setControlValue(128);
                        }
                        VideoFragment.this.droneController.setGestureControl(true);
                    } else {
                        msg.arg1 = 2;
                        // The arg1 = 2 message waits 4000 ms, while gesture control is switched
                        // off at once.
                        VideoFragment.this.uiHandler.sendMessageDelayed(msg, 4000L);
                        VideoFragment.this.droneController.setGestureControl(false);
                    }
                }
            });
        }
        RelativeLayout.LayoutParams rectParams = (RelativeLayout.LayoutParams) this.rectView.getLayoutParams();
        // -1 is MATCH_PARENT. With keepAspectRatio the overlay height follows the video surface,
        // so rectangles line up with the picture and not the whole view.
        if (this.keepAspectRatio) {
            rectParams.width = -1;
            rectParams.height = this.videoView.getSurfaceHeight();
            this.rectView.setLayoutParams(rectParams);
        } else {
            rectParams.width = -1;
            rectParams.height = -1;
            this.rectView.setLayoutParams(rectParams);
        }
        // The scales map frame pixels to surface pixels. A 1920x1080 surface over a 1280x720 frame
        // gives 1.5 on both axes.
        this.scaleX = (float) this.videoView.getSurfaceWidth() / this.videoWidth;
        this.heightScale = (float) this.videoView.getSurfaceHeight() / this.videoHeight;
        this.gestureController.setScale(this.scaleX, this.heightScale);
        this.gestureController.setFrameSize(this.videoWidth, this.videoHeight);
    }

    private void initDetector() {
        // The decoder and its frame callback are created once. Each decoded frame is fanned out to
        // the gesture detector and the frame processor.
        if (this.cameraPanel == null) {
            this.cameraPanel = new VideoDecoder(this.application.getApplicationContext());
            this.cameraPanel.setDetectorCallBack(new ValueCallback() {
                @Override // com.ixdafen.callback2.ValueCallback
                public void onResult(Object result) {
                    byte[] data = (byte[]) result;
                    if (VideoFragment.this.gestureController != null) {
                        // The gesture detector and the frame processor each get their own copy of
                        // the frame, so neither can see the other's changes or alter the caller's
                        // buffer.
                        byte[] temp = new byte[data.length];
                        System.arraycopy(data, 0, temp, 0, data.length);
                        VideoFragment.this.gestureController.detect(temp);
                    }
                    if (VideoFragment.this.cameraControlWidget != null) {
                        if (VideoFragment.this.frameProcessEnabled) {
                            byte[] temp2 = new byte[data.length];
                            System.arraycopy(data, 0, temp2, 0, data.length);
                            VideoFragment.this.cameraControlWidget.process(temp2);
                            // When frame processing is on, the YUV-to-bitmap conversion and
                            // captureFrame are skipped for this frame.
                            return;
                        }
                        // The frame is read as videoWidth x videoHeight, so data must match the
                        // size last passed to setVideoSize.
                        Bitmap bm = YuvToRgbConverter.getInstance().convert(data, VideoFragment.this.videoWidth, VideoFragment.this.videoHeight);
                        VideoFragment.this.videoView.captureFrame(bm);
                    }
                }
            });
        }
        // The size is set before initDecoder on every call, even when the decoder already exists,
        // so a changed video size reaches the decoder.
        this.cameraPanel.setVideoSize(this.videoWidth, this.videoHeight);
        this.cameraPanel.initDecoder();
    }

    /**
     * Outside GPS mode bottomLayout is INVISIBLE rather than GONE, so it keeps its space, and the
     * limit switch is disabled.
     */
    private void updateViewVisibility() {
        if (!this.application.gpsMode) {
            this.bottomLayout.setVisibility(View.INVISIBLE);
            this.gpsModeText.setText(((MainActivity) getActivity()).wifiSsid);
            this.functionLeftView.setVisibility(View.VISIBLE);
            this.functionRightView.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
            this.limitNewerSwitch.setEnabled(false);
            return;
        }
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.gpsStatusIcon.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.angleText.setVisibility(View.VISIBLE);
        this.distanceText.setVisibility(View.VISIBLE);
        this.gpsDroneHeightText.setVisibility(View.VISIBLE);
        this.gpsDroneSpeedText.setVisibility(View.VISIBLE);
        this.gpsDroneWeixingText.setVisibility(View.VISIBLE);
        this.gpsDroneWeixingImage.setVisibility(View.VISIBLE);
        this.batteryIcon.setVisibility(View.VISIBLE);
        this.gpsDroneBatText.setVisibility(View.VISIBLE);
        // Only droneType 3 shows the battery level and dici image and disables the limit switch.
        // For other types the switch is left as it was.
        if (this.application.droneType == 3) {
            this.batteryLevelText.setVisibility(View.VISIBLE);
            this.gpsDroneDiciImage.setVisibility(View.VISIBLE);
            this.limitNewerSwitch.setEnabled(false);
        } else {
            this.batteryLevelText.setVisibility(View.GONE);
            this.gpsDroneDiciImage.setVisibility(View.GONE);
        }
        this.functionLeftView.setVisibility(View.GONE);
        this.functionRightView.setVisibility(View.GONE);
        this.funcLayout.setVisibility(View.VISIBLE);
        this.funcLeftLayout.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.gpsStateLayout.setVisibility(View.VISIBLE);
        this.bottomLayout2.setVisibility(View.VISIBLE);
    }
}
