/*
 * Shows whether a TF card is present and its free and total space, and offers to format it.
 * onCreateView draws at once from DeviceConfig's cached values and asks the device for TF_CAP.
 * While the screen is started, FORMAT, SD_STATUS and TF_CAP notifications redraw it, always from
 * DeviceConfig's copy rather than from the notification's parameters. Formatting goes through a
 * confirmation dialog, and the outcome arrives either as a non-1 response code or as a later
 * FORMAT notification.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;

/**
 * The device's TF card: whether one is inserted, its free and total space, and formatting it
 * (tryToFormatTFCard, as the gallery does). The values come from the SD_STATUS and TF_CAP
 * notifications kept by DeviceConfig.
 */
public class DeviceStorageManageFragment extends BaseFragment implements CommandListener<CmdInfo> {
    private TextView stateText;
    private TextView capacityText;
    private View formatButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            TextView title = getActivity().findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.device_storage_manage));
        }
        View rootView = inflater.inflate(R.layout.fragment_device_storage_manage, container, false);
        stateText = rootView.findViewById(R.id.tf_state_tv);
        capacityText = rootView.findViewById(R.id.tf_cap_tv);
        // The button is kept in a field so updateViews can enable it only when a card may be
        // present.
        formatButton = rootView.findViewById(R.id.device_storage_format_btn);
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatDialog();
            }
        });
        // Cached values are drawn before the answer comes, so a TF_CAP already known shows without
        // waiting.
        updateViews();
        requestCapacity();
        return rootView;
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

    private void requestCapacity() {
        RequestCmd request = new RequestCmd();
        request.setTopic(DeviceConfig.TOPIC_TF_CAP);
        // No response handler is passed. The capacity comes back as a TF_CAP notification in
        // onCommand.
        DeviceClientHolder.getClient().tryToGet(request, null);
    }

    private void updateViews() {
        DeviceConfig config = DeviceConfig.getInstance();
        // Only an explicit 0 counts as no card. The unreported -1 counts as present, so the button
        // is enabled before any SD_STATUS arrives.
        boolean online = config.getSdOnline() != 0;
        stateText.setText(online ? R.string.sdcard_online : R.string.sdcard_offline);
        formatButton.setEnabled(online);
        // A total of -1 means no TF_CAP yet, so the capacity text is blanked. The MB values are
        // long, so 100 MB becomes 104857600 bytes with no overflow before formatting.
        if (online && config.getTfTotalMb() >= 0) {
            capacityText.setText(getString(R.string.remaining_storage) + ": "
                    + Formatter.formatFileSize(getContext(), config.getTfLeftMb() * 1024 * 1024) + "\n"
                    + getString(R.string.total_capacity) + ": "
                    + Formatter.formatFileSize(getContext(), config.getTfTotalMb() * 1024 * 1024));
        } else {
            // This also clears old capacity text when the card is removed.
            capacityText.setText("");
        }
    }

    private void showFormatDialog() {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.format_sdcard);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This callback only reports a send failure. A successful format is confirmed by
                // the FORMAT notification.
                DeviceClientHolder.getClient().tryToFormatTFCard(new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        // The fragment may have detached before the response, and getString needs
                        // it attached.
                        if (code != 1 && isAdded()) {
                            LogHelper.showToastInDefaultStyle(getString(R.string.format_failed));
                        }
                    }
                });
            }
        });
        NotifyDialog dialog = builder.build();
        // Without an activity there is no fragment manager, so the dialog is not shown.
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Format_Tips");
        }
    }

    @Override
    public void onCommand(CmdInfo cmd) {
        // Being attached is checked first, because each branch uses getString or the views.
        if (!isAdded() || cmd.getTopic() == null) return;
        switch (cmd.getTopic()) {
            case "FORMAT":
                if (cmd.getErrorType() != 0) {
                    Logger.debug(tag, "onCommand:" + cmd);
                    LogHelper.showToastInDefaultStyle(getString(R.string.format_failed));
                } else {
                    LogHelper.showToastInDefaultStyle(getString(R.string.format_successed));
                    // After a format the free space changes, so a new TF_CAP is requested.
                    requestCapacity();
                }
                break;
            case "SD_STATUS":
                // The views are redrawn even on an error. New capacity is requested only when the
                // card is not reported absent, and a missing "online" parameter counts as present.
                updateViews();
                if (cmd.getErrorType() == 0 && !"0".equals(cmd.getParams().get("online"))) {
                    requestCapacity();
                }
                break;
            case DeviceConfig.TOPIC_TF_CAP:
                // DeviceConfig has the new capacity, so redrawing is enough.
                updateViews();
                break;
            default:
                break;
        }
    }
}
