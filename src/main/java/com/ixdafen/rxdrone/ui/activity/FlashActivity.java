/*
 * Serves as the app's first screen: it applies the stored orientation, picks a background image,
 * sets the default map choice from the device locale, and then either moves straight on or waits
 * for the user to accept the agreement. The first_install preference chooses the path: returning
 * users reach MainActivity after 2000 ms, while new users see the agreement layout, where the
 * checkbox enables the start button and the agree or refuse buttons write the preference flags
 * before moving on. A separate chain, requestNeededPermissions and onRequestPermissionsResult,
 * asks for one permission group at a time and shows a rationale dialog on denial. Every delayed
 * launch goes through uiHandler, and onDestroy clears it and every dialog field.
 */
package com.ixdafen.rxdrone.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;


import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.FileMover;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;

import java.util.Locale;

public class FlashActivity extends FragmentActivity implements ActivityCallback, View.OnClickListener {
    private String logTag = FlashActivity.class.getSimpleName();

    /**
     * Created in onCreate; startMainAfterDelay posts to it, and onDestroy removes every pending
     * post so a delayed launch cannot fire after this activity is gone.
     */
    private Handler uiHandler;

    private Button startButton;
    private TextView agreementText;
    private CheckBox agreementCheckBox;

    /**
     * Each dialog field is dismissed if showing and then set to null by its own helper in
     * onDestroy; permissionDialog is built lazily by showPermissionRationale.
     */
    private NotifyDialog welcomeDialog;
    private NotifyDialog storageDialog;
    private NotifyDialog permissionDialog;
    private NotifyDialog updateDialog;
    private NotifyDialog privacyDialog;
    private NotifyDialog exitDialog;
    /**
     * Both views send clicks to onClick, which tells them apart by comparing references.
     */
    private TextView refuseView;
    private TextView agreeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        // Set only when FileMover has no context yet; the application context outlives this
        // activity, so keeping it does not hold on to the screen.
        if (!FileMover.isContextAvailable()) {
            FileMover.setContext(getApplicationContext());
        }

        LinearLayout agreementLayout = findViewById(R.id.agreement_layout);
        ImageView welcomeViewLayout = findViewById(R.id.welcome_view);
        TextView welcomeTv = findViewById(R.id.welcome_tv_view);

        uiHandler = new Handler();

        SharedPreferences sp = PrefsUtil.getPreferences(MainApplication.getInstance());
        // Defaults to true, so a fresh install with no stored key shows the agreement layout; both
        // the agree and refuse buttons write it as false.
        boolean isFirstInstall = sp.getBoolean("first_install", true);
        // The stored code defaults to 2 and is also kept on the application for later screens; 0
        // follows the sensor, 1 locks portrait, and any other value, including the default 2,
        // locks landscape.
        MainApplication.getInstance().portraitCode = PrefsUtil.getPreferences(MainApplication.getInstance().getApplicationContext()).getInt("portrait_code", 2);
        if (MainApplication.getInstance().portraitCode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (MainApplication.getInstance().portraitCode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Returning users never see the agreement and are sent to MainActivity after 2000 ms;
        // first-time users stay here until they tap agree or refuse.
        if (!isFirstInstall) {
            agreementLayout.setVisibility(View.GONE);
            // delay start main activity
            startMainAfterDelay(2000);
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
            welcomeTv.setVisibility(View.GONE);
        }

        // appVariant chooses the background, and only variant 0 also depends on controllerStyle; a
        // variant or style outside the listed values keeps the image set by the layout.
        if (MainApplication.appVariant == 0) {
            if (MainApplication.controllerStyle == 0) {
                welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (MainApplication.controllerStyle == 1) {
                welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (MainApplication.controllerStyle == 2) {
                welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_2);
            } else if (MainApplication.controllerStyle == 3) {
                welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
        } else if (MainApplication.appVariant == 1) {
            welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_xil);
        } else if (MainApplication.appVariant == 2) {
            welcomeViewLayout.setImageResource(R.mipmap.bg_background_ctrl_csj);
        } else if (MainApplication.appVariant == 3) {
            welcomeViewLayout.setImageResource(R.mipmap.bg_background_4drc);
        }

        agreementText = findViewById(R.id.user_agreement_text);
        agreementCheckBox = findViewById(R.id.agreement_checkbox);
        // The listener is a field initialised when the activity is constructed, so it is non-null
        // here; it uses startButton, which is assigned below but before any user tick can reach
        // it.
        agreementCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        setupAgreementText(agreementText);

        startButton = findViewById(R.id.start_button);
        // Starts disabled; checkedChangeListener turns it on and swaps its background only while
        // the checkbox is ticked.
        startButton.setEnabled(false);
        startButton.setOnClickListener(this);

        refuseView = findViewById(R.id.tv_refuse);
        refuseView.setOnClickListener(this);
        agreeView = findViewById(R.id.tv_agree);
        agreeView.setOnClickListener(this);

        Locale mLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            mLocale = Resources.getSystem().getConfiguration().locale;
        }
        // Builds a tag such as "en-US"; API 24 and above read the first configured locale, and
        // older versions read the single legacy locale field.
        String deviceLanguage = mLocale.getLanguage() + "-" + mLocale.getCountry();

        int defaultMapCode;
        // contains() is a substring test on the combined tag, so a zh language or a CN country
        // sets isChinese. Inside that branch the default map code is 0 only when the country's
        // display name equals the literal. For example, "en-US" matches neither test and gets code
        // 1 with isChinese false.
        if (deviceLanguage.contains("zh") || deviceLanguage.contains("CN")) {
            String s = mLocale.getDisplayCountry();
            defaultMapCode = "中国".equals(s) ? 0 : 1;
            MainApplication.getInstance().isChinese = true;
        } else {
            defaultMapCode = 1;
            MainApplication.getInstance().isChinese = false;
        }
        MainApplication.getInstance();
        // A stored "map_code" overrides the locale default. isUseBaiduMap is true only for code 0.
        MainApplication.isUseBaiduMap = PrefsUtil.getPreferences(MainApplication.getInstance().getApplicationContext()).getInt("map_code", defaultMapCode) == 0;
    }

    /**
     * Keeps the start button in step with the checkbox: enabled with the orange gradient when
     * ticked, disabled with the gray gradient otherwise.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        startButton.setEnabled(isChecked);
        if (isChecked) {
            startButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_orange_gradient, null));
        } else {
            startButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_gray_gradient, null));
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message, including a MainActivity launch
        // queued by startMainAfterDelay.
        uiHandler.removeCallbacksAndMessages(null);

        dismissWelcomeDialog();
        dismissStorageDialog();
        dismissPermissionDialog();
        dismissUpdateDialog();
        dismissPrivacyDialog();
        dismissExitDialog();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The system delivers empty result arrays when a request is interrupted, so nothing is
        // logged or re-requested in that case.
        if (grantResults.length == 0) {
            return;
        }

        // Stops at the first denied permission. If the system will not show a rationale, it toasts
        // and finishes; otherwise it opens the rationale dialog for that request code. When
        // nothing stops the loop, the chain moves on to the next missing group.
        boolean isNeedRequestPermission = true;
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            Logger.warning(logTag, "requestCode : " + requestCode + " ,result = " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                String permissionName = null;
                // A result with no matching name in permissions is skipped, so it neither stops
                // the loop nor prevents the re-request below.
                if (i < permissions.length) {
                    permissionName = permissions[i];
                }

                if (permissionName != null) {
                    Logger.warning(logTag, "permission : " + permissionName);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                        LogHelper.showToast(R.string.permission_refurse);
                        finish();
                    } else {
                        showPermissionRationale(permissionName, requestCode);
                    }
                    isNeedRequestPermission = false;
                    break;
                }
            }
        }

        if (isNeedRequestPermission) {
            requestNeededPermissions();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4356 goes straight to continueStartup. For 112, API 23+ with write-settings granted
        // continues the chain, and anything else shows the rationale. For 111, API 23+ continues
        // the chain. Every rationale shown here passes the write-settings permission name, but the
        // message comes from the request code, so 111 shows the storage text and 112 the
        // write-settings text.
        if (requestCode == 4356) {
            continueStartup();
        } else if (requestCode == 112) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    Settings.System.canWrite(getApplicationContext())) {
                requestNeededPermissions();
            } else {
                showPermissionRationale(Manifest.permission.WRITE_SETTINGS, requestCode);
            }
        } else if (requestCode == 111) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestNeededPermissions();
            } else {
                showPermissionRationale(Manifest.permission.WRITE_SETTINGS, requestCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (startButton == v) {

        } else if (refuseView == v) {
            // Refusing still clears first_install, so the agreement is not shown again, and
            // records has_agreed_with_agreement as false before opening MainActivity after 100 ms.
            PrefsUtil.putBoolean(MainApplication.getInstance(), "first_install", false);
            PrefsUtil.putBoolean(MainApplication.getInstance(), "has_agreed_with_agreement", false);
            startMainAfterDelay(100);

        } else if (agreeView == v) {
            // Agree only counts with the checkbox ticked; otherwise R.string.read_policy is shown
            // as a toast.
            if (agreementCheckBox.isChecked()) {
                PrefsUtil.putBoolean(MainApplication.getInstance(), "has_agreed_with_agreement", true);
                PrefsUtil.putBoolean(MainApplication.getInstance(), "first_install", false);

                startMainAfterDelay(100);

            } else {
                LogHelper.showToast(R.string.read_policy);
            }
        }
    }

    /**
     * Maps the request code to a message: 110 location, 111 storage, 112 write settings, 113
     * camera, 114 microphone, 115 phone state; any other code leaves it empty. The dialog is built
     * once and reused, and its text is reset on every show, so a later call with another code
     * updates it. Exit finishes the activity and Grant restarts requestNeededPermissions; both
     * null the field so the next call builds a fresh dialog.
     */
    private void showPermissionRationale(String permission, int requestCode) {
        // A null or empty permission name returns before any dialog is built or shown.
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        String message = "";
        switch (requestCode) {
            case 110:
                message = getString(R.string.request_location_permission);
                break;

            case 111:
                message = getString(R.string.request_sdcard_permission);
                break;

            case 112:
                message = getString(R.string.request_write_setting_permission);
                break;

            case 113:
                message = getString(R.string.request_camera_permission);
                break;

            case 114:
                message = getString(R.string.request_microphone_permission);
                break;

            case 115:
                message = this.getString(R.string.request_phone_state_permission);
                break;
        }

        if (permissionDialog == null) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(this);
            builder.setTitle(R.string.dialog_tips);
            String finalMessage = message;
            builder.setMessage(finalMessage);
            builder.setRefuseButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog = null;
                    finish();
                }
            });
            builder.setAgreeButton(R.string.grant, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog = null;
                    requestNeededPermissions();
                }
            });

            permissionDialog = builder.build();
        }

        // Skipped when the dialog is already on screen or the activity is finishing, so the same
        // tag is never shown twice and nothing is shown during teardown.
        if (!permissionDialog.isShowing() && !isFinishing()) {
            permissionDialog.setContent(message);
            permissionDialog.show(getSupportFragmentManager(), "request_permission_dialog");
        }

    }

    private void setupAgreementText(TextView tv) {

        String userAgreement = getString(R.string.user_agreement);
        String userPolicy = getString(R.string.privacy_policy);

        String text = getString(R.string.agree_with) + " " + userAgreement + ", " + userPolicy;
        int agreementIndex = text.indexOf(userAgreement);
        int polices = text.indexOf(userPolicy);


        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
        stylesBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PdfDialog.newInstance(MainApplication.getInstance().isChinese ? "user_agreement.html" : "user_agreement_en.html").show(FlashActivity.this.getSupportFragmentManager(), "user_agreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FlashActivity.this.getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, agreementIndex, agreementIndex + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stylesBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PdfDialog.newInstance(MainApplication.getInstance().isChinese ? "user_policy.html" : "user_policy_en.html").show(FlashActivity.this.getSupportFragmentManager(), "user_policy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FlashActivity.this.getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, polices, polices + userPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tv.setText(stylesBuilder);
        // LinkMovementMethod routes taps on the text to the spans' onClick; without it the spans
        // are drawn but ignore touches.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Posting through uiHandler lets onDestroy cancel the launch. When it runs, it opens
     * MainActivity and finishes this activity, so Back does not return here.
     */
    private void startMainAfterDelay(long delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delay);
    }

    /**
     * Requests at most one group per call and relies on onRequestPermissionsResult to call back in
     * for the next. On API 30+ location (110) comes first, then storage (111), and startup
     * continues only when all-files access is held. On API 23 to 29 storage comes before location.
     * Below API 23 there are no runtime permissions, so startup continues at once.
     */
    private void requestNeededPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 110);
                } else if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissionList, 111);
                } else {
                    if (Environment.isExternalStorageManager()){
                        continueStartup();
                    }
                }
            } else {
                if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissionList, 111);
                } else if (isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 110);
                } else
                    continueStartup();
            }
        } else
            continueStartup();
    }

    private void continueStartup() {
    }

    /**
     * Any state other than granted counts as denied; the check uses the application context.
     */
    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each dismiss helper is null-safe: it closes its dialog only if it is showing and then drops
     * the reference.
     */
    private void dismissWelcomeDialog() {
        if (welcomeDialog != null) {
            if (welcomeDialog.isShowing()) {
                welcomeDialog.dismiss();
            }
            welcomeDialog = null;
        }
    }

    private void dismissStorageDialog() {
        if (storageDialog != null) {
            if (storageDialog.isShowing()) {
                storageDialog.dismiss();
            }
            storageDialog = null;
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    private void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            if (privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
            privacyDialog = null;
        }
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }
}
