/*
 * Hosts a single fragment chosen by an integer tag in the launching intent and passes an optional
 * bundle on as that fragment's arguments. Orientation follows the application's portrait code: 0
 * sensor, 1 portrait, any other value landscape. In sensor mode, onResume records the current
 * orientation on the application and onStop pins the requested orientation to it. Back either
 * removes the stored SSID and broadcasts an account change, or sets RESULT_OK, and then finishes
 * with a slide animation.
 */
package com.ixdafen.rxdrone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.fragment.AboutFragment;
import com.ixdafen.rxdrone.ui.fragment.AppAdvancedSettingsFragment;
import com.ixdafen.rxdrone.ui.fragment.AppStorageFragment;
import com.ixdafen.rxdrone.ui.fragment.FlightRecordFragment;
import com.ixdafen.rxdrone.ui.fragment.LoginFragment;
import com.ixdafen.rxdrone.ui.fragment.PersonalInfoEditFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.DevicePhotoFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.LocalPlayerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.PhotoViewFragment;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;

public class GenericActivity extends BaseActivity {
    String logTag = GenericActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加activity进入动画
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        // Applied before setContentView, with the same mapping FlashActivity uses: 0 sensor, 1
        // portrait, anything else landscape.
        if (app.portraitCode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (app.portraitCode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_generic);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing tag reads as 0, which matches no case, so the container stays empty.
            // key_data may be null, and then no arguments are set.
            int fragmentTag = intent.getIntExtra("key_fragment_tag", 0);
            Bundle data = intent.getBundleExtra("key_data");
            showFragment(fragmentTag, data);
        }
        ((RelativeLayout) findViewById(R.id.activity_generic)).setBackground(null);
        ((ImageView) findViewById(R.id.generic_background)).setImageResource(R.color.black);
    }

    /**
     * Reuses a fragment already registered under its class's simple name and otherwise creates
     * one; that same simple name becomes the transaction tag, so the next lookup finds it. Only
     * tags 6 to 9 and 17 to 21 are handled, and any other tag leaves fragment null so nothing is
     * replaced.
     */
    private void showFragment(int tag, Bundle data) {
        String fragmentTag = null;

        Fragment fragment = null;

        switch (tag) {
            case 6:
                BaseFragment devicePhotoFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(DevicePhotoFragment.class.getSimpleName());

                fragment = devicePhotoFragment == null ? new DevicePhotoFragment() : devicePhotoFragment;
                fragmentTag = DevicePhotoFragment.class.getSimpleName();
                break;
            case 7:
                BaseFragment photoViewFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(PhotoViewFragment.class.getSimpleName());
                fragment = photoViewFragment == null ? new PhotoViewFragment() : photoViewFragment;
                fragmentTag = PhotoViewFragment.class.getSimpleName();
                break;
            case 8:
                BaseFragment localPlayerFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(LocalPlayerFragment.class.getSimpleName());
                fragment = localPlayerFragment == null ? new LocalPlayerFragment() : localPlayerFragment;
                fragmentTag = LocalPlayerFragment.class.getSimpleName();
                break;
            case 9:
                BaseFragment aboutFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(AboutFragment.class.getSimpleName());
                fragment = aboutFragment == null ? AboutFragment.newInstance() : aboutFragment;
                fragmentTag = AboutFragment.class.getSimpleName();
                break;

            case 17:
                BaseFragment appAdvancedSettingsFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(AppAdvancedSettingsFragment.class.getSimpleName());
                fragment = appAdvancedSettingsFragment == null ? AppAdvancedSettingsFragment.newInstance() : appAdvancedSettingsFragment;
                fragmentTag = AppAdvancedSettingsFragment.class.getSimpleName();
                break;
            case 18:
                BaseFragment storageFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(AppStorageFragment.class.getSimpleName());
                fragment = storageFragment == null ? AppStorageFragment.newInstance() : storageFragment;
                fragmentTag = AppStorageFragment.class.getSimpleName();
                break;
            case 19:
                BaseFragment loginFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(LoginFragment.class.getSimpleName());
                fragment = loginFragment == null ? LoginFragment.newInstance() : loginFragment;
                fragmentTag = LoginFragment.class.getSimpleName();
                break;
            case 20:
                BaseFragment infoEditFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(PersonalInfoEditFragment.class.getSimpleName());
                fragment = infoEditFragment == null ? PersonalInfoEditFragment.newInstance() : infoEditFragment;
                fragmentTag = PersonalInfoEditFragment.class.getSimpleName();
                break;
            case 21:
                BaseFragment satisticsFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(FlightRecordFragment.class.getSimpleName());
                fragment = satisticsFragment == null ? FlightRecordFragment.newInstance() : satisticsFragment;
                fragmentTag = FlightRecordFragment.class.getSimpleName();
                break;


        }

        if (fragment != null) {
            if (data != null) {
                fragment.setArguments(data);
            }
            // Every listed case sets both a fragment and a tag, so the untagged replace runs only
            // if a case ever sets a fragment without one.
            if (!TextUtils.isEmpty(fragmentTag)) {
                replaceFragment(R.id.generic_fragment_layout, fragment, fragmentTag);
            } else {
                replaceFragment(R.id.generic_fragment_layout, fragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration layoutConfig = getResources().getConfiguration();
        // Stores Configuration's orientation constant (1 portrait, 2 landscape) on the application
        // for onStop to read.
        app.currentOrientation = layoutConfig.orientation;
        Logger.info(logTag, "create setPortrait= " + app.currentOrientation);
        if (app.portraitCode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In sensor mode, pins the requested orientation to the one recorded at the last onResume;
        // for example, 2 locks landscape. onResume restores sensor mode when the user returns.
        // Other values, such as undefined (0), leave the request unchanged.
        if (app.portraitCode == 0) {
            if (app.currentOrientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (app.currentOrientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // On an account change, the stored SSID is removed and the broadcast is sent without
        // setting a result; otherwise RESULT_OK is set. Both paths call super.finish() directly
        // and then apply the exit transition to that close.
        if (MainApplication.accountChanged) {
            PrefsUtil.remove(app, "current_wifi_ssid");
            sendBroadcast(new Intent("com.rxdrone_account_change"));
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
            setResult(Activity.RESULT_OK);

        }
        super.finish();
        // 添加activity退出动画
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

}
