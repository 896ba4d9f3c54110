/*
 * Generic callback that receives one data item per command event.
 */
package com.ixdafen.event;

public interface CommandListener<T> {
    void onCommand(T data);
}
