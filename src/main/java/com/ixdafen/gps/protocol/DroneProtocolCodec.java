/*
 * Encodes drone control state into outgoing byte frames and decodes incoming telemetry packets,
 * working on state held in ProtocolBase. Setters such as takeOff, land, sendStickPair and
 * sendFourAxis only flip bits or fill buffers. Nothing goes out until buildCommandData assembles
 * the status, mode, sensor and init frames, and on alternating calls puts either the pending
 * waypoint, surround and telemetry frames or the stick frame in front of them. Outgoing frames
 * other than the init frame start 0xFF 0xFD, then a length byte counting everything after it
 * through the checksum, a command byte, the body, and an XOR checksum from the length byte on.
 * handleReceivedData walks packets starting 0xFF 0xFE, updates droneInfo, fires listener callbacks
 * and voice prompts, and sets flags (initPending, sensorEnabled, hovering) that change what later
 * batches contain.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.ByteUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;

public class DroneProtocolCodec extends ProtocolBase {

    /**
     * Starting true puts the init frame into the first buildCommandData batch.
     */
    private boolean initPending = true;
    /**
     * Gates the mode frame: sendStickPair sets it unless value1 is exactly 50, and reset or a
     * value1 of 50 clears it.
     */
    private boolean stickActive = false;
    /**
     * Sent as mode-frame byte 4; sendStickPair sets and clears it together with stickActive.
     */
    private boolean inputActive = false;
    /**
     * Sent as mode-frame byte 5: true when sendStickPair's value1 is below 50, false when above,
     * unchanged at 50.
     */
    private boolean throttleUp = true;
    /**
     * Position in wrapFrame's cycle of last-byte values; the waypoint and surround frames share
     * it, so one batch carrying both advances it by two.
     */
    private int sendCounter = 0;
    /**
     * Counts stick frames sent with bytes 16 and 17 at 0xFF; buildCommandData clears connected
     * when it runs past 30.
     */
    private int wrapCounter = 0;

    public DroneProtocolCodec(DroneControlListener listener) {
        super(listener);
        ledOn = false;
        // Until sendFourAxis replaces it, stickFrame is 19 zero bytes, and buildCommandData would
        // send it in that form.
        stickFrame = new byte[19];
        // A 3-byte zero buffer, the size sendFullFrame also uses; wrapFrame turns it into an
        // 8-byte 0x07 frame.
        extraBuffer = new byte[3];
    }

    /**
     * hovering decides whether an armed buildCommandData batch carries the telemetry frame;
     * incoming command 5 clears it through here.
     */
    private void setReady(boolean v) {
        hovering = v;
    }

    /**
     * Byte 5 is channel three as is; bytes 6 to 8 are channels one, two and four halved from
     * 0..255 to 0..127 with a dead band; bytes 9 to 13 are the five flag bytes the setters change.
     */
    private byte[] buildStatusFrame() {
        byte[] buf = new byte[15];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFD;
        buf[2] = 0x0C;
        buf[3] = 0x01;
        buf[4] = 0x04;
        buf[5] = channelThreeByte;

        // Halving before the cast keeps each result in 0..127, so the signed byte comparisons
        // below act on plain numbers.
        byte rollByte = (byte) (ByteUtils.toUnsigned(channelOneByte) / 2);
        byte pitchByte = (byte) (ByteUtils.toUnsigned(channelTwoByte) / 2);
        byte yawByte = (byte) (ByteUtils.toUnsigned(channelFourByte) / 2);

        // Values 63 to 65 all send 63. For example, unsigned 130 halves to 65 and is sent as 63,
        // while 132 halves to 66 and is sent as 66.
        if (rollByte >= 63 && rollByte <= 65)
            buf[6] = 63;
        else
            buf[6] = rollByte;

        if (pitchByte >= 63 && pitchByte <= 65)
            buf[7] = 63;
        else
            buf[7] = pitchByte;

        if (yawByte >= 63 && yawByte <= 65)
            buf[8] = 63;
        else
            buf[8] = yawByte;

        buf[9] = commandFlags;
        buf[10] = switchFlags;
        buf[11] = modeFlags;
        buf[12] = controlFlags;
        buf[13] = sensorFlags;
        // The bytes are sign-extended to int, but masking the XOR with 0xFF gives the same result
        // as XOR of the raw bytes 2 to 13.
        int sum = buf[2] ^ buf[3] ^ buf[4];
        int xor = sum ^ buf[5] ^ buf[6] ^ buf[7] ^ buf[8] ^ buf[9] ^ buf[10] ^ buf[11] ^ buf[12] ^ buf[13];
        byte crc = (byte) (xor & 0xFF);
        buf[14] = crc;
        return buf;
    }

    public byte[] buildModeFrame(boolean stickCentered, boolean hasDirection) {
        // Empty frames add nothing to the buildCommandData batch, so the mode frame is present
        // only while stickActive is set.
        if (!stickActive) return new byte[0];

        // Body byte 4 is the first argument as 0 or 1, byte 5 the second, bytes 6 to 10 zero;
        // buildCommandData passes inputActive and throttleUp.
        byte[] buf = new byte[12];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFD;
        buf[2] = 0x09;
        buf[3] = 0x02;
        if (stickCentered) buf[4] = 0x01;
        else buf[4] = 0x00;
        if (hasDirection) buf[5] = 0x01;
        else buf[5] = 0x00;

        buf[6] = 0x00;
        buf[7] = 0x00;
        buf[8] = 0x00;
        buf[9] = 0x00;
        buf[10] = 0x00;
        int sum = buf[2] ^ buf[3] ^ buf[4];
        int xor = sum ^ buf[5] ^ buf[6] ^ buf[7] ^ buf[8] ^ buf[9] ^ buf[10];
        byte crc = (byte) (xor & 0xFF);
        buf[11] = crc;
        return buf;
    }

    @Override
    public void setAutoFlag(boolean autoMode) {
        // Element 5 of the ByteUtils bit array; reset clears it again.
        byte[] bits = ByteUtils.byteToBits(sensorFlags);
        if (autoMode) bits[5] = 1;
        else bits[5] = 0;

        sensorFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void connect() {
        // Element 6 of sensorFlags' bit array; reset clears it again.
        byte[] bits = ByteUtils.byteToBits(sensorFlags);
        bits[6] = 1;
        sensorFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void disconnect() {
        // A set gpsFollowing is traded for connected, which buildCommandData needs to send the
        // stick frame; calibrating and gpsFix re-arm the surround and waypoint frames that
        // wrapFrame stops at its cycle end.
        if (gpsFollowing) {
            connected = true;
            gpsFollowing = false;
        }
        if (calibrating) surroundPending = true;
        if (gpsFix) waypointPending = true;
    }

    @Override
    public void reset() {
        // Stops the mode frame; inputActive and throttleUp keep their values.
        stickActive = false;
        // Clears bits 0 to 3, which land, takeOff, emergencyStop and setHeadless set; bit 4 from
        // returnHome and bit 5 from startHeartbeat survive.
        byte[] controlBits = ByteUtils.byteToBits(controlFlags);
        controlBits[0] = 0;
        controlBits[1] = 0;
        controlBits[2] = 0;
        controlBits[3] = 0;

        controlFlags = ByteUtils.bitsToByte(controlBits[0], controlBits[1], controlBits[2], controlBits[3], controlBits[4], controlBits[5], controlBits[6], controlBits[7]);

        // Clears bits 3 to 7, covering the ones setAutoFlag, connect and stopSession set.
        byte[] sensorBits = ByteUtils.byteToBits(sensorFlags);
        sensorBits[7] = 0;
        sensorBits[6] = 0;
        sensorBits[5] = 0;
        sensorBits[4] = 0;
        sensorBits[3] = 0;

        sensorFlags = ByteUtils.bitsToByte(sensorBits[0], sensorBits[1], sensorBits[2], sensorBits[3], sensorBits[4], sensorBits[5], sensorBits[6], sensorBits[7]);
    }

    @Override
    public void startSurroundSending(boolean enabled) {
        // The argument is not read; any call re-arms the 0x07 surround frame.
        surroundPending = true;
    }

    @Override
    public void updateFollowFrame(boolean enabled) {
        // Any call sets connected, which lets buildCommandData send the stick frame until
        // wrapCounter passes 30.
        connected = true;
    }

    @Override
    public void startWaypointSending(boolean enabled) {
        waypointPending = true;
    }

    public byte[] buildSensorFrame(boolean active) {
        // Incoming command 5 sets and clears sensorEnabled.
        if (!sensorEnabled) return new byte[0];

        byte[] buf = new byte[9];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFD;

        buf[2] = 0x06;
        buf[3] = 0x03;

        // buildCommandData passes droneInfo.enabled, set by incoming commands 2 and 3. The active
        // form sends 30, 30, 30 and an 0xFF marker; the other sends droneInfo settings cut to
        // their low 8 bits, so a timeoutMs of 300 goes out as 44.
        if (active) {
            buf[4] = 30;
            buf[5] = 30;
            buf[6] = 30;
            buf[7] = (byte) 0xFF;
        } else {
            buf[7] = 0x00;
            buf[4] = (byte) droneInfo.timeoutMs;
            buf[5] = (byte) droneInfo.bufferSize;
            buf[6] = (byte) droneInfo.retryLimit;
        }

        int sum = buf[2] ^ buf[3] ^ buf[4];
        int crc = sum ^ buf[5] ^ buf[6] ^ buf[7];
        buf[8] = (byte) (crc & 0xFF);

        return buf;
    }

    public void setFlagOne(boolean status) {
        byte[] bits = ByteUtils.byteToBits(switchFlags);
        // sendStickPair only ever passes true, so nothing in this class clears this bit;
        // setFlagZero behaves the same for bit 0.
        bits[1] = (byte) (status ? 1 : 0);

        switchFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    public void setFlagZero(boolean status) {
        byte[] bits = ByteUtils.byteToBits(switchFlags);
        bits[0] = (byte) (status ? 1 : 0);

        switchFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public byte[] buildCommandData() {

        // Base batch order is status, mode, sensor, init; frames that are off come back as
        // zero-length arrays and take no space.
        byte[] status = buildStatusFrame();
        byte[] mode = buildModeFrame(inputActive, throttleUp);
        byte[] sensor = buildSensorFrame(droneInfo.enabled);
        byte[] initFrame = buildInitFrame();

        int totalLen = status.length + mode.length + sensor.length + initFrame.length;

        byte[] batch = new byte[totalLen];

        System.arraycopy(status, 0, batch, 0, status.length);
        System.arraycopy(mode, 0, batch, status.length, mode.length);
        System.arraycopy(sensor, 0, batch, status.length + mode.length, sensor.length);
        System.arraycopy(initFrame, 0, batch, status.length + mode.length + sensor.length, initFrame.length);

        // armed flips on every call, so batches alternate: one carries whichever of the waypoint,
        // surround and telemetry frames are pending, the next may carry the stick frame.
        if (armed) {
            armed = false;

            byte[] waypointFrame = new byte[0];
            byte[] surroundFrame = new byte[0];
            byte[] infoRequestFrame = new byte[0];

            // At its cycle end wrapFrame clears both pending flags, so the surround check below
            // can see a flag the waypoint call just cleared and skip that frame.
            if (waypointPending) waypointFrame = wrapFrame(channelBuffer, (byte) 0x06);

            if (surroundPending) surroundFrame = wrapFrame(extraBuffer, (byte) 0x07);

            if (hovering) infoRequestFrame = buildTelemetryFrame();

            byte[] finalBatch = new byte[waypointFrame.length + surroundFrame.length + infoRequestFrame.length + totalLen];

            System.arraycopy(waypointFrame, 0, finalBatch, 0, waypointFrame.length);
            System.arraycopy(surroundFrame, 0, finalBatch, waypointFrame.length, surroundFrame.length);
            System.arraycopy(infoRequestFrame, 0, finalBatch, waypointFrame.length + surroundFrame.length, infoRequestFrame.length);

            // The extra frames go ahead of the base batch.
            System.arraycopy(batch, 0, finalBatch, waypointFrame.length + surroundFrame.length + infoRequestFrame.length, totalLen);
            return finalBatch;
        }

        armed = true;
        // While connected, landing alternates across the non-armed calls, so the stick frame goes
        // out on every other one, every fourth call overall.
        if (landing && connected) {
            landing = false;

            if (connected) {
                // The check runs before the increment: the first run sends 32 stick frames and
                // clears connected on the last; wrapCounter is then left at 1, so later runs send
                // 31.
                if (wrapCounter > 30) {
                    connected = false;
                    wrapCounter = 0;
                }
                wrapCounter++;
                // Both bytes were 0x00 when sendFourAxis computed the checksum; 0xFF XOR 0xFF is
                // 0, so setting both keeps byte 18 valid. They stay 0xFF in stickFrame until
                // sendFourAxis builds a new one.
                stickFrame[16] = (byte) 0xFF;
                stickFrame[17] = (byte) 0xFF;
            } else {
                stickFrame[16] = 0x00;
                stickFrame[17] = 0x00;
            }

            byte[] fullBatch = new byte[stickFrame.length + totalLen];

            System.arraycopy(stickFrame, 0, fullBatch, 0, stickFrame.length);
            System.arraycopy(batch, 0, fullBatch, stickFrame.length, totalLen);
            return fullBatch;
        }

        // Non-armed calls without a connection keep landing true, so the stick frame goes out on
        // the first non-armed call after connected is set.
        landing = true;
        return batch;
    }

    public void startHeartbeat() {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        // Bit 5 of controlFlags; reset leaves it set.
        bits[5] = 1;
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void returnHome() {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        // Bit 4 of controlFlags; reset leaves it set.
        bits[4] = 1;
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void land() {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        // Stays set until reset clears bits 0 to 3.
        bits[0] = 1;
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void takeOff() {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        bits[1] = 1;
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void emergencyStop() {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        bits[2] = 1;
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    /**
     * The two 0xFF bytes cancel in the XOR, as do the two 0x04 bytes, so the checksum byte is 0.
     */
    public byte[] buildTelemetryFrame() {
        byte[] buf = new byte[7];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFD;
        buf[2] = 0x04;
        buf[3] = 0x04;
        buf[4] = (byte) 0xFF;
        buf[5] = (byte) 0xFF;
        buf[6] = (byte) (buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);
        return buf;
    }

    public byte[] buildInitFrame() {
        // The init frame is sent once, then not again until handleReceivedData calls
        // setPendingRead(true). It carries no checksum byte.
        if (!initPending) return new byte[0];
        initPending = false;
        return new byte[]{(byte) 0xFF, (byte) 0xFD, 0x00, 0x00};
    }

    public byte[] wrapFrame(byte[] payload, byte cmdId) {
        // Five framing bytes surround the payload: header pair, length, command id and checksum.
        // For example, the 3-byte extraBuffer gives an 8-byte frame with length byte 5.
        byte[] frame = new byte[payload.length + 5];

        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFD;
        frame[2] = (byte) (payload.length + 2);
        frame[3] = cmdId;
        int checksum = frame[2] ^ frame[3];
        for (int i = 0; i < payload.length; i++) {
            frame[i + 4] = payload[i];
            checksum ^= payload[i];
        }
        // The running checksum covers the payload as passed in. It is taken again below, after
        // the last payload byte is rewritten.
        int crc = checksum & 0xFF;

        // the last payload byte alternates between 0xFF and 0x00 over a cycle of sends
        if (sendCounter < 4) frame[payload.length + 4 - 1] = (byte) 0xFF;
        else if (sendCounter >= 4 && sendCounter < 8) frame[payload.length + 4 - 1] = 0x00;
        else {
            // Clearing these stops the 0x06 and 0x07 frames on later buildCommandData calls until
            // something sets them again.
            sendCounter = 0;
            waypointPending = false;
            surroundPending = false;
        }
        // Incremented after the reset, so later cycles run 1 to 8: three sends of 0xFF, four of
        // 0x00, then one that keeps the payload's own last byte.
        sendCounter++;
        crc = 0;
        // Recomputed over bytes 2 through the last payload byte, so the checksum matches the byte
        // just written.
        for (int i = 2; i < payload.length + 4; i++) crc ^= frame[i];
        frame[payload.length + 4] = (byte) (crc & 0xFF);
        return frame;
    }

    @Override
    public void pause() { }

    @Override
    public void setWaypointCount(int waypointCount) {
        // The layout is a count byte followed by 8-byte slots. For example, 3 waypoints give 26
        // bytes.
        channelBuffer = new byte[2 + waypointCount * 8];
        // Replacing the array discards any slots sendFullFrameAlt filled; the count is cut to 8
        // bits.
        channelBuffer[0] = (byte) waypointCount;
    }

    public void stopSession() {
        byte[] bits = ByteUtils.byteToBits(sensorFlags);
        // Bit 7 of sensorFlags; reset clears it.
        bits[7] = 1;
        sensorFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void sendFullFrameAlt(int value1, int value2, int value3, int value4, int value5, int mode) {
        byte[] valueBytes = ByteUtils.intToFourBytes(value1);
        byte[] value2Bytes = ByteUtils.intToFourBytes(value2);

        // Slot mode spans bytes mode*8+1 to mode*8+8, so setWaypointCount must run first and mode
        // must be below its count. For example, mode 2 writes bytes 17 to 24 of a 26-byte buffer;
        // the final byte is in no slot, and wrapFrame toggles it.
        channelBuffer[mode * 8 + 1] = valueBytes[0];
        channelBuffer[mode * 8 + 2] = valueBytes[1];
        channelBuffer[mode * 8 + 3] = valueBytes[2];
        channelBuffer[mode * 8 + 4] = valueBytes[3];

        channelBuffer[mode * 8 + 5] = value2Bytes[0];
        channelBuffer[mode * 8 + 6] = value2Bytes[1];
        channelBuffer[mode * 8 + 7] = value2Bytes[2];
        channelBuffer[mode * 8 + 8] = value2Bytes[3];
    }

    @Override
    public void setHeadless(boolean locked) {
        byte[] bits = ByteUtils.byteToBits(controlFlags);
        bits[3] = (byte) (locked ? 1 : 0);
        controlFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void sendCommand(byte cmd) {
        byte[] bits = ByteUtils.byteToBits(commandFlags);
        // Only element 0 changes; the other seven keep their values.
        bits[0] = cmd;
        commandFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void calibrateGyro() {
        byte[] bits = ByteUtils.byteToBits(commandFlags);
        // Nothing in this class clears this bit of commandFlags.
        bits[1] = (byte) 1;
        commandFlags = ByteUtils.bitsToByte(bits[0], bits[1], bits[2], bits[3], bits[4], bits[5], bits[6], bits[7]);
    }

    @Override
    public void sendStickPair(int value1, int value2) {
        stickActive = true;
        inputActive = true;
        // Exactly 50 ends mode-frame sending; the switch bits set on either side stay set.
        if (value1 < 50) {
            throttleUp = true;
            setFlagOne(true);
        } else if (value1 > 50) {
            throttleUp = false;
            setFlagZero(true);
        } else {
            stickActive = false;
            inputActive = false;
        }
    }

    private void setPendingRead(boolean v) { initPending = v; }

    @Override
    public void sendFourAxis(int value1, int value2, int value3, int value4) {
        // value4 goes before value3 in the frame, and each two-byte value is written with its
        // ByteUtils bytes swapped.
        byte[] bytes1 = ByteUtils.intToFourBytes(value1);
        byte[] bytes2 = ByteUtils.intToFourBytes(value2);
        byte[] bytes3 = ByteUtils.intToTwoBytes(value4);
        byte[] bytes4 = ByteUtils.intToTwoBytes(value3);

        byte[] frame = new byte[19];

        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFD;
        // Length 16 covers bytes 3 to 18, so the frame is 19 bytes, the size the constructor gives
        // stickFrame.
        frame[2] = 0x10;
        frame[3] = 0x00;

        frame[4] = bytes1[0];
        frame[5] = bytes1[1];
        frame[6] = bytes1[2];
        frame[7] = bytes1[3];

        frame[8] = bytes2[0];
        frame[9] = bytes2[1];
        frame[10] = bytes2[2];
        frame[11] = bytes2[3];

        frame[12] = bytes3[1];
        frame[13] = bytes3[0];
        frame[14] = bytes4[1];
        frame[15] = bytes4[0];
        frame[16] = 0x00;
        frame[17] = 0x00;
        int sum = frame[2] ^ frame[3];
        int xor = sum ^ frame[4] ^ frame[5] ^ frame[6] ^ frame[7] ^ frame[8] ^ frame[9] ^ frame[10] ^ frame[11] ^ frame[12] ^ frame[13] ^ frame[14] ^ frame[15] ^ frame[16];
        // The checksum covers bytes 2 through 17 with 16 and 17 at 0x00, which buildCommandData
        // relies on.
        frame[18] = (byte) ((xor ^ frame[17]) & 0xFF);

        // Only stored here; buildCommandData sends it on its stick-frame turns.
        stickFrame = frame;
    }

    @Override
    public void sendFullFrame(int value1, int value2, int value3, int value4, int value5, int value6) {
        // A fresh array each call; wrapFrame overwrites the 0xFF in byte 2 with its cycle value
        // except at the cycle end.
        extraBuffer = new byte[3];
        // Only value2 is read, stored with its ByteUtils bytes swapped.
        byte[] bytes = ByteUtils.intToTwoBytes(value2);
        extraBuffer[0] = bytes[1];
        extraBuffer[1] = bytes[0];
        extraBuffer[2] = (byte) 0xFF;
    }

    @Override
    public void handleReceivedData(byte[] data) {
        // data[2] is a signed byte, so a first length byte of 0x80 or more also rejects the
        // buffer.
        if (data.length < 3 || data[2] < 1) return;

        // Re-arms the init frame for the next buildCommandData call, once per accepted buffer.
        setPendingRead(true);

        int pos = 0;
        // Incoming packets start 0xFF 0xFE, unlike the 0xFD sent out; parsing stops at the first
        // position without that header.
        while (data.length > pos + 3 && data[pos] == (byte) 0xFF && data[pos + 1] == (byte) 0xFE) {
            byte commandId = data[pos + 3];
            Logger.info("ReceiveDataGps", "Acme-setPlaneData fun = " + ByteUtils.toUnsigned(commandId));

            byte payloadLen = data[pos + 2];
            if (payloadLen < 1 || data.length < pos + 3) break; // not enough data

            // The length byte counts the command byte through the checksum, so the checksum sits
            // at pos plus length plus 2. For example, length 9 puts it at pos + 11.
            int packetTotalLen = (payloadLen & 0xFF) + 2;
            // the checksum is only verified when the whole packet is present
            if (data.length > pos + packetTotalLen) {
                int checksum = 0;
                for (int i = 2; i < packetTotalLen; i++) checksum = checksum ^ data[pos + i];
                // Both sides are sign-extended bytes, so they are equal exactly when the raw bytes
                // match. A mismatch drops the rest of the buffer, not just this packet.
                if (checksum != data[pos + packetTotalLen]) {
                    Logger.info("ProtocolOfGpsWS", "检验错误");
                    return;
                }
                else Logger.info("ProtocolOfGpsWS", "检验正确");
            }

            if (ByteUtils.toUnsigned(commandId) == 2) {
                // Command 2 reads bytes pos+4 to pos+8; a short buffer ends parsing.
                if (data.length <= pos + 8) return;

                byte[] sw1Bits = ByteUtils.byteToBits(data[pos + 4]);
                byte[] sw2Bits = ByteUtils.byteToBits(data[pos + 5]);
                byte[] sw4Bits = ByteUtils.byteToBits(data[pos + 7]);

                byte[] sw3Bits = ByteUtils.byteToBits(data[pos + 6]);
                ByteUtils.byteToBits(data[pos + 8]);

                // This whole first-switch-byte block runs only when that byte differs from the
                // last one seen, stored raw in droneInfo.rssi.
                if (data[pos + 4] != droneInfo.rssi) {
                    droneInfo.rssi = data[pos + 4];

                    if (droneInfo.aileron != sw1Bits[7]) {
                        droneInfo.aileron = sw1Bits[7];

                        listener.onYawChanged(droneInfo.aileron);
                        if (droneInfo.aileron == 1) SoundPlayer.getInstance().playVoice(13);
                    }

                    if (droneInfo.speedLevel != sw1Bits[6]) {
                        droneInfo.speedLevel = sw1Bits[6];

                        listener.onSpeedChanged(droneInfo.speedLevel);
                        if (droneInfo.speedLevel == 1) SoundPlayer.getInstance().playVoice(8);
                    }

                    // == binds tighter than ^, so this is flipMode XOR (bit equals 1), true
                    // exactly when the bit disagrees with the stored flag.
                    if (droneInfo.flipMode ^ sw1Bits[5] == 1) {
                        droneInfo.flipMode = sw1Bits[5] == 1;

                        listener.onFlipChanged(droneInfo.flipMode);
                        if (droneInfo.flipMode) SoundPlayer.getInstance().playVoice(4);
                    }

                    if (droneInfo.mode != sw1Bits[0]) {
                        droneInfo.mode = sw1Bits[0];

                        listener.onSignalChanged(droneInfo.mode);
                        if (droneInfo.mode == 1) SoundPlayer.getInstance().playVoice(14);
                    }

                    int currMode = 0;

                    // Later tests overwrite earlier ones, so bit 1 wins, then bit 2, bit 3 and bit
                    // 4. For example, bits 4 and 2 both set give 4.
                    if (sw1Bits[4] == 1) currMode = 2;
                    if (sw1Bits[3] == 1) currMode = 3;
                    if (sw1Bits[2] == 1) currMode = 4;
                    if (sw1Bits[1] == 1) currMode = 1;

                    if (droneInfo.sensor != currMode){
                        // Voice 11 plays on entering mode 1 and voice 10 on leaving it.
                        if (currMode == 1) SoundPlayer.getInstance().playVoice(11);
                        else if(currMode != 1 && droneInfo.sensor == 1) SoundPlayer.getInstance().playVoice(10);

                        droneInfo.sensor = (byte) currMode;
                        listener.onGimbalChanged(currMode);
                    }
                }

                if (droneInfo.alarm != sw2Bits[7]) {
                    droneInfo.alarm = sw2Bits[7];

                    listener.onPitchChanged(droneInfo.alarm);
                }

                // When both bits are set, both branches run in turn, both callbacks fire, and
                // faultCode ends at 2.
                if (sw2Bits[6] == 1 || sw2Bits[5] == 1) {
                    if (sw2Bits[6] == 1) {
                        if (droneInfo.faultCode != 1) {
                            droneInfo.faultCode = 1;
                            listener.onErrorCodeChanged(R.string.gps_cali_compass_x);
                            listener.onStickMoved(1, 1, -1);
                        }
                    }
                    if (sw2Bits[5] == 1) {
                        if (droneInfo.faultCode != 2) {
                            droneInfo.faultCode = 2;
                            listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                            listener.onStickMoved(1, 2, -1);
                        }
                    }
                } else {
                    if (droneInfo.faultCode != 0) {
                        droneInfo.faultCode = 0;
                        listener.onStickMoved(0, 0, -1);
                    }
                }

                if (droneInfo.elevator != sw2Bits[4]) {
                    droneInfo.elevator = sw2Bits[4];

                    listener.onBatteryChanged(droneInfo.elevator);
                }

                if (sw2Bits[3] == 1) {
                    if (droneInfo.flightMode != 1) {
                        droneInfo.flightMode = 1;

                        listener.onAltitudeChanged(1);
                    }
                } else {
                    if (droneInfo.flightMode != 2) {
                        droneInfo.flightMode = 2;

                        listener.onAltitudeChanged(2);
                    }
                }

                // Same precedence as the flipMode test: true when bit 1 disagrees with
                // droneInfo.armed.
                if (droneInfo.armed ^ sw2Bits[1] == 1) {
                    droneInfo.armed = sw2Bits[1] == 1;

                    listener.onArmedChanged(droneInfo.armed);
                }

                if (droneInfo.rudder != sw2Bits[0]) droneInfo.rudder = sw2Bits[0];

                droneInfo.temperature = sw3Bits[7];

                if (droneInfo.signalStrength != sw3Bits[6]) {
                    droneInfo.signalStrength = sw3Bits[6];

                    listener.onModeSwitched(droneInfo.signalStrength);
                    if (droneInfo.signalStrength == 1) SoundPlayer.getInstance().playVoice(6);
                }
                // Selects which form of the sensor frame buildCommandData sends.
                droneInfo.enabled = sw3Bits[5] == 1;

                droneInfo.zoom = sw4Bits[7];
                droneInfo.iso = sw4Bits[6];
                droneInfo.colorMode = sw4Bits[5];
                droneInfo.shutter = sw4Bits[4];

                // These overwrite the alarm and faultCode set above, so the next packet's change
                // checks compare against them. The byte is sign-extended before the shift: 0x40
                // gives 1, 0xC0 gives -1. faultCode takes bits 4 and 5.
                droneInfo.alarm = (byte) (data[pos + 8] >> 6);
                droneInfo.faultCode = (byte) (data[pos + 8] >> 4 & 0x03);

            } else if (ByteUtils.toUnsigned(commandId) == 1) {
                if (data.length <= pos + 4) return;
                // Values other than 1, 2 and 3 are ignored.
                if (listener != null) {
                    if (data[pos + 4] == 1) {
                        listener.onLand();
                    } else if (data[pos + 4] == 2) {
                        listener.onModeChanged(true, true);
                    } else if (data[pos + 4] == 3) {
                        listener.onModeChanged(true, false);
                    }
                }

            } else if (ByteUtils.toUnsigned(commandId) == 0) {
                // Command 0 needs 35 bytes from pos.
                if (data.length <= pos + 34) return;

                // For example, raw 1234 gives velocityX 12.34 and battery level 4 from 123.4 tenths
                // of a volt.
                int b1 = ByteUtils.bytesToInt(data[pos + 4], data[pos + 5]);
                droneInfo.velocityX = b1 / 100.0;
                updateBatteryLevel(b1 / 10.0);

                droneInfo.altitudeAbs = ByteUtils.bytesToInt(data[pos + 6], data[pos + 7]) / 100.0;

                // The bytes are passed in reverse order; both results are divided by 10,000,000
                // below, so 225000000 becomes 22.5.
                int longitudeRaw = (int) ByteUtils.bytesToLong(data[pos + 11], data[pos + 10], data[pos + 9], data[pos + 8]);
                int latitudeRaw = (int) ByteUtils.bytesToLong(data[pos + 15], data[pos + 14], data[pos + 13], data[pos + 12]);

                droneInfo.rollTrim = data[pos + 16];
                droneInfo.yaw = ByteUtils.bytesToInt(data[pos + 17], data[pos + 18]);

                // b1 is reused: integer division drops the tenths before the 1.5 scale at the end,
                // so raw 125 gives 12 and a gimbalAngle of 18.
                b1 = ByteUtils.bytesToInt(data[pos + 19], data[pos + 20]) / 10;
                droneInfo.height = ByteUtils.combineTwoBytes(data[pos + 22], data[pos + 21]) / 10.0;

                droneInfo.speed = ByteUtils.bytesToInt(data[pos + 23], data[pos + 24]) / 10.0;
                droneInfo.heading = ByteUtils.combineTwoBytes(data[pos + 26], data[pos + 25]) / 10.0;

                droneInfo.gpsLatitude = ByteUtils.bytesToInt(data[pos + 27], data[pos + 28]) / 10.0;
                // Overwritten below by the value from longitudeRaw.
                droneInfo.longitude = ByteUtils.bytesToInt(data[pos + 29], data[pos + 30]) / 10.0;

                droneInfo.distance = ByteUtils.bytesToInt(data[pos + 31], data[pos + 32]) / 10.0;
                droneInfo.verticalSpeed = ByteUtils.bytesToInt(data[pos + 33], data[pos + 34]) / 10.0;

                droneInfo.latitude = latitudeRaw / 10000000.0;
                droneInfo.longitude = longitudeRaw / 10000000.0;
                droneInfo.gimbalAngle = (int) (b1 * 1.5);

                listener.onTakeOff();

            } else if (ByteUtils.toUnsigned(commandId) == 3) {
                if (data.length <= pos + 7) return;

                Logger.info("遥控信号 -03", ByteUtils.bytesToHex(data));

                droneInfo.sessionId = data[pos + 4] & 0xFF;
                droneInfo.fileIndex = data[pos + 5] & 0xFF;
                droneInfo.photoIndex = data[pos + 6] & 0xFF;

                // Same 0xFF marker the active sensor frame sends in its last body byte; like
                // command 2, this decides the sensor frame form.
                droneInfo.enabled = (data[pos + 7] & 0xFF) == 0xFF;

                listener.onTrimChanged(droneInfo.sessionId, droneInfo.fileIndex, droneInfo.photoIndex);

            } else if (ByteUtils.toUnsigned(commandId) == 4) {
                Logger.info("遥控信号 -04", ByteUtils.bytesToHex(data));

            } else if (ByteUtils.toUnsigned(commandId) == 5) {
                if (data.length <= pos + 4) return;

                // 1 stops sensor frames; any other value clears hovering, which stops the
                // telemetry frame, and turns sensor frames on.
                if (data[pos + 4] == 1) {
                    sensorEnabled = false;

                } else {
                    setReady(false);
                    sensorEnabled = true;
                }
            } else if (ByteUtils.toUnsigned(commandId) == 6) {
                if (data.length <= pos + 5) return;
                byte b1 = data[pos + 4];
                byte b2 = data[pos + 5];
            }

            // Moves past the header, the length byte and the bytes it counts; another packet is
            // read only when at least six bytes remain.
            pos += (payloadLen) + 3;
            if (data.length <= pos + 5) return;
        }

    }

}
