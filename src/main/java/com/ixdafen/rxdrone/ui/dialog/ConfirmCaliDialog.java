package com.ixdafen.rxdrone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.SoundPlayer;

/**
 * Choice dialog with a confirm step, used like GpsCaliDialog: up to four options whose texts come
 * from showWithTexts. Tapping an option only selects it; confirm reports the selected index
 * together with the pos given to the constructor, then dismisses. Cancel dismisses silently.
 */
public class ConfirmCaliDialog extends Dialog implements View.OnClickListener {

    public interface OnCaliSelectListener {
        void onCaliSelected(int index, int pos);
    }

    private final OnCaliSelectListener listener;
    private final int position;
    private final RadioGroup optionGroup;
    private int selectedIndex = -1;

    public ConfirmCaliDialog(Activity context, OnCaliSelectListener call, int pos) {
        super(context, R.style.Dialog);
        listener = call;
        position = pos;
        setContentView(R.layout.dialog_confirm_cali);
        optionGroup = findViewById(R.id.confirm_cali_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedIndex = group.indexOfChild(group.findViewById(checkedId));
            }
        });
    }

    @Override
    public void onClick(View v) {
        SoundPlayer.getInstance().playEffect(2);
        if (v.getId() == R.id.tv_confirm) {
            // Confirm without a choice keeps the dialog open.
            if (selectedIndex < 0) return;
            listener.onCaliSelected(selectedIndex, position);
        }
        dismiss();
    }

    /** Marks an option as chosen; -1 clears the choice. */
    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
        if (idx < 0 || idx >= optionGroup.getChildCount()) {
            optionGroup.clearCheck();
            selectedIndex = -1;
        } else {
            ((RadioButton) optionGroup.getChildAt(idx)).setChecked(true);
        }
    }

    /**
     * Shows the first count options (1 to 4) with these texts, as GpsCaliDialog's mode does.
     */
    public void showWithTexts(int count, String first, String second, String third, String fourth) {
        String[] texts = {first, second, third, fourth};
        for (int i = 0; i < optionGroup.getChildCount(); i++) {
            RadioButton option = (RadioButton) optionGroup.getChildAt(i);
            option.setText(texts[i]);
            option.setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        show();
    }
}
