/*
 * Plays one local video through an IjkVideoView and drives an overlay of top bar and bottom
 * controls over it. The path comes from the fragment arguments in onActivityCreated, and
 * initPlayer starts playback and fills the UI once the player reports prepared. Taps toggle the
 * overlay, and a Handler runs two Runnables: one that auto-hides the overlay and one that
 * refreshes the seek bar and time labels every 500 ms. Vertical drags change volume on the left
 * half and brightness on the right half; a horizontal drag seeks once per gesture. onPause and
 * onResume pause and resume playback, and onDestroy releases the player.
 */
package com.ixdafen.rxdrone.ui.fragment.browse;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.SeekHintToast;
import com.ixdafen.rxdrone.ui.widget.VolumeController;
import com.ixdafen.rxdrone.ui.widget.VolumeToast;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.media.TimeFormatter;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/*
 * 播放器界面
 */
public class LocalPlayerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Media path read from the "path_list" argument; getFileName derives the title from it, and
     * initPlaybackUi does nothing while it is empty.
     */
    private String path;
    private IjkVideoView videoPlayer;
    private RelativeLayout topLayout;
    private TextView titleView;
    private ImageView navigationButton;
    private LinearLayout bottomBar;

    private ImageView playPauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView fullScreenButton;

    /**
     * Writes into formatBuilder, so formatTime must clear that builder before each use.
     */
    private Formatter formatter;

    private StringBuilder formatBuilder;
    /**
     * Screen size in pixels, reread on each orientation change, so the half-screen splits and drag
     * scaling use the current width and height.
     */
    private int screenWidth;
    private int screenHeight;

    private SeekHintToast toastHelper;
    /**
     * Set after the first seek of a drag and cleared on ACTION_UP, so one horizontal gesture seeks
     * at most once.
     */
    private boolean seekingByGesture = false;

    private VolumeToast volumeController;

    private VolumeController brightnessController;
    /**
     * Minimum movement in pixels (20 dp) on an axis before handleScroll treats a drag as a gesture
     * on that axis.
     */
    private int touchSlop;
    /**
     * Point of the last handled touch event; handleScroll measures each move from here.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * True while the top and bottom bars are shown; the touch handler and progressTask both check
     * it.
     */
    private boolean controlsVisible;
    /**
     * True while the seek bar thumb is being dragged; updateProgress returns early then, so it
     * cannot overwrite the user's position.
     */
    private boolean userSeeking;
    /**
     * Set when initPlayer begins native profiling, so releasePlayer ends profiling only if it was
     * begun.
     */
    private boolean profiling = false;
    /**
     * Set by the completion listener; updateProgress then pins the seek bar to its max and shows
     * the total time. Starting playback or touching the seek bar clears it.
     */
    private boolean completed = false;
    /**
     * Records that onPause paused a playing video, so onResume resumes only playback it paused
     * itself and leaves a user pause alone.
     */
    private boolean paused = false;

    /**
     * Runs on the main thread. Message 16 shows the controls with a 3 s auto-hide; onClick sends
     * it 100 ms after play/pause so the icon reflects the player's new state.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 16:
                    showControls(3000);
                    break;
            }
            return false;
        }
    });

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Ignores programmatic setProgress calls from updateProgress and the gesture seeks,
            // which would otherwise trigger a second seek.
            if (!fromUser) {
                return;
            }
            // Progress counts whole seconds (seekBar max is duration / 1000), so it is multiplied
            // back to milliseconds; progress 42 seeks to 42000 ms.
            videoPlayer.seekTo(progress * 1000);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(progress * 1000));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.info(tag, "onStartTrackingTouch");
            // 60 * 60 * 1000 = 3,600,000 ms, one hour, so the overlay stays up for the whole drag;
            // onStopTrackingTouch then cuts this back to 3 s.
            showControls(60 * 60 * 1000);
            completed = false;
            userSeeking = true;
            // Stops the periodic refresh so it cannot move the thumb while the user drags it.
            handler.removeCallbacks(progressTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.info(tag, "onStopTrackingTouch");
            userSeeking = false;
            updateProgress();
            updatePlayPauseIcon();
            showControls(3000);
            // Restarts the refresh loop, which progressTask stopped when it saw userSeeking.
            handler.post(progressTask);
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float mx = event.getX();
            float my = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A tap toggles the overlay. showControls(0) schedules no hide yet; ACTION_UP
                    // schedules the 3 s hide.
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls(0);
                    }
                    lastTouchX = mx;
                    lastTouchY = my;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    handleScroll(mx, my);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    hideControls();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (controlsVisible) {
                        showControls(3000);
                    }
                    // Resets the reference point and the once-per-gesture seek flag so the next
                    // touch starts fresh.
                    lastTouchX = 0;
                    lastTouchY = 0;
                    seekingByGesture = false;
                    return true;
            }
            return false;
        }
    };

    /**
     * Posted with a delay by showControls; each call cancels the previous post first, so only the
     * latest timeout takes effect.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Refresh loop: it reposts itself every 500 ms only while the user is not dragging, the
     * overlay is visible and the video is playing. Once any of these fails it stops, and
     * showControls or onStopTrackingTouch posts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!userSeeking && controlsVisible && videoPlayer.isPlaying()) {
                handler.postDelayed(progressTask, 500);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before the getActivity() check so the gesture math has sizes even if the method
        // returns early.
        screenWidth = LanguageUtil.getScreenWidth(application);
        screenHeight = LanguageUtil.getScreenHeight(application);
        touchSlop = LanguageUtil.dp2px(getContext(), 20);
        if (getActivity() == null) return;

        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString("path_list");
        }

        if (!TextUtils.isEmpty(path)) {
            initPlayer(path);
        }
    }

    /**
     * Handles play/pause, full-screen toggle and the back arrow; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        if (playPauseButton == v) {
            togglePlayPause();
            // Drops any pending message 16 before sending a new one, so repeated taps give a
            // single delayed overlay refresh.
            handler.removeMessages(16);
            handler.sendEmptyMessageDelayed(16, 100);
        } else if (fullScreenButton == v) {
            toggleFullScreen();
        } else if (navigationButton == v && getActivity() != null) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the full-screen icon and the cached screen size change here; the requested
        // orientation itself is set in toggleFullScreen.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // switch to landscape
                screenWidth = LanguageUtil.getScreenWidth(application);
                screenHeight = LanguageUtil.getScreenHeight(application);
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.mipmap.ic_no_fullscreen);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // switch to portrait
                screenWidth = LanguageUtil.getScreenWidth(application);
                screenHeight = LanguageUtil.getScreenHeight(application);
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.mipmap.ic_fullscreen);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Finds every overlay view and wires its listener. The touch listener sits on the root
        // view, so taps and drags anywhere in the fragment reach it.
        final View view = inflater.inflate(R.layout.fragment_local_player, container, false);

        hideToolbar();

        videoPlayer = view.findViewById(R.id.video_player_media);
        bottomBar = view.findViewById(R.id.ll_bottom_bar);
        topLayout = view.findViewById(R.id.rl_top_layout);
        titleView = view.findViewById(R.id.tv_title);
        navigationButton = view.findViewById(R.id.iv_navigation);
        currentTimeView = view.findViewById(R.id.tv_current_time);
        totalTimeView = view.findViewById(R.id.tv_total_time);
        seekBar = view.findViewById(R.id.sb_seek_bar);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        fullScreenButton = view.findViewById(R.id.iv_full_screen);

        playPauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        view.setOnTouchListener(touchListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Matches the full-screen icon to the orientation at creation time, because
        // onConfigurationChanged only fires on later changes.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // switch to landscape
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.mipmap.ic_no_fullscreen);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // switch to portrait
                if (fullScreenButton != null) {
                    fullScreenButton.setImageResource(R.mipmap.ic_fullscreen);
                }
                break;
            default:
                break;
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses only if the video is actually playing and this method has not already paused it.
        if (!paused && isVideoPlaying()) {
            paused = true;
            togglePlayPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            togglePlayPause();
        }
    }

    /**
     * Guarded by controlsVisible, so repeated calls are harmless. It also stops progressTask,
     * since hidden labels need no refresh.
     */
    private void hideControls() {

        if (controlsVisible) {
            handler.removeCallbacks(progressTask);
            topLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

            controlsVisible = false;

        }

    }

    /**
     * Hides the host activity's shared toolbar so the player's own top bar takes its place.
     */
    private void hideToolbar() {
        if (getActivity() == null) {
            return;
        }
        View toolbar = getActivity().findViewById(R.id.generate_toolbar);
        toolbar.setVisibility(View.GONE);
    }

    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    /**
     * Switches on the player's live state, not on a stored flag. Starting clears completed so
     * updateProgress stops pinning the bar to its end.
     */
    private void togglePlayPause() {

        if (isVideoPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
            completed = false;
        }
    }

    /**
     * Duration and position are in milliseconds, and the seek bar is in whole seconds. For
     * example, current 65400 and duration 120000 give progress floor(65.4) = 65 and labels "01:05"
     * / "02:00". The position is clamped to the duration first. Once the video has completed, or
     * the position reaches the duration, the bar is set to its max, the current label shows the
     * duration and the icon switches to play.
     */
    private void updateProgress() {

        if (videoPlayer == null || userSeeking) {
            return;
        }
        int current = videoPlayer.getCurrentPosition();
        int duration = videoPlayer.getDuration();
        if (current > duration) {
            current = duration;
        }
        if (seekBar != null) {
            // Skipped while the duration is 0 or less, for example before the media is prepared.
            if (duration > 0) {
                int progress = (int) Math.floor(current / 1000f);
                if (completed) {
                    seekBar.setProgress(seekBar.getMax());
                } else {
                    seekBar.setProgress(progress);
                }
            }
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }

        if (currentTimeView != null) {
            if (current < duration && !completed) {
                currentTimeView.setText(formatTime(current));
            } else {
                currentTimeView.setText(formatTime(duration));
                playPauseButton.setImageResource(R.drawable.drawable_btn_play);
            }
        }

    }

    /**
     * Called from onDestroy.
     */
    private void releasePlayer() {

        videoPlayer.stopAndRelease();
        videoPlayer.releasePlayer(true);
        if (profiling) {
            IjkMediaPlayer.native_profileEnd();
        }
        profiling = false;
    }

    private void updatePlayPauseIcon() {
        if (playPauseButton == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.drawable_btn_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.drawable_btn_play);
        }

    }

    /**
     * Runs from onPrepared, when getDuration is known. A 125000 ms video gives a seek bar max of
     * 125.
     */
    private void initPlaybackUi() {

        if (!TextUtils.isEmpty(path)) {
            playPauseButton.setImageResource(R.drawable.drawable_btn_pause);

            videoPlayer.requestFocus();

            seekBar.setMax(videoPlayer.getDuration() / 1000);
            seekBar.setProgress(0);
            titleView.setText(getFileName(path));
            currentTimeView.setText(getString(R.string.default_time_format));

        }
    }

    /**
     * Decides from the activity's requested orientation. A portrait request switches to landscape
     * with aspect ratio 3; any other request, including an unspecified one, switches to portrait
     * with ratio 0.
     */
    private void toggleFullScreen() {
        if (getActivity().getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            videoPlayer.setAspectRatio(3);
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullScreenButton.setImageResource(R.mipmap.ic_no_fullscreen);
        } else {
            videoPlayer.setAspectRatio(0);
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullScreenButton.setImageResource(R.mipmap.ic_fullscreen);
        }
    }

    /**
     * Needs videoPlayer from onCreateView, so it is called from onActivityCreated. The URI is set
     * and start is requested at once, and the listeners are attached afterwards.
     */
    private void initPlayer(String path) {
        Logger.info(tag, "initPlayer:" + path);
        if (videoPlayer == null || TextUtils.isEmpty(path)) {
            Logger.debug(tag, "init player failed");
            return;
        }

        Uri uris = Uri.parse(path);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        profiling = true;

        videoPlayer.setVideoURI(uris);
        // The player is not playing yet, so togglePlayPause takes its start branch.
        togglePlayPause();

        videoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.info(tag, "onPrepared...");
                // Shows the overlay for 3 s and fills the seek bar and labels now that the
                // duration is available.
                showControls(3000);
                initPlaybackUi();
            }
        });

        videoPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Logger.info(tag, "onCompletion...");
                completed = true;
            }
        });

        videoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
                //播放失败
                if (implErr == -10000) {
                    // For an implErr of -10000 it returns false, with no toast and without
                    // finishing the activity.
                    return false;
                }
                // Any other error shows a toast, closes the hosting activity and returns true.
                LogHelper.showToastInDefaultStyle(getString(R.string.player_not_support_media));
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return true;
            }
        });
    }

    /**
     * Returns the text after the last separator, so "/sdcard/DCIM/a.mp4" gives "a.mp4". A path
     * without a separator is returned unchanged, and an empty or null path gives null.
     */
    private String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.contains(File.separator)) {
                String[] pathSplits = path.split(File.separator);
                String name = pathSplits[pathSplits.length - 1];
                return name;
            }
            return path;
        }
        return null;
    }

    /**
     * Milliseconds to a clock string. 3725000 gives 3725 s, that is 1 h 2 min 5 s, shown as
     * "1:02:05". 65000 gives "01:05", because hours are shown only when nonzero.
     */
    private String formatTime(int time) {

        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so without this reset each result would contain
        // all earlier ones.
        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Classifies each move relative to the last handled point. If both axes pass touchSlop, the
     * move is vertical only when absDy > absDx. If only y passes, it is vertical; if only x
     * passes, it is horizontal. If neither passes, the method returns without updating the
     * reference point, so small moves add up until one passes the slop.
     */
    private void handleScroll(float mx, float my) {

        float dx = mx - lastTouchX;
        float dy = my - lastTouchY;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        boolean onScroll = false;

        if (absDx > touchSlop && absDy > touchSlop) {
            if (absDx < absDy) {
                onScroll = true;
            }

        } else if (absDx < touchSlop && absDy > touchSlop) {
            onScroll = true;
        } else if (absDx > touchSlop && absDy < touchSlop) {
            onScroll = false;
        } else {
            return;
        }

        if (onScroll) {
            // Vertical drags split at mid-screen: left half changes volume, right half brightness.
            // Moving down (dy > 0) passes 60914, which the adjust methods turn into a negative
            // amount; moving up passes 60913 for a positive one.
            if (mx < screenWidth / 2f) {
                if (dy > 0) {
                    adjustVolume(60914, absDy);
                } else if (dy < 0) {
                    adjustVolume(60913, absDy);
                }
            } else {
                if (dy > 0) {
                    adjustBrightness(60914, absDy);
                } else if (dy < 0) {
                    adjustBrightness(60913, absDy);
                }
            }
        } else {
            // Seeks only for a rightward drag on the right half (forward) or a leftward drag on
            // the left half (backward). Other horizontal drags do nothing.
            if (dx > 0 && mx > screenWidth / 2f) {
                if (!seekingByGesture) {
                    seekForward(absDx);
                    seekingByGesture = true;
                }
            } else if (dx < 0 && mx < screenWidth / 2f) {
                if (!seekingByGesture) {
                    seekBackward(absDx);
                    seekingByGesture = true;
                }
            }
        }

        // Moves the reference point so the next move is measured from here rather than from the
        // touch-down point.
        lastTouchX = mx;
        lastTouchY = my;
    }

    /**
     * Refreshes labels before showing the bars, always updates the icon and posts progressTask. A
     * nonzero timeout replaces any pending auto-hide.
     */
    private void showControls(int timeout) {
        if (!controlsVisible) {
            updateProgress();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }

            topLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }

        updatePlayPauseIcon();
        handler.post(progressTask);

        if (timeout != 0) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, timeout);
        }
    }

    // 调节音量
    private void adjustVolume(int direction, float distance) {
        if (getActivity() == null) return;

        if (volumeController == null)
            volumeController = new VolumeToast(application);

        // Converts drag distance into a share of the screen height, times max volume times 3.
        // Example: 100 px on a 2000 px screen with max 15 gives 0.05 * 15 * 3 = 2.25, cast to 2.
        // The sign comes from the direction code; the VolumeToast is created on first use.
        int newVolume = -1;
        switch (direction) {
            case 60913:
                newVolume = (int) (distance / screenHeight *
                        volumeController.getMaxVolume() * 3);
                break;
            case 60914:
                newVolume = -(int) (distance / screenHeight *
                        volumeController.getMaxVolume() * 3);
                break;
        }
        volumeController.adjustVolume(newVolume);
    }

    // 调节屏幕亮度
    private void adjustBrightness(int direction, float distance) {
        if (getActivity() == null) return;

        if (brightnessController == null) {
            brightnessController = new VolumeController(getActivity());
        }

        // Same scaling as adjustVolume, using the maximum brightness. The controller is built on
        // first use with the activity, since brightness is changed through the activity.
        int newBrightness = -1;
        switch (direction) {
            case 60913:
                newBrightness = (int) (distance / screenHeight
                        * VolumeController.getMaxBrightness() * 3);
                break;
            case 60914:
                newBrightness = -(int) (distance / screenHeight
                        * VolumeController.getMaxBrightness() * 3);
                break;
        }
        brightnessController.adjustBrightness(newBrightness);

    }

    private void seekForward(float distance) {
        if (getActivity() == null)
            return;

        // Scales the drag over half the screen width onto the time left to play. Example: width
        // 1080, drag 54 px gives 54 / 540 = 0.1; with duration 100000 and position 40000 that is
        // 0.1 * 60000 = 6000 ms, so the target is 46000.
        int seekTime = (int) ((distance / (screenWidth / 2))
                * (videoPlayer.getDuration() - videoPlayer.getCurrentPosition()));
        int newPosition = videoPlayer.getCurrentPosition() + seekTime;
        // A target at or past the end is pulled back to one second before the duration.
        if (newPosition >= videoPlayer.getDuration()) {
            newPosition = videoPlayer.getDuration() - 1000;         //防报错
        }

        if (videoPlayer.canSeekForward()) {
            videoPlayer.seekTo(newPosition);
            seekBar.setProgress(newPosition / 1000);
            currentTimeView.setText(TimeFormatter.formatTime(newPosition));
        }

        // The hint appears even when canSeekForward is false and no seek took place.
        showHint(4138, TimeFormatter.formatTime(newPosition));

    }

    private void seekBackward(float distance) {
        if (getActivity() == null)
            return;

        // Uses the same factor as seekForward, also taken from the time left to play. With the
        // numbers from seekForward it moves back 6000 ms, from 40000 to 34000.
        int seekTime = (int) ((distance / (screenWidth / 2))
                * (videoPlayer.getDuration() - videoPlayer.getCurrentPosition()));
        int newPosition = videoPlayer.getCurrentPosition() - seekTime;
        // A target at or before zero is set to 1000 ms.
        if (newPosition <= 0) {
            newPosition = 1000;
        }
        if (videoPlayer.canSeekBackward()) {
            videoPlayer.seekTo(newPosition);
            seekBar.setProgress(newPosition / 1000);
            currentTimeView.setText(TimeFormatter.formatTime(newPosition));
        }
        showHint(4139, TimeFormatter.formatTime(newPosition));

    }

    /**
     * Creates the SeekHintToast once, with the application context, and reuses it for every later
     * hint.
     */
    private void showHint(int directionOrType, String message) {
        if (getActivity() == null)
            return;

        if (toastHelper == null) {
            toastHelper = new SeekHintToast(getActivity().getApplicationContext());
        }

        toastHelper.showSeekHint(directionOrType, message);

    }


}
