/* Stand-in for the JieLi DV device SDK's OnNotifyListener. */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * Gets every message line the device sends on the control link, on the main thread.
 */
public interface OnNotifyListener {
    void onNotify(NotifyInfo info);
}
