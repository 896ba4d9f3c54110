/*
 * Wraps DialogFragment so that showing and dismissing can be asked for at any time without a
 * state-loss exception. A private showing flag is set by show and cleared by dismiss and by
 * onDismiss, so a repeated show call is ignored while the dialog is up. Extras are held in a plain
 * field, not in the fragment arguments. onStart applies a half-strength dim and the MyDialogTheme
 * animation style to every dialog window.
 */
package com.ixdafen.rxdrone.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdafen.rxdrone.R;

/**
 * 全局Dialog封装
 */

public class BaseDialogFragment extends DialogFragment {

    protected String tag = this.getClass().getSimpleName();

    /**
     * Set once the add transaction is committed; cleared on any dismissal path, including back-key
     * dismissals that skip dismiss().
     */
    private boolean     showing = false;
    private Bundle          extras;

    public void setExtras(Bundle bundle) {
        extras = bundle;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * onkeyback 的时候不会调用到这里
     */
    @Override
    public void dismiss() {
        // The state-loss variant avoids an IllegalStateException when dismissing after the
        // activity has saved its state.
        dismissAllowingStateLoss();
        showing = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base onDismiss only runs while the fragment is attached to an activity, but the flag
        // is still cleared either way.
        if(getActivity()!=null){
            super.onDismiss(dialog);
        }
        showing = false;
    }

    /**
     * 设置自定义Dialog的显示样式
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Without a window, the dim and animation settings are skipped.
        if (window == null)
            return;

        WindowManager.LayoutParams params = window.getAttributes();
        // With FLAG_DIM_BEHIND, content behind the dialog is darkened to half strength (0 is no
        // dim, 1 is fully dark).
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        //设置对话框的显示动画
        params.windowAnimations = R.style.MyDialogTheme;
        window.setAttributes(params);

    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, String tag) {
        // Guards against adding the same instance twice, for example on a double tap.
        if (isShowing())
            return;

        //内部是Transaction处理
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);

        //允许状态丢失
        ft.commitAllowingStateLoss();
        // Set at commit time, even though the transaction runs later.
        showing = true;
    }
}
