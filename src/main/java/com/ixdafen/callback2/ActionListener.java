/*
 * Callback with two no-argument outcomes: a confirm path and a cancel path.
 */
package com.ixdafen.callback2;

public interface ActionListener {
    void onConfirm();

    void onCancel();
}
