/*
 * A confirmation dialog in which the user either slides a SlideView to confirm or taps a cancel
 * label. Confirming calls the ActionListener's onConfirm and cancelling calls onCancel, and each
 * is followed by dismiss. Views are looked up in the constructor, while listeners and optional
 * content are applied in onCreate on the first show. setContent therefore has to be called before
 * that first show to take effect.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.widget.SlideView;

public class SliderDialog extends Dialog {
    private Context context;
    private ActionListener listener;
    private TextView cancelView,detailView;
    private TextView titleView, messageView;
    private SlideView slideView;
    private ImageView imageView;
    private LayoutInflater inflater;

    /**
     * -1 marks an unset resource id. onCreate checks only titleRes to decide whether to apply all
     * four ids.
     */
    private int titleRes = -1;
    private int messageRes = -1;
    private int detailRes = -1;
    private int imageRes = -1;

    /**
     * The listener is called without a null check from both the cancel and slide handlers, so one
     * has to be supplied.
     */
    public SliderDialog(Context context, ActionListener callbackListener) {
        super(context, R.style.Dialog);
        setTitle("");
        this.context = context;
        listener = callbackListener;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_sure_slider, null, false);

        setContentView(layout);

        titleView = findViewById(R.id.slider_dialog_title);
        messageView = findViewById(R.id.slider_dialog_message);
        detailView = findViewById(R.id.slider_dialog_detail);
        imageView = findViewById(R.id.slider_dialog_img);
        cancelView = findViewById(R.id.slider_dialog_cancel);
        slideView = findViewById(R.id.slide_view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelView.setText(R.string.dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        slideView.setOnUnLockListener(new SlideView.OnUnLockListener() {
            @Override
            public void onUnlock(boolean isOK) {
                if(isOK){
                    listener.onConfirm();
                    dismiss();
                }
            }
        });

        // Once titleRes is set, the other three ids are used exactly as given. setContent should
        // therefore supply valid resources for all four.
        if(titleRes != -1){
            titleView.setText(titleRes);
            messageView.setText(messageRes);
            detailView.setText(detailRes);
            imageView.setImageResource(imageRes);
        }
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * Only stores the ids. They reach the views in onCreate, so a call made after the first show
     * doesn't change the dialog.
     */
    public void setContent(int title, int msg, int detail, int img){
        titleRes = title;
        messageRes = msg;
        detailRes = detail;
        imageRes = img;
    }
}
