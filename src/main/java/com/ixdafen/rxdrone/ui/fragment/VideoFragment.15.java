package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavel.ImageStitcher;

import com.ixdafen.device.callback.CommandCallback;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.widget.CountdownTimer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.model.UriInfo;

/**
 * Live camera screen: video preview with pinch zoom and pan, tracking and gesture modes, panorama
 * capture, media download and device broadcasts.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener,
        CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {
    private RectView rectView;
    private IjkVideoView videoView;
    private TextView exportLabel;
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private SeekBar saturationBar;
    private SeekBar sharpnessBar;
    private ImageView conTimeImage;
    private IntercomManager intercomManager;
    private RadioGroup radioGroup;
    private RadioGroup secondRadioGroup;
    private TextView zoomLabel;
    ImageView gpsWeixingImage;
    PreviewWidget previewWidget;
    ImageView wifiSignalImage;
    GestureDetector2 bizhangView;
    private ProtocolBase droneController;
    private RelativeLayout bottomLayout;
    private SeekBar countdownBar;
    private boolean active;
    TextView countdownLabel;
    TextView countdownText;
    private RelativeLayout bottomLayout2;
    private LinearLayout bottomPanel;
    RecyclerView thumbList;
    private MicroTrimView microTrimView;
    private TextView emptyLabel;
    private DeviceMediaThumbAdapter thumbAdapter;
    String audioPath;
    boolean panoramaRunning;
    /**
     * Shots taken in the current panorama, reset to 0 after the merge starts.
     */
    int panoramaShotCount;
    private SwitchButton limitNewerSwitch;
    AppCompatImageButton toolButton;
    private LinearLayout bottomBar2;
    private ImageStitcher openCvProcessor;
    AppCompatImageButton optionButton;
    private SwitchButton recordSwitch;
    AppCompatImageButton gestureButton;
    private boolean bizhangActive;
    AppCompatImageButton bodyButton;
    AppCompatImageButton palmButton;
    RxMapView map;
    private boolean isRecording;
    private int cameraMode = 1;
    private int currentMode = -1;
    private int countdown = 0;
    /**
     * Current zoom, always kept in 1.0..6.0 by setZoomScale.
     */
    private float zoomScale = 1.0f;
    private float dragOriginX = 0.0f;
    private float dragOriginY = 0.0f;
    float offsetX = 0;
    float offsetY = 0;
    private int filterMode = 0;
    /**
     * In milliseconds, matching the timer's millisUntilFinished.
     */
    public int countdownDuration = 0;
    int frameStep = 1;
    List<FileInfo> fileList = new LinkedList<>();

    private void downloadFile(FileInfo fileInfo) {
        String ipaddress = (DeviceClientHolder.getInstance().getAddress());
        String saveurlMedia = LanguageUtil.createPhotoName();
        String saveurl = StoragePaths.cameraPath + File.separator + saveurlMedia;

        String succ = StoragePaths.cameraPath + File.separator + LanguageUtil.createName("download");
        Logger.warning(className, "tryToDownload: saveUrl=" + saveurl);
        // The message and the progress dialog are issued before the existence check, so they also
        // happen when the file is already saved and nothing is downloaded.
        uiHandler.sendEmptyMessageDelayed(2592, 30);
        showDownloadDialog(R.string.download_photo);

        if (new File(saveurl).exists()) {
            LogHelper.setLogTag(getString(R.string.saved));
            return;
        }

        UriInfo uriInfo = new UriInfo();
        uriInfo.setSavePath(saveurl);
        uriInfo.setKey(fileInfo.buildUniqueKey());
        // Files are fetched from the connected device's address on port 8080. The unique key
        // identifies the item to the image loader.
        uriInfo.setUrl(LanguageUtil.buildUrl(ipaddress, 8080, fileInfo.getPath()));
        ImageLoader.getInstance().downloadImage(uriInfo, new ThumbnailLoadListener(this, saveurl, saveurlMedia));
    }

    @Override
    public void sendIntercomAudio(byte[] bytes, int length) {
        // Frames are dropped when there is no data or no intercom session.
        if (bytes != null && intercomManager != null) {
            intercomManager.send(bytes);
        }
    }

    public void openPlayback(FileInfo info) {
        // Command events stop reaching this fragment while playback is open. A null info launches
        // playback without the file extra.
        CommandDispatcher.getInstance().unregister(this);
        Intent playbackIntent = new Intent(getActivity(), PlaybackActivity.class);
        if (info != null) {
            playbackIntent.putExtra("file_info", info);
        }
        startActivityForResult(playbackIntent, 4135);
    }

    public void updateDroneDirection(DroneStatus droneStatus) {
        Message msg = new Message();
        msg.what = 2578;
        uiHandler.sendMessage(msg);
        map.setDroneDirect((float) droneStatus.yaw);
    }

    public void setGpsFixIcon(final boolean fixed) {
        // Posted through uiHandler, so this can be called from any thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fixed) {
                    gpsWeixingImage.setImageResource(R.mipmap.bg_weixing_fine);
                } else {
                    gpsWeixingImage.setImageResource(R.mipmap.bg_weixing);
                }
            }
        });
    }

    public void syncSeekBars(int value, int contrast, int saturation) {
        // Applies only to device type 4. A saturation of -1 leaves that bar unchanged.
        if (application.deviceType == 4) {
            this.brightnessBar.setProgress(value);
            this.contrastBar.setProgress(contrast);
            if (saturation != -1) {
                this.saturationBar.setProgress(saturation);
            }
            this.limitNewerSwitch.setChecked(droneController.getSettings().enabled);
        }
    }

    /**
     * Moves the zoom pivot by the drag delta from the drag origin, keeping it within
     * 0..screenWidth and 0..screenHeight for the sign cases checked below.
     */
    private void panView(float dx, float dy) {
        float targetX = this.dragOriginX + dx;
        float targetY = this.dragOriginY + dy;
        float pivotX = this.videoView.getPivotX() + targetX;
        float pivotY = this.videoView.getPivotY() + targetY;
        // Keep the pivot inside the screen bounds
        if (pivotX < 0.0f && pivotY < 0.0f) {
            pivotX = 0.0f;
            pivotY = 0.0f;
        } else if (pivotX > 0.0f && pivotY < 0.0f) {
            float maxX = MainApplication.screenWidth;
            if (pivotX > maxX) {
                pivotX = maxX;
            }
            pivotY = 0.0f;
        } else if (pivotX < 0.0f && pivotY > 0.0f) {
            float maxY = MainApplication.screenHeight;
            if (pivotY > maxY) {
                pivotY = maxY;
            }
            pivotX = 0.0f;
        } else {
            float maxX = MainApplication.screenWidth;
            if (pivotX > maxX) {
                pivotX = maxX;
            } else {
                offsetX = targetX;
            }
            float maxY = MainApplication.screenHeight;
            if (pivotY > maxY) {
                pivotY = maxY;
            } else {
                offsetY = targetY;
            }
        }
        // Offsets are recomputed from the clamped pivot, so they hold the shift actually applied
        // rather than the one requested. Example: pivot 500, target shift 600, screen width 1000
        // gives 1100, clamped to 1000, so offsetX becomes 500.
        offsetX = pivotX - this.videoView.getPivotX();
        offsetY = pivotY - this.videoView.getPivotY();
        this.videoView.setPivotPoint(pivotX, pivotY);
    }

    /**
     * Zoom is held in 1.0..6.0. Values outside are clamped, and the clamped value is what gets
     * stored and shown.
     */
    private void setZoomScale(float scale) {
        float originalZoomScale = scale;
        if (originalZoomScale >= 1.0f && originalZoomScale <= 6.0f) {
            this.videoView.setScale(originalZoomScale, originalZoomScale);
        } else if (originalZoomScale < 1.0f) {
            this.videoView.setScale(1.0f, 1.0f);
            originalZoomScale = 1.0f;
        } else if (originalZoomScale > 6.0f) {
            this.videoView.setScale(6.0f, 6.0f);
            originalZoomScale = 6.0f;
        } else {
            this.videoView.setScale(1.0f, 1.0f);
        }
        this.zoomScale = originalZoomScale;
        // The label truncates to one decimal rather than rounding. Example: 2.37 becomes 23, then
        // 2.3, shown as "2.3x".
        this.zoomLabel.setText((((int) (originalZoomScale * 10.0f)) / 10.0f) + "x");
    }

    /**
     * When the tracker is idle, this starts it in the given mode. When it is already running, it
     * stops it, so calling it again toggles. Modes 1 and 2 select body tracking (currentMode 6),
     * mode 0 palm or gesture (7), and mode 3 sets currentMode 3.
     */
    private void switchMode(int modeIndex, boolean state) {
        // In device mode 1 the preview is deactivated before tracking starts and restarted on stop
        // only when the drone is not flying.
        if (application.getDeviceSettings().getMode() == 1) {
            resetControls();
            previewWidget.setActive(false);
        }
        if (modeIndex != 3) {
            bizhangActive = false;
        }
        initTrackingView();
        bizhangView.setMode(modeIndex);
        if (!bizhangView.isRunning()) {
            if (state) {
                // When turning gestures on, tracking is switched off first, and when turning them
                // off, gestures go off first, so both are never enabled together while the tracker
                // starts.
                bizhangView.setTrackEnabled(!state);
                bizhangView.setGestureEnabled(state);
            } else {
                bizhangView.setGestureEnabled(state);
                bizhangView.setTrackEnabled(!state);
            }
            bizhangView.start();
            // Guide lines are drawn only when gesture control is off.
            rectView.setLines(!state);
            if (modeIndex != 2 && modeIndex != 1) {
                if (modeIndex == 0) {
                    if (bizhangView.isCallbackEnabled()) {
                        palmButton.setSelected(true);
                        LogHelper.setLogLevel(R.string.start_palm);
                    } else {
                        gestureButton.setSelected(true);
                        LogHelper.setLogLevel(R.string.start_palm);
                    }
                    rectView.setVisibility(View.VISIBLE);
                    currentMode = 7;
                } else if (modeIndex == 3) {
                    currentMode = 3;
                    LogHelper.setLogLevel(R.string.start_bizhang);
                }
            } else {
                bodyButton.setSelected(true);
                rectView.setVisibility(View.VISIBLE);
                currentMode = 6;
                LogHelper.setLogLevel(R.string.start_vision);
            }
        } else {
            palmButton.setSelected(false);
            bodyButton.setSelected(false);
            if (bizhangView.isCallbackEnabled()) {
                if (bizhangView.isIdleMode()) {
                    LogHelper.setLogLevel(R.string.stop_palm);
                } else if (bizhangView.isFaceDetectMode()) {
                    LogHelper.setLogLevel(R.string.stop_vision);
                }
            }
            // -1 marks that no tracking mode is active.
            currentMode = -1;
            bizhangView.stop();
            rectView.setVisibility(View.GONE);
            if (application.getDeviceSettings().getMode() == 1 && !application.getFlightState().isFlying()) {
                previewWidget.restart();
            }
        }
    }

    private void recordWithSong(Song music) {
        // A millisecond timestamp gives each recording its own file name. This fragment receives
        // the export callbacks.
        String outputPath = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
        this.exportLabel.setVisibility(View.VISIBLE);
        VideoExporter.getInstance(this.application.getApplicationContext(), this).export(music, this.audioPath, outputPath, false);
    }

    private void savePanorama(final Bitmap bitmap) {
        if (openCvProcessor == null) {
            openCvProcessor = new ImageStitcher();
        }
        // Frame step 2 selects the narrow crop. The stitcher is created once and reused for all
        // shots of a panorama.
        openCvProcessor.setNarrowCrop(frameStep == 2);
        panoramaShotCount++;
        String fileName = LanguageUtil.createNumberedName("pano_num");
        String filePath = StoragePaths.cachePath + File.separator + fileName;
        // Each shot is kept as a JPEG-quality-99 file in the cache and also fed to the stitcher,
        // so thumbnails can show it before the merge.
        LanguageUtil.saveBitmap(bitmap, filePath, 99);
        openCvProcessor.addBitmap(bitmap, 1.0f, true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(filePath);
        fileInfo.setVideo(false);
        fileInfo.setName(fileName);
        fileInfo.setCachePath(filePath);
        fileList.add(fileInfo);
        // The list is changed on the calling thread. The adapter is refreshed through uiHandler so
        // view updates run on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Update UI on the main thread
                thumbAdapter.setItems(fileList);
                thumbAdapter.notifyDataSetChanged();
                thumbList.smoothScrollToPosition(thumbAdapter.getItemCount() - 1);
            }
        });

        // The count is incremented before this check, so the 16th shot triggers the merge. The
        // count and the running flag are reset before mergePicture() runs.
        if (panoramaShotCount > 15) {
            LogHelper.setLogTag(getString(R.string.wait_a_moment));
            panoramaShotCount = 0;
            panoramaRunning = false;
            mergePicture();
        }
    }

    private void showAdjustDialog(String title, final int valueType) {
        InputContentDialog inputContentDialog = new InputContentDialog();
        inputContentDialog.setTitle(title);
        inputContentDialog.setOnContentListener(new InputContentDialog.OnContentListener() {
            @Override
            public void onConfirm(String content, String extra) {
                int limited;
                // An empty entry is treated as "1".
                if (TextUtils.isEmpty(content)) {
                    content = "1";
                }
                if (org.apache.commons.lang3.math.NumberUtils.a(content)) {
                    int value = Integer.parseInt(content);
                    // In follow-self mode the value edits the self point. Ranges: offset 1..100,
                    // limit 10..50, step 1..10, so every stored value fits in a byte. If no self
                    // point exists, the input is dropped without a message.
                    if (map.followSelf) {
                        if (map.selfPoint != null) {
                            if (valueType == 0) {
                                if (value > 100) {
                                    value = 100;
                                } else if (value < 1) {
                                    value = 1;
                                }
                                map.selfPoint.offset = (byte) value;
                            } else if (valueType == 1) {
                                if (value > 50) {
                                    value = 50;
                                } else if (value < 10) {
                                    value = 10;
                                }
                                map.selfPoint.limit = (byte) value;
                            } else if (valueType == 2) {
                                if (value > 10) {
                                    value = 10;
                                } else if (value < 1) {
                                    value = 1;
                                }
                                map.selfPoint.step = (byte) value;
                            }
                            updateModeInfo(0);
                            return;
                        }
                        return;
                    }
                    if (valueType == 0) {
                        if (value > 300) {
                            limited = 10;
                            value = limited;
                        } else if (value < 1) {
                            limited = 1;
                            value = limited;
                        }
                        // The waypoint is edited only when waypointIndex is inside the list.
                        // updateModeInfo(1) still runs when it is not.
                        if (map.waypoints.size() > map.waypointIndex) {
                            map.waypoints.get(map.waypointIndex).setMode((byte) value);
                        }
                    } else if (valueType == 1) {
                        if (value > 50) {
                            value = 50;
                        } else if (value < 10) {
                            value = 10;
                        }
                        if (map.waypoints.size() > map.waypointIndex) {
                            map.waypoints.get(map.waypointIndex).setLevel((byte) value);
                        }
                    }
                    updateModeInfo(1);
                    return;
                }
                // Reached when the check above rejects the input.
                LogHelper.setLogTag(getString(R.string.login_user_input_error));
            }

            @Override
            public void onCancel(String editText) {
            }
        });
        if (getActivity() != null) {
            inputContentDialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
        }
    }

    @Override
    public void onStart2() {
    }

    public void onFlagChanged(boolean newState) {
    }

    public void onPageSelected(int page) {
    }

    /**
     * Shows the elapsed part of countdownDuration in whole seconds on the bar and text, then hides
     * them when done.
     */
    private class CountdownProgress extends CountDownTimer {
        public CountdownProgress(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownBar.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            // Any pending 2560 message is removed before a new one is queued, so at most one stays
            // pending. The receiver below follows the same pattern.
            if (isRecording) {
                uiHandler.removeMessages(2560);
                uiHandler.sendEmptyMessageDelayed(2560, 100);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished counts down, so this is elapsed milliseconds. Example:
            // countdownDuration 10000 and 7400 left gives 2600, shown as round(2.6) = 3 seconds.
            int progress = countdownDuration - (int) millisUntilFinished;
            countdownBar.setProgress(Math.round(progress / 1000.0f));
            String time = TimeFormatter.formatSeconds(Math.round(progress / 1000.0f));
            countdownText.setText("" + time);
        }
    }

    private class VideoActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored when the context or action is missing or the fragment is not
            // attached to an activity.
            if (context != null && !TextUtils.isEmpty(action) && VideoFragment.this.getActivity() != null) {
                // An unmatched action leaves -1 and reaches the default branch, doing nothing.
                // RSSI maps to 0 and is handled in the else branch.
                int actionType = -1;
                switch (action) {
                    case "com.rxdrone_language_change":
                        actionType = 2;
                        break;
                    case "com.rxdrone_device_file_updated":
                        actionType = 3;
                        break;
                    case "com.rxdrone_format_sdcard":
                        actionType = 1;
                        break;
                    case "com.rxdrone_time_finish_video":
                        actionType = 8;
                        break;
                    case "com.rxdrone_time_finish":
                        actionType = 7;
                        break;
                    case "com.rxdrone_device_file_json_updated":
                        actionType = 4;
                        break;
                    case "com.rxdrone_take_photo":
                        actionType = 5;
                        break;
                    case "com.rxdrone_take_video":
                        actionType = 6;
                        break;
                    case "com.rxdrone_hold":
                        actionType = 9;
                        break;
                    case "com.rxdrone_rssi":
                        actionType = 0;
                        break;
                    default:
                        break;
                }
                if (actionType != 0) {
                    switch (actionType) {
                        case 2:
                            VideoFragment.this.refreshTitle();
                            break;
                        case 3:
                            // Only with filter mode 0 is a pending 2561 cancelled and a click
                            // played. The download runs in every case.
                            if (VideoFragment.this.filterMode == 0) {
                                VideoFragment.this.uiHandler.removeMessages(2561);
                                SoundPlayer.getInstance().playClick();
                            }
                            downloadFile((FileInfo) intent.getParcelableExtra("device_file_updated"));
                            break;
                        case 4:
                            intent.getBooleanExtra("device_file_json_updated", false);
                            break;
                        case 5:
                            VideoFragment.this.rectView.reset();
                            // The countdown path is the default when the extra is absent. Without
                            // it, the photo is requested at once and 2561 is scheduled 600 ms
                            // later.
                            if (intent.getBooleanExtra("com.rxdrone_count_video", true)) {
                                new CountdownTimer(VideoFragment.this.getActivity(), 3030, 1000, conTimeImage, "", true).start();
                                break;
                            }
                            DeviceClientHolder.getInstance().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer num) {
                                    if (num.intValue() != 1) {
                                        Logger.debug(VideoFragment.this.className, "Send failed");
                                    }
                                }
                            });
                            VideoFragment.this.uiHandler.removeMessages(2561);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2561, 600);
                            break;
                        case 6:
                            // 0 starts recording, with a countdown unless disabled. 1 schedules
                            // 2560 only when not recording, and 2 only when recording. Other
                            // values do nothing.
                            int stopVideo = intent.getIntExtra("com.rxdrone_stop_video", 0);
                            boolean countVideo = intent.getBooleanExtra("com.rxdrone_count_video", true);
                            if (stopVideo == 0) {
                                VideoFragment.this.rectView.reset();
                                if (countVideo) {
                                    new CountdownTimer(VideoFragment.this.getActivity(), 3030, 1000, conTimeImage, "", false).start();
                                    break;
                                }
                                VideoFragment.this.uiHandler.removeMessages(2560);
                                VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2560, 600);
                                break;
                            }
                            if (stopVideo == 1) {
                                if (!VideoFragment.this.isRecording) {
                                    VideoFragment.this.uiHandler.removeMessages(2560);
                                    VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2560, 600);
                                }
                                break;
                            }
                            if (stopVideo == 2 && VideoFragment.this.isRecording) {
                                VideoFragment.this.uiHandler.removeMessages(2560);
                                VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2560, 600);
                            }
                            break;
                        case 7:
                            // The trigger flag is cleared before the capture is requested, so a
                            // new trigger can be detected.
                            if (VideoFragment.this.bizhangView != null) {
                                VideoFragment.this.bizhangView.setTriggered(false);
                            }
                            DeviceClientHolder.getInstance().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer num) {
                                    if (num.intValue() != 1) {
                                        Logger.debug(VideoFragment.this.className, "Send failed");
                                    }
                                }
                            });
                            VideoFragment.this.uiHandler.removeMessages(2561);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2561, 600);
                            break;
                        case 8:
                            if (VideoFragment.this.bizhangView != null) {
                                VideoFragment.this.bizhangView.setTriggered(false);
                            }
                            VideoFragment.this.uiHandler.removeMessages(2560);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2560, 600);
                            break;
                        case 9:
                            VideoFragment.this.uiHandler.removeMessages(2577);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2577, 100);
                            break;
                        default:
                            break;
                    }
                } else {
                    int intExtra = intent.getIntExtra("com.rxdrone_rssi_num", 0);
                    if (intExtra == 0) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi0);
                    } else if (intExtra == 1) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi1);
                    } else if (intExtra == 2) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi2);
                    } else if (intExtra == 3) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi3);
                    } else if (intExtra == 4) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi4);
                    } else if (intExtra == 5) {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi4);
                    } else {
                        VideoFragment.this.wifiSignalImage.setImageResource(R.mipmap.bg_wifi_not);
                    }
                }
            }
        }
    }
}
