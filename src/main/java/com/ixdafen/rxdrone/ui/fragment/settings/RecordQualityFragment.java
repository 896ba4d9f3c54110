/*
 * Shows the device's recording quality as a radio group and sends a new value when the user checks
 * another button. On creation it checks the value DeviceConfig already holds and asks the device
 * for its current one. Replies reach onCommand through CommandDispatcher, but only between onStart
 * and onStop. The field selected keeps the last accepted option, and every failure path restores
 * the check to it.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * Settings screen for the device's recording resolution, one radio button per option. A button's
 * position is the value sent on the VIDEO_QUALITY topic; the device's answers show a message.
 */
public class RecordQualityFragment extends BaseFragment implements CommandListener<CmdInfo> {
    private RadioGroup radioGroup;

    /** The option the device last accepted or reported. */
    private int selected;

    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The value sent is the button's position among the group's children, so layout order
            // defines the protocol value: the third button sends "2". A negative index sends
            // nothing.
            final int index = group.indexOfChild(group.findViewById(checkedId));
            if (index < 0) return;
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic(DeviceConfig.TOPIC_VIDEO_QUALITY);
            cmd.setParams("quality", String.valueOf(index));
            DeviceClientHolder.getClient().tryToPut(cmd, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    // The reply can come after the fragment has left its activity, and getString
                    // needs an attached fragment.
                    if (!isAdded()) return;
                    // A code of 1 means the device accepted the value. Any other code reverts the
                    // check through showSelection, which does not resend.
                    if (code == 1) {
                        selected = index;
                    } else {
                        LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
                        showSelection(selected);
                    }
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            TextView title = getActivity().findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.setting_record_quality));
        }
        View rootView = inflater.inflate(R.layout.fragment_record_quality, container, false);
        radioGroup = rootView.findViewById(R.id.record_quality_radio_group);
        // Shows the cached value at once; the device's reply corrects it later in onCommand.
        showSelection(DeviceConfig.getInstance().getRecordQuality());
        // Asks for the current value; the answer arrives in onCommand.
        RequestCmd request = new RequestCmd();
        request.setTopic(DeviceConfig.TOPIC_VIDEO_QUALITY);
        DeviceClientHolder.getClient().tryToGet(request, null);
        return rootView;
    }

    /** Checks the option without sending it. */
    private void showSelection(int index) {
        selected = index;
        // Without detaching the listener, setChecked would fire onCheckedChanged and send a PUT
        // for a value that only came from the device.
        radioGroup.setOnCheckedChangeListener(null);
        ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pairs the two, so onCommand never runs on a
        // stopped fragment.
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onCommand(CmdInfo result) {
        // The dispatcher hands every command to each listener, so replies for other topics are
        // ignored.
        if (!DeviceConfig.TOPIC_VIDEO_QUALITY.equals(result.getTopic()) || !isAdded()) return;
        if (result.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + result);
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
            showSelection(selected);
            return;
        }
        // DeviceConfig registered first, so it already holds the reported value.
        if (result.getParams().containsKey("quality")) {
            showSelection(DeviceConfig.getInstance().getRecordQuality());
        }
        // Only PUT replies toast success; replies with other operations, such as the request sent
        // at creation, update the check quietly.
        if ("PUT".equals(result.getOperation())) {
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_successed));
        }
    }
}
