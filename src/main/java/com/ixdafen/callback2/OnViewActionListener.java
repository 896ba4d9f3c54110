/*
 * Click and long-click callbacks, each given the item view and its position.
 */
package com.ixdafen.callback2;

import android.view.View;

public interface OnViewActionListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
