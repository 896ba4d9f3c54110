package com.ixdafen.callback2;

import android.view.View;

/**
 * Clicks and long clicks both pass the view and its int position.
 */
public interface OnViewActionListener {
    void onViewClick(View view, int position);
    void onViewLongClick(View view, int position);
}
