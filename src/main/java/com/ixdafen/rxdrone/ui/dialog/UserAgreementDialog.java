/*
 * An agreement dialog that can't be cancelled, with a checkbox, agree and refuse buttons, and a
 * sentence containing two tappable links. The checkbox state is mirrored into the agreed field.
 * Agree calls onAgree only while the box is checked and otherwise shows a toast; refuse always
 * calls onRefuse; the links call onAgreementLink with 1 or 2. The checkbox starts from the
 * has_agreed_with_agreement preference, read when the views are built and again on each show. The
 * shown code never dismisses the dialog itself.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.PrefsUtil;

public class UserAgreementDialog extends Dialog {
    private final String tag = UserAgreementDialog.class.getSimpleName();

    private TextView titleView;
    private TextView agreeView;
    private TextView refuseView;
    private CheckBox agreementCheckBox;
    private TextView agreementTextView;
    private View divider;
    private AgreementListener callback;
    private Context context;
    /**
     * Mirrors the checkbox through checkedListener. The agree button reads this field, not the
     * checkbox.
     */
    private boolean agreed = false;

    public UserAgreementDialog(Context context, AgreementListener listener) {
        super(context);
        this.context = context;
        callback = listener;
    }

    /**
     * After dismissing, a checked box is cleared, and through checkedListener that also sets
     * agreed back to false. The next show starts unchecked unless the stored preference checks it
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (agreed) {
            agreementCheckBox.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialog_user_agreement);

        Window dialogWindow = getWindow();
        // A dim amount of 1.0 fully darkens everything behind the dialog.
        dialogWindow.setDimAmount(1.0f);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    @Override
    public void show() {
        // On the first show, agreementCheckBox is still null because onCreate hasn't run yet, so
        // initViews applies the stored state instead. On later shows it is refreshed here before
        // display.
        SharedPreferences sharedPreferences = PrefsUtil.getPrefs(MainApplication.getInstance());
        boolean isAgreed = sharedPreferences.getBoolean("has_agreed_with_agreement", false);
        if (agreementCheckBox != null) {
            agreementCheckBox.setChecked(isAgreed);
        }
        super.show();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        agreeView = findViewById(R.id.tv_agree);
        refuseView = findViewById(R.id.tv_refuse);
        agreementTextView = findViewById(R.id.user_agreement_text);
        divider = findViewById(R.id.divider_id);
        agreementCheckBox = findViewById(R.id.agreement_checkbox);
        // The listener is attached before the stored value is applied, so the setChecked below
        // also updates agreed.
        agreementCheckBox.setOnCheckedChangeListener(checkedListener);
        View messageView = findViewById(R.id.line_id);

        SharedPreferences sharedPreferences = PrefsUtil.getPrefs(MainApplication.getInstance());
        boolean isAgreed = sharedPreferences.getBoolean("has_agreed_with_agreement", false);
        agreementCheckBox.setChecked(isAgreed);

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreed) {
                    if (callback != null) {
                        callback.onAgree();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.read_policy, Toast.LENGTH_SHORT).show();
                }

            }
        });

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onRefuse();
                }
            }
        });

        setAgreementText(agreementTextView);
    }

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            agreed = isChecked;
        }
    };

    private void setAgreementText(TextView textView) {
        String user_agreement = context.getString(R.string.user_agreement);
        String privacy_policy = context.getString(R.string.privacy_policy);


        String textContent = context.getString(R.string.agree_with) + " " + user_agreement + context.getString(R.string.user_agree) + privacy_policy;
        int userIndex = textContent.indexOf(user_agreement);
        int policyIndex = textContent.indexOf(privacy_policy);

        SpannableStringBuilder style = new SpannableStringBuilder(textContent);
        // Both spans look the same: holo_blue_light colour with an underline.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (callback != null) {
                    callback.onAgreementLink(1);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, userIndex, userIndex + user_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (callback != null) {
                    callback.onAgreementLink(2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, policyIndex, policyIndex + privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(style);
        // LinkMovementMethod is what passes taps to the ClickableSpans. Without it the text would
        // only look like links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * onAgreementLink receives 1 for the user agreement link and 2 for the privacy policy link.
     */
    public interface AgreementListener {
        void onAgree();

        void onRefuse();

        void onAgreementLink(int index);
    }
}
