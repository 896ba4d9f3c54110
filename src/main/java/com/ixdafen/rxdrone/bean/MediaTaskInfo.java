/*
 * Pairs a FileInfo with an int operation code. Both setters return this, so calls chain, as in new
 * MediaTaskInfo().setInfo(f).setOp(1).
 */
package com.ixdafen.rxdrone.bean;

import java.io.Serializable;

public class MediaTaskInfo implements Serializable {
    private FileInfo info;
    private int op;

    public FileInfo getInfo() {
        return info;
    }

    public int getOp() {
        return op;
    }

    public MediaTaskInfo setInfo(FileInfo info) {
        this.info = info;
        return this;
    }

    public MediaTaskInfo setOp(int op) {
        this.op = op;
        return this;
    }
}
