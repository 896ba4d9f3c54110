package com.ixdafen.rxdrone.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;

/**
 * Take-off / landing confirmation with confirm and cancel buttons, used like SliderDialog. Both
 * buttons call the listener first and then dismiss.
 */
public class ConfirmFlightDialog extends Dialog implements View.OnClickListener {
    private final ActionListener listener;
    /** 0 means no content was set, and the layout's own text and image stay. */
    private int titleRes, messageRes, detailRes, imageRes;

    public ConfirmFlightDialog(Context context, ActionListener callbackListener) {
        super(context, R.style.Dialog);
        listener = callbackListener;
        setContentView(R.layout.dialog_confirm_flight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        if (titleRes != 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(titleRes);
            ((TextView) findViewById(R.id.message)).setText(messageRes);
            ((TextView) findViewById(R.id.tv_content)).setText(detailRes);
            ((ImageView) findViewById(R.id.confirm_flight_img)).setImageResource(imageRes);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Title, message, detail and image resources; applied when the dialog is first shown.
     */
    public void setContent(int title, int msg, int detail, int img) {
        titleRes = title;
        messageRes = msg;
        detailRes = detail;
        imageRes = img;
    }
}
