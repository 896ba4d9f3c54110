/*
 * Runs the drone camera view: it connects to the camera through the shared connection, builds the
 * live stream parameters, switches the screen between the full video view and a small
 * preview-plus-map layout, shows distance and recording readouts, and stitches captured pictures
 * into a panorama. initCameraSession must run first, because it fills the session helper fields
 * and the event listener that registerCameraListeners and createStreamParam dereference.
 * Worker-thread results, such as the stitched panorama, reach the views only through runnables
 * posted to eventHandler. fileList is shared with thumbAdapter, so the list is cleared and the
 * adapter is handed it again whenever a merge finishes.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.core.callback.MenuClickCallback;
import com.ixdafen.core.camera.operation.CameraFunction;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.core.camera.operation.CameraStatus;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.pancam.session.Constants2;
import com.ixdafen.core.camera.stream.StreamUrlParser;
import com.ixdafen.core.camera.task.CameraTaskManager;
import com.ixdafen.core.camera.task.FirmwareUpdater;
import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.core.image.bitmap.BitmapTransformer;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.icatch.data.entity.StreamParamEntity;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.evsalor.reliant.customer.type.ICatchH264StreamParam;
import com.evsalor.reliant.customer.type.ICatchJPEGStreamParam;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.nortavel.ImageStitcher;

import java.io.File;
import java.util.List;

public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    private TextView statusText;
    private LinearLayout bottomBar;
    private StreamingControl streamController;
    private TextView distanceTextThird;
    private LinearLayout bottomBarLayout;
    private PreviewStreamController deviceState;
    CameraSession camera;
    private RelativeLayout extraPanel;
    RecyclerView mediaRecyclerView;
    private FileHelper cameraControl;
    private RelativeLayout gpsMapLayout;
    private TextView emptyMediaText;
    private CameraFunction cameraFunction;
    private RelativeLayout gpsMapSetLayout;
    private DeviceMediaThumbAdapter thumbAdapter;
    private CameraStatus cameraStatus;
    private TextView evText;
    private RelativeLayout mapContainerLayout;
    private CameraTaskManager cameraController;
    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    private SeekBar thirdSeekBar;
    private SeekBar evSeekBar;
    RxMapView mapView;
    private RadioGroup radioGroup;
    private IjkVideoView videoView;
    private ShareTextureView textureView;
    private AppCompatButton gpsViewsButton;
    private ImageView coverImage;
    private AppCompatButton offlineButton;
    private boolean autoCaptureEnabled;
    private RadioButton radioButtonOne;
    private RadioButton defaultRadio;
    private TextView recordTimeText;
    private View rootView;
    private TextView labelTwo;
    /**
     * Flipped at the start of every togglePreviewLayout call; true means the map container sits in
     * gpsMapLayout and the small preview layout is showing.
     */
    private boolean cameraPreviewActive;
    private RadioButton photoModeButton2;
    private boolean isActive;
    private RadioButton photoModeButton3;
    private boolean useFeet;
    private TextView infoText;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    int currentPageIndex;
    private View contentView;
    private ImageStitcher openCvProcessor;
    private PagerSettingAdapter settingAdapter;
    private SwitchButton autoSwitch;
    private TextView labelThree;
    private ImageView avatarBackground;
    private SwitchButton gridSwitch;
    private Bitmap previewBitmap;
    private SwitchButton fullViewSwitch;
    private SwitchButton mapSwitch;
    private CircleImageView avatarImage;
    private FirmwareUpdater cameraEventListener;
    private TextView distanceText2;
    private TextView hideRightLabel;
    private CameraDevice cameraSession;
    private int currentMode = 1;
    /**
     * Mirrors the device mode held in AppSettings, and is refreshed only by syncDeviceState.
     */
    private int deviceMode = 0;
    private MenuClickCallback menuClickListener;
    private Runnable dotBlinkRunnable;
    private int elapsedSeconds;
    private float durationSeconds;
    /**
     * When true, resetRecordTimer also stops the countdown and the music player.
     */
    boolean isFolded;
    /**
     * mergeCount, loadedCount and mediaPage are passed unchanged to the stitcher as its count and
     * page arguments.
     */
    int mergeCount;
    int loadedCount;
    int mediaPage;
    List<FileInfo> fileList;
    /**
     * Frame rate for the default 1280x720 H.264 stream; createStreamParam overwrites it with the
     * last parsed frame rate.
     */
    private int frameRate2;
    /**
     * Set once registration succeeds and never cleared in this code, so the event codes are
     * registered only once for this fragment.
     */
    private boolean commandsRegistered;
    /**
     * videoWidth2, videoHeight2, videoFps and curCodecType are read only when the camera reports
     * mode VALUE_ONE.
     */
    private int videoWidth2;
    private int videoHeight2;
    private int videoFps;
    private String curCodecType;

    /**
     * Without a stitcher there is nothing to merge, so only the leftover pano files are deleted
     * and no thread is started.
     */
    private void mergePanorama() {
        if (openCvProcessor == null) {
            deleteLeftoverPanoFiles();
            return;
        }
        // Stitching and saving block, so they run on a new thread, and every view change is posted
        // back to eventHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(className, "全景 线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                String name = LanguageUtil.createFileName();
                // The same path and name are passed to both stitch and saveBitmap, so the saved
                // JPEG is the one the media scanner is told about.
                String path = StoragePaths.cameraPath + File.separator + name;
                Bitmap pano = openCvProcessor.stitch(application.getApplicationContext(), path, name, loadedCount, mediaPage, mergeCount);
                if (pano != null) {
                    // The 256x144 thumbnail is made from a mutable RGB_565 copy, and it is taken
                    // before pano.recycle() at the end of this branch; moving the copy or the save
                    // after recycle would touch a recycled bitmap.
                    previewBitmap = BitmapTransformer.resize(pano.copy(Bitmap.Config.RGB_565, true), 256.0F, 144.0F, false);
                    LanguageUtil.saveBitmap(application.getApplicationContext(), pano, path, name, 100);
                    FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(path), "image/jpeg");
                    pano.recycle();
                    Logger.info(className, "全景 MergePicture-拍照保存成功: ");
                    // The posted runnable hides the list, empties the shared fileList, deletes
                    // leftovers, then sends empty message 2569 to eventHandler; it may run after
                    // the release and index reset below, since those run on the worker thread
                    // right away.
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.setLogTag(getString(R.string.save_success));
                            mediaRecyclerView.setVisibility(View.GONE);
                            emptyMediaText.setVisibility(View.GONE);
                            fileList.clear();
                            thumbAdapter.setItems(fileList);
                            thumbAdapter.notifyDataSetChanged();
                            deleteLeftoverPanoFiles();
                            eventHandler.sendEmptyMessage(2569);
                        }
                    });
                    ImageStitcher.release();
                    // Only the success path resets the page index, so after a failed merge
                    // currentPageIndex keeps its old value.
                    currentPageIndex = 0;
                } else {
                    // The failure path also hides labelTwo but sends no 2569 message, and it
                    // deletes leftover files on the worker thread instead of the UI thread.
                    Logger.info(className, "全景 MergePicture-拍照合成失败: ");
                    deleteLeftoverPanoFiles();
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.setLogTag(getString(R.string.failure_photo));
                            labelTwo.setVisibility(View.GONE);
                            mediaRecyclerView.setVisibility(View.GONE);
                            emptyMediaText.setVisibility(View.GONE);
                            fileList.clear();
                            thumbAdapter.setItems(fileList);
                            thumbAdapter.notifyDataSetChanged();
                        }
                    });
                    ImageStitcher.release();
                }
            }
        }).start();
    }

    /**
     * Reloads the stored settings before reading them, so deviceMode ends equal to the freshly
     * read mode; with no settings object, deviceMode is kept and only a debug line is logged.
     */
    private void syncDeviceState() {
        Logger.info(className, "syncDeviceState ");
        AppSettings dialogBinding = application.getDeviceSettings();
        if (dialogBinding != null) {
            dialogBinding.reload();
            if (deviceMode != dialogBinding.getDeviceMode()) {
                deviceMode = dialogBinding.getDeviceMode();
            }
        } else {
            Logger.debug(className, "Device setting info is null");
        }
    }

    /**
     * Everything is inside a try whose catch is empty, so if a step throws, the views stay partly
     * switched while cameraPreviewActive is already flipped.
     */
    private void togglePreviewLayout() {
        try {
            resetPreviewTransform();
            bottomBarLayout.setVisibility(View.GONE);
            cameraPreviewActive = !cameraPreviewActive;
            if (cameraPreviewActive) {
                mapView.centerOnCurrentLocation(false);
                // The map is paused while it is being moved to a new parent, then resumed and
                // reconfigured once the move is done.
                mapView.onPause();
                // A view can have only one parent and addView throws IllegalStateException
                // otherwise, so the map container is detached from wherever it is before it moves
                // into gpsMapLayout at index 0.
                if (mapContainerLayout.getParent() != null) {
                    ((ViewGroup) mapContainerLayout.getParent()).removeView(mapContainerLayout);
                }
                gpsMapLayout.addView(mapContainerLayout, 0);
                Animation animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_in);
                gpsMapLayout.setAnimation(animationIn);
                gpsMapLayout.setVisibility(View.VISIBLE);
                gpsMapSetLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                offlineButton.setVisibility(View.INVISIBLE);
                textureView.setVisibility(View.VISIBLE);

                // The button background is picked by droneType and, for type 0, by controlStyle,
                // but only while not streaming; values outside those checked leave the background
                // unchanged.
                if (!isStreaming()) {
                    if (MainApplication.droneType == 0) {
                        if (MainApplication.controlStyle == 0) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.controlStyle == 1) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.controlStyle == 2) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.controlStyle == 3) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (MainApplication.droneType == 1) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (MainApplication.droneType == 2) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (MainApplication.droneType == 3) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_4drc);
                    }
                }

                mapView.onResume();
                mapView.setMyLocationConfiguration(false);
            } else {
                // When collapsing, the map container is moved back into extraPanel only in
                // onAnimationEnd, so it stays in gpsMapLayout while the scale-out plays.
                Animation animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_out);
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mapView.onPause();
                        if (mapContainerLayout.getParent() != null) {
                            ((ViewGroup) mapContainerLayout.getParent()).removeView(mapContainerLayout);
                        }
                        extraPanel.addView(mapContainerLayout, 0);
                        gpsMapLayout.setVisibility(View.GONE);
                        gpsMapSetLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.VISIBLE);
                        // The offline button comes back only when offline mode is on; otherwise it
                        // stays invisible so the layout keeps its space.
                        if (MainApplication.offlineEnabled) {
                            offlineButton.setVisibility(View.VISIBLE);
                        } else {
                            offlineButton.setVisibility(View.INVISIBLE);
                        }
                        textureView.setVisibility(View.GONE);
                        gpsViewsButton.setBackgroundColor(Color.TRANSPARENT);
                        gpsViewsButton.getBackground().setAlpha(0);
                        mapView.onResume();
                        mapView.setMyLocationConfiguration(true);
                        videoView.invalidate();
                        // The GL surface is resized back to the full screen size after the
                        // container returns to full view.
                        videoView.setGlViewSize((int) MainApplication.screenWidth, (int) MainApplication.screenHeight);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                gpsMapLayout.setAnimation(animationOut);
                gpsMapLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each progress value is raised to at least 15, multiplied by 3.28 when feet are on, and cut
     * to an int; for example progress 10 becomes 15 and then 49.2, shown as "49ft", while progress
     * 100 in meters shows "100m".
     */
    private void updateDistanceTexts() {
        double firstValue = firstSeekBar.getProgress();
        double secondValue = secondSeekBar.getProgress();
        double thirdValue = thirdSeekBar.getProgress();

        if (firstValue < 15) {
            firstValue = 15.0;
        }
        if (secondValue < 15) {
            secondValue = 15.0;
        }
        if (thirdValue < 15) {
            thirdValue = 15.0;
        }

        String unit;
        if (useFeet) {
            firstValue *= 3.28;
            secondValue *= 3.28;
            thirdValue *= 3.28;
            unit = "ft";
        } else {
            unit = "m";
        }

        // The first bar feeds distanceText2, the second statusText and the third
        // distanceTextThird.
        distanceText2.setText((int) firstValue + unit);
        statusText.setText((int) secondValue + unit);
        distanceTextThird.setText((int) thirdValue + unit);
    }

    /**
     * This is synchronized so that two concurrent calls cannot both see commandsRegistered as
     * false and register twice; it does nothing until initCameraSession has stored a connected
     * session and created the listener.
     */
    private synchronized void registerCameraListeners() {
        if (cameraSession == null || !cameraSession.isConnected()) return;
        if (commandsRegistered == false && cameraEventListener != null) {
            cameraEventListener.registerCommand(17);
            cameraEventListener.registerCommand(36);
            cameraEventListener.registerCommand(35);
            cameraEventListener.registerCommand(82);
            cameraEventListener.registerCommand(34);
            cameraEventListener.registerCommand(1);
            cameraEventListener.registerCommand(33);
            cameraEventListener.registerCommand(74);
            cameraEventListener.registerCommand(81);
            // These two codes go through registerExtendedCommand, while the others use
            // registerCommand.
            cameraEventListener.registerExtendedCommand(20481);
            cameraEventListener.registerExtendedCommand(14081);
            cameraEventListener.registerCommand(103);
            commandsRegistered = true;
        }

    }

    /**
     * Reads cameraSession with no null check, so initCameraSession must have stored a session; the
     * other branch also dereferences camera.
     */
    private ICatchStreamParam createStreamParam() {
        ICatchStreamParam localstreamParam;
        StreamParamEntity streamUrl = null;
        if (cameraSession.getCameraMode() == Constants2.VALUE_ONE) {
            // In mode VALUE_ONE, the parameters come from the fields, with a fixed bitrate of
            // 5000000, and not from the camera's stream URL.
            streamUrl = new StreamParamEntity(curCodecType, videoWidth2, videoHeight2, 5000000, videoFps);
            Logger.info(className, "start startPreview videoWidth=" + videoWidth2
                    + " videoHeight=" + videoHeight2 + " videoFps=" + videoFps + " curCodecType=" + curCodecType);
        } else {
            String strUrl = camera.getStreamUrl();
            Logger.verbose(className, " start startStreamAndPreview streamUrl=[" + strUrl + "]");
            if (strUrl != null) {
                streamUrl = StreamUrlParser.parse(strUrl);
            }
        }
        // A missing URL, or one the parser rejects, falls back to 1280x720 H.264 at the current
        // frameRate2.
        if (streamUrl == null) {
            localstreamParam = new ICatchH264StreamParam(1280, 720, frameRate2);
        } else {
            // Codec matching is exact and case-sensitive; any other codec, such as "H265", also
            // takes the 1280x720 fallback.
            if (streamUrl.codec.equals("MJPG")) {
                localstreamParam = new ICatchJPEGStreamParam(streamUrl.width, streamUrl.height, streamUrl.frameRate, streamUrl.bitrate);
            } else if (streamUrl.codec.equals("H264")) {
                localstreamParam = new ICatchH264StreamParam(streamUrl.width, streamUrl.height, streamUrl.frameRate, streamUrl.bitrate);
            } else {
                localstreamParam = new ICatchH264StreamParam(1280, 720, frameRate2);
            }
            // frameRate2 is updated even when the codec was not recognized; for example, an
            // unknown codec at 30 fps gives a fallback stream at the old rate and then sets
            // frameRate2 to 30 for the next call.
            frameRate2 = streamUrl.frameRate;
        }
        return localstreamParam;
    }

    /**
     * Hides the cover and timer, zeroes both counters and shows "00:00", so the next recording
     * starts from zero.
     */
    private void resetRecordTimer() {
        coverImage.setVisibility(View.GONE);
        this.recordTimeText.setVisibility(View.GONE);
        elapsedSeconds = 0;
        durationSeconds = 0.0F;
        this.recordTimeText.setText("00:00");
        // Removing dotBlinkRunnable from eventHandler stops it from rescheduling itself and
        // showing the timer again after the reset.
        this.eventHandler.removeCallbacks(dotBlinkRunnable);
        if (isFolded) {
            stopCountdown();
            MusicPlayerController.getInstance().stop(getActivity());
        }
    }

    private void initCircleMenu() {
        avatarImage = (CircleImageView) this.rootView.findViewById(R.id.circle_image_view);
        // Menu icon slots 0, 1, 2, 4 and 5 are the same for every drone type, and item icons 0 to
        // 3 are fixed as well.
        avatarImage.setMenuIcon(0, getResources().getDrawable(R.mipmap.btn_gps_follow));
        avatarImage.setMenuIcon(1, getResources().getDrawable(R.mipmap.btn_gps_circle));
        avatarImage.setMenuIcon(2, getResources().getDrawable(R.mipmap.btn_gps_waypoint));
        avatarImage.setMenuIcon(4, getResources().getDrawable(R.mipmap.ic_add_dev));
        avatarImage.setMenuIcon(5, getResources().getDrawable(R.mipmap.btn_nohead));

        avatarImage.setMenuItemIcon(0, getResources().getDrawable(R.mipmap.btn_not_ui));
        avatarImage.setMenuItemIcon(1, getResources().getDrawable(R.mipmap.btn_vr));
        avatarImage.setMenuItemIcon(2, getResources().getDrawable(R.mipmap.btn_qiehuan));
        avatarImage.setMenuItemIcon(3, getResources().getDrawable(R.mipmap.btn_pano));

        // Slots 3, 6 and 7 depend on droneType; for any type other than 0, 1 or 2, these slots are
        // never set here.
        if (MainApplication.droneType == 0) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_more_vision_obstacle));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (MainApplication.droneType == 1) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.ic_add_dev));
        } else if (MainApplication.droneType == 2) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        }
        // The listener is attached after all icons are in place, and it is whatever
        // menuClickListener holds at this moment, which may be null.
        avatarImage.setOnMenuClickListener(menuClickListener);
    }

    private void initCameraSession() {
        // When there is no connection, or it is not connected, the method returns before any
        // helper field is set, so those fields keep their earlier values, null the first time.
        cameraSession = ConnectionManager.getInstance().getConnection();
        if (cameraSession == null || !cameraSession.isConnected()) {
            return;
        }
        deviceState = cameraSession.getPreviewStream();
        streamController = new StreamingControl(deviceState);
        // camera must be assigned before the hasProperty check below, which dereferences it.
        camera = cameraSession.getCameraSession();
        cameraControl = cameraSession.getFileHelper();
        cameraFunction = cameraSession.getCameraFunction();
        cameraStatus = cameraSession.getCameraStatus();
        cameraController = cameraSession.getTaskManager();
        // When the camera has property 55280, it is switched to mode 1 before the preview starts.
        if (camera.hasProperty(55280)) {
            camera.setMode(1);
        }

        Logger.info(className, "IcatchTest cameraProperties.getMaxZoomRatio() =" + camera.getMaxZoomRatio());
        // The event listener is created here with eventHandler, and registerCameraListeners
        // depends on it being non-null.
        cameraEventListener = new FirmwareUpdater(eventHandler);
        // Called on the UI thread, runOnUiThread runs the refresh at once, before initPreviewMode;
        // called from another thread, the two may run in either order.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSdCardState();
                refreshSettings();
                updateSwitchState();
            }
        });
        initPreviewMode();
    }
}
