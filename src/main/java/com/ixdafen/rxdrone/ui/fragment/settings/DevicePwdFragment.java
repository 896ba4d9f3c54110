/*
 * Lets the user change the password of the device's access point. On creation it asks the device
 * for its AP info; the AP_SSID_INFO reply comes through CommandDispatcher into onCommand, which
 * fills ssid and currentPwd and caches the password under the SSID. Saving checks the new and
 * confirm fields, then opens a dialog whose two buttons both check the old-password field against
 * currentPwd before calling submitPassword, with or without a reboot. The reboot path shows a
 * waiting dialog, stores the new credentials and starts ReconnectTask. The other path goes back
 * after 200 ms. settingPending makes the next AP_SSID_INFO reply show the success toast.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.task.ReconnectTask;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.PasswordConfirmDialog;
import com.ixdafen.rxdrone.ui.dialog.PolicyDialog;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

public class DevicePwdFragment extends BaseFragment implements View.OnClickListener,
        CommandListener<CmdInfo> {
    private TextView confirmPwdView;
    private EditText oldPwdEdit, pwdEdit, confirmPwdEdit;
    private NotifyDialog waitingDialog, tipsDialog;
    private PasswordConfirmDialog passwordConfirmDialog;
    /**
     * The device's current password as last reported, normalized to "" when absent; it stays null
     * until the first AP_SSID_INFO reply.
     */
    private String currentPwd;
    /**
     * SSID from the last AP_SSID_INFO reply, sent back unchanged with the new password.
     */
    private String ssid;
    /**
     * Set once the device accepts a submit and cleared by the next AP_SSID_INFO reply, which then
     * shows the success toast.
     */
    private boolean settingPending = false;
    @Override
    public void onClick(View v) {
        // The policy icon opens the agreement dialog, while the toolbar Save action and the
        // in-page confirm text both run the same validation.
        switch (v.getId()) {
            case R.id.device_to_policy:
                PolicyDialog.newInstance(new ActionListener() {
                    @Override
                    public void onConfirm() {
                        PrefsUtil.putBoolean(application,"has_agreed_with_agreement",true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getFragmentManager(),"policy_dialog");
                break;
            case R.id.toolbar_action:
            case R.id.tv_confirm_pwd:
                String pwd = pwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();
                // Both new fields empty means clearing the password: if the device already has
                // none there is nothing to change, otherwise an empty (trimmed) password goes on
                // to be submitted.
                if (pwd.length() == 0 && confirmPwd.length() == 0) {
                    if(TextUtils.isEmpty(currentPwd)){
                        LogHelper.showToastInDefaultStyle(getString(R.string.new_and_old_pwd_consistent));
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    // A mismatch is reported before any other check, so "abc12345" against
                    // "abc1234" never reaches the length test.
                    if (!pwd.equals(confirmPwd)) {
                        String errorMsg = getString(R.string.pwd_check_fail);
                        LogHelper.showToastInDefaultStyle(errorMsg);
                    } else {
                        // Submitting the current password again is refused with the same message
                        // used for the empty case.
                        if (currentPwd != null && currentPwd.equals(pwd)) {
                            LogHelper.showToastInDefaultStyle(getString(R.string.new_and_old_pwd_consistent));
                        } else {
                            // The new password needs at least 8 characters, not counting the spaces
                            // that are trimmed before sending. Returning here has the
                            // same effect as the break below.
                            if (pwd.trim().length() < 8) {
                                String errorMsg = getString(R.string.pwd_lenth_limits);
                                LogHelper.showToastInDefaultStyle(errorMsg);
                                return;
                            }
                            showConfirmDialog();
                        }
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_device_setting_pwd, container, false);
        oldPwdEdit = rootView.findViewById(R.id.pwd_setting_old_pwd);
        pwdEdit = rootView.findViewById(R.id.pwd_setting_et);
        confirmPwdEdit = rootView.findViewById(R.id.pwd_setting_comfir_et);
        confirmPwdView = rootView.findViewById(R.id.tv_confirm_pwd);
        if (confirmPwdView != null) {
            confirmPwdView.setOnClickListener(this);
        }
        // Only tells whether the request was sent; the SSID and password themselves come back
        // later through onCommand.
        DeviceClientHolder.getClient().tryToRequestApInfo(new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Logger.debug(tag, "send failed");
                }
            }
        });
        return rootView;
    }
    @Override
    public void onDestroy() {
        // Closes any open dialog and drops the references, so a later send response sees a null
        // waiting dialog and skips dismissing it.
        super.onDestroy();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (passwordConfirmDialog != null && passwordConfirmDialog.isShowing()) {
            passwordConfirmDialog.dismiss();
        }
        tipsDialog = null;
        waitingDialog = null;
        passwordConfirmDialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    /**
     * The title and Save action are set up but made invisible, while the policy icon is shown and
     * routed to onClick.
     */
    private void setupToolbar() {
        if (getActivity() == null) return;
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.generate_toolbar);
        if (layout != null)
            layout.setBackgroundResource(R.color.bg_blue);
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setText(getString(R.string.password));
            title.setVisibility(View.INVISIBLE);
        }
        TextView action = getActivity().findViewById(R.id.toolbar_action);
        if (action != null) {
            action.setText(getString(R.string.save));
            action.setOnClickListener(this);
            action.setVisibility(View.INVISIBLE);
        }
        ImageView policy = getActivity().findViewById(R.id.device_to_policy);
        if(policy != null){
            policy.setVisibility(View.VISIBLE);
            policy.setOnClickListener(this);
        }
    }

    /**
     * The refuse button saves without a reboot and the agree button saves with one; both first
     * clear tipsDialog and verify the old-password field.
     */
    private void showConfirmDialog() {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.immediate_effect);
        builder.setRefuseButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog = null;
                String password = oldPwdEdit.getText().toString();
                if (checkPassword(currentPwd, password)) {
                    submitPassword(false);
                } else {
                    Logger.debug(tag, "Error: old password mismatch");
                    LogHelper.showToastInDefaultStyle(getString(R.string.input_pld_pws_error));
                }
            }
        });
        builder.setAgreeButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog = null;
                String password = oldPwdEdit.getText().toString();
                if (checkPassword(currentPwd, password)) {
                    submitPassword(true);
                } else {
                    Logger.debug(tag, "Error: old password mismatch");
                    LogHelper.showToastInDefaultStyle(getString(R.string.input_pld_pws_error));
                }
            }
        });
        tipsDialog = builder.build();
        tipsDialog.show(getFragmentManager(), "change_name_dialog");
    }

    private boolean checkPassword(String current, String password) {
        // True when both are empty or both match: current "" with typed "" passes, current
        // "abc12345" with typed "abc12345" passes, and any single empty side fails. A null
        // currentPwd counts as empty.
        return (TextUtils.isEmpty(password) && TextUtils.isEmpty(current)) || (!TextUtils.isEmpty(password) && password.equals(current));
    }

    private void submitPassword(boolean isReboot) {
        if (isReboot) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.dialod_wait);
            builder.setShowSpinner(true);
            waitingDialog = builder.build();
            // The waiting dialog is only shown on the reboot path, since only that path waits for
            // a reconnect.
            waitingDialog.show(getFragmentManager(), "waiting_dialog");
        }
        // Trimmed to match the length check, so "  pass1234 " is sent as "pass1234".
        String newPwd = pwdEdit.getText().toString().trim();
        DeviceClientHolder.getClient().tryToSetApAccount(ssid, newPwd, isReboot, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                // On failure, any waiting dialog is closed so the user isn't left on the spinner,
                // and nothing is stored.
                if (integer != 1) {
                    if (isReboot && waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
                    return;
                }
                // Marks a pending change so the device's next AP info reply is reported as
                // success.
                settingPending = true;
                if (isReboot) {
                    // Broadcasts the account change before the new credentials are stored and
                    // reconnecting starts.
                    application.sendBroadcast(new Intent("com.rxdrone_account_change"));
                    PrefsUtil.putString(application, ssid);
                    // The phone rejoins with the new password, which WifiHelper reads under the SSID.
                    PrefsUtil.putString(application, ssid, newPwd);
                    // Hands the waiting dialog and SSID to ReconnectTask, which runs after the
                    // device has accepted the change.
                    new ReconnectTask(application, getActivity(), waitingDialog, ssid).start();
                } else {
                    // Waits 200 ms and then leaves the screen, checking the activity because the
                    // fragment may be detached by then.
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null){
                                getActivity().onBackPressed();
                            }
                        }
                    },200);
                }
            }
        });
    }

    @Override
    public void onCommand(CmdInfo result) {
        // Unlike the photo-quality screen, any error result shows the failure toast, whatever its
        // topic.
        if(result.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + result);
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
            return;
        }
        if ("AP_SSID_INFO".equals(result.getTopic())) {
            // An AP info reply that follows an accepted submit is treated as the device confirming
            // the change.
            if (settingPending) {
                settingPending = false;
                LogHelper.showToastInDefaultStyle(getString(R.string.setting_successed));
            }
            ssid = result.getParams().get("ssid");
            currentPwd = result.getParams().get("pwd");
            // A missing password may be reported as the text "null"
            if (currentPwd != null && currentPwd.equals("null")) {
                currentPwd = "";
            } else if (currentPwd == null) {
                currentPwd = "";
            }
            // The normalized password is cached under the SSID only when an SSID was reported, so
            // an empty key is never written.
            if(!TextUtils.isEmpty(ssid)){
                PrefsUtil.putString(application,ssid,currentPwd);
            }

        }
    }
}
