/*
 * Shows a short centred toast that hints at a playback seek. Each call inflates a fresh layout,
 * shows the forward or backward icon for the action code and sets the text.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;

public class SeekHintToast {
    /**
     * Replaced on every call; earlier toasts are not cancelled here.
     */
    private Toast toast;
    private ImageView forwardIcon;
    private ImageView backwardIcon;
    private TextView messageView;

    private Context context;

    public SeekHintToast(@NonNull Context context) {
        this.context = context;
    }

    public void showSeekHint(int action, String message) {
        toast = new Toast(context);
        View parent = LayoutInflater.from(context).inflate(R.layout.view_video_progress, null);
        forwardIcon = (ImageView) parent.findViewById(R.id.view_video_fast_forward);
        messageView = (TextView) parent.findViewById(R.id.view_video_tv);
        backwardIcon = (ImageView) parent.findViewById(R.id.view_video_fast_backward);
        toast.setView(parent);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // 4138: fast forward, 4139: fast backward
        switch (action) {
            case 4138:
                backwardIcon.setVisibility(View.GONE);
                forwardIcon.setVisibility(View.VISIBLE);
                messageView.setText(context.getString(R.string.fast_forward));
                break;
            case 4139:
                forwardIcon.setVisibility(View.GONE);
                backwardIcon.setVisibility(View.VISIBLE);
                messageView.setText(context.getString(R.string.fast_backward));
                break;
        }
        // A non-empty message replaces the default fast-forward or fast-backward string, while a
        // null or empty one keeps it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        toast.show();
    }

}
