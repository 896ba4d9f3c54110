/*
 * Shows a camera's live video feed and the flight controls around it. Each decoded YUV frame
 * arrives as a byte array in the VideoDecoder callback. From there it is saved as a photo on
 * request, copied to the gesture detector, and either queued for the FrameStabilizer while
 * tracking or converted to RGB and drawn straight into the IjkVideoView. Other methods choose the
 * camera preview mode from the camera's recording state, lay out the panels for the current
 * display rotation, and tear down the player and recording when the device disconnects. State is
 * shared through plain fields such as videoWidth and videoHeight, the capture and tracking flags,
 * and hasBottomBar, and UI updates go back through eventHandler messages. bindActivityState must
 * run before detector callbacks reach droneController.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.YuvToRgbConverter;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.sdk.camera.playback.CameraState;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.sdk.core.CommandCallback;
import com.ixdafen.sdk.graphics.bitmap.BitmapTransformer;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.recording.StreamRecorder;
import java.io.File;
import java.util.List;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own click, connection and export listener. Every method shown here drives views or
 * the camera session from fields of this fragment.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {

    private TextView statusText;
    private LinearLayout bottomBar;
    private LinearLayout contentView;
    /**
     * Queried through supportsMode to pick a first preview mode when none has been chosen yet.
     */
    CameraSession camera;
    private RelativeLayout extraPanel;
    /**
     * Receives the preview mode code that initPreviewMode settles on.
     */
    private FileHelper cameraControl;
    /**
     * Checked for active video recording and both time-lapse states before any saved mode is used.
     */
    private CameraState cameraFunction;
    private LinearLayout layoutOptions;
    private boolean isGridShown;
    private LinearLayout gpsStateLayout;
    private LinearLayout bottomPanel;
    RxMapView mapView;
    private RadioGroup followModeGroup;
    private LinearLayout funcLayoutLeft;
    /**
     * Holds the preview mode code passed to cameraControl.setPreviewMode. Each branch of
     * initPreviewMode sets it to one of 1, 2, 3 or 4.
     */
    private int widthCache;
    private LinearLayout centerPanel;
    ImageView gpsStateIcon;
    private ManualView manualView;
    private RectView rectView;
    private IjkVideoView videoView;
    private MultiRadioGroup firstRadioGroup;
    private View previewPanel;
    private MultiRadioGroup multiGroupFirst;
    private View leftTrimPanel;
    private MultiRadioGroup multiGroupSecond;
    ImageView gpsLockButton;
    private RadioButton firstRadioButton;
    ImageView captureButton;
    ImageView dImage;
    private boolean isLandscape;
    private RadioButton secondRadioButton;
    ImageView batImage;
    /**
     * Created once by initDetector. Its callback is where every decoded frame enters this
     * fragment.
     */
    VideoDecoder bizhangTimer;
    /**
     * Created once by initTrackingView. While it is non-null, every decoded frame is copied to it
     * through offerFrame.
     */
    GestureDetector2 bizhangPanel;
    private StreamRecorder configStore;
    /**
     * While non-null and isTracking is set, it takes decoded frames in place of direct drawing.
     */
    FrameStabilizer frameProcessor;
    private boolean isStreaming;
    private View rootView;
    /**
     * Together with isLoadingMedia, lets a pending capture request take a frame. It also decides
     * whether a rotation change refreshes the video and preview views.
     */
    private boolean cameraPreviewActive;
    private ProtocolBase droneController;
    private TextView statusText2;
    private boolean isAutoMode;
    private boolean cameraReady;
    private TextView gpsFlightModeText;
    private boolean useFeet;
    /**
     * Set by adjustLayoutForRotation: true in portrait, false in landscape. initTrackingView reads
     * it to size the overlay.
     */
    private boolean hasBottomBar;
    private boolean isActive;
    private TextView flightModeText;
    private TextView droneAngleText;
    private ViewPager viewPager;
    private TextView droneDistanceText;
    private PagerTabStrip tabStrip;
    private TextView connectionStatusText;
    /**
     * When a capture is taken with this set, the frame is saved through savePanorama instead of as
     * a normal photo.
     */
    boolean isLoadingMedia;
    private TextView batteryView;
    private TextView droneWeixingText;
    private View cameraPage;
    private TextView altitudeView;
    private TextView distanceView;
    private View leftPanel2;
    private SwitchButton autoSwitch;
    private TextView infoText;
    private ImageView statusIcon;
    private SwitchButton fullViewSwitch;
    private TextView heightText2;
    /**
     * Holds a 256x144 copy of the most recent captured photo. It is written on the background
     * capture thread.
     */
    private Bitmap previewBitmap;
    private TextView gpsHeightText;
    private boolean isBusy;
    private SwitchButton bizhangSwitch;
    SwitchButton followSwitch;
    /**
     * One-shot request flag. The next frame that passes the capture check clears it, so one
     * request yields one photo.
     */
    private boolean canCapture;
    private SwitchButton eisSwitch;
    /**
     * Routes frames to frameProcessor.enqueueFrame instead of drawing them directly.
     */
    private boolean isTracking;
    private TextView flightModeText2;
    private TextView labelText;
    private CameraDevice cameraSession;
    private int currentMode = 1;
    /**
     * Frame size in pixels, 1280x720 unless changed. It is used for YUV-to-RGB conversion, decoder
     * setup and the detector's preview size and ratios.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Gates IjkMediaPlayer.native_profileEnd in deinitPlayer, which then clears it so repeated
     * teardowns call it at most once.
     */
    private boolean isInitialized = false;
    /**
     * Starting value only. initTrackingView replaces both ratios with surface size divided by
     * video size.
     */
    private float scaleX = MainApplication.screenWidth / 1280;
    private float screenScale = MainApplication.screenHeight / 720;
    /**
     * Crop rectangle for saved photos. The offsets are negated when passed to
     * BitmapTransformer.crop.
     */
    private float cropHeight;
    private float cropWidth;
    private float cropOffsetX;
    private float cropOffsetY;
    private boolean isAutoPlay;
    /**
     * Preview state chosen by initPreviewMode. A value of 0 means none has been chosen yet, and a
     * camera-derived pick is made from supported modes.
     */
    private int appStateMode;

    /**
     * Creates the gesture detector once and wires its results to rectView, MainActivity and
     * droneController. Each callback hops to the UI thread before it touches views. Every call,
     * not only the first, resizes rectView to match the current layout and pushes fresh size
     * ratios. So it can be re-run after a rotation.
     */
    private void initTrackingView() {
        if (bizhangPanel == null) {
            bizhangPanel = new GestureDetector2(application.getApplicationContext(), application.getSession().getDeviceType());
            bizhangPanel.setCallback(new GestureDetector2.DetectorCallback() {

                @Override
                public void onGestureRect(final Rect rect) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Draws the rectangle first, then hands it to MainActivity with the
                            // detector's face and idle modes and the view size, so MainActivity
                            // can map frame coordinates to the screen.
                            rectView.setValue(rect);
                            ((MainActivity) getActivity()).handleGesture(rect, bizhangPanel.isFaceDetectMode(), true, true, !bizhangPanel.isIdleMode(), videoView.getWidth(), videoView.getHeight());
                        }
                    });
                }


                @Override
                public void onGestureRects(List<Rect> rects) {
                    final List<Rect> rectsRef = rects;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rectView.setRects(rectsRef, "R");
                        }
                    });
                }

                @Override
                public void onNoGesture() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rectView.reset();
                        }
                    });
                }


                // Stable state shows the grid through message 2585 with arg1 1, and only when
                // layoutOptions is hidden. Unstable state queues arg1 2 four seconds later. The
                // stable branch removes pending 2585 messages first, so a quick
                // unstable-then-stable sequence cancels the delayed hide.
                @Override
                public void onStableChanged(boolean b) {
                    Message msg = new Message();
                    msg.what = 2585;
                    if (b) {
                        if ((layoutOptions.getVisibility() != View.VISIBLE)) {
                            isGridShown = true;
                            msg.arg1 = 1;
                            eventHandler.removeMessages(2585);
                            eventHandler.sendMessage(msg);
                        }
                        // Only the low byte of channel two is compared. For example, 200 gives
                        // 200, which is above 128, so channel one is set to 128. A value of 300
                        // gives 44, which leaves it alone. Sound is switched on in either case.
                        int second = droneController.getChannelTwoScaled() & 255;
                        if (second > 128) droneController.setChannelOneRaw(128);
                        droneController.setSoundEnabled(true);
                    } else {
                        msg.arg1 = 2;
                        eventHandler.sendMessageDelayed(msg, 4000);
                        droneController.setSoundEnabled(false);
                    }
                }
            });
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
        // In portrait the overlay takes the video surface's height so its rectangles line up with
        // the picture. In landscape it fills the parent.
        if (hasBottomBar) {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(lp);

        } else {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(lp);
        }

        // Surface-to-frame ratios used to map detector coordinates. For example, a 1920x1080
        // surface over a 1280x720 frame gives 1.5 on both axes.
        scaleX = (float) videoView.getSurfaceWidth() / videoWidth;
        screenScale = (float) videoView.getSurfaceHeight() / videoHeight;
        bizhangPanel.setSizeRatio(scaleX, screenScale);
        bizhangPanel.setPreviewSize(videoWidth, videoHeight);
    }

    /**
     * Builds the decoder once and installs the per-frame callback. Every call then re-applies
     * videoWidth and videoHeight and re-runs initDecoder, so a size change must be followed by a
     * call here.
     */
    private void initDetector() {
        if (bizhangTimer == null) {
            bizhangTimer = new VideoDecoder(application.getApplicationContext());
            bizhangTimer.setDetectorCallBack(new ValueCallback() {

                @Override
                public void onValue(final Object obj) {

                    // Each consumer that keeps the frame gets its own copy of this buffer, so the
                    // capture thread, the detector and the stabilizer never share one array.
                    byte[] buffer = (byte[]) obj;
                    // A pending capture request turns the next frame into a photo
                    if (((cameraPreviewActive) || isLoadingMedia) && canCapture) {
                        // Cleared before the thread starts, so later frames arriving during the
                        // save do not start a second capture.
                        canCapture = false;
                        final byte[] data = new byte[buffer.length];
                        System.arraycopy(buffer, 0, data, 0, buffer.length);

                        // Conversion, cropping and file writing run on a new thread so the frame
                        // callback returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(className, " 拍照 onBuffer");
                                final String fileName = LanguageUtil.createFileName();
                                final String filePath = StoragePaths.cameraPath + File.separator + fileName;
                                Bitmap bitmap = YuvToRgbConverter.getInstance().convert(data, videoWidth, videoHeight);
                                if (isLoadingMedia) {
                                    savePanorama(bitmap);
                                } else {
                                    // Stores a thumbnail, crops the full frame with the negated
                                    // offsets, then sends message 2569 before the file is written.
                                    previewBitmap = BitmapTransformer.resize(bitmap, 256.0F, 144.0F, false);
                                    Bitmap bitmap2 = BitmapTransformer.crop(bitmap, application.previewWidth, application.previewHeight, -cropOffsetX, -cropOffsetY, (int) cropWidth, cropHeight, null, false);
                                    eventHandler.sendEmptyMessage(2569);
                                    // The cropped bitmap is recycled only when saveImage returns
                                    // true.
                                    if (LanguageUtil.saveImage(application.getApplicationContext(), bitmap2, filePath, fileName, 99)) {
                                        if (!bitmap2.isRecycled()) bitmap2.recycle();

                                    }
                                    System.gc();
                                    // Registers the saved file with type image/jpeg.
                                    FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(filePath), "image/jpeg");
                                }
                            }
                        }).start();
                    }

                    // Runs for every frame while the detector exists, whether or not a capture was
                    // taken above.
                    if (bizhangPanel != null) {
                        byte[] data = new byte[buffer.length];
                        System.arraycopy(buffer, 0, data, 0, buffer.length);
                        bizhangPanel.offerFrame(data);
                    }

                    // While tracking, the frame is queued for frameProcessor and is not drawn
                    // here. Otherwise, or with no processor, it is converted to RGB and drawn at
                    // once.
                    if (frameProcessor != null) {
                        if (isTracking) {
                            byte[] data = new byte[buffer.length];
                            System.arraycopy(buffer, 0, data, 0, buffer.length);
                            frameProcessor.enqueueFrame(data);
                        } else {
                            Bitmap bitmap = YuvToRgbConverter.getInstance().convert(buffer, videoWidth, videoHeight);
                            videoView.captureFrame(bitmap);
                        }

                    } else {
                        Bitmap bitmap = YuvToRgbConverter.getInstance().convert(buffer, videoWidth, videoHeight);
                        videoView.captureFrame(bitmap);
                    }
                }
            });
        }
        // The size must be set before initDecoder, since the decoder is initialised with whatever
        // size it holds at that moment.
        bizhangTimer.setVideoSize(videoWidth, videoHeight);
        bizhangTimer.initDecoder();
    }

    /**
     * Without a camera, the telemetry widgets are hidden, the status line shows the Wi-Fi SSID
     * from MainActivity, and autoSwitch is disabled. With a camera, the widgets are shown again.
     * Altitude and dImage appear only for deviceType 3, which also disables autoSwitch. This
     * method never re-enables autoSwitch and never restores gpsFlightModeText.
     */
    private void updateControlsVisibility() {
        boolean hasCamera = application.hasCamera;
        if (!hasCamera) {
            extraPanel.setVisibility(View.INVISIBLE);
            statusText2.setText(((MainActivity) getActivity()).wifiSsid);
            gpsFlightModeText.setVisibility(View.GONE);
            gpsStateIcon.setVisibility(View.INVISIBLE);
            gpsLockButton.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            droneAngleText.setVisibility(View.INVISIBLE);
            droneDistanceText.setVisibility(View.INVISIBLE);
            batteryView.setVisibility(View.INVISIBLE);
            connectionStatusText.setVisibility(View.INVISIBLE);
            droneWeixingText.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
            altitudeView.setVisibility(View.INVISIBLE);
            dImage.setVisibility(View.INVISIBLE);
            batImage.setVisibility(View.INVISIBLE);
            distanceView.setVisibility(View.INVISIBLE);
            autoSwitch.setEnabled(false);
        } else {
            extraPanel.setVisibility(View.VISIBLE);
            gpsStateIcon.setVisibility(View.VISIBLE);
            gpsLockButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            droneAngleText.setVisibility(View.VISIBLE);
            droneDistanceText.setVisibility(View.VISIBLE);
            batteryView.setVisibility(View.VISIBLE);
            connectionStatusText.setVisibility(View.VISIBLE);
            droneWeixingText.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            batImage.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
            if (application.deviceType == 3) {
                altitudeView.setVisibility(View.VISIBLE);
                dImage.setVisibility(View.VISIBLE);
                autoSwitch.setEnabled(false);
            } else {
                altitudeView.setVisibility(View.GONE);
                dImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The camera's live state wins over any saved choice. Recording gives state 4 with code 2,
     * time-lapse video gives 5 with code 4, and time-lapse still gives 6 with code 3. Otherwise
     * the saved appStateMode is kept and mapped to its code, and unknown values, including 4 to 6
     * once the camera stops, fall back to 3 with code 2. The chosen code is always sent to
     * cameraControl at the end.
     */
    private void initPreviewMode() {

        if (cameraFunction.isVideoRecording()) {
            Logger.info(className, "camera is recording...");
            appStateMode = 4;
            widthCache = 2;
        } else if (cameraFunction.isTimeLapseVideoOn()) {
            Logger.info(className, "camera is TimeLapseVideoOn...");
            cameraSession.timeLapseMode = 1;
            appStateMode = 5;
            widthCache = 4;
        } else if (cameraFunction.isTimeLapseStillOn()) {
            Logger.info(className, "camera is TimeLapseStillOn...");
            cameraSession.timeLapseMode = 0;
            appStateMode = 6;
            widthCache = 3;
        } else {
            // First-time pick, tried in the order 42, 43, 3. For example, a camera supporting 43
            // but not 42 gets state 7 with code 4.
            if (appStateMode == 0) {
                if (camera.supportsMode(42)) {
                    appStateMode = 3;
                    widthCache = 2;
                } else if (camera.supportsMode(43)) {
                    appStateMode = 7;
                    widthCache = 4;
                } else if (camera.supportsMode(3)) {
                    appStateMode = 1;
                    widthCache = 1;
                } else {
                    appStateMode = 3;
                    widthCache = 2;
                }
            } else if (appStateMode == 3) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_VIDEO_PREVIEW");
                widthCache = 2;
            } else if (appStateMode == 7) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_TIMELAPSE_PREVIEW_VIDEO");
                cameraSession.timeLapseMode = 1;
                widthCache = 4;
            } else if (appStateMode == 8) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_TIMELAPSE_PREVIEW_STILL");
                cameraSession.timeLapseMode = 0;
                widthCache = 3;
            } else if (appStateMode == 1) {
                Logger.info(className, "initPreview curMode == ICH_STILL_PREVIEW_MODE");
                // The still mode also calls returnToMode with code 1 before its code is recorded.
                returnToMode(appStateMode, 1);
                widthCache = 1;
            } else {
                appStateMode = 3;
                widthCache = 2;
            }
        }
        cameraControl.setPreviewMode(widthCache);
    }

    /**
     * appState 0 shows radius, height and speed for mapView.selfPoint. State 1 shows time, height
     * and speed of the waypoint at currentIndex. State 2 only reveals contentView. Lengths are
     * multiplied by 3.28 in feet mode and 1 otherwise, and the product is concatenated unrounded,
     * so 10 m reads as 32.8ft.
     */
    private void updateGpsInfo(int appState) {
        double rate;
        String unit;
        if (useFeet) {
            rate = 3.28D;
            unit = "ft";
        } else {
            rate = 1D;
            unit = "m";
        }

        if (appState == 0) {
            infoText.setVisibility(View.VISIBLE);
            heightText2.setText(application.getString(R.string.gps_surround_radius) + mapView.selfPoint.radius * rate + unit);
            gpsHeightText.setText(application.getString(R.string.gps_surround_height) + mapView.selfPoint.height * rate + unit);
            infoText.setText(application.getString(R.string.gps_surround_speed) + (mapView.selfPoint.speed * rate) + unit + "/s");
        } else if (appState == 1) {
            // Guards the index. When currentIndex is past the list end, the three texts keep their
            // old values, but infoText visibility is still set.
            if (mapView.waypoints.size() > mapView.currentIndex) {
                heightText2.setText(application.getString(R.string.gps_standing_time) + mapView.waypoints.get(mapView.currentIndex).time + "s");
                gpsHeightText.setText(application.getString(R.string.gps_standing_height) + mapView.waypoints.get(mapView.currentIndex).height * rate + unit);
                infoText.setText(application.getString(R.string.gps_surround_speed) + (mapView.waypoints.get(mapView.currentIndex).speed * rate) + unit + "/s");
            }
            if (application.deviceType == 3) {
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);

            }
        } else if (appState == 2) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the display's actual rotation from WindowManager. Landscape (90 or 270) lines the
     * groups up horizontally and moves bottomPanel to the right edge. It also enables the
     * full-view switch. Portrait (0 or 180) stacks the groups vertically and docks bottomPanel at
     * the bottom. It also forces the full-view switch off and disabled, clears isAutoMode and
     * hides the overlay. Any other rotation value changes nothing except an invalidate.
     */
    private void adjustLayoutForRotation(int rotation) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int orientation = wm.getDefaultDisplay().getRotation();
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) centerPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) leftTrimPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) funcLayoutLeft.getLayoutParams();
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) extraPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp8 = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            hasBottomBar = false;
            gpsStateLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            multiGroupFirst.setOrientation(LinearLayout.HORIZONTAL);
            multiGroupSecond.setOrientation(LinearLayout.HORIZONTAL);
            lp1.width = 0;
            lp1.weight = 1;
            centerPanel.setLayoutParams(lp1);
            lp2.leftMargin = LanguageUtil.dpToPx(getContext(), 150);
            leftTrimPanel.setLayoutParams(lp2);

            // RelativeLayout rules stay until removed, so the opposite orientation's rules are
            // cleared before the new ones are added. Otherwise both anchorings would apply.
            lp4.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp4.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomPanel.setLayoutParams(lp4);
            bottomPanel.setOrientation(LinearLayout.VERTICAL);

            lp3.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp3.removeRule(RelativeLayout.ABOVE);
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            lp3.bottomMargin = 0;
            funcLayoutLeft.setLayoutParams(lp3);

            lp5.removeRule(RelativeLayout.ABOVE);
            lp5.bottomMargin = 0;
            extraPanel.setLayoutParams(lp5);

            // Landscape uses aspect-ratio code 3 and portrait uses 1. The renderer is paused after
            // each change.
            videoView.setAspectRatio(3);
            videoView.pauseRenderer();
            fullViewSwitch.setEnabled(true);

            lp8.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp8.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(lp8);

        } else if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            // Portrait sets hasBottomBar, which initTrackingView later reads to size rectView to
            // the video surface.
            hasBottomBar = true;
            gpsStateLayout.setOrientation(LinearLayout.VERTICAL);
            firstRadioGroup.setOrientation(LinearLayout.VERTICAL);
            multiGroupFirst.setOrientation(LinearLayout.VERTICAL);
            multiGroupSecond.setOrientation(LinearLayout.VERTICAL);
            lp1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            centerPanel.setLayoutParams(lp1);
            lp2.leftMargin = LanguageUtil.dpToPx(getContext(), 0);
            leftTrimPanel.setLayoutParams(lp2);

            lp4.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp4.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomPanel.setLayoutParams(lp4);
            bottomPanel.setOrientation(LinearLayout.HORIZONTAL);

            lp5.bottomMargin = LanguageUtil.dpToPx(getContext(), 65);
            extraPanel.setLayoutParams(lp5);

            lp3.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp3.bottomMargin = LanguageUtil.dpToPx(getContext(), 140);
            funcLayoutLeft.setLayoutParams(lp3);

            videoView.setAspectRatio(1);
            videoView.pauseRenderer();
            fullViewSwitch.setChecked(false);
            fullViewSwitch.setEnabled(false);
            isAutoMode = false;
            setOverlayVisible(false, true);

            lp8.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp8.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(lp8);
        }
        // Only while previewing are the video and preview panel views refreshed. Either way the
        // video view is invalidated.
        if (cameraPreviewActive) {
            refreshView(videoView);
            refreshView(previewPanel);
            videoView.invalidate();
        } else {
            videoView.invalidate();
        }
    }

    /**
     * The mode is stored under rocker_mode_code before it is applied, so values outside 0 to 3 are
     * persisted but change no view.
     */
    private void applyRockerMode(int mode) {
        PrefsUtil.putInt(application.getApplicationContext(), "rocker_mode_code", mode);
        if (mode == 0) {
            manualView.setRockerMode(true);
        } else if (mode == 1) {
            manualView.setClassicalMode(true);
        } else if (mode == 2) {
            manualView.setMotionMode(true);
            // Half a second after motion mode is set, toggleMotionMode runs only if isLandscape is
            // true at that moment, not when it was scheduled.
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLandscape) {
                        toggleMotionMode();
                    }
                }
            }, 500);
        } else if (mode == 3) {
            manualView.setHiddenMode(true);
        }
    }

    /**
     * The player is torn down before recording stops. When busy, stopRecording runs here and again
     * inside releaseResources.
     */
    private void onDeviceDisconnected() {
        Logger.info(className, "ConnectdDevice- close rts................");
        deinitPlayer();
        if (isBusy) {
            isBusy = false;
            stopRecording();
        }
        releaseResources();
    }

    /**
     * Stops and releases the video view and clears its player service. If isAutoPlay is set, it
     * also stops the decoder, only for device type 1, and the stabilizer. Both stops are skipped
     * when videoView is null.
     */
    private void deinitPlayer() {
        Logger.warning(className, "ConnectdDevice- deinit Player");
        if (videoView != null) {
            videoView.stopAndRelease();
            videoView.releasePlayer(true);
            videoView.clearPlayerService();
            if (isAutoPlay) {
                if (application.getSession().getDeviceType() == 1) {
                    if (bizhangTimer != null) {
                        bizhangTimer.stop();
                    }
                }
                if (frameProcessor != null) {
                    frameProcessor.stop();
                }
            }
        }
        if (isInitialized) {
            IjkMediaPlayer.native_profileEnd();
        }
        isInitialized = false;
    }

    /**
     * Stops video recording and its timer, clears isBusy, then stops configStore and nulls it so a
     * repeated call skips that stop. It always finishes with stopRecording.
     */
    public void releaseResources() {
        stopVideoRecording();
        resetRecordTimer();
        isBusy = false;
        if (configStore != null) {
            configStore.stop();
            configStore = null;
        }
        stopRecording();
    }

    /**
     * Must run before the detector reports a stability change, since onStableChanged uses
     * droneController without a null check.
     */
    public void bindActivityState() {
        droneController = ((MainActivity) getActivity()).flightController;
    }

    /**
     * Posts message 2583 with the given id in arg1. What it does is decided by eventHandler.
     */
    public void sendArgMessage(int id) {
        Message msg = new Message();
        msg.what = 2583;
        msg.arg1 = id;
        eventHandler.sendMessage(msg);
    }
}
