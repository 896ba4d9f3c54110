/*
 * A player command made of a Type fixed at construction and an optional data payload that can be
 * replaced later. Because type is final, a different command needs a new PlayCmd. data stays null
 * when the one-argument constructor is used.
 */
package com.ixdafen.rxdrone.bean;

import java.io.Serializable;

public class PlayCmd implements Serializable {
    private static final long serialVersionUID = 2251998933437498619L;
    public final Type type;
    public Object data;

    public enum Type {
        init,
        start_raw,
        start,
        replay,
        pause,
        stop,
        release
    }

    public PlayCmd(Type t) {
        this.type = t;
    }

    public Object getData() {
        return this.data;
    }

    public Type getType() {
        return this.type;
    }

    public void setData(Object obj) {
        this.data = obj;
    }

    public PlayCmd(PlayCmd.Type t, Object data) {
        this.type = t;
        this.data = data;
    }
}
