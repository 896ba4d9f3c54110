/*
 * Hosts the device settings screens in one container, R.id.generic_fragment_layout. Every show
 * method and registerWifiReceiver picks its fragment the same way: it reuses the fragment already
 * in the container, or else one found by its class-name tag, or else a new instance, and then
 * passes it to replaceFragment under that tag. onCreate sets the background image from
 * MainApplication's style fields and records the screen orientation in app.currentOrientation. It
 * then opens the screen named by the "start_fragment" extra, which startWithFragment sets. In
 * portraitCode 0, onResume and onStop together let the screen follow the sensor while visible and
 * hold it fixed once stopped.
 */
package com.ixdafen.rxdrone.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceAdvancedSettingFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceHelpFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceHelpPdfFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceNameFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DevicePhotoQualityFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DevicePwdFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceStaModeFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceStorageManageFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.DeviceWiFiChannelFragment;
import com.ixdafen.rxdrone.ui.fragment.settings.RecordQualityFragment;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.Logger;

public class DeviceSettingActivity extends BaseActivity {
    /**
     * Tag for Logger output, taken from the class's simple name.
     */
    private String logTag = DeviceSettingActivity.class.getSimpleName();

    /**
     * Starts the activity without a "start_fragment" extra, so onCreate reads the default 0 and
     * opens the password screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        context.startActivity(intent);
    }

    // 切换到帮助PDF文件显示界面
    public void showHelpPdfFragment() {
        // Lookup order: the fragment now in the container, then one added earlier under this
        // class's simple name, then a new instance. For example, the first call finds neither and
        // creates a DeviceHelpPdfFragment. A second call while it is shown finds it with
        // findFragmentById and passes that same instance again, so one instance per type is
        // reused.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceHelpPdfFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceHelpPdfFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceHelpPdfFragment();
            }
        }
        // The tag is the fragment's simple class name, the same string the findFragmentByTag
        // lookup above searches for. If the tag and the lookup key stop matching, the cached
        // instance is no longer found and a new one is made each time.
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到高级设置界面
    public void showAdvancedSettingFragment() {
        // Same current, cached, new lookup order as showHelpPdfFragment, keyed by
        // DeviceAdvancedSettingFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceAdvancedSettingFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceAdvancedSettingFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceAdvancedSettingFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到设备名称设置界面
    public void showDeviceNameFragment() {
        Logger.debug(logTag, "toDeviceNameFragment");
        // Once the current fragment is a DeviceNameFragment, the tag lookup is skipped and that
        // instance is passed straight to replaceFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceNameFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceNameFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceNameFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到拍照质量设置界面
    public void showPhotoQualityFragment() {
        // Reuses the shown or tagged DevicePhotoQualityFragment before creating one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DevicePhotoQualityFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DevicePhotoQualityFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DevicePhotoQualityFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到密码设置界面
    public void showPwdFragment() {
        // Opened from onCreate when the extra is 0 or missing, so this is the screen a plain
        // start() shows.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DevicePwdFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DevicePwdFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DevicePwdFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到录像质量设置界面
    public void showRecordQualityFragment() {
        // Same lookup order, keyed by RecordQualityFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof RecordQualityFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(RecordQualityFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new RecordQualityFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到STA模式设置界面
    public void showStaModeFragment() {
        // Same lookup order, keyed by DeviceStaModeFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceStaModeFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceStaModeFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceStaModeFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到存储管理界面
    public void showStorageManageFragment() {
        // Same lookup order, keyed by DeviceStorageManageFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceStorageManageFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceStorageManageFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceStorageManageFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    // 切换到Wi-Fi信道设置界面
    public void showWiFiChannelFragment() {
        // Same lookup order, keyed by DeviceWiFiChannelFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceWiFiChannelFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceWiFiChannelFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceWiFiChannelFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // With exactly one back-stack entry left, the activity closes instead of popping that last
        // entry. With more entries, super pops back to the previous settings screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
        // Runs after both branches, so this slide animation is requested whether the activity
        // finishes or only pops a screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        // Declared final so that the click listener below can clear its text.
        final TextView toolbarAction = findViewById(R.id.toolbar_action);
        TextView navigation = findViewById(R.id.toolbar_navigation);
        navigation.setBackgroundResource(R.drawable.ic_return_press);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playEffect(2);
                // Clears the toolbar action text before going back, so text set by the screen
                // being left does not stay on the toolbar.
                toolbarAction.setText("");
                onBackPressed();
            }
        });

        // backgroundStyle 0 picks one of four images by controlBackgroundIndex 0 to 3. Styles 1 to
        // 3 each have one fixed image. Any other style, or style 0 with an index outside 0 to 3,
        // leaves the layout's own image in place.
        ImageView iv = findViewById(R.id.generic_background);
        if (MainApplication.backgroundStyle == 0){
            if (MainApplication.controlBackgroundIndex==0){
                iv.setImageResource(R.mipmap.bg_background_ctrl_0);
            }else if (MainApplication.controlBackgroundIndex==1){
                iv.setImageResource(R.mipmap.bg_background_ctrl_1);
            }else if (MainApplication.controlBackgroundIndex==2){
                iv.setImageResource(R.mipmap.bg_background_ctrl_2);
            }else if (MainApplication.controlBackgroundIndex==3){
                iv.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
        }else if (MainApplication.backgroundStyle == 1){
            iv.setImageResource(R.mipmap.bg_background_ctrl_xil);
        }else if (MainApplication.backgroundStyle == 2){
            iv.setImageResource(R.mipmap.bg_background_ctrl_csj);
        }else if (MainApplication.backgroundStyle == 3){
            iv.setImageResource(R.mipmap.bg_background_4drc);
        }
        // currentOrientation starts as the real orientation. portraitCode 1 forces portrait and
        // 2 forces landscape. Mode 0, or any other mode, keeps the real value.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        app.currentOrientation = ori;
        if(app.portraitCode == 0) {
            app.currentOrientation = ori;
        } else if(app.portraitCode == 1) {
            app.currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if(app.portraitCode == 2) {
            app.currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // 根据跳转信息展示需要的Fragment
        int fragmentIndex = getIntent().getIntExtra("start_fragment", 0);
        if (fragmentIndex == 0) {
            showPwdFragment();
        } else if (fragmentIndex == 1) {
            registerWifiReceiver();
        } else if(fragmentIndex == 2) {
            showHelpPdfFragment();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In mode 0 the screen follows the sensor while it is in the foreground, undoing the fixed
        // orientation that onStop set last time.
        if(app.portraitCode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop, mode 0 locks the requested orientation to app.currentOrientation, so it stops
        // rotating once hidden. Any value other than landscape or portrait leaves the request
        // unchanged.
        if(app.portraitCode == 0) {
            if(app.currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if(app.currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Click handler that goes through onBackPressed, so it gets the same finish-or-pop rule and
     * the same transition as the back key.
     */
    public void returnBtnClick(View view) {
        onBackPressed();
    }


    public static void startWithFragment(Context context, int startFragment) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        // The key "start_fragment" must match the one onCreate reads, or the extra is ignored and
        // the default 0 applies.
        Bundle bundle = new Bundle();
        bundle.putInt("start_fragment", startFragment);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 显示DeviceHelpFragment界面
    public void registerWifiReceiver() {
        // Same current, cached, new lookup as the show methods, keyed by DeviceHelpFragment's
        // simple name. onCreate calls it for start index 1.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
        if (!(fragment instanceof DeviceHelpFragment)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(DeviceHelpFragment.class.getSimpleName());
            if (cached != null) {
                fragment = cached;
            } else {
                fragment = new DeviceHelpFragment();
            }
        }
        replaceFragment(R.id.generic_fragment_layout, fragment, fragment.getClass().getSimpleName());
    }
}
