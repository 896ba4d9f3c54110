/*
 * Shows a modal notice with an optional title, a scrolling message, up to three buttons, a
 * checkbox, and either a spinner or a horizontal progress bar. Builder collects the options, and
 * build() copies them into the fragment's fields. onCreateView then passes each option to a bind
 * helper, which shows a widget only when its text is non-empty. Button clicks go through onClick,
 * which closes the dialog and forwards to the pressed button's listener; the back key goes through
 * onKey to the cancel listener. setProgress2 and setContent change the displayed view afterwards
 * and do nothing while no view exists.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.Logger;

/**
 * Dialog fragment configured only through Builder.build(), which copies every option into fields.
 * An instance made with the no-arg constructor alone has every text null, so the content, buttons
 * and checkbox stay hidden; one the system restores closes at once.
 */
public final class NotifyDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Kept so onClick can tell which button was pressed by comparing the clicked view with each of
     * them.
     */
    private Button btnAgree;
    private Button btnRefuse;
    private Button btnMiddle;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * A null button listener still lets the button close the dialog, and nothing else runs.
     */
    private View.OnClickListener agreeListener = null;
    private View.OnClickListener refuseListener = null;
    private View.OnClickListener middleListener = null;
    private CompoundButton.OnCheckedChangeListener checkedListener = null;
    private CharSequence title = null;
    private CharSequence content = null;
    private CharSequence checkboxText = null;
    private CharSequence refuseText = null;
    private CharSequence agreeText = null;
    private CharSequence middleText = null;
    /**
     * When both progress flags are true, only the spinner is shown (see bindProgressBars).
     */
    private boolean showSpinner = false;;
    private boolean showHorizontal = false;;
    /**
     * Applied through setCancelable in onCreateView; it stays false unless the Builder's
     * setCancelable2 turned it on.
     */
    private boolean cancelable = false;
    /**
     * Gravity for the message text; it stays 0 (Gravity.NO_GRAVITY) unless build() copies in the
     * Builder's value, which defaults to CENTER.
     */
    private int gravity;


    public NotifyDialog() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(tag, "onActivityCreated.............:");
        if (null != getDialog() && null != getDialog().getWindow()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // These 100 by 50 pixel values remain only when the orientation is neither landscape
            // nor portrait.
            layoutParams.width = 100;
            layoutParams.height = 50;
            // Set dialog size.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // In landscape the screen height is the base, so a screen 1080 pixels high also yields
            // an 864 by 810 window.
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
    public void onClick(View v) {
        // dismiss() is called before any listener, so even a button without a listener closes the
        // dialog.
        dismiss();
        // Only the first matching branch runs; a click from any other view just closes the dialog.
        if (v == btnAgree && agreeListener != null) {
            agreeListener.onClick(v);
        }
        else if (v == btnRefuse && refuseListener != null) {
            refuseListener.onClick(v);
        }
        else if (v == btnMiddle && middleListener != null) {
            middleListener.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after its activity was recreated, the dialog has lost the
        // Builder's texts and listeners, so it closes instead of showing empty.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view from the fields that build() filled, so the instance must be configured
        // by the Builder before it is shown. Every widget is shown or hidden here from those
        // values.
        View view = inflater.inflate(R.layout.notify_dialog, container, false);
        if (getDialog() != null) {
            // Requested before the view is returned, because window features must be set before
            // the dialog's content is added.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setCancelable(cancelable);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        btnAgree = (Button) view.findViewById(R.id.tv_agree);
        btnRefuse = (Button) view.findViewById(R.id.tv_refuse);
        btnMiddle = ((Button) view.findViewById(R.id.tv_middle));
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ProgressBar progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar_horizon);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        View divideLineMiddle = view.findViewById(R.id.divider_id);
        titleView.setText(title);
        View divideLine = view.findViewById(R.id.line_id);
        // Lets a long message scroll inside its own TextView instead of stretching the dialog.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        bindCheckBox(checkBox);
        bindProgressBars(progressBar,progressBar2);
        bindTextView(contentView,content);
        // The dividers are set here from middleText and the progress flags, not from the agree or
        // refuse texts.
        bindMiddleButton(btnMiddle, divideLine, divideLineMiddle);
        bindButton(btnAgree,agreeText);
        bindButton(btnRefuse,refuseText);
        // Back-key handling goes through onKey, which takes over the back key whenever a cancel
        // listener is set.
        getDialog().setOnKeyListener(this);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        } else if (cancelListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                cancelListener.onCancel(dialog);
                dismiss();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the horizontal bar's progress whether or not showHorizontal made that bar visible. It
     * does nothing before the view is created or after it is gone.
     */
    public void setProgress2(int progress) {
        if (getView() != null) {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar_horizon);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Empty or null text hides the button, so a button the Builder never set is left out. A shown
     * button sends its clicks to onClick.
     */
    private void bindButton(Button button, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the message both at creation and by setContent. Empty or null text hides the view,
     * and the stored gravity is applied only when text is shown.
     */
    private void bindTextView(TextView view, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            view.setGravity(gravity);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both a text and a listener. If either is missing the checkbox is hidden, so
     * setCheckBox with a null listener shows nothing.
     */
    private void bindCheckBox(CheckBox checkBox) {
        if (!TextUtils.isEmpty(checkboxText) && checkedListener != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkboxText);
            checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * divider1 is the layout's line_id view and divider2 its divider_id view. With a middle
     * button, only divider1 shows. Without one, both are hidden while a progress bar is shown, and
     * both are shown otherwise.
     */
    private void bindMiddleButton(Button button, View divider1 , View divider2) {
        if (!TextUtils.isEmpty(middleText)) {
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
            button.setText(middleText);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            if (showSpinner || showHorizontal) {
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            } else {
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If both flags are true the spinner wins and the horizontal bar stays hidden, so setProgress2
     * then changes a bar nobody sees.
     */
    private void bindProgressBars(ProgressBar progressBar, ProgressBar progressBar2) {
        if (!showSpinner && !showHorizontal) {
            progressBar.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
        } else if (showSpinner) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the message while the dialog is shown; null or an empty string hides the message
     * area instead.
     */
    public void setContent(String msg) {
        if (getView() != null) {
            TextView contentTextView = (TextView) getView().findViewById(R.id.tv_content);
            bindTextView(contentTextView, msg);
        }
    }

    /**
     * Collects options through chained setters. Setters that take a resource id resolve it at once
     * through the stored Context, so that context must be usable when they are called. Each
     * build() call makes a new dialog from the current values.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title = null;
        private CharSequence message = null;
        private CharSequence agreeText = null;
        private View.OnClickListener agreeListener = null;
        private CharSequence refuseText = null;
        private View.OnClickListener refuseListener = null;
        private CharSequence middleText = null;
        private View.OnClickListener middleListener = null;
        private CharSequence checkboxText = null;
        private CompoundButton.OnCheckedChangeListener checkedListener = null;
        private boolean showSpinner = false;
        private boolean showHorizontal = false;
        private boolean cancelable = false;
        /**
         * No setter changes this, so every built dialog centres its message text.
         */
        private int gravity = Gravity.CENTER;
        private DialogInterface.OnDismissListener dismissListener = null;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Assigns each value directly to a new instance; the listener objects themselves are
         * handed over, not wrapped.
         */
        public NotifyDialog build() {
            NotifyDialog progressDialog = new NotifyDialog();
            progressDialog.title = title;
            progressDialog.content = message;
            progressDialog.showSpinner = showSpinner;
            progressDialog.cancelable = cancelable;
            progressDialog.showHorizontal = showHorizontal;
            progressDialog.agreeListener = agreeListener;
            progressDialog.refuseListener = refuseListener;
            progressDialog.checkedListener = checkedListener;
            progressDialog.middleListener = middleListener;
            progressDialog.dismissListener = dismissListener;
            progressDialog.cancelListener = cancelListener;
            progressDialog.refuseText = refuseText;
            progressDialog.middleText = middleText;
            progressDialog.agreeText = agreeText;
            progressDialog.checkboxText = checkboxText;
            progressDialog.gravity = gravity;
            return progressDialog;
        }

        public NotifyDialog.Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Setting the agree text makes that button visible. With a null listener the button is
         * still shown, and pressing it only closes the dialog.
         */
        public NotifyDialog.Builder setAgreeButton(@StringRes int resId, final View.OnClickListener clickListener) {
            agreeText = this.context.getText(resId);
            this.agreeListener = clickListener;
            return this;
        }

        public NotifyDialog.Builder setTitle(@StringRes int resId) {
            title = this.context.getText(resId);
            return this;
        }

        public NotifyDialog.Builder setMiddleButton(@StringRes int resId, final View.OnClickListener clickListener) {
            middleText = this.context.getText(resId);
            this.middleListener = clickListener;
            return this;
        }

        /**
         * Only feeds setCancelable in onCreateView; the back key is still taken over by onKey
         * whenever a cancel listener is set.
         */
        public NotifyDialog.Builder setCancelable2(final boolean isCancelable) {
            cancelable = isCancelable;
            return this;
        }

        public NotifyDialog.Builder setShowSpinner(final boolean isShowSpinner) {
            showSpinner = isShowSpinner;
            return this;
        }

        public NotifyDialog.Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public NotifyDialog.Builder setMessage(@StringRes int resId) {
            this.message = this.context.getText(resId);
            return this;
        }

        public NotifyDialog.Builder setRefuseButton(@StringRes int resId, final View.OnClickListener clickListener) {
            refuseText = this.context.getText(resId);
            this.refuseListener = clickListener;
            return this;
        }

        public NotifyDialog.Builder setCheckBox(@StringRes int resId, final CompoundButton.OnCheckedChangeListener clickListener) {
            this.checkboxText = this.context.getText(resId);
            this.checkedListener = clickListener;
            return this;
        }

        public NotifyDialog.Builder setShowHorizontal(final boolean isShowHorizontal) {
            showHorizontal = isShowHorizontal;
            return this;
        }

        public NotifyDialog.Builder setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * With a cancel listener set, onKey consumes the back key and calls this listener before
         * dismissing.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }
    }
}
