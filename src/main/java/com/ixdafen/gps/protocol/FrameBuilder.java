/*
 * Cuts a payload into 1024-byte chunks and wraps each in a frame that starts with 0x99 and ends
 * with 0x55, with a type byte, a length and an additive checksum. setPayload comes before
 * buildDataFrame, and setOffset picks the chunk it sends. buildIndexFrame reports the count set by
 * setFrameIndex, and buildShortFrame is a fixed 8-byte frame; neither setter changes the other's
 * field.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.rxdrone.util.ByteUtils;

/**
 * FrameBuilder — splits a firmware binary into 1024-byte upgrade frames.
 */
public class FrameBuilder {
    byte baoHead = (byte) 0x99;
    byte baoTail = (byte) 0x55;

    byte[] datas;
    private int len_4_bao = 1024;
    int frameCount = 0;
    private int current = 0;

    public void setPayload(byte[] datas) {
        this.datas = datas;
    }

    public void setOffset(int pos) {
        current = pos;
    }

    public byte[] buildShortFrame() {
        byte[] buf = new byte[8];
        {
            buf[0] = baoHead;
            buf[1] = (byte) 0xfb;
            buf[2] = 0x2;         // packet length
            buf[3] = 0;
            buf[4] = (byte) 0xff;
            buf[5] = (byte) 0xff;
            // Signed bytes are added, so -1 + -1 = -2 and the checksum is 0xFE.
            buf[6] = (byte) ((buf[4] + buf[5]) & 0xFF);
        }
        buf[7] = baoTail;
        return buf;
    }

    public void setFrameIndex(int n) {
        frameCount = n;
    }

    public byte[] buildIndexFrame() {
        byte[] src = ByteUtils.intToFourBytes(frameCount);
        byte[] len = ByteUtils.intToTwoBytes(len_4_bao);
        byte[] buf = new byte[12];
        {
            buf[0] = baoHead;
            buf[1] = (byte) 0xFC;
            buf[2] = 6;           // packet length
            buf[3] = 0;

            buf[4] = src[3];
            buf[5] = src[2];
            buf[6] = src[1];
            buf[7] = src[0];

            buf[8] = len[0];
            buf[9] = len[1];

            int sum = buf[4] + buf[5] + buf[6] + buf[7] + buf[8] + buf[9];
            buf[10] = (byte) (sum & 0xFF);
        }
        buf[11] = baoTail;
        return buf;
    }

    public byte[] buildDataFrame() {
        if (datas == null) datas = new byte[1];

        byte[] buf = new byte[len_4_bao + 8];
        {
            buf[0] = baoHead;
            buf[1] = (byte) 0xFD;

            byte[] len = ByteUtils.intToTwoBytes(len_4_bao + 2); // packet length
            buf[2] = len[0];
            buf[3] = len[1];
        }
        int sum = 0;
        {
            byte[] cur = ByteUtils.intToTwoBytes(current);
            buf[4] = cur[0];
            buf[5] = cur[1];
        }
        sum = buf[4] + buf[5];
        for (int i = 0; i < len_4_bao; i++) {
            // Chunk current starts at 1024 * current and bytes past the payload end become 0xFF;
            // with a 2500-byte payload and current 2, the frame carries 452 real and 572 padding
            // bytes.
            if (len_4_bao * current + i < datas.length) {
                buf[0x6 + i] = datas[len_4_bao * current + i];
            } else {
                buf[0x6 + i] = (byte) 0xFF;
            }

            sum += buf[0x6 + i];
        }
        buf[len_4_bao + 6] = (byte) (sum & 0xFF);
        buf[len_4_bao + 6 + 1] = baoTail;
        return buf;
    }
}
