/*
 * Sends each CmdInfo command to every registered listener, through one lazily created singleton.
 */
package com.ixdafen.event;

import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CommandDispatcher {
    private static class SingletonHolder {
        private static final CommandDispatcher instance = new CommandDispatcher();
    }

    /**
     * Because this is a set, a listener registered twice gets each command once. Every method
     * locks it, so a register or unregister from another thread waits until a running dispatch
     * ends.
     */
    private final Set<CommandListener<CmdInfo>> listeners = new CopyOnWriteArraySet<>();

    public static CommandDispatcher getInstance() {
        return CommandDispatcher.SingletonHolder.instance;
    }

    public void unregister(CommandListener<CmdInfo> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void register(CommandListener<CmdInfo> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners run in turn on the caller's thread. One may register or unregister from onCommand,
     * since the lock is reentrant and the iteration works on a snapshot.
     */
    public void dispatch(CmdInfo cmdInfo) {
        synchronized (listeners) {
            for (CommandListener<CmdInfo> l : listeners) {
                l.onCommand(cmdInfo);
            }
        }

    }
}
