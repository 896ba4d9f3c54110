/*
 * Shows a music library screen whose tab row drives a single fragment container, and whose tab
 * changes ask ScanLocationService to scan local audio. Checking a tab calls onCheckedChanged,
 * which calls showTab; showTab gets a page position and its side effects from selectTab, then
 * places that page's fragment into the container through the pager adapter. Scans are started by
 * intents carrying a "cmd" extra. When the media or storage permission is missing, the permission
 * result callback sends the same start intent once it is granted. The saved "language_code"
 * preference picks the locale used for resources, and the texts are reapplied on each resume.
 */
package com.ixdafen.rxdrone.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.fragment.LocationMusicFragment;
import com.ixdafen.rxdrone.ui.service.ScanLocationService;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;

import java.util.Locale;

public class MusicLibraryActivity extends AppCompatActivity implements View.OnClickListener, ActivityCallback, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabContainer;
    private FrameLayout homeContainer;
    /**
     * Id of the most recently checked tab; initViews sets it to R.id.tab_system before the first
     * check, and onCheckedChanged updates it after that.
     */
    private int checkedTabId;
    private RadioButton systemTabButton,locationTabButton;
    private TextView titleView;
    private TextView selectLocationMusicView;

    /**
     * Stays true until the first showTab call, which then also instantiates page 1 once and clears
     * the flag.
     */
    private boolean initialized = true;

    /**
     * Used without a ViewPager: showTab calls instantiateItem, setPrimaryItem and finishUpdate on
     * homeContainer itself. FragmentPagerAdapter first looks for a fragment already added for that
     * container and position, and calls getItem only when none is found.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(MusicLibraryActivity.this.getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            // Every position, the default included, builds a LocationMusicFragment.
            switch (position) {
                case 0:
                    return LocationMusicFragment.newInstance();
                case 1:
                    return LocationMusicFragment.newInstance();
                default:
                    return LocationMusicFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    /**
     * Without the audio or storage permission this only requests it (code 501) and returns;
     * onRequestPermissionsResult starts the scan once it is granted.
     */
    private void startLocationScan() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.READ_MEDIA_AUDIO};
                ActivityCompat.requestPermissions(this, perms, 501);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, StoragePaths.storagePermissions,501);
                return;
            }
        }
        // Uses an action string plus an explicit class; the "cmd" value 2004 is the same command
        // that onRequestPermissionsResult sends after a grant.
        Intent intent = new Intent("com.videooperate.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra("cmd", 2004);
        // From Android O onward this service start goes through startForegroundService; before O,
        // plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    /**
     * Sends the same scan intent as startLocationScan, but with "cmd" 2003 and without any
     * permission check.
     */
    private void stopLocationScan() {
        Intent intent = new Intent("com.videooperate.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra("cmd", 2003);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }



    /**
     * Binds views and click listeners, then checks the system tab. The checked-change listener is
     * registered before check is called, so that check runs onCheckedChanged and, through it,
     * showTab for the first page and a scan start.
     */
    private void initViews() {
        tabContainer = findViewById(R.id.tab_container);
        homeContainer = (FrameLayout) findViewById(R.id.fl_home_container);
        findViewById(R.id.iv_balck).setOnClickListener(this);
        selectLocationMusicView = findViewById(R.id.tv_select_location_music);
        selectLocationMusicView.setOnClickListener(this);
        systemTabButton = findViewById(R.id.tab_system);
        locationTabButton = findViewById(R.id.tab_location);
        titleView = findViewById(R.id.tv_title);
        systemTabButton.setText(R.string.system_music);
        locationTabButton.setText(R.string.local_music);
        checkedTabId = R.id.tab_system;
        tabContainer.setOnCheckedChangeListener(this);
        tabContainer.check(checkedTabId);
    }

    /**
     * Reapplies every visible string from resources so the texts follow a locale changed since
     * they were last set; onResume calls it.
     */
    private void refreshTexts() {
        titleView.setText(R.string.music_lib);
        selectLocationMusicView.setText(R.string.download_music);
        systemTabButton.setText(R.string.system_music);
        locationTabButton.setText(R.string.local_music);
    }


    @Override
    public void onBackPressed() {
        // The slide animation is set after super, so it replaces the default transition for this
        // finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        checkedTabId = checkedId;
        showTab(checkedId);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The click effect plays for every click routed here, the download-music text included,
        // though only the back icon has a case.
        SoundPlayer.getInstance().playEffect(2);
        switch (v.getId()) {
            case R.id.iv_balck:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // A stored "-1", which is also the default when the key is missing, means no app language
        // is chosen, so the system configuration is passed on unchanged.
        String localCode = PrefsUtil.getPrefs(getApplicationContext()).getString("language_code", "-1");
        if (!"-1".equals(localCode)){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration configuration = getResources().getConfiguration();
            // Maps stored codes to locales: "6" gives Locale.FRENCH and "23" gives a Locale built
            // from "fa". Any other code keeps the current locale, but the resources configuration
            // is still rewritten.
            switch (localCode) {
                case "7": //German
                    configuration.locale = Locale.GERMAN;
                    break;
                case "6": //French
                    configuration.locale = Locale.FRENCH;
                    break;
                case "5": //English
                    configuration.locale = Locale.ENGLISH;
                    break;
                case "1": //Chinese
                    configuration.locale = Locale.CHINA;
                    break;
                case "8": //Japanese
                    configuration.locale = Locale.JAPANESE;
                    break;
                case "23": //Farsi
                    Locale locale = new Locale("fa");
                    configuration.locale = locale;
                    break;
                default:
                    break;
            }

            getResources().updateConfiguration(configuration, dm);
            // super receives the resources configuration carrying the chosen locale rather than
            // newConfig, so the saved language wins over the one the system reported.
            super.onConfigurationChanged(getResources().getConfiguration());
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any portraitCode other than 0 or 1 falls through to landscape.
        if (MainApplication.getInstance().portraitCode == 0) {
            // set to auto
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (MainApplication.getInstance().portraitCode == 1) {
            // set to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // set to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_musiclibrary);

        // The language is applied after setContentView and before initViews, which sets texts from
        // string resources.
        String localCode = PrefsUtil.getPrefs(getApplicationContext()).getString("language_code", "-1");
        LanguageUtil.applyLanguage(this, localCode);
        initViews();
        // When MainApplication holds no songs, the scan service is sent command 2003. The first
        // tab check inside initViews may already have sent 2004, so this intent arrives after that
        // one.
        if (MainApplication.getInstance().fileSongs == null || MainApplication.getInstance().fileSongs.isEmpty()) {
            stopLocationScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any child views, such as fragment views, still held by the container.
        homeContainer.removeAllViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 501 from startLocationScan is handled, and only the first result is
        // checked. When several storage permissions were requested, the scan starts if the first
        // one was granted.
        switch (requestCode) {
            case 501:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Builds the same start intent as startLocationScan rather than calling it, so
                    // no second permission check runs.
                    Intent intent = new Intent("com.videooperate.service.scanlocation");
                    intent.setClass(this, ScanLocationService.class);
                    intent.putExtra("cmd", 2004);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshTexts();
    }

    /**
     * Maps a tab id to a page position and starts a scan for either tab. The list-changed
     * broadcast gets true for the system tab and false for the location tab; it is sent before the
     * scan for the system tab and after it for the location tab. Unknown ids return 0 with no
     * broadcast and no scan.
     */
    public int selectTab(@IdRes int checkedId) {
        switch (checkedId) {
            case R.id.tab_system:
                MusicPlayerController.getInstance().sendListChangedBroadcast(MusicLibraryActivity.this, true);
                startLocationScan();
                return 0;
            case R.id.tab_location:
                startLocationScan();
                MusicPlayerController.getInstance().sendListChangedBroadcast(MusicLibraryActivity.this, false);
                return 1;
            default:
                return 0;
        }
    }


    /**
     * Starts this activity through the fragment, so the result returns to that fragment's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Context context = fragment.getActivity();
        Intent intent = new Intent(context, MusicLibraryActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void showTab(int checkedId) {
        int position = selectTab(checkedId);
        // on the first selection the second page is instantiated once as well
        if (initialized) {
            initialized = false;
            // Position 1 is instantiated only on the first call. setPrimaryItem still receives 0,
            // and finishUpdate commits the pending fragment transaction.
            Fragment fragmentx = (Fragment) pagerAdapter.instantiateItem(homeContainer, 1);
            pagerAdapter.setPrimaryItem(homeContainer, 0, fragmentx);
            pagerAdapter.finishUpdate(homeContainer);
        }
        // The fragment for the selected position is reused if already added, otherwise created by
        // getItem, then committed by finishUpdate.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(homeContainer, position);
        pagerAdapter.setPrimaryItem(homeContainer, 0, fragment);
        pagerAdapter.finishUpdate(homeContainer);
    }
}
