package com.ixdafen.rxdrone.ui.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;

/**
 * Text input dialog. Mode 0 (the default) has one field; mode 1 a phone number and an SMS code
 * with a "get code" button; mode 2 an old and a new password. Confirm reports the fields through
 * both onConfirm and onContent(String, String), so each caller overrides the callback it uses.
 */
public class InputContentDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Every method has an empty default body; callers override the ones they handle.
     */
    public interface OnContentListener {
        /** Mode 1: "get code" was tapped with this phone number. */
        default void onContent(String content) {
        }

        /** Confirm: the first field and the second ("" in mode 0), both trimmed. */
        default void onContent(String first, String second) {
        }

        /** Confirm, with the same values as onContent(String, String). */
        default void onConfirm(String first, String second) {
        }

        /** Cancel, with the first field as typed so far. */
        default void onCancel(String first) {
        }
    }

    private final int mode;
    @StringRes
    private final int firstLabel;
    @StringRes
    private final int secondLabel;
    private String title;
    private String message;
    private String content;
    private OnContentListener listener;
    private EditText firstEdit;
    private EditText secondEdit;

    public InputContentDialog() {
        this(0, 0, 0);
    }

    /**
     * @param firstLabel  hint of the first field, 0 for none
     * @param secondLabel hint of the second field (modes 1 and 2), 0 for none
     */
    public InputContentDialog(int mode, @StringRes int firstLabel, @StringRes int secondLabel) {
        this.mode = mode;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Text the first field starts with. */
    public void setContent(String content) {
        this.content = content;
    }

    public void setOnContentListener(OnContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_content, container, false);
        showText((TextView) view.findViewById(R.id.tv_title), title);
        showText((TextView) view.findViewById(R.id.tv_content), message);
        firstEdit = view.findViewById(R.id.dialog_edit_text);
        secondEdit = view.findViewById(R.id.dialog_edit_code);
        View getCode = view.findViewById(R.id.dialog_tv_get_code);
        if (firstLabel != 0) firstEdit.setHint(firstLabel);
        if (secondLabel != 0) secondEdit.setHint(secondLabel);
        if (mode == 1) {
            firstEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            secondEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            getCode.setOnClickListener(this);
        } else {
            getCode.setVisibility(View.GONE);
            if (mode == 2) {
                int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                firstEdit.setInputType(password);
                secondEdit.setInputType(password);
            } else {
                view.findViewById(R.id.dialog_edit_ll).setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            firstEdit.setText(content);
            firstEdit.setSelection(content.length());
        }
        view.findViewById(R.id.dialog_input_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_input_confirm_btn).setOnClickListener(this);
        return view;
    }

    private static void showText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        String first = firstEdit.getText().toString().trim();
        String second = mode == 0 ? "" : secondEdit.getText().toString().trim();
        int id = v.getId();
        if (id == R.id.dialog_tv_get_code) {
            // The dialog stays open so the code can be typed.
            if (listener != null) listener.onContent(first);
            return;
        }
        dismiss();
        if (listener == null) return;
        if (id == R.id.dialog_input_confirm_btn) {
            listener.onConfirm(first, second);
            listener.onContent(first, second);
        } else {
            listener.onCancel(first);
        }
    }
}
