/*
 * Shows the photo-quality options as a radio group, checks the one whose index DeviceConfig
 * reports, and sends the position of each newly checked button to the device client.
 * confirmedIndex holds the last index the device accepted, and a failed send re-checks that
 * button. Between onStart and onStop the fragment is registered with CommandDispatcher, so
 * PHOTO_QUALITY results reported by the device show as success or failure toasts.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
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

public class DevicePhotoQualityFragment extends BaseFragment implements CommandListener<CmdInfo> {
    private RadioGroup radioGroup;
    /**
     * Position of the last option the device accepted; it starts as the stored quality and is what
     * a failed change rolls back to.
     */
    private int confirmedIndex;
    private void setToolbarTitle() {
        if(getActivity() == null) return;
        TextView title =  getActivity().findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.photo_quality));
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setToolbarTitle();
        View rootView = inflater.inflate(R.layout.fragment_device_setting_photo_qulity, container, false);
        radioGroup = rootView.findViewById(R.id.photo_qulity_radio_group);
        int selectedIndex = DeviceConfig.getInstance().getPhotoQuality();
        confirmedIndex = selectedIndex;
        // The stored quality is used directly as a child position, so it must lie within the
        // group's child count, since getChildAt returns null otherwise.
        RadioButton selectedRb = (RadioButton) radioGroup.getChildAt(selectedIndex);
        selectedRb.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Turns the checked view id into its order in the group, so checking the third
                // button sends 2.
                int id = group.indexOfChild(radioGroup.findViewById(checkedId));
                DeviceClientHolder.getClient().tryToSetPhotoQuality(id, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        // A response of 1 means the request was sent; any other code is treated as
                        // failure.
                        if(integer != 1) {
                            LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
                            // Restore the previously selected option
                            RadioButton selectedRb = (RadioButton) radioGroup.getChildAt(confirmedIndex);
                            selectedRb.setChecked(true);
                        } else {
                            confirmedIndex = id;
                        }
                    }
                });
            }
        });
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so device results arrive only while the screen is
        // visible.
        CommandDispatcher.getInstance().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onCommand(CmdInfo result) {
        // A non-zero error type is logged for every topic, but only a PHOTO_QUALITY result shows
        // the failure toast.
        if(result.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + result);
            if("PHOTO_QUALITY".equals(result.getTopic())) {
                LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
            }
            return;
        }
        if("PHOTO_QUALITY".equals(result.getTopic())) {
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_successed));
        }
    }

}
