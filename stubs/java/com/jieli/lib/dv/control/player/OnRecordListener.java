/* Stand-in for the JieLi DV device SDK's OnRecordListener. */
package com.jieli.lib.dv.control.player;

/**
 * Told by AviWrapper and MovWrapper: state 2 when a file is complete (output is its path), state 3
 * when recording has stopped; onError on any failure.
 */
public interface OnRecordListener {
    void onError(int code, String message);

    void onStateChanged(int state, String output);
}
