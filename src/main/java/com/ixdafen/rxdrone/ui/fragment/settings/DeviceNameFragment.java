/*
 * Lets the user rename the device. The edit box first shows the name cached in DeviceConfig, and
 * an AP info request is sent. While the screen is started, the AP_SSID_INFO answer sets the full
 * SSID and current password and refills the box. A tap checks the name, asks for confirmation,
 * shows a spinner and sends the new SSID. On success the password is copied to the new SSID's
 * preference, an account-change broadcast goes out and ReconnectTask takes over the spinner. No
 * rename can start until an answer has set ssid.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.task.ReconnectTask;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

/**
 * Renames the device. The name is its access point SSID after DEVICE_NAME_PREFIX; the prefix is
 * kept so the app still recognises the device. The new SSID is sent with the current password and
 * a reboot, then the app rejoins the renamed network (the same path as DevicePwdFragment).
 */
public class DeviceNameFragment extends BaseFragment implements View.OnClickListener,
        CommandListener<CmdInfo> {
    /** Letters, digits, '-' and '_', at most 16 after the prefix. */
    private static final String NAME_PATTERN = "[A-Za-z0-9_-]{1,16}";

    private EditText nameEdit;
    /**
     * This is the full SSID, prefix included, and it is null until AP_SSID_INFO arrives. onClick
     * refuses to rename while it is null.
     */
    private String ssid;
    /**
     * This stays "" until the device reports a password, and it is sent unchanged with the new
     * name.
     */
    private String currentPwd = "";
    /**
     * This is shared by the failure path, onDestroy and the ReconnectTask started on success.
     */
    private NotifyDialog waitingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            TextView title = getActivity().findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.device_name));
        }
        View rootView = inflater.inflate(R.layout.fragment_device_name, container, false);
        ((TextView) rootView.findViewById(R.id.device_name_text)).setText(ActivityCallback.DEVICE_NAME_PREFIX);
        nameEdit = rootView.findViewById(R.id.device_setting_name_et);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        // A null cached SSID leaves the box empty, because showName ignores empty input.
        showName(DeviceConfig.getInstance().getApSsid());
        // The answer (ssid and pwd) arrives in onCommand as AP_SSID_INFO.
        DeviceClientHolder.getClient().tryToRequestApInfo(null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Answers only arrive while the screen is started, so an answer that comes while it is
        // stopped never sets ssid here.
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner is dismissed if it is still up when the fragment goes away. The field is
        // cleared so the response callback's null check skips it.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
    }

    private void showName(String apSsid) {
        if (TextUtils.isEmpty(apSsid)) return;
        // An SSID made of the prefix followed by "Cam1" shows "Cam1". An SSID without the prefix
        // is shown whole.
        nameEdit.setText(apSsid.startsWith(ActivityCallback.DEVICE_NAME_PREFIX)
                ? apSsid.substring(ActivityCallback.DEVICE_NAME_PREFIX.length()) : apSsid);
        // This puts the cursor after the last character.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed before the check. "Cam_01" passes, while "Cam 01" (space) and any
        // name of 17 or more characters get the format toast.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            LogHelper.showToastInDefaultStyle(getString(R.string.name_empty_error));
        } else if (!name.matches(NAME_PATTERN)) {
            LogHelper.showToastInDefaultStyle(getString(R.string.name_format_error));
        } else if (ssid == null) {
            // No AP_SSID_INFO yet, so the current password is unknown.
            LogHelper.showToastInDefaultStyle(getString(R.string.please_connect_device_to_use));
        } else if (!(ActivityCallback.DEVICE_NAME_PREFIX + name).equals(ssid)) {
            // A name equal to the current SSID does nothing, with no toast.
            confirmRename(ActivityCallback.DEVICE_NAME_PREFIX + name);
        }
    }

    /**
     * Cancel has an empty handler, so no command is sent. Confirm goes on to submitName.
     */
    private void confirmRename(final String newSsid) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.immediate_effect);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName(newSsid);
            }
        });
        builder.build().show(getFragmentManager(), "device_name_dialog");
    }

    private void submitName(final String newSsid) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialod_wait);
        builder.setShowSpinner(true);
        // The spinner is kept in the field so the failure path, onDestroy and ReconnectTask can
        // reach it.
        waitingDialog = builder.build();
        waitingDialog.show(getFragmentManager(), "waiting_dialog");
        // The current password goes with the new SSID, so only the name changes.
        DeviceClientHolder.getClient().tryToSetApAccount(newSsid, currentPwd, true, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // Code 1 counts as success. Any other code dismisses the spinner and shows the
                // failure toast without touching preferences.
                if (code != 1) {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
                    return;
                }
                // The password moves to the new name, so WifiHelper.connect finds it.
                PrefsUtil.putString(application, newSsid, currentPwd);
                // Receivers registered for this action learn that the device account changed
                // before the reconnect starts.
                application.sendBroadcast(new Intent("com.rxdrone_account_change"));
                // The spinner is left showing and passed to the task instead of being dismissed
                // here.
                new ReconnectTask(application, getActivity(), waitingDialog, newSsid).start();
            }
        });
    }

    @Override
    public void onCommand(CmdInfo result) {
        // Other topics are ignored, and the fragment must be attached before getString or the
        // views are touched.
        if (!"AP_SSID_INFO".equals(result.getTopic()) || !isAdded()) return;
        // An error answer is only logged, and ssid keeps its earlier value, which may still be
        // null.
        if (result.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + result);
            return;
        }
        // A missing "ssid" parameter sets ssid to null, so renaming stays blocked.
        ssid = result.getParams().get("ssid");
        String pwd = result.getParams().get("pwd");
        // A missing password may be reported as the text "null".
        currentPwd = (pwd == null || pwd.equals("null")) ? "" : pwd;
        // An answer that comes after the user started typing replaces the text in the box.
        showName(ssid);
    }
}
