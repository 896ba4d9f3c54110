/*
 * Shows drone video functions as a grid of tiles in a dialog and reports the tapped one to the
 * owner as an integer mode code. The owner turns tiles on with the set…Enabled methods, and
 * onCreate reads those flags once to fill the grid. showForDevice prepares a showing: it clears
 * the pending result, stores whether a device is connected and marks the tile of the current mode.
 * A tap maps the tile's title resource id to a code, stores it in result and dismisses. dismiss
 * then passes result to the callback, so a close with no pick also reports a code.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.callback2.IntCallback;
import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.MediaFile;
import com.ixdafen.rxdrone.ui.adapter.GridAdapter;
import com.ixdafen.rxdrone.util.LogHelper;

/**
 * Keeps one flag per optional tile. A flag that is false when the grid is built leaves that tile
 * out.
 */
public class VideoFuncDialog extends Dialog {
    private Activity activity;
    private LayoutInflater inflater;
    private boolean drawLineEnabled;
    private boolean musicEnabled;
    private boolean yunEnabled;
    private boolean motionEnabled;
    private boolean fisheyeEnabled;
    private boolean speedEnabled;
    private boolean followPalmEnabled;
    private boolean followBodyEnabled;
    private boolean bizhangEnabled;
    private boolean pointEnabled;
    private boolean takePalmEnabled;
    private boolean rollEnabled;
    private boolean flipEnabled;
    private boolean pipEnabled;
    private boolean lightEnabled;
    private boolean switchCameraEnabled;
    private boolean vrEnabled;
    private boolean panoEnabled;
    private boolean portCameraEnabled;
    private boolean noHeadEnabled;
    /**
     * Title resource id of the last tapped tile, written by the click listener whether or not the
     * tap closes the dialog.
     */
    private int selectedMode;
    /**
     * Gates the functions that need a drone link. It is false until the first showForDevice call
     * and is replaced on each later one.
     */
    private boolean deviceConnected = false;
    /**
     * Receives the mode code from dismiss. It must be non-null, because dismiss calls it without a
     * check.
     */
    private IntCallback callback;

    /**
     * Like the other setters, this only changes the grid if called before the dialog is first
     * shown, since addItems reads the flags once.
     */
    public void setDrawLineEnabled(boolean isDrawLineEnabled) {
        drawLineEnabled = isDrawLineEnabled;
    }

    public void setMotionEnabled(boolean isMotionEnabled) {
        motionEnabled = isMotionEnabled;
    }

    // Mode code handed to the callback on dismiss; -1 when no mode was picked
    private int result = -1;
    @Override
    public void dismiss() {
        // The callback runs before super.dismiss, while the dialog is still on screen. Every close
        // goes through here, including the tap handler and a cancel, which Dialog routes to
        // dismiss. So the owner always gets the current result.
        callback.onResult(result);
        super.dismiss();
    }

    public void setNoHeadEnabled(boolean isNoHeadEnabled) {
        noHeadEnabled = isNoHeadEnabled;
    }

    public void setPipEnabled(boolean isPipEnabled) {
        pipEnabled = isPipEnabled;
    }

    public void setFollowPalmEnabled(boolean isFollowPalmEnabled) {
        followPalmEnabled = isFollowPalmEnabled;
    }

    public void setTakePalmEnabled(boolean isTakePalmEnabled) {
        takePalmEnabled = isTakePalmEnabled;
    }

    /**
     * Four-column grid built in the constructor. Its adapter's item list is the list addItems
     * fills and highlightMode scans.
     */
    RecyclerView recyclerView;
    GridAdapter adapter;

    public void setPanoEnabled(boolean isPanoEnabled) {
        panoEnabled = isPanoEnabled;
    }

    public void setPortCameraEnabled(boolean isPortCameraEnabled) {
        portCameraEnabled = isPortCameraEnabled;
    }

    public void setSwitchCameraEnabled(boolean isSwitchCameraEnabled) {
        switchCameraEnabled = isSwitchCameraEnabled;
    }

    public void setFlipEnabled(boolean isFlipEnabled) {
        flipEnabled = isFlipEnabled;
    }

    public void setRollEnabled(boolean isRollEnabled) {
        rollEnabled = isRollEnabled;
    }

    public void setVrEnabled(boolean isVrEnabled) {
        vrEnabled = isVrEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The items are added here rather than in the constructor so that flags set between
        // construction and the first show are seen. Dialog runs onCreate once per instance, so
        // setter calls made after the first show leave the grid as it is.
        addItems();
    }

    public void setFollowBodyEnabled(boolean isFollowBodyEnabled) {
        followBodyEnabled = isFollowBodyEnabled;
    }

    /**
     * Appends one tile per enabled flag in a fixed order, which is also the order on screen. With
     * four columns, the fifth enabled tile starts the second row. Each tile carries an icon and a
     * title resource id, and the title id is what the click listener and highlightMode match on.
     */
    private void addItems() {

        // Built even when speed is off. It is the only tile made with the four-argument
        // constructor, which adds the text "60%".
        MediaFile videoModeSpeed = new MediaFile("60%", R.mipmap.back_left_web, R.string.speed_mode, true);

        if(speedEnabled)
            adapter.addItem(videoModeSpeed);
        if(pointEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bg_point, R.string.point_mode, false));
        }

        if(musicEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_music, R.string.music_mode, false));
        }
        if(yunEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_yun, R.string.yun_mode, false));
        }
        if(fisheyeEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_fisheye_gps, R.string.fisheye_camera, false));
        }
        if(bizhangEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bizhang01, R.string.bizhang_mode, false));
        }
        if(lightEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_light, R.string.light_mode, false));

        }
        if(portCameraEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_qiehuan_p_t, R.string.port_camera, false));
        }
        if(motionEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_motion_hf, R.string.motion_mode, false));
        }
        if(rollEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_roll, R.string.roll_drone, false));
        }
        if(takePalmEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bg_palm1, R.string.take_palm, false));
        }
        if(pipEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bg_pip, R.string.pip_mode, false));
        }
        if(followBodyEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bg_body, R.string.follow_body, false));
        }

        if(followPalmEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.bg_palm, R.string.follow_palm, false));
        }

        if(switchCameraEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_qiehuan, R.string.switch_camera, false));
        }
        if (panoEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_pano, R.string.pano_camera, false));
        }

        if (vrEnabled) {
            adapter.addItem(new MediaFile(R.mipmap.btn_vr_hf, R.string.vr_mode, false));
        }

        // The last three checks have no braces, so each if guards only the addItem call right
        // after it.
        if(noHeadEnabled)
        adapter.addItem(new MediaFile(R.mipmap.btn_nohead, R.string.nohead_mode, false));
        if(drawLineEnabled)
                adapter.addItem(new MediaFile(R.mipmap.btn_drawline, R.string.draw_line_mode, false));
        if(flipEnabled)
                adapter.addItem(new MediaFile(R.mipmap.btn_inverted, R.string.flip_title, false));

        adapter.getItems().indexOf(videoModeSpeed);
    }

    /**
     * Builds the view tree at once, so recyclerView and adapter exist before any setter or
     * showForDevice call. The adapter stays empty until onCreate runs.
     */
    public VideoFuncDialog(Activity activity, IntCallback callback, int selectedMode) {
        super(activity, R.style.Dialog);
        setTitle("");
        this.callback = callback;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and becomes the dialog's content, so the
        // RecyclerView can be looked up in it by id.
        View view = inflater.inflate(R.layout.dialog_videofunc, null, false);
        setContentView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.mGridRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GridAdapter();
        // itemClickListener is already non-null here, because field initializers run before the
        // constructor body.
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Turns the tapped tile's title id into the code sent through the callback, the reverse of
     * highlightMode's table. A title with no case changes nothing beyond selectedMode: result
     * keeps its value and the dialog stays open.
     */
    private OnViewActionListener itemClickListener = new OnViewActionListener() {
        @Override
        public void onItemClick(View v, int position) {
            // getSize() is compared against string resource ids here and in highlightMode, so it
            // yields the tile's title id.
            selectedMode = adapter.getItem(position).getSize();
            switch (adapter.getItem(position).getSize()) {
                case R.string.self_mode:
                    result = 1;
                    dismiss();
                    break;
                case R.string.point_mode:
                    result = 2;
                    dismiss();
                    break;
                case R.string.nohead_mode:
                    // Without a connection, these functions only show a message and break out. The
                    // dialog stays open and result keeps its previous value.
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 5;
                    dismiss();
                    break;
                // Speed, yun, fisheye, roll and several others skip the connection check and close
                // even with no device linked.
                case R.string.speed_mode:
                    result = 17;
                    dismiss();
                    break;
                case R.string.yun_mode:
                    result = 16;
                    dismiss();
                    break;
                case R.string.cali_title:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 15;
                    dismiss();
                    break;
                case R.string.found_drone:
                    result = 10;
                    dismiss();
                    break;
                case R.string.take_palm:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 11;
                    dismiss();
                    break;
                case R.string.music_mode:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 12;
                    dismiss();
                    break;
                case R.string.filter_mode:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 13;
                    dismiss();
                    break;
                case R.string.points_mode:
                    result = 22;
                    dismiss();
                    break;
                case R.string.switch_camera:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    // The camera functions use codes above 100 (VR 101, switch 102, pano 103).
                    // highlightMode uses the same numbers.
                    result = 102;
                    dismiss();
                    break;
                case R.string.fisheye_camera:
                    result = 18;
                    dismiss();
                    break;
                case R.string.pip_mode:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 19;
                    dismiss();
                    break;
                case R.string.follow_mode:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 20;
                    dismiss();
                    break;
                case R.string.port_camera:
                    result = 21;
                    dismiss();
                    break;
                // Worked case: tapping the roll tile sets result to 23, and dismiss reports 23 at
                // once, connected or not.
                case R.string.roll_drone:
                    result = 23;
                    dismiss();
                    break;
                case R.string.motion_mode:
                    result = 29;
                    dismiss();
                    break;
                case R.string.pano_camera:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 103;
                    dismiss();
                    break;

                case R.string.vr_mode:
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 101;
                    dismiss();
                    break;
                case R.string.follow_palm:
                    result = 25;
                    dismiss();
                    break;
                case R.string.bizhang_mode:
                    result = 27;
                    dismiss();
                    break;
                case R.string.follow_body:
                    result = 26;
                    dismiss();
                    break;
                case R.string.draw_line_mode:
                    result = 24;
                    dismiss();
                    break;
                case R.string.flip_title:
                    // Flip reports code 8 only with a connection; without one the toast shows and
                    // the dialog stays open.
                    if (!deviceConnected) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    result = 8;
                    dismiss();
                    break;
                case R.string.light_mode:
                    result = 28;
                    dismiss();
                    break;
            }
        }

        // Long presses are ignored.
        @Override
        public void onItemLongClick(View v, int position) {

        }
    };

    /**
     * Result is reset to -1 first so that a close without a tap reports -1, not the code left from
     * the previous showing. The connection flag is stored before show so that every tap in this
     * showing sees it.
     */
    public void showForDevice(boolean connected, int mode) {
        result = -1;
        deviceConnected = connected;
        // deselectAll clears the old marks before highlightMode sets the new one.
        adapter.deselectAll();
        highlightMode(mode);
        // Calls Dialog.show directly. On the first call this also runs onCreate, which fills the
        // grid.
        super.show();
    }

    // Marks the grid item whose title belongs to the given mode code as selected
    public void highlightMode(int mode) {
        // Stays 0 for code 0 or any code without a case. Android resource ids are never 0, so then
        // no tile matches and the loop below deselects every tile.
        int selectedId = 0;
        // Reverse of the tap table. For example, mode 24 selects the tile titled draw_line_mode,
        // and tapping that tile turns it back into 24.
        switch (mode) {
            case 1:
                selectedId = R.string.self_mode;
                break;
            case 2:
                selectedId = R.string.point_mode;
                break;
            case 5:
                selectedId = R.string.nohead_mode;
                break;
            case 16:
                selectedId = R.string.yun_mode;
                break;
            case 17:
                selectedId = R.string.speed_mode;
                break;
            case 15:
                selectedId = R.string.cali_title;
                break;
            case 10:
                selectedId = R.string.found_drone;
                break;
            case 11:
                selectedId = R.string.take_palm;
                break;
            case 12:
                selectedId = R.string.music_mode;
                break;
            case 13:
                selectedId = R.string.filter_mode;
                break;
            case 22:
                selectedId = R.string.points_mode;
                break;
            case 102:
                selectedId = R.string.switch_camera;
                break;
            case 19:
                selectedId = R.string.pip_mode;
                break;
            case 20:
                selectedId = R.string.follow_mode;
                break;
            case 21:
                selectedId = R.string.port_camera;
                break;
            case 23:
                selectedId = R.string.roll_drone;
                break;
            case 29:
                selectedId = R.string.motion_mode;
                break;
            case 103:
                selectedId = R.string.pano_camera;
                break;

            case 101:
                selectedId = R.string.vr_mode;
                break;
            case 25:
                selectedId = R.string.follow_palm;
                break;
            case 27:
                selectedId = R.string.bizhang_mode;
                break;
            case 26:
                selectedId = R.string.follow_body;
                break;
            case 24:
                selectedId = R.string.draw_line_mode;
                break;
            case 8:
                selectedId = R.string.flip_title;
                break;
            case 28:
                selectedId = R.string.light_mode;
                break;
            case 0:
            default:
                break;
        }

        // Every tile is written, not only the match, so a mark from an earlier showing is cleared
        // even without deselectAll.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getSize() == selectedId) {
                adapter.getItems().get(i).setSelected(true);
            } else {
                adapter.getItems().get(i).setSelected(false);
            }
        }
        // Redraws the whole grid, because any number of tiles may have changed state.
        adapter.notifyDataSetChanged();
    }

    public void setBizhangEnabled(boolean isBizhangEnabled) {
        bizhangEnabled = isBizhangEnabled;
    }

    /**
     * Controls the tile built with the "60%" text. Its tap reports code 17 without a connection
     * check.
     */
    public void setSpeedEnabled(boolean isSpeedEnabled) {
        speedEnabled = isSpeedEnabled;
    }

    public void setPointEnabled(boolean isPointEnabled) {
        pointEnabled = isPointEnabled;
    }

    public void setMusicEnabled(boolean isMusicEnabled) {
        musicEnabled = isMusicEnabled;
    }

    public void setYunEnabled(boolean isYunEnabled) {
        yunEnabled = isYunEnabled;
    }

    public void setFisheyeEnabled(boolean isFisheyeEnabled) {
        fisheyeEnabled = isFisheyeEnabled;
    }

    /**
     * Adds the light tile, whose tap reports code 28 without a connection check.
     */
    public void setLightEnabled(boolean isLightEnabled) {
        lightEnabled = isLightEnabled;
    }
}
