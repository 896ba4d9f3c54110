package com.ixdafen.rxdrone.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the screens that take app-wide events while they exist. Subscribers are held weakly, so
 * one that misses unregister is still collected.
 */
public final class EventBusManager {

    private static final EventBusManager INSTANCE = new EventBusManager();

    private final Set<Object> subscribers = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (subscriber != null) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
