/* Stand-in for the JieLi DV device SDK's IPlayerListener: a full stream listener (see OnRealTimeListener). */
package com.jieli.lib.dv.control.player;

public interface IPlayerListener extends OnRealTimeListener {
}
