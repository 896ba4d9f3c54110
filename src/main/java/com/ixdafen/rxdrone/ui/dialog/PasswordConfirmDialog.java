/*
 * Asks for a password in a dialog that cannot be cancelled, and passes the trimmed input to a
 * registered listener when confirm is pressed. onCreateView wires both buttons to one click
 * listener, and onActivityCreated sizes the window as a fraction of the screen. The caller
 * registers the receiver through setOnInputCompletionListener.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.ActivityCallback;

public class PasswordConfirmDialog extends BaseDialogFragment implements ActivityCallback {
    private EditText passwordInput;
    private TextView confirmButton;
    private TextView cancelButton;
    private OnInputCompletionListener completionListener;

    /**
     * Confirm dismisses the dialog, then reports the input with leading and trailing whitespace
     * removed, so "  abc " arrives as "abc" and blank input as an empty string. Cancel only
     * dismisses.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                dismiss();
                String password = passwordInput.getText().toString().trim();
                if (completionListener != null) {
                    completionListener.onInputCompleted(password);
                }
            } else if (cancelButton == v) {
                dismiss();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != getDialog() && null != getDialog().getWindow()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = 100;
            layoutParams.height = 50;
            // Set dialog size.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = (dm.heightPixels * 4) / 5;
                layoutParams.height = (dm.heightPixels * 3) / 4;
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = (dm.widthPixels * 4) / 5;
                layoutParams.height = (dm.widthPixels * 3) / 4;
            }
            layoutParams.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // With cancelling off, back presses and outside touches do not close the dialog, so the
        // two buttons are the only ways out.
        setCancelable(false);
        View view = inflater.inflate(R.layout.input_password_dialog, container, false);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Can be set before or after the dialog is shown, because clickListener reads the field at
     * click time. A null listener means confirm only closes the dialog.
     */
    public void setOnInputCompletionListener(OnInputCompletionListener listener) {
        completionListener = listener;
    }

    public interface OnInputCompletionListener {

        public void onInputCompleted(String password);
    }
}
