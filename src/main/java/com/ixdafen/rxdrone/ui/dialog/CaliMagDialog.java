/*
 * Shows a full-screen, non-cancelable calibration dialog that draws a 3D model in a GL scene,
 * starts calibration on the host MainActivity when either calibration button is tapped, and can be
 * closed only by tapping the title. The panel layout swaps between a landscape and a portrait
 * arrangement, and the background image is chosen from MainApplication settings. The model is
 * either posed directly through setAngles or turned by one of two self-reposting runnables on a
 * shared main-thread Handler, chosen by setSpinMode. dismiss and onDestroy clear that Handler so
 * no spin loop outlives the dialog.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.dorlerex.easyshow3d.gl.MyGLScene;

import java.util.ArrayList;

public class CaliMagDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView bgImage;
    private LinearLayout msgLayout;
    private LinearLayout msgLayoutSecond;
    private RelativeLayout glSceneLayout;
    private MyGLScene glScene;
    /**
     * Angle fed to the plain spin loop. It counts down by 1 per tick from 0 to -360 and then
     * resets, so a full cycle is 361 ticks, at least about 2.2 s at the 6 ms delay.
     */
    private float spinAngle;
    private boolean isTilted = false; // 跟踪是否切换到了倾斜模式

    /**
     * Handler on the main looper, shared by both spin runnables. Removing callbacks with a null
     * token clears every pending post for this dialog at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Separate counter for the tilted loop. setSpinMode never resets either counter, so each mode
     * resumes from the angle where it last stopped.
     */
    private float tiltedSpinAngle;

    private TextView titleText;

    public static CaliMagDialog newInstance() {
        CaliMagDialog f = new CaliMagDialog();

        return f;
    }

    @Override
    public void dismiss() {
        // Pending spin posts are dropped before dismissing, so the loops do not keep reposting and
        // touching the scene after the dialog closes.
        mainHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // getAttributes returns the window's params, and setAttributes below is what applies
            // the full-screen size and centering to the window.
            WindowManager.LayoutParams lpn = window.getAttributes();
            lpn.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpn.height = WindowManager.LayoutParams.MATCH_PARENT;
            lpn.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(lpn);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            Configuration configuration = getResources().getConfiguration();
            // calibrationOrientationCode is 0 to follow the device, 1 to force portrait and 2 to force
            // landscape; any other value leaves the inflated layout as is. onConfigurationChanged
            // always follows the device.
            if (MainApplication.getInstance().calibrationOrientationCode == 0) {
                int orientation = configuration.orientation;
                applyOrientation(orientation);
            } else if (MainApplication.getInstance().calibrationOrientationCode == 1) {
                applyOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else if (MainApplication.getInstance().calibrationOrientationCode == 2) {
                applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive when the dialog or its activity is gone are ignored.
        if (getActivity() == null || getDialog() == null || view == null) {
            return;
        }
        if (view.getId() == R.id.tv_cali_title) {
            dismiss();
        } else if (view.getId()==R.id.tv_cali||view.getId()==R.id.tv_cali_1) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).flightController.resetCommands();
                ((MainActivity) getActivity()).flightController.startCalibration(1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        applyOrientation(orientation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cali_mag, container, false);
        if (getDialog() != null) {
            // A window feature has to be requested before the dialog's content is set, which is
            // why this happens here during view creation and not in onActivityCreated.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Back press and outside touches cannot close the dialog, so a title tap or an outside
        // call to dismiss is needed.
        setCancelable(false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Also clears posts here, because the fragment can be destroyed without going through
        // dismiss.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    private void applyOrientation(int orientation) {
        // msgLayout stays null until initViews runs, so calls made before the view exists change
        // nothing. The other two views are found in the same pass and are assumed present with it.
        if (null != msgLayout) {
            RelativeLayout.LayoutParams linearParams =
                    (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
            RelativeLayout.LayoutParams linearParams1 =
                    (RelativeLayout.LayoutParams) msgLayoutSecond.getLayoutParams();
            RelativeLayout.LayoutParams glSceneLayoutParams =
                    (RelativeLayout.LayoutParams) glSceneLayout.getLayoutParams();

            // Landscape shows the first panel and gives the scene full height. Portrait shows the
            // second panel and gives it full width. Any other orientation value leaves the layout
            // as it is.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                msgLayout.setVisibility(View.VISIBLE);
                msgLayoutSecond.setVisibility(View.GONE);
                glSceneLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                glSceneLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                glSceneLayout.setLayoutParams(glSceneLayoutParams);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                msgLayout.setVisibility(View.GONE);
                msgLayoutSecond.setVisibility(View.VISIBLE);
                glSceneLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                glSceneLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                glSceneLayout.setLayoutParams(glSceneLayoutParams);
            }
        }
    }

    /**
     * Reposts itself every 6 ms while the scene exists. Calling removeCallbacks first collapses
     * duplicates: if setSpinMode(1) posts a second copy while one is already pending, the first
     * copy to run removes the other one, leaving a single loop.
     */
    private Runnable spinRunnable = new Runnable() {

        @Override
        public void run() {
            // With no scene the runnable does not repost, so the loop ends on its own.
            if (glScene != null) {
                glScene.a(0.0f, spinAngle, 0.0f);
                glScene.requestRender();

                spinAngle -= 1; // Decrement the angle
                if (spinAngle < -360) {
                    spinAngle = 0; // Reset after a full rotation
                }
                mainHandler.removeCallbacks(spinRunnable);
                mainHandler.postDelayed(spinRunnable, 6);
            }
        }
    };
    /**
     * Same loop as spinRunnable but with its own counter, and it passes 90 as the third argument
     * to the scene call on each tick.
     */
    private Runnable tiltedSpinRunnable = new Runnable() {

        @Override
        public void run() {
            if (glScene != null) {
                // 使用90度的角度进行倾斜旋转
                glScene.a(0.0f, tiltedSpinAngle, 90.0f); // 90度倾斜
                glScene.requestRender();
                tiltedSpinAngle -= 1; // Decrement the angle
                if (tiltedSpinAngle < -360) {
                    tiltedSpinAngle = 0; // Reset after a full rotation
                }
                mainHandler.removeCallbacks(tiltedSpinRunnable);
                mainHandler.postDelayed(tiltedSpinRunnable, 6);
            }
        }
    };

    /**
     * Mode 1 runs the plain loop, mode 2 runs the tilted loop, and any other value stops both and
     * calls the scene with all-zero angles.
     */
    public void setSpinMode(int spinMode) {
        if (spinMode == 1) {
            if(isTilted){
                mainHandler.removeCallbacks(tiltedSpinRunnable);
                isTilted=false;
            }
            // Posting while the plain loop is already running is harmless, because its run
            // collapses duplicate posts.
            mainHandler.post(spinRunnable);
        } else if (spinMode == 2) {
            // 切换到倾斜旋转模式
            mainHandler.removeCallbacks(spinRunnable); // 移除默认旋转
            mainHandler.post(tiltedSpinRunnable); // 开始倾斜旋转
            isTilted = true; // 设置为倾斜状态
        } else {
            // When the scene is null nothing is removed here, but neither loop reposts without a
            // scene, so both are already stopped.
            if (glScene != null) {
                // 恢复到默认角度
                glScene.a(0.0f, 0, 0);
                glScene.requestRender();
                // 停止所有自动旋转
                mainHandler.removeCallbacks(spinRunnable);
                mainHandler.removeCallbacks(tiltedSpinRunnable);
                isTilted = false; // 恢复到正常状态
            }
        }
    }

    public void setOnClickStateListener(ActionListener listener){
    }

    private void initViews(View view) {
        bgImage = view.findViewById(R.id.cali_bg);
        msgLayout = view.findViewById(R.id.cali_msg_ll);
        msgLayoutSecond = view.findViewById(R.id.cali_msg_ll_1);
        glSceneLayout = view.findViewById(R.id.cali_gl_scene);
        titleText = view.findViewById(R.id.tv_cali_title);
        titleText.setOnClickListener(this);
        TextView caliButton = view.findViewById(R.id.tv_cali);
        caliButton.setOnClickListener(this);
        TextView caliButton1 = view.findViewById(R.id.tv_cali_1);
        caliButton1.setOnClickListener(this);
        glScene = view.findViewById(R.id.myglscene);
        // Stores loaded meshes in MainApplication. The check below hands any stored meshes to a
        // newly created scene through setModel.
        glScene.setOnModelCallback(new MyGLScene.ModelCallback() {
            @Override
            public void onModelsLoaded(ArrayList<com.dorlerex.easyshow3d.loader.ModelLoader.Mesh> meshes) {
                if (meshes != null) {
                    MainApplication.getInstance().setMeshes(meshes);
                }
            }
        });
        if (MainApplication.getInstance().getMeshes() != null) {
            glScene.setModel(MainApplication.getInstance().getMeshes());
        }

        // Control type 0 picks one of four images by customBgIndex 0–3, and types 1–3 each use a
        // fixed image. Any other type or index keeps the image from the layout.
        int controlType = MainApplication.rcControlType;
        if (controlType == 0) {
            int customIndex = MainApplication.customBgIndex;
            if (customIndex == 0) {
                bgImage.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (customIndex == 1) {
                bgImage.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (customIndex == 2) {
                bgImage.setImageResource(R.mipmap.bg_background_ctrl_2);
            } else if (customIndex == 3) {
                bgImage.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
        } else if (controlType == 1) {
            bgImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
        } else if (controlType == 2) {
            bgImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
        } else if (controlType == 3) {
            bgImage.setImageResource(R.mipmap.bg_background_4drc);
        }
    }

    /**
     * Pitch and roll are negated before being applied, so pitch 10 becomes an X angle of -10. Yaw
     * is passed unchanged. Nothing happens before the scene view exists.
     */
    public void setAngles(float yaw, float pitch, float roll) {
        if (glScene != null) {
            glScene.setAngleY(yaw);
            glScene.setAngleX(-pitch);
            glScene.setAngleZ(-roll);
            glScene.requestRender();
        }
    }
}
