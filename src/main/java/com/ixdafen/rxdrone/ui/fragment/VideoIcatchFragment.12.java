/*
 * Drives one screen that joins camera capture with drone flight control. Capture clicks move
 * appStateMode through a small state machine: from 1 to 2 when preview starts, and between 3 and 4
 * when recording starts or stops, with camera calls made on short-lived worker threads. The manual
 * and motion stick views send channel values to droneController through their callbacks. Drone and
 * camera status callbacks, which may arrive off the main thread, are posted to eventHandler before
 * they touch any view. Preview mode, camera parameter, flight mode and disconnect requests go to
 * the same handler as messages 2580, 2581 and 2585.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import c.a.a.m;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.core.camera.task.FirmwareUpdater;
import com.ixdafen.sdk.camera.session.CameraControl;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.gps.protocol.ProtocolBase;

import java.io.File;

/**
 * Fields such as appStateMode are written both on the main thread and on worker threads started
 * here, so a read can see the value from before a worker finishes.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    CameraSession camera;
    ImageView ivRecordButton;
    TextView countdownLabel;
    RxMapView mapView;
    ImageView takeoffButton;
    private SeekBar secondSeekBar;
    TextView countdownText;
    private TextView flightModeText;
    private RadioButton modeRadioA;
    private RadioButton modeRadioB;
    private CameraDevice cameraSession;
    private RadioGroup modeGroup;
    private RecordCountdownTimer countdownTimer;
    ImageView musicButton;
    Song currentSong;
    String currentSongPath;
    private TextView musicNameText;
    private View contentView;
    private ProtocolBase droneController;
    private LinearLayout bottomBarLayout;
    private GpsCaliDialog panoramaDialog;
    private RadioGroup rockerModeGroup;
    private boolean isLandscape;
    private ManualView manualView;
    private MotionView motionView;
    private TextView labelThree;
    /**
     * While this is 1, the motion callback mirrors the Channel2 reading as 255 minus the value
     * before sending it.
     */
    private int currentMode = 1;
    private TextView gpsFlightModeText;
    private float screenScale = MainApplication.screenWidth / 720;
    /**
     * Set from the chosen song's duration in setMusicSelected and set back to 0 when the music is
     * cleared.
     */
    public int countdownMillis;
    boolean isFolded;
    private boolean autoCaptureEnabled;
    private TextView connectionStatusText;
    private SwitchButton gridSwitch;
    private boolean isGridShown;
    private boolean comlandActive;
    private TextView isoText;
    int loadedCount;
    int mediaPage;
    ImageView gpsStateIcon;
    private MultiRadioGroup firstRadioGroup;
    private View rootView;
    ImageView gpsLockButton;
    private boolean gpsLocked;
    private SwitchButton bizhangSwitch;
    private boolean isAutoCentering;
    private SwitchButton autoSwitch;
    private int dataWidthCache;
    /**
     * While true, setMusicSelected returns without changing any music state.
     */
    private boolean isBusy;
    private ViewPager viewPager;
    private TextView connectionStatusText2;
    boolean isLoadingMedia;
    /**
     * -1 means no task entry is selected; onFlightModeChanged sets 0, 1 or 2 for follow, surround
     * and waypoint.
     */
    private int selectedIndex = -1;
    private PagerTabStrip tabStrip;
    private MultiRadioGroup multiGroupFirst;
    private TextView emptyMediaText;
    RecyclerView mediaRecyclerView;
    private PagerSettingAdapter settingAdapter;
    private ImageView conTimeImage;
    private CameraControl cameraControl;
    private SeekBar countdownBar;
    /**
     * Holds the camera command handlers; unregisterCommands removes them only while
     * commandsRegistered is true.
     */
    private FirmwareUpdater cameraEventListener;

    private boolean isStreamStarted;
    private boolean commandsRegistered;
    /**
     * Capture state used by handleCaptureClick: 1 goes to 2 and starts preview, 3 goes to 4 after
     * a recording starts, 4 goes back to 3 after it stops; changeCameraMode also writes it.
     */
    private int appStateMode;

    private boolean isActive;

    private boolean isInitialized;

    /**
     * Set by onTfCardStateChanged and copied into gridSwitch each time the card state is reported.
     */
    private boolean cameraReady;

    /**
     * Does nothing unless cameraSession exists and reports ready. Example: in mode 3 with a card
     * present and remaining capacity above 0, a worker waits 50 ms and calls startRecording; the
     * mode becomes 4 only if that returns true, so a failed start leaves mode 3 and the next click
     * tries again.
     */
    public void handleCaptureClick() {
        CameraDevice session = this.cameraSession;
        if (session != null && session.isReady()) {
            int i = this.appStateMode;
            // Before recording starts, a card must be present and have capacity left; each failed
            // check logs a message and returns before any thread starts, so the mode stays 3.
            if (i == 3) {
                CameraSession session2 = this.camera;
                if (session2 == null) {
                    return;
                }
                if (!session2.isSdCardInserted()) {
                    LogHelper.setLogTag(getString(R.string.dialog_card_not_exist));
                    return;
                } else if (this.camera.getRemainingPhotos() <= 0) {
                    LogHelper.setLogTag(getString(R.string.dialog_card_full));
                    return;
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupt during this wait only prints the trace, and
                                // recording still starts.
                                Thread.sleep(50L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                            if (VideoIcatchFragment.this.cameraControl.startRecording()) {
                                // Written on the worker thread; a click handled before this write
                                // still sees mode 3.
                                VideoIcatchFragment.this.appStateMode = 4;
                            }
                        }
                    }).start();
                }
            } else if (i == 4) {
                // Stopping skips the card checks; the mode goes back to 3 only when stopRecording
                // reports success.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoIcatchFragment.this.cameraControl.stopRecording()) {
                            VideoIcatchFragment.this.appStateMode = 3;
                        }
                    }
                }).start();
            } else if (i == 1) {
                // State 1 runs the same card checks, then sets mode 2 on the calling thread before
                // it starts preview.
                CameraSession session3 = this.camera;
                if (session3 == null) {
                    return;
                }
                if (!session3.isSdCardInserted()) {
                    LogHelper.setLogTag(getString(R.string.dialog_card_not_exist));
                    return;
                } else if (this.camera.getRemainingPhotos() <= 0) {
                    LogHelper.setLogTag(getString(R.string.dialog_card_full));
                    return;
                } else {
                    this.appStateMode = 2;
                    checkAndStartPreview();
                }
            }
            // Reached for every mode except the early returns on card errors; other mode values
            // reach only this log.
            Logger.verbose(className, "end processing for responsing captureBtn clicking");
        }
    }

    /**
     * Does nothing when no timer is running; it hides the three countdown views, cancels the timer
     * and clears it, so a second call is a no-op.
     */
    private void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownBar.setVisibility(View.GONE);
            this.countdownLabel.setVisibility(View.GONE);
            this.countdownText.setVisibility(View.GONE);
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    /**
     * While isLoadingMedia is set, this resets playback and deletes leftover files and shows no
     * dialog. The dialog is built once, on first use, and reused on later calls with the listener
     * it was given then.
     */
    private void showPanoramaDialog(int i) {
        if (this.isLoadingMedia) {
            resetPlaybackState();
            deleteLeftoverPanoFiles();
            return;
        }
        if (this.panoramaDialog == null) {
            this.panoramaDialog = new GpsCaliDialog(getActivity(), new GpsCaliDialog.OnCaliSelectListener() {
                @Override
                public void onCaliSelect(int i, int i2) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (i != 0 && i != 1) {
                        if (i == 2) {
                            VideoIcatchFragment fragment = VideoIcatchFragment.this;
                            fragment.loadedCount = 0;
                            fragment.mediaPage = 2;
                        } else if (i == 3) {
                            VideoIcatchFragment fragment = VideoIcatchFragment.this;
                            fragment.loadedCount = 2;
                            fragment.mediaPage = 1;
                        }
                    } else {
                        VideoIcatchFragment.this.mediaRecyclerView.setVisibility(View.VISIBLE);
                        VideoIcatchFragment.this.emptyMediaText.setVisibility(View.VISIBLE);
                        VideoIcatchFragment.this.emptyMediaText.setText(R.string.pano_msg_2);
                        VideoIcatchFragment fragment = VideoIcatchFragment.this;
                        fragment.loadedCount = 0;
                        fragment.mediaPage = 1;
                        fragment.isLoadingMedia = true;
                        LogHelper.setLogTag(fragment.getString(R.string.pano_msg_0));
                    }
                }
            }, -1);
        }
        // Clears the earlier choice each time, so the reused dialog opens with nothing selected.
        this.panoramaDialog.setSelectedIndex(-1);
        this.panoramaDialog.showWithTexts(i, getString(R.string.text_panorama_0), getString(R.string.text_panorama_1), getString(R.string.text_panorama_2), getString(R.string.text_panorama_3));
    }

    /**
     * Shares message code 2580 with sendCameraParamMessage; the handler tells them apart by arg1,
     * which is 1 here and 2 there, and the value travels in arg2.
     */
    public void sendPreviewModeMessage(int i) {
        Message message = new Message();
        message.what = 2580;
        message.arg1 = 1;
        message.arg2 = i;
        this.eventHandler.sendMessage(message);
    }

    /**
     * Runs initSurface and then startPreview on one new thread in that order, so the surface
     * exists before the stream starts, and the caller is never blocked.
     */
    public void startIcatchPreview() {
        Logger.info(className, "IcatchTest startIcatchPreview");
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.initSurface();
                VideoIcatchFragment.this.startPreview();
            }
        }).start();
    }

    /**
     * An index at or past the end of the waypoint list sends no point, but the light is still
     * switched on. The converted coordinates become integers in units of 10^-7 degree, cut off
     * rather than rounded: 22.54312349 becomes 225431234.
     */
    public void showRoutePoint(int i) {
        if (i < this.mapView.waypoints.size()) {
            CaptureSettings captureSettings = this.mapView.waypoints.get(i);
            CoordinateUtil.Coordinate coordinate = this.mapView.convertCoordinate(captureSettings.latitude, captureSettings.longitude);
            int latitude = (int) (coordinate.getLatitude() * 1E07);
            int longitude = (int) (coordinate.getLongitude() * 1E07);
            this.droneController.sendFullFrameAlt(latitude, longitude, captureSettings.getLevel(), captureSettings.getMode(), captureSettings.altitude, i);
        }
        this.droneController.setLightEnabled(true);
    }

    /**
     * Setting isLandscape makes the motion callback ignore its messages, so only the manual sticks
     * drive the channels after this call. The right stick starts at 128,128, the same value the
     * neutral callbacks send.
     */
    public void initManualControl() {
        this.isLandscape = true;
        this.motionView.setVisibility(View.GONE);
        this.manualView.setRightRudderPoint(new Point(128, 128));
        this.manualView.setRight(MainApplication.getInstance().isRightHanded());
        this.manualView.setSpeed(2);
        this.manualView.setRockerMode(true);
        this.manualView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onNeutral(Message message) {
                VideoIcatchFragment.this.droneController.setChannelOneTrim(128);
                VideoIcatchFragment.this.droneController.setChannelOneRaw(128);
                VideoIcatchFragment.this.droneController.setChannelThreeRaw(128);
                VideoIcatchFragment.this.droneController.setChannelFourRaw(128);
            }

            @Override
            public void onMessage(Message message) {
                // Only message 131078 is used, and only while the manual view is visible. Channel4
                // goes to the channel three output and Channel3 goes to the channel four output.
                if (message.what == 131078) {
                    Bundle data = message.getData();
                    if (VideoIcatchFragment.this.manualView.getVisibility() == View.VISIBLE) {
                        VideoIcatchFragment.this.droneController.setChannelOneTrim(data.getInt("Channel1"));
                        int i = data.getInt("Channel2");
                        // While isGridShown is true, Channel2 values above 128 are dropped and the
                        // last sent value stays: 200 is ignored, 100 is sent.
                        if (!VideoIcatchFragment.this.isGridShown || i <= 128) {
                            VideoIcatchFragment.this.droneController.setChannelOneRaw(data.getInt("Channel2"));
                        }
                        VideoIcatchFragment.this.droneController.setChannelThreeRaw(data.getInt("Channel4"));
                        VideoIcatchFragment.this.droneController.setChannelFourRaw(data.getInt("Channel3"));
                    }
                }
            }
        });
    }

    /**
     * The callback acts on message 131077 only while isLandscape is false, so it goes quiet after
     * initManualControl runs.
     */
    public void initMotionControl() {
        this.motionView.start8();
        this.motionView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onNeutral(Message message) {
                VideoIcatchFragment.this.droneController.setChannelOneTrim(128);
                VideoIcatchFragment.this.droneController.setChannelOneRaw(128);
                VideoIcatchFragment.this.droneController.setChannelThreeRaw(128);
                VideoIcatchFragment.this.droneController.setChannelFourRaw(128);
            }

            @Override
            public void onMessage(Message message) {
                if (!VideoIcatchFragment.this.isLandscape && message.what == 131077) {
                    Bundle data = message.getData();
                    int i2 = data.getInt("Channel1");
                    int i3 = data.getInt("Channel2");
                    data.getInt("degreeCurrent");
                    data.getBoolean("step");
                    // In mode 1 the vertical reading is mirrored: 40 becomes 215.
                    if (VideoIcatchFragment.this.currentMode == 1) {
                        i3 = 255 - i3;
                    }
                    // Values are sent only while the manual view reports motion state; both hands
                    // send the same channels and differ only in which drawn stick follows the
                    // tilt.
                    if (VideoIcatchFragment.this.manualView.getMotionState()) {
                        if (VideoIcatchFragment.this.manualView.isRightHand()) {
                            VideoIcatchFragment.this.droneController.setChannelOneTrim(i2);
                            // The same rule as the manual path: while isGridShown is true, values
                            // above 128 are not sent.
                            if (!VideoIcatchFragment.this.isGridShown || i3 <= 128) {
                                VideoIcatchFragment.this.droneController.setChannelOneRaw(i3);
                            }
                            // The drawn y is 255 minus the value sent, so in mode 1 it equals the
                            // raw reading: 40 is sent as 215 and drawn at 40.
                            VideoIcatchFragment.this.manualView.setLeftRudderPoint(new Point(i2, 255 - i3));
                        } else {
                            VideoIcatchFragment.this.droneController.setChannelOneTrim(i2);
                            if (!VideoIcatchFragment.this.isGridShown || i3 <= 128) {
                                VideoIcatchFragment.this.droneController.setChannelOneRaw(i3);
                            }
                            VideoIcatchFragment.this.manualView.setRightRudderPoint(new Point(i2, 255 - i3));
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs both a listener and the registered flag; clearing the flag at the end makes repeated
     * calls no-ops. It removes plain command ids and two extended ids.
     */
    private void unregisterCommands() {
        FirmwareUpdater firmwareUpdater = this.cameraEventListener;
        if (firmwareUpdater != null && this.commandsRegistered) {
            firmwareUpdater.removeCommand(17);
            this.cameraEventListener.removeCommand(36);
            this.cameraEventListener.removeCommand(34);
            this.cameraEventListener.removeCommand(33);
            this.cameraEventListener.removeCommand(82);
            this.cameraEventListener.removeCommand(35);
            this.cameraEventListener.removeCommand(1);
            this.cameraEventListener.removeCommand(74);
            this.cameraEventListener.removeCommand(81);
            this.cameraEventListener.removeExtendedCommand(20481);
            this.cameraEventListener.removeExtendedCommand(14081);
            this.cameraEventListener.removeCommand(103);
            this.commandsRegistered = false;
        }
    }

    /**
     * Sends message 2581 with the flight mode in arg1.
     */
    public void sendFlightModeMessage(int i) {
        Message message = new Message();
        message.what = 2581;
        message.arg1 = i;
        this.eventHandler.sendMessage(message);
    }

    /**
     * Binds the map view from rootView, so rootView must already be inflated, and passes the saved
     * state bundle to init2.
     */
    private void initMapView(Bundle bundle) {
        RxMapView rxMapView = (RxMapView) this.rootView.findViewById(R.id.rxmap);
        this.mapView = rxMapView;
        rxMapView.init2(bundle, new RxMapView.MapCallback() {
            @Override
            public boolean onMarkerClick(int i) {
                VideoIcatchFragment fragment = VideoIcatchFragment.this;
                if (fragment.application.mode == 6) {
                    return true;
                }
                if (fragment.bottomBarLayout.getVisibility() != View.VISIBLE) {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.VISIBLE);
                } else {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.GONE);
                }
                VideoIcatchFragment.this.updateGpsInfo(i);
                return true;
            }

            @Override
            public boolean onMapClick() {
                if (VideoIcatchFragment.this.bottomBarLayout.getVisibility() == View.VISIBLE) {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }

            @Override
            public boolean onPositionSelected(double d2, double d3) {
                return false;
            }

            @Override
            public boolean onTextResult(String str) {
                return false;
            }
        });
    }

    /**
     * The icon change is posted to eventHandler, so this can be called from any thread.
     */
    public void setGpsFineIcon(final boolean z) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (z) {
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing_fine);
                } else {
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing);
                }
            }
        });
    }

    /**
     * Keeps i2 in dataWidthCache. The worker sets preview mode i2, restarts preview, and only
     * after that sets appStateMode to i, so capture clicks in the meantime still see the old mode.
     */
    private void changeCameraMode(final int i, final int i2) {
        Logger.info(className, "start changeCameraMode ichVideoPreviewMode=" + i2);
        Logger.info(className, "start changeCameraMode previewMode=" + i + "  hasInitSurface=" + this.isStreamStarted);
        this.dataWidthCache = i2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.cameraControl.setPreviewMode(i2);
                VideoIcatchFragment.this.startPreview();
                VideoIcatchFragment.this.appStateMode = i;
            }
        }).start();
    }

    /**
     * Turns off bizhangSwitch, sends message 2585 with arg1 2, releases resources, stops preview,
     * then registers the camera listeners again, in that order.
     */
    public void disconnectIcatchVideo() {
        Logger.info(className, "IcatchTest disconnectIcatchVideo");
        this.bizhangSwitch.setChecked(false);
        Message message = new Message();
        message.what = 2585;
        message.arg1 = 2;
        this.eventHandler.sendMessage(message);
        releaseResources();
        stopPreview();
        registerCameraListeners();
    }

    /**
     * Does nothing while no camera session exists; otherwise it reports the current card state
     * through onTfCardStateChanged.
     */
    public void refreshSdCardState() {
        CameraSession session = this.camera;
        if (session != null) {
            onTfCardStateChanged(session.isSdCardInserted());
        }
    }

    /**
     * States 1 and 2 show the unlocked icon, and every other value shows the locked one. State 0
     * restores the rising icon, and state 2 shows the comland icon and sets comlandActive. Values
     * above 2 change only the lock icon.
     */
    public void onTakeoffStateChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean z = true;
                VideoIcatchFragment fragment = VideoIcatchFragment.this;
                if (!(i == 1 || i == 2)) {
                    z = false;
                }
                fragment.setLockState(z);
                if (i == 0) {
                    VideoIcatchFragment.this.takeoffButton.setImageResource(R.mipmap.btn_rising);
                    VideoIcatchFragment.this.comlandActive = false;
                    m.a(R.string.gps_lock);
                } else if (i == 1) {
                    VideoIcatchFragment.this.comlandActive = false;
                    m.a(R.string.gps_unlock);
                } else if (i == 2) {
                    VideoIcatchFragment.this.takeoffButton.setImageResource(R.mipmap.btn_comland);
                    VideoIcatchFragment.this.comlandActive = true;
                }
            }
        });
    }

    /**
     * Keeps the lock icon and gpsLocked in step; true shows the unlock image.
     */
    private void setLockState(boolean z) {
        if (z) {
            this.gpsLockButton.setImageResource(R.mipmap.btn_unlock);
        } else {
            this.gpsLockButton.setImageResource(R.mipmap.btn_lock);
        }
        this.gpsLocked = z;
    }

    /**
     * States 0, 3 and 4 change gpsFlightModeText. States 1 and 2 change flightModeText and the
     * satellite icon, and state 1 picks the icon from the drone's gpsFine flag. Any other value
     * changes nothing.
     */
    public void onGpsStateChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (i == 0) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_notfine_mode);
                } else if (i == 1) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_gps_mode);
                    if (VideoIcatchFragment.this.droneController.getDroneInfo().gpsFine) {
                        VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing_fine);
                    } else {
                        VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing);
                    }
                } else if (i == 2) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.althold);
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.btn_fisheye_gps);
                } else if (i == 3) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_posture);
                } else if (i == 4) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_height_mode);
                }
            }
        });
    }

    /**
     * Uses message code 2580 with arg1 2, which sets it apart from the preview mode request.
     */
    public void sendCameraParamMessage(int i) {
        Message message = new Message();
        message.what = 2580;
        message.arg1 = 2;
        message.arg2 = i;
        this.eventHandler.sendMessage(message);
    }

    private void stopPlayback(boolean z) {
        this.application.stopPlayback();
    }

    /**
     * Ignored while isBusy. Selecting with no current song changes nothing. A duration over 100000
     * is cut by 15000: 180000 gives 165000, while 100000 and 90000 stay as they are. An empty or
     * null title shows as empty text.
     */
    private void setMusicSelected(boolean z) {
        if (!this.isBusy) {
            if (z) {
                Song song = this.currentSong;
                if (song != null) {
                    this.isFolded = true;
                    int i = song.duration;
                    this.countdownMillis = i;
                    if (i > 100000) {
                        this.countdownMillis = i - 15000;
                    }
                    this.musicNameText.setText(TextUtils.isEmpty(this.currentSong.title) ? "" : this.currentSong.title);
                    this.musicButton.setImageResource(R.mipmap.ic_cancle_et_x);
                    return;
                }
                return;
            }
            this.isFolded = false;
            this.musicNameText.setText(R.string.select_music);
            this.countdownMillis = 0;
            this.musicButton.setImageResource(R.mipmap.music_select);
        }
    }

    @Override
    public void onSuccess2(String str, String str2) {
        // Only the label change is posted to the main thread; the media scan below runs on the
        // thread that delivered the callback.
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.labelThree.setVisibility(View.GONE);
            }
        });
        new File(str2);
        if (str != null) {
            new File(str).isFile();
        }
        // Registers the exported file at str2 with the media scanner as mp4 video.
        FileIoUtils.scanMediaFile(getActivity().getApplicationContext(), new File(str2), "video/mp4");
    }

    /**
     * Reads the record button's selected state.
     */
    public boolean isRecordSelected() {
        return this.ivRecordButton.isSelected();
    }

    /**
     * Sets selectedIndex to -1 first, so modes 0, 1 and 5 and any unknown value leave no entry
     * selected. In mode 0 the text follows the drone's flightMode: 1 shows GPS, 2 shows altitude
     * hold, and anything else shows manual control. flightTask becomes 3 for follow, 1 for
     * surround, 2 for waypoint and 0 for the rest; unknown values leave it as it was.
     */
    public void onFlightModeChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.selectedIndex = -1;
                if (i == 0) {
                    if (VideoIcatchFragment.this.droneController.getDroneInfo().flightMode == 1) {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.gps_gps_mode);
                    } else if (VideoIcatchFragment.this.droneController.getDroneInfo().flightMode == 2) {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.althold);
                    } else {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.gps_control);
                    }
                    VideoIcatchFragment.this.droneController.flightTask = 0;
                } else if (i == 1) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_return);
                    VideoIcatchFragment.this.droneController.flightTask = 0;
                } else if (i == 2) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_follow);
                    SoundPlayer.getInstance().playVoice(12);
                    VideoIcatchFragment.this.droneController.flightTask = 3;
                    VideoIcatchFragment.this.selectedIndex = 0;
                } else if (i == 3) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_surround);
                    VideoIcatchFragment.this.droneController.flightTask = 1;
                    VideoIcatchFragment.this.selectedIndex = 1;
                } else if (i == 4) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_waypoint);
                    VideoIcatchFragment.this.droneController.flightTask = 2;
                    VideoIcatchFragment.this.selectedIndex = 2;
                } else if (i == 5) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_cruise);
                    VideoIcatchFragment.this.droneController.flightTask = 0;
                }
            }
        });
    }

    /**
     * Also hides the label on the main thread, then passes currentSongPath to the media scanner as
     * mp4.
     */
    @Override
    public void onError2() {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.labelThree.setVisibility(View.GONE);
            }
        });
        FileIoUtils.scanMediaFile(this.application.getApplicationContext(), new File(this.currentSongPath), "video/mp4");
    }

    /**
     * When a card appears, resources are released before cameraReady is set to true. In both cases
     * gridSwitch is then set to match cameraReady on the main thread.
     */
    public void onTfCardStateChanged(final boolean z) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (z) {
                    Logger.info(VideoIcatchFragment.this.className, "TF state online ");
                    VideoIcatchFragment.this.releaseResources();
                    VideoIcatchFragment.this.cameraReady = true;
                } else {
                    VideoIcatchFragment.this.cameraReady = false;
                }
                VideoIcatchFragment.this.gridSwitch.setChecked(VideoIcatchFragment.this.cameraReady);
            }
        });
    }
}
