/*
 * Shows the personal centre screen: a name row that reflects the Bmob login state, plus entries
 * for settings, flight records, feedback, the agreement dialog and a back button. onCreateView
 * inflates the layout and bindViews routes every clickable view to the single onClick, which picks
 * an action by comparing the clicked view against the stored fields. onResume sizes the menu pane
 * and fills the labels, and onHiddenChanged refills them when the screen is shown again. A
 * receiver, registered in onStart and removed in onStop, rewrites the name row on a
 * language-change broadcast. Feedback text is added to the newest crash file, or to a new one, and
 * that file is then shared.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.bmob.v3.BmobUser;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.ui.dialog.UserAgreementDialog;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private LinearLayout centerLayout;//界面容器
    private RelativeLayout detailLayout;
    private ImageView avatarView;//头像
    private TextView userNameText;
    private ImageView userNameIcon;
    private TextView settingText;//用户设置
    private ImageView settingIcon;
    private TextView recordText;//飞行记录
    private ImageView recordIcon;
    private TextView feedbackText;
    private ImageView feedbackIcon;
    private TextView policyText;
    private ImageView policyIcon;
    private TextView titleText;
    private ImageView backIcon;
    /**
     * Built lazily on the first tap and reused afterwards, so its listener is created only once
     * per fragment instance.
     */
    private UserAgreementDialog agreementDialog;

    /**
     * Switches centerLayout between side-by-side and stacked, and sizes detailLayout from the
     * passed orientation. Any other orientation value leaves the layout untouched.
     */
    private void updateLayoutByRotation(int orientation) {
        // The cast requires detailLayout's parent in the layout to be a LinearLayout; any other
        // parent type would throw ClassCastException here.
        LinearLayout.LayoutParams menuLayoutParams
                = (LinearLayout.LayoutParams) detailLayout.getLayoutParams();
        int menuWidth;
        int menuHeight;
        // Landscape puts the menu beside the content. The width is the
        // longer screen side / 2.8, e.g. 2240 / 2.8 = 800 px. Using the longer side gives the same
        // size whichever way screenWidth and screenHeight were recorded.
        if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
            centerLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (MainApplication.screenWidth < MainApplication.screenHeight) {
                menuWidth = (int) (MainApplication.screenHeight / 2.8);
            } else {
                menuWidth = (int) (MainApplication.screenWidth / 2.8);
            }
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so in landscape the menu keeps its
            // computed width and fills the full height.
            menuHeight = -1;
            menuLayoutParams.width = menuWidth;
            menuLayoutParams.height = menuHeight;
            detailLayout.setLayoutParams(menuLayoutParams);
        }else if(orientation==Configuration.ORIENTATION_PORTRAIT) {
            centerLayout.setOrientation(LinearLayout.VERTICAL);
            if (MainApplication.screenWidth < MainApplication.screenHeight) {
                // Portrait stacks the menu above the content with a height of the longer side /
                // 2.3; for example 2240 / 2.3 = 973.9, which the int cast truncates to 973 px.
                menuHeight = (int) (MainApplication.screenHeight / 2.3);
            } else {
                menuHeight = (int) (MainApplication.screenWidth / 2.3);
            }
            // MATCH_PARENT again, so the stacked menu spans the whole width.
            menuWidth = -1;
            menuLayoutParams.width = menuWidth;
            menuLayoutParams.height = menuHeight;
            detailLayout.setLayoutParams(menuLayoutParams);
        }
    }
    /**
     * Must run only after rootView is inflated. The language receiver calls it again; because
     * rootView is not re-inflated, the lookups return the same views and the listeners are simply
     * set again.
     */
    private void bindViews(){
        centerLayout = (LinearLayout) rootView.findViewById(R.id.rl_setting_center);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_detail);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_touxiang);
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        userNameIcon = (ImageView) rootView.findViewById(R.id.iv_user_name);
        settingText = (TextView) rootView.findViewById(R.id.rb_user_setting);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_user_setting);
        recordText = (TextView) rootView.findViewById(R.id.tv_user_record);
        recordIcon = (ImageView) rootView.findViewById(R.id.iv_user_record);
        feedbackText = (TextView) rootView.findViewById(R.id.tv_user_feedback);
        feedbackIcon = (ImageView) rootView.findViewById(R.id.iv_user_feedback);
        policyText = (TextView) rootView.findViewById(R.id.tv_user_debug);
        policyIcon = (ImageView) rootView.findViewById(R.id.iv_user_debug);
        titleText = (TextView) rootView.findViewById(R.id.tv_user_title);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_user_back);

        // titleText, centerLayout and detailLayout get no listener, so onClick never sees them.
        avatarView.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        userNameIcon.setOnClickListener(this);
        settingText.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        recordText.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        feedbackIcon.setOnClickListener(this);
        policyText.setOnClickListener(this);
        policyIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }
    private void refreshTexts(){
        // The name row shows the current user's username when logged in, otherwise the login
        // prompt. It is re-read on every call, so a rename or logout elsewhere shows up the next
        // time this runs.
        if(BmobUser.isLogin()){
            BmobUser user = BmobUser.getCurrentUser();
            userNameText.setText(user.getUsername());
        }else{
            userNameText.setText(R.string.login_comfirm);
        }
        // 我的设置
        settingText.setText(R.string.setting);
        // 飞行记录
        recordText.setText(R.string.flight_record_title);
        // 问题反馈
        feedbackText.setText(R.string.setting_feedback);
        // 隐私政策
        policyText.setText(R.string.privacy_policy);
        // Title
        titleText.setText(R.string.title_persional);

    }
    /**
     * Each callback first plays sound effect 2. Refuse dismisses and then stores false under
     * "has_agreed_with_agreement", while agree stores true and then dismisses. The method returns
     * false in every case.
     */
    private boolean showAgreementDialog(){
        if (agreementDialog == null) {
            agreementDialog = new UserAgreementDialog(getContext(), new UserAgreementDialog.AgreementListener() {
                @Override
                public void onRefuse() {
                    SoundPlayer.getInstance().playEffect(2);
                    agreementDialog.dismiss();
                    PrefsUtil.putBoolean(MainApplication.getInstance(), "has_agreed_with_agreement", false);
                }

                @Override
                public void onAgree() {
                    SoundPlayer.getInstance().playEffect(2);
                    PrefsUtil.putBoolean(application, "has_agreed_with_agreement", true);
                    agreementDialog.dismiss();
                }

                @Override
                public void onAgreementLink(int index) {
                    SoundPlayer.getInstance().playEffect(2);
                    Locale systemLocale = null;
                    // On API 24 and later, the first entry of getLocales() is read because the
                    // single Configuration.locale field is deprecated from that level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        systemLocale = Resources.getSystem().getConfiguration().locale;
                    }

                    String language = systemLocale.getLanguage() + "-" + systemLocale.getCountry();
                    String defaultId = "-1";
                    // "-1" marks that no language_code has been stored. In that case the choice
                    // follows whether LanguageUtil's current locale language contains "zh".
                    // Otherwise only the stored value "1" selects the Chinese files; for example,
                    // a stored "2" opens the _en variants.
                    String languageCode = PrefsUtil.getPreferences(application.getApplicationContext()).getString("language_code", defaultId);
                    boolean isInChinaMainland = false;
                    if (defaultId.equals(languageCode)) {
                        isInChinaMainland = LanguageUtil.getCurrentLocale().getLanguage().contains("zh");
                    } else {
                        isInChinaMainland = languageCode.equals("1");
                    }

                    // Index 1 opens the agreement HTML and index 2 the policy HTML, each under its
                    // own fragment tag. Any other index plays the sound and opens nothing.
                    if (index == 1) {
                        // 用户使用协议
                        String varient = (isInChinaMainland ?
                                "user_agreement.html" : "user_agreement_en.html");
                        FragmentManager manager = getFragmentManager();
                        PdfDialog.newInstance(varient).show(manager, "user_agreement");

                    } else if (index == 2) {
                        // 隐私政策
                        String varient = (isInChinaMainland ?
                                "user_policy.html" : "user_policy_en.html");
                        FragmentManager manager = getFragmentManager();
                        PdfDialog.newInstance(varient).show(manager, "user_policy");
                    }
                }
            });
        }
        agreementDialog.show();
        return false;
    }
    @Override
    public void onClick(View v) {
        // 连续调用某一个按钮的时候
        if(LanguageUtil.isFastClick(500)) return;
        SoundPlayer.getInstance().playEffect(2);
        // Avatar, name text and name icon act as one row. A logged-in user gets the account editor
        // inside MainActivity; otherwise GenericActivity starts with type 19.
        if(avatarView==v||userNameText ==v||userNameIcon==v){
            if(BmobUser.isLogin()) {
                BmobUser user = BmobUser.getCurrentUser();
                showPersonalInfoEdit();
            }else {
                // 登录
                startGenericActivity(19);
            }
        }else if(settingText ==v||settingIcon==v){
            //我的设置
            showUserSetting();
        }else if(recordText ==v||recordIcon==v) {
            // 飞行记录
            startGenericActivity(21);
        }else if(feedbackText ==v||feedbackIcon==v) {
            // 问题反馈
            InputContentDialog dialog = new InputContentDialog();
            // The listener is attached before the dialog is shown, so a confirm can never arrive
            // without a handler.
            dialog.setMessage(getString(R.string.msg_feedback));
            dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                @Override
                public void onCancel(String fileName) {
                    // not implements
                }

                @Override
                public void onConfirm(String input, String fName) {
                    SoundPlayer.getInstance().playEffect(2);
                    // input是输入的文本
                    if(TextUtils.isEmpty(input))return;
                    // 目录不存在时 listFiles 返回 null
                    File[] crashFiles = new File(StoragePaths.crashPath).listFiles();
                    List<File> files = crashFiles == null ? Collections.<File>emptyList() : Arrays.asList(crashFiles);
                    if(files!=null && files.size()>0) {
                        //日期排序
                        Collections.sort(files, new Comparator<Object>() {
                            public int compare(Object o1, Object o2) {
                                File f1 = (File) o1;
                                File f2 = (File) o2;
                                if (f1.lastModified() < f2.lastModified()) {
                                    return -1;
                                } else if (f1.lastModified() == f2.lastModified()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }

                        });
                        // 找出最新modify的文件
                        File file = files.get(files.size() - 1);
                        FileIoUtils.appendLine(file, "\u95ee\u9898\u8be6\u60c5\uff1a" + input,false);
                        FileIoUtils.shareFile(file, "text/*",getActivity());
                    }else{
                        // When the directory is missing or empty, a new file is created whose name
                        // embeds Date.toString() output, which contains spaces and colons.
                        String fileName = "crash-"+new Date().toString()+".txt";
                        // The path is built from the same directory and file name passed to
                        // writeLine, so the share points at the file just written.
                        String path = StoragePaths.crashPath+File.separator+fileName;
                        FileIoUtils.writeLine(StoragePaths.crashPath, fileName, "\u95ee\u9898\u8be6\u60c5\uff1a"+input,false);
                        FileIoUtils.shareFile(new File(path), "text/*",getActivity());
                    }
                }
            });
            // If the fragment is detached, the dialog is dropped without being shown.
            if(getActivity()!=null)
                dialog.show(getActivity().getSupportFragmentManager(),"input_content_dialog");
        }else if(policyText ==v||policyIcon==v){
            // Show the user agreement
            showAgreementDialog();

        }else if(backIcon ==v){
            // 返回
            if(getActivity()==null) return;
            // 执行返回动作
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onResume, this applies the new orientation directly, without checking
        // layoutLocked or portraitCode.
        updateLayoutByRotation(newConfig.orientation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_user_center,container,false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When layoutLocked is set, the layout is left as it is. Otherwise portraitCode 0
        // follows the current configuration, 1 forces portrait and 2 forces landscape. Any other
        // mode changes nothing.
        if(!application.layoutLocked){
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (application.portraitCode == 0) {
                updateLayoutByRotation(ori);
            }else if(application.portraitCode==1){
                updateLayoutByRotation(Configuration.ORIENTATION_PORTRAIT);
            }else if(application.portraitCode==2){
                updateLayoutByRotation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }

        // Labels are refreshed on every resume, even when layoutLocked skips the layout update.
        refreshTexts();
    }

    /**
     * MainActivity.showFragment hides this screen under the account editor, and Back shows it
     * again without a resume: the name is read anew then (after a rename or a logout).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshTexts();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered on the application context in onStart and removed in onStop; the two calls
        // must stay paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        IntentFilter notificationFilter = new IntentFilter("com.rxdrone_language_change");
        MainApplication.getInstance().registerReceiver(languageReceiver, notificationFilter);
    }
    @Override
    public void onStop() {
        super.onStop();
        MainApplication.getInstance().unregisterReceiver(languageReceiver);
    }
    /**
     * The type travels as the "key_fragment_tag" extra. overridePendingTransition has to come
     * right after startActivity for the slide animation to apply to this transition.
     */
    private void startGenericActivity(int type){
        Intent intent  = new Intent(getActivity(), GenericActivity.class);
        intent.putExtra("key_fragment_tag", type);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
    }
    private void showUserSetting(){
        if(getActivity()==null)return;
        // An instance already held under its simple class name is reused, so repeated taps do not
        // stack new fragments. Passing that same name as the tag lets the next lookup find it. The
        // cast requires the host to be MainActivity.
        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(UserSettingFragment.class.getSimpleName());
        if(fragment==null){
            fragment = new UserSettingFragment();
        }
        ((MainActivity)getActivity()).showFragment(R.id.container,fragment,fragment.getClass().getSimpleName());
    }
    private void showPersonalInfoEdit(){
        //  进行个人信息设置界面
        if(getActivity()==null)return;
        // The same reuse-by-tag pattern as showUserSetting, applied to the account editor; it also
        // requires MainActivity as the host.
        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(PersonalInfoEditFragment.class.getSimpleName());
        if(fragment==null){
            fragment = new PersonalInfoEditFragment();
        }
        ((MainActivity)getActivity()).showFragment(R.id.container,fragment,fragment.getClass().getSimpleName());
    }

    /**
     * Only the name row is rewritten here. The other labels are reset from resources the next time
     * refreshTexts runs, on resume or when the screen is shown again.
     */
    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String received = intent.getAction();
            // An intent without an action is ignored, and the equals check is written on the
            // constant so a non-matching action simply falls through.
            if(received == null) return;
            if("com.rxdrone_language_change".equals(received)){
                bindViews();
                // 设置login的text
                if(BmobUser.isLogin()){
                    BmobUser user= BmobUser.getCurrentUser();
                    userNameText.setText(user.getUsername());
                }else{
                    // 设置用户 显示
                    userNameText.setText(R.string.login_comfirm);
                }
            }
        }
    };

}
