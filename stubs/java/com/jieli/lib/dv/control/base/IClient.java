/* Stand-in for the JieLi DV device SDK's IClient: a source of live stream frames. */
package com.jieli.lib.dv.control.base;

import com.jieli.lib.dv.control.player.OnRealTimeListener;

public interface IClient {
    void registerStreamListener(OnRealTimeListener listener);

    void unregisterStreamListener(OnRealTimeListener listener);
}
