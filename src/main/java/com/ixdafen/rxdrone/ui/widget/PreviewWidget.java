package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

/**
 * A popup listing the zoom levels of the preview, shown beside an anchor view. Each entry of the
 * level map is one item: the key is shown as its label ("2x") and the value is reported when it
 * is tapped. The popup can be switched off while the preview may not be zoomed (setActive,
 * restart). The pieces use it only through these members; what the preview calls beyond them
 * is not known.
 */
public class PreviewWidget {

    /** Receives the value of the tapped level; the popup closes first. */
    public interface OnPopItemClickListener {
        void onPopItemClick(int value);
    }

    private final PopupWindow popup;
    private OnPopItemClickListener listener;
    private boolean active = true;

    public PreviewWidget(Context context, Map<Integer, Integer> levels) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xCC000000);
        for (Map.Entry<Integer, Integer> level : levels.entrySet()) {
            final int value = level.getValue();
            TextView item = new TextView(context);
            item.setText(level.getKey() + "x");
            item.setTextColor(0xFFFFFFFF);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onPopItemClick(value);
                }
            });
            list.addView(item);
        }
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list below the anchor; does nothing while inactive or already showing. */
    public void show(View anchor) {
        if (active && !popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** While inactive the popup is closed and show does nothing. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            dismiss();
        }
    }

    /** Makes the popup usable again after setActive(false). */
    public void restart() {
        setActive(true);
    }

    /** Closes the popup; it may be shown again. */
    public void stop() {
        dismiss();
    }

    /** Closes the popup and drops the listener; show does nothing until restart. */
    public void release() {
        listener = null;
        setActive(false);
    }
}
