/*
 * Reports clicks and long clicks on a list item with its position.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.view.View;

public interface ItemActionListener<T> {
    void onItemClicked(View view, T t, int i);

    void onItemLongClicked(View view, T t, int i);
}
