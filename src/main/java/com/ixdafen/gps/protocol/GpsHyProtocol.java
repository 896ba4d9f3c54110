/*
 * Translates between app-side control state and the byte frames exchanged with a GPS drone. For
 * outgoing data, command methods flip single slots of the inherited flag bytes (flagsL, flagsM,
 * flagsN, flagsQ, flagsR) or fill the inherited surround, waypoint and point command arrays.
 * buildCommandData() then serializes them, alternating between two branches through the inherited
 * armed flag. For incoming data, handleReceivedData() checks the XOR of a frame led by 0x58,
 * dispatches on its type byte to the frame decoders and recurses on any frame packed behind it.
 * The decoders write droneInfo and fire listener callbacks and voice prompts only when a value
 * differs from the one already stored, so droneInfo also serves as the previous-state memory.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.ByteUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;

/**
 * GPS飞机协议
 */
public class GpsHyProtocol extends ProtocolBase {
    /**
     * Number of route points. The 0x84 handler compares the next point index against it to decide
     * whether the route has ended; setLoopCount() sets it.
     */
    private int waypointCount;
    /**
     * Set in AnalysisCommand8B() when the photo bit rises while recording is reported and
     * recordEnabled holds. From then on, each short photo-bit release copies the record bit into
     * recordEnabled; nothing in this class resets it.
     */
    private boolean recording2;
    /**
     * Raised by recordStartTask once the photo bit has stayed 1 for 2500 ms. The next falling edge
     * reports a continuous-record stop and clears it.
     */
    private boolean recordLongPressed;
    /**
     * Raised by playErrorSound() and cleared by initializeAiming(); buildCommandData() passes it
     * to getCloseData().
     */
    public boolean commandSent = false;
    /**
     * updateJoystickPositions() packs its low six bits into modeByte, so the starting value 32
     * gives modeByte 0x20 when stickY is also 32.
     */
    private int stickX = 32;
    /**
     * Its low two bits fill the top of modeByte and its bits 2..5 fill the low nibble of flagsL;
     * 32 gives top bits 0 and a nibble of 8.
     */
    private int stickY = 32;
    /**
     * These three values are packed into bytes 12..15 of the position frame: posX contributes bits
     * 3..11, posY bits 0..11 and posZ bits 0..10.
     */
    private int posX = 0;
    private int posY = 0;
    private int posZ = 0;
    public String defaultCode = "42411680";
    /**
     * Checksum tally used by handleReceivedData(): +1 for each bad checksum and -1 for each good
     * one, counted only over the first ten checked frames. After that, bad frames are dropped
     * unless the tally reached 5.
     */
    private int errorScore = 0;
    /**
     * Number of checksummed frames seen, capped at 10. Once it reaches 10, errorScore is frozen
     * and alone decides what happens to bad frames.
     */
    private int errorCount = 0;
    /**
     * Chooses how AnalysisCommand8B() reports a rising photo bit. true reports a continuous start
     * or stop, false a single toggle pulse. Once recording2 is set, short presses update it from
     * the record bit.
     */
    private boolean recordEnabled = true;
    /**
     * Set at construction and cleared when a 0x9a, 0x8a or 0xfe frame arrives.
     */
    private boolean legacyProtocol = false;
    /**
     * True while a yaw request from rotationOperation() is pending. buildPositionFrame() sends the
     * request in the frame it is building and then resets yaw to neutral, so a request lasts one
     * position frame unless renewed.
     */
    private boolean yawAdjusting = false;
    /**
     * Posted with a 2500 ms delay on the inherited handler when the photo bit rises in
     * AnalysisCommand8B(), and removed when the bit falls. It therefore only runs for a press held
     * at least that long.
     */
    private Runnable recordStartTask = new Runnable() {
        @Override
        public void run() {
            recordLongPressed = true;
        }
    };
    /**
     * Set by the 9C and 8F decoders when their altitude flag bit is nonzero. While true, the 0x8C
     * decoder leaves droneInfo.altitude as they wrote it.
     */
    boolean altitudeValid;
    /**
     * Set by the 8F decoder in debug mode when it supplies a voltage. Together with
     * primaryPlaneBat it stops the 8E decoder from writing planeBatVal, so voltage priority runs
     * 9C, then 8F, then 8E.
     */
    boolean fallbackPlaneBat;
    /**
     * Set by the 9C decoder in debug mode once it reports a nonzero voltage. From then on, neither
     * the 8F nor the 8E decoder overwrites the battery voltage.
     */
    boolean primaryPlaneBat;

    /**
     * Starts with ledOn, hovering and legacyProtocol raised. The 0x9a and 0x8a frames clear
     * hovering; 0x9a, 0x8a and 0xfe clear legacyProtocol.
     */
    public GpsHyProtocol(DroneControlListener listener) {
        super(listener);
        new Runnable() {
            @Override
            public void run() {
                recordEnabled = true;
            }
        };
        ledOn = true;
        hovering = true;
        legacyProtocol = true;
    }


    /**
     * Builds the 12-byte frame appended after the position frame on every second
     * buildCommandData() call. Byte 11 is the XOR of bytes 1..10; since bytes 5..10 are zero, it
     * equals 0x03 ^ flagsQ ^ flagsR, for example 0x03 when both are 0.
     */
    private byte[] getCloseData(boolean isWarning) {
        byte[] result = new byte[12];
        result[0] = 0x68;
        result[1] = (byte) 0x0b;
        result[2] = 0x08;
        result[3] = flagsQ;
        result[4] = flagsR;
        result[5] = 0x00;
        result[6] = 0x00;
        result[7] = 0x00;
        result[8] = 0x00;
        result[9] = 0x00;
        result[10] = 0x00;
        int check = result[1];
        for (int i = 2; i < result.length - 1; i++) {
            check ^= result[i];
        }
        result[11] = (byte) (check & 0xFF);
        return result;
    }

    /**
     * Maps a yaw request onto slots 0 and 1 of flagsN: 0 clears both, 1 sets slot 1 only and 2
     * sets slot 0 only. Any other mode rebuilds flagsN with its bits unchanged. Only
     * rotationOperation() calls it.
     */
    private void setYawMode(int mode) {
        byte[] result = ByteUtils.byteToBits(flagsN);
        if (mode == 0) {
            result[1] = 0;
            result[0] = 0;
        } else if (mode == 1) {
            result[1] = 1;
            result[0] = 0;
        } else if (mode == 2) {
            result[1] = 0;
            result[0] = 1;
        }
        flagsN = ByteUtils.bitsToByte(result[0], result[1], result[2], result[3], result[4], result[5], result[6], result[7]);
    }

    /**
     * Builds the 17-byte control frame: 0x68 marker, type 0x01, length 0x0d, four channel bytes,
     * modeByte, flagsL/M/N, statusO, packed position and an XOR check in byte 16.
     */
    private byte[] buildPositionFrame() {
        // Must run first so that modeByte and flagsL carry the current stickX and stickY before
        // they are copied into bytes 7 and 8.
        updateJoystickPositions(stickX, stickY);
        byte[] result = new byte[17];
        result[0] = 0x68;
        result[1] = 0x01;
        result[2] = 0x0d;
        result[3] = channelOneByte;
        result[4] = channelTwoByte;
        result[5] = channelThreeByte;
        result[6] = channelFourByte;
        result[7] = modeByte;
        result[8] = flagsL;
        result[9] = flagsM;
        result[10] = flagsN;
        int xVal = posX;
        int yVal = posY;
        int zVal = posZ;
        result[11] = statusO;
        // posX bits 3..10 fill byte 12 and its bit 11 lands in bit 0 of byte 13. posY bits 0..6
        // fill the upper seven bits of byte 13.
        result[12] = (byte) ((xVal >> 3) & 0xFF);
        result[13] = (byte) (((xVal >> 11) & 1) | ((yVal << 1) & 0xFE));
        // posZ bits 0..2 take the top of byte 14, above posY bits 7..11 in its low five bits, and
        // posZ bits 3..10 fill byte 15. Example: posY 200 makes byte 13 0x90 and the low bits of
        // byte 14 equal 1.
        result[14] = (byte) (((zVal << 5) & 0xE0) | ((yVal >> 7) & 0x1F));
        result[15] = (byte) ((zVal >> 3) & 0xFF);
        // XOR of bytes 1..15, leaving out the 0x68 marker. It is computed in a byte, so the final
        // mask changes nothing.
        byte check = result[1];
        for (int i = 2; i < result.length - 1; i++) {
            check ^= result[i];
        }
        result[16] = (byte) (check & 0xFF);
        // Runs after the frame is filled, so the yaw bits just copied into byte 10 go out once and
        // are reset to neutral for the next frame.
        if (yawAdjusting) {
            rotationOperation(50, 1);
        }
        return result;
    }

    /**
     * Sets flagsM slot 7. Like every flagsM slot raised by the command methods here, it stays set
     * in each position frame until initializeAiming() or calibrate() zeroes flagsM.
     */
    public void headlessMode() {
        byte[] param2 = ByteUtils.byteToBits(flagsM);
        param2[7] = 1;
        flagsM = ByteUtils.bitsToByte(param2[0], param2[1], param2[2], param2[3], param2[4], param2[5], param2[6], param2[7]);
    }

    @Override
    public void setVideoEnabled(boolean v) {
        // Toggles flagsQ slot 1, which reaches the device as byte 3 of the 12-byte trailer frame.
        byte[] buf = ByteUtils.byteToBits(flagsQ);
        if (v) {
            buf[1] = 1;
        } else {
            buf[1] = 0;
        }
        flagsQ = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    @Override
    public void setGestureMode(boolean param) {
        // Same pattern on flagsQ slot 0. Slots 0 and 1 survive initializeAiming(), which clears
        // only slots 2, 6 and 7 of flagsQ.
        byte[] buf = ByteUtils.byteToBits(flagsQ);
        if (param) {
            buf[0] = 1;
        } else {
            buf[0] = 0;
        }
        flagsQ = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * true only arms repeated sending of surroundCommand in buildCommandData(). false raises
     * flagsN slot 7 without clearing surroundPending; calibrate() clears both.
     */
    public void followMode(boolean param) {
        if (param) {
            surroundPending = true;
        } else {
            byte[] buf = ByteUtils.byteToBits(flagsN);
            buf[7] = 1;
            flagsN = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        }
    }

    /**
     * The branch depends on gpsFollowing, not on the argument. linkUp chosen here decides whether
     * buildCommandData() may prepend pointCommand.
     */
    public void setFlashEnabled(boolean param) {
        if (gpsFollowing) {
            linkUp = true;
            byte[] buf = ByteUtils.byteToBits(flagsM);
            buf[0] = 1;
            flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        } else {
            linkUp = false;
            byte[] buf = ByteUtils.byteToBits(flagsL);
            buf[0] = 1;
            flagsL = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        }
        listener.onCameraChanged(1);
    }

    /**
     * true arms repeated sending of waypointCommand in buildCommandData(). false raises flagsN
     * slot 6, and the 0x84 handler uses this when the route ends.
     */
    public void setSearchLightEnabled(boolean param) {
        if (param) {
            waypointPending = true;
        } else {
            byte[] buf = ByteUtils.byteToBits(flagsN);
            buf[6] = 1;
            flagsN = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        }
    }

    /**
     * Example: with a count of 3, 0x84 frames carrying 0 and 1 report points 1 and 2, and a frame
     * carrying 2 ends the route.
     */
    public void setLoopCount(int count) {
        waypointCount = count;
    }

    /**
     * Alternates through the inherited armed flag. An armed call clears the flag and returns the
     * bundle of pending command frames, the position frame and the trailer. The next call sets the
     * flag again and returns the position frame alone, sometimes led by pointCommand.
     */
    @Override
    public byte[] buildCommandData() {
        byte[] state = buildPositionFrame();
        byte[] telemetry = getCloseData(commandSent);
        // Example: with neither surroundPending nor waypointPending set, the result is 17 + 12 = 29 bytes.
        if (armed) {
            armed = false;
            byte[] takeOffCmd = new byte[0];
            byte[] recordCmd = new byte[0];
            byte[] photoCmd = new byte[0];
            byte[] headlessCmd = new byte[0];
            // surroundCommand and waypointCommand are resent on every armed call while their
            // pending flags stay true. The 0x83 and 0x84 handlers and calibrate() clear those
            // flags.
            if (surroundPending) {
                takeOffCmd = surroundCommand;
            }
            if (waypointPending) {
                recordCmd = waypointCommand;
            }
            // Each copy's offset is the sum of the lengths placed before it, so the buffer reads
            // waypoint frame, surround frame, position frame, then trailer.
            byte[] newData = new byte[state.length + takeOffCmd.length + recordCmd.length + photoCmd.length + telemetry.length + headlessCmd.length];
            System.arraycopy(recordCmd, 0, newData, 0, recordCmd.length);
            System.arraycopy(takeOffCmd, 0, newData, recordCmd.length, takeOffCmd.length);
            System.arraycopy(photoCmd, 0, newData, recordCmd.length + takeOffCmd.length, photoCmd.length);
            System.arraycopy(state, 0, newData, recordCmd.length + takeOffCmd.length + photoCmd.length, state.length);
            System.arraycopy(headlessCmd, 0, newData, recordCmd.length + takeOffCmd.length + photoCmd.length + state.length, headlessCmd.length);
            System.arraycopy(telemetry, 0, newData, recordCmd.length + takeOffCmd.length + photoCmd.length + state.length + headlessCmd.length, telemetry.length);
            state = newData;
        } else {
            // Non-armed branch. While linkUp holds, landing toggles on each of these calls, so
            // pointCommand leads only every second non-armed call, which is every fourth call
            // overall. Without linkUp, landing just stays true.
            if (landing && linkUp) {
                landing = false;
                byte[] newData = new byte[state.length + pointCommand.length];
                System.arraycopy(pointCommand, 0, newData, 0, pointCommand.length);
                System.arraycopy(state, 0, newData, pointCommand.length, state.length);
                state = newData;
            } else {
                landing = true;
            }
            // Re-arming here sends the next call back into the bundle branch.
            armed = true;
        }
        return state;
    }

    /**
     * Sets flagsL slot 1; setHomePoint(false) clears it again.
     */
    public void startHeartbeat() {
        byte[] buf = ByteUtils.byteToBits(flagsL);
        buf[1] = 1;
        flagsL = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Sets flagsM slot 2, which stays set until flagsM is zeroed.
     */
    @Override
    public void returnHome() {
        byte[] buf = ByteUtils.byteToBits(flagsM);
        buf[2] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Sets flagsM slot 3, which stays set until flagsM is zeroed.
     */
    public void controlHeartbeat() {
        byte param = flagsM;
        byte[] buf = ByteUtils.byteToBits(param);
        buf[3] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Sets flagsM slot 4, which stays set until flagsM is zeroed.
     */
    @Override
    public void takeOff() {
        byte[] buf = ByteUtils.byteToBits(flagsM);
        buf[4] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Sets flagsM slot 1, which stays set until flagsM is zeroed.
     */
    public void pair() {
        byte[] buf = ByteUtils.byteToBits(flagsM);
        buf[1] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * true sets flagsL slots 1 and 2. false clears both, undoing the slot 2 set just above. Slot 1
     * is shared with startHeartbeat().
     */
    public void setHomePoint(boolean param) {
        byte pp = flagsL;
        byte[] buf = ByteUtils.byteToBits(pp);
        buf[2] = 1;
        if (param) {
            buf[1] = 1;
        } else {
            buf[2] = 0;
            buf[1] = 0;
        }
        flagsL = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Sets flagsM slot 5, which stays set until flagsM is zeroed.
     */
    public void setDetectedMode(boolean active) {
        byte pp = flagsM;
        byte[] buf = ByteUtils.byteToBits(pp);
        buf[5] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Decodes the 0x8C position frame of at least 17 bytes. Latitude comes from bytes 3..6 and
     * longitude from bytes 7..10, the positions setSpeedLevel() fills for waypoints. Each is
     * divided by 10,000,000, so a raw 225000000 gives 22.5.
     */
    public void Analysisgpポイント(byte[] param) {
        byte[] buf0 = new byte[4];
        byte[] buf1 = new byte[4];
        System.arraycopy(param, 7, buf0, 0, 4);
        System.arraycopy(param, 3, buf1, 0, 4);
        int longitudeRaw = (int) ByteUtils.bytesToLong(buf0[0], buf0[1], buf0[2], buf0[3]);
        int latitudeRaw = (int) ByteUtils.bytesToLong(buf1[0], buf1[1], buf1[2], buf1[3]);
        byte[] buf11 = ByteUtils.byteToBits(param[12]);
        byte[] buf2 = ByteUtils.byteToBits(param[13]);
        byte[] buf3 = ByteUtils.byteToBits(param[14]);
        // Height is 12 bits: byte 11 plus slots 4..7 of byte 12 as its high part. It is offset by
        // 1000 and in tenths, so a combined 1500 gives 50, and values under 1000 come out
        // negative.
        byte heightHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf11[4], buf11[5], buf11[6], buf11[7]);
        // Altitude spans 13 bits across bytes 12..14. It is applied only while no 9C or 8F frame
        // has marked its own altitude valid, and a zero result keeps the previous value.
        byte altitudeLow = ByteUtils.bitsToByte(buf2[4], buf2[5], buf2[6], buf2[7],
                buf11[0], buf11[1], buf11[2], buf11[3]);
        byte altitudeHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, buf3[7],
                buf2[0], buf2[1], buf2[2], buf2[3]);
        droneInfo.height = (ByteUtils.bytesToInt(heightHigh, param[11]) - 1000) / 10;
        if (!altitudeValid) {
            int altitude = ByteUtils.bytesToInt(altitudeHigh, altitudeLow) / 10;
            if (altitude != 0) {
                droneInfo.altitude = altitude;
            }
        }
        // Speed is the seven remaining slots of byte 14, in tenths with integer division, so a raw
        // 57 gives 5.
        droneInfo.speed = ByteUtils.bitsToByte((byte) 0, buf3[0], buf3[1], buf3[2],
                buf3[3], buf3[4], buf3[5], buf3[6]) / 10;
        // param[15] is a signed byte, so after integer division by 10 the climb rate ranges from
        // -12 to 12.
        droneInfo.climbRate = param[15] / 10;
        droneInfo.longitude = ((double) longitudeRaw / 10000000.0d);
        droneInfo.latitude = ((double) latitudeRaw / 10000000.0d);
        listener.onTakeOff();
    }

    /**
     * Clears linkUp and gpsFollowing, which stops pointCommand in buildCommandData() and sends the
     * next setFlashEnabled() to flagsL.
     */
    public void setPairState() {
        byte[] buf = ByteUtils.byteToBits(flagsL);
        buf[0] = 1;
        flagsL = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        linkUp = false;
        gpsFollowing = false;
        listener.onCameraChanged(1);
    }

    /**
     * Resets outgoing one-shot state: commandSent, flagsL slot 0, all of flagsM, flagsQ slots 2, 6
     * and 7, and flagsR slots 3..5. The video and gesture slots of flagsQ are kept.
     */
    public void initializeAiming() {
        commandSent = false;
        byte param2 = flagsL;
        byte[] buf = ByteUtils.byteToBits(param2);
        buf[0] = 0;
        flagsL = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        flagsM = 0;
        byte param3 = flagsQ;
        buf = ByteUtils.byteToBits(param3);
        buf[7] = 0;
        buf[6] = 0;
        buf[2] = 0;
        flagsQ = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        byte param4 = flagsR;
        buf = ByteUtils.byteToBits(param4);
        buf[5] = 0;
        buf[4] = 0;
        buf[3] = 0;
        flagsR = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    /**
     * Clearing surroundPending and waypointPending stops buildCommandData() from resending the surround
     * and waypoint frames.
     */
    public void calibrate() {
        // Zeroing flagsM cancels every flagsM command raised since. flagsN slot 7 (from
        // followMode(false)), slot 6 (from setSearchLightEnabled(false)) and slot 5 are cleared,
        // while the yaw slots 0 and 1 are left alone.
        flagsM = 0;
        byte param2 = flagsN;
        byte[] buf = ByteUtils.byteToBits(param2);
        buf[7] = 0;
        buf[6] = 0;
        buf[5] = 0;
        flagsN = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
        surroundPending = false;
        waypointPending = false;
    }

    /**
     * Decodes the full 0x8B status frame (length byte 0x0e, at least 18 bytes): attitude from
     * bytes 3..8 and packed state from bytes 9..16. Each field is compared with droneInfo before
     * being stored, so callbacks and voice prompts fire only on changes.
     */
    public void AnalysisCommand89(byte[] param) {
        byte[] buf0 = ByteUtils.byteToBits(param[10]);
        byte[] buf1 = ByteUtils.byteToBits(param[11]);
        byte[] buf2 = ByteUtils.byteToBits(param[12]);
        byte[] buf3 = ByteUtils.byteToBits(param[13]);
        byte[] buf4 = ByteUtils.byteToBits(param[14]);
        byte[] buf5 = ByteUtils.byteToBits(param[15]);
        byte[] buf6 = ByteUtils.byteToBits(param[16]);
        // Each angle is a 16-bit pair with the high byte at the higher index, in hundredths of a
        // degree; the conversion happens at the end.
        int pitchPitch = ByteUtils.bytesToInt(param[4], param[3]);
        int pitch = ByteUtils.bytesToInt(param[6], param[5]);
        int yaw = ByteUtils.bytesToInt(param[8], param[7]);
        // On the first frame the state fields are seeded from the frame itself. The change checks
        // below then do not announce take-off, landing or alarms that were already present at
        // connection.
        if (!infoLoaded) {
            droneInfo.alarmFlags = param[9];
            droneInfo.takeOffState = buf3[0];
            droneInfo.landState = buf4[7];
            droneInfo.takeOffConfirmState = buf4[6];
        }
        byte[] buffer = ByteUtils.byteToBits(droneInfo.alarmFlags);
        byte[] buffer2 = ByteUtils.byteToBits(param[9]);
        if (buffer2[7] != buffer[7]) {
            byte value = buffer2[7];
        }
        if (buffer2[6] != buffer[6]) {
            byte value = buffer2[6];
        }
        if (buffer2[5] != buffer[5]) {
            byte value = buffer2[5];
        }
        if (buffer2[4] != buffer[4]) {
            byte value = buffer2[4];
        }
        if (buffer2[3] != buffer[3]) {
            byte value = buffer2[3];
        }
        // Only transitions of each alarm slot act, because the comparison is against the stored
        // alarmFlags; a bit that stays the same produces no repeated prompt.
        if (buffer2[0] != buffer[0]) {
            if (buffer2[0] == 0) {
                listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                listener.onStickMoved(1, 2, -1);
            } else {
                listener.onStickMoved(0, 3, -1);
            }
        }
        // When slot 1 rises while slot 0 is still 0, the Y prompt is posted again after the X
        // result, so it remains the message shown.
        if (buffer2[1] != buffer[1]) {
            if (buffer2[1] == 0) {
                listener.onErrorCodeChanged(R.string.gps_cali_compass_x);
                listener.onStickMoved(1, 1, -1);
            } else {
                listener.onStickMoved(0, 1, -1);
                if (buffer2[0] == 0) {
                    listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                    listener.onStickMoved(1, 2, -1);
                }
            }
        }
        if (buffer2[2] != buffer[2]) {
            if (buffer2[2] == 0) {
                listener.onThrottleChanged(1);
            } else {
                listener.onThrottleChanged(0);
            }
        }
        // Stored only after all alarm slots are compared, because the comparisons above read the
        // previous value from droneInfo.alarmFlags.
        droneInfo.alarmFlags = param[9];
        // Seven slots give a satellite count of 0..127.
        droneInfo.satelliteCount = ByteUtils.bitsToByte((byte) 0, buf0[1], buf0[2], buf0[3], buf0[4], buf0[5], buf0[6], buf0[7]);
        // Battery percent is byte 11 slots 2..7 plus byte 10 slot 0. Zero is skipped, and in debug
        // mode the percent is not applied here because battery then comes from the voltage frames.
        byte batteryPercent = ByteUtils.bitsToByte((byte) 0, buf1[2], buf1[3], buf1[4], buf1[5], buf1[6], buf1[7], buf0[0]);
        if (batteryPercent != 0 && !ProtocolBase.debugEnabled) {
            updateBatteryLevelByPercent(droneInfo.planeBatVal = batteryPercent);
        }
        // A two-slot level of 0..3; it drives the low battery warnings further down.
        byte lowBatteryLevel = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf1[0], buf1[1]);
        droneInfo.engineState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf2[7]);
        droneInfo.speedMode = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf2[5], buf2[6]);
        byte yawState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf2[3], buf2[4]);
        // The 0 to 1 test reads the stored value before it is overwritten, so the voice prompt
        // plays only when the state moves from 0 to 1, not from 2 or 3.
        if (droneInfo.yawState != yawState) {
            listener.onYawChanged(yawState);
            if ((yawState == 1) &&
                    (droneInfo.yawState == 0)) {
                SoundPlayer.getInstance().playVoice(13);
            }
            droneInfo.yawState = yawState;
        }
        // Gimbal state is four slots: byte 13 slot 7 on top of byte 12 slots 0..2. Voice 11 plays
        // on entering 1, and voice 10 plays only on leaving 1 for 0.
        byte gimbalState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, buf3[7], buf2[0], buf2[1], buf2[2]);
        byte previousGimbalState = droneInfo.gimbalState;
        if (previousGimbalState != gimbalState) {
            if (gimbalState == 1) {
                SoundPlayer.getInstance().playVoice(11);
            } else {
                if ((previousGimbalState == 1) && (gimbalState == 0)) {
                    SoundPlayer.getInstance().playVoice(10);
                }
            }
            droneInfo.gimbalState = gimbalState;
            listener.onGimbalChanged(gimbalState);
        }
        byte rollState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf3[4], buf3[5], buf3[6]);
        if (droneInfo.rollState != rollState) {
            listener.onRollChanged(rollState);
            droneInfo.rollState = rollState;
        }
        // A change of the return-home slot to 1 calls onLand(); a change back to 0 is only stored.
        if (droneInfo.returnHomeState != buf3[3]) {
            droneInfo.returnHomeState = buf3[3];
            if (droneInfo.returnHomeState == 1) {
                listener.onLand();
            }
        }
        if (droneInfo.photoState != buf3[2]) {
            droneInfo.photoState = buf3[2];
            if (droneInfo.photoState == 1) {
                listener.onModeChanged(false, false);
            }
        }
        if (droneInfo.recordState != buf3[1]) {
            droneInfo.recordState = buf3[1];
            listener.onModeChanged(true, droneInfo.recordState == 1);
        }
        // Because the value is seeded on the first frame, this fires only on a later edge;
        // onSpeedChanged receives the new 0 or 1.
        if (droneInfo.takeOffState != buf3[0]) {
            droneInfo.takeOffState = buf3[0];
            listener.onSpeedChanged(droneInfo.takeOffState);
            if (droneInfo.takeOffState == 1) {
                listener.onErrorCodeChanged(R.string.take_off);
                SoundPlayer.getInstance().playVoice(8);
            }
        }
        if (droneInfo.landState != buf4[7]) {
            droneInfo.landState = buf4[7];
            listener.onSignalChanged(droneInfo.takeOffConfirmState);
            if (droneInfo.landState == 1) {
                listener.onErrorCodeChanged(R.string.con_land);
                SoundPlayer.getInstance().playVoice(14);
            }
        }
        if (droneInfo.takeOffConfirmState != buf4[6]) {
            droneInfo.takeOffConfirmState = buf4[6];
            listener.onSignalChanged(droneInfo.takeOffConfirmState);
            if (droneInfo.takeOffConfirmState == 1) {
                SoundPlayer.getInstance().playVoice(5);
            }
        }
        droneInfo.counter = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, buf4[1], buf4[2],
                buf4[3], buf4[4], buf4[5]);
        // gpsOk follows byte 14 slot 0. Both directions post a message, but only gaining GPS plays
        // a voice prompt.
        if (droneInfo.gpsOk != (buf4[0] == 1)) {
            droneInfo.gpsOk = (buf4[0] == 1);
            listener.onFlipChanged(droneInfo.gpsOk);
            if (droneInfo.gpsOk) {
                listener.onErrorCodeChanged(R.string.msg_gps_suc);
                SoundPlayer.getInstance().playVoice(4);
            } else {
                listener.onErrorCodeChanged(R.string.msg_gps_fail);
            }
        }
        // Levels 1 and 2 post warnings and switch to modes 2 and 3; any other value, including 3,
        // switches back to mode 0.
        if (lowBatteryLevel != droneInfo.lowBatteryLevel) {
            droneInfo.lowBatteryLevel = lowBatteryLevel;
            if (lowBatteryLevel == 1) {
                listener.onErrorCodeChanged(R.string.bat_low1);
                SoundPlayer.getInstance().playVoice(6);
                listener.onModeSwitched(2);
            } else if (lowBatteryLevel == 2) {
                listener.onErrorCodeChanged(R.string.bat_low2);
                SoundPlayer.getInstance().playVoice(7);
                listener.onModeSwitched(3);
            } else {
                listener.onModeSwitched(0);
            }
        }
        droneInfo.pressureValue = ByteUtils.bitsToByte((byte) 0, buf5[1], buf5[2], buf5[3], buf5[4], buf5[5], buf5[6], buf5[7]);
        // altitudeState is two slots spanning bytes 15 and 16, and it is announced only on change.
        byte altitudeState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf6[7], buf5[0]);
        if (droneInfo.altitudeState != altitudeState) {
            listener.onAltitudeChanged(altitudeState);
            droneInfo.altitudeState = altitudeState;
        }
        byte batteryState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf6[5], buf6[6]);
        // Only state 3 reports 1 to onBatteryChanged; states 0, 1 and 2 report 0.
        if (droneInfo.batteryState != batteryState) {
            if (batteryState == 3) {
                listener.onBatteryChanged(1);
            } else {
                listener.onBatteryChanged(0);
            }
            droneInfo.batteryState = batteryState;
        }
        droneInfo.lightState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf6[3], buf6[4]);

        // warningFlags holds the same raw byte 9 as alarmFlags.
        droneInfo.warningFlags = param[9];
        // Yaw is mirrored into 0..360: raw 9000 gives 270.0, and raw 30000 gives (65535 - 30000) /
        // 100 = 355.35.
        if (yaw <= 18000) {
            droneInfo.yawAngle = (360.0d - (yaw / 100.0d));
        } else {
            droneInfo.yawAngle = ((65535.0d - yaw) / 100.0d);
        }
        // Values above 18000 count as negative, offset by 65535, so raw 65000 gives -5.35 and raw
        // 65535 gives 0.0; roll below follows the same rule.
        if (pitchPitch > 18000) {
            droneInfo.pitchAngle = ((pitchPitch - 65535.0d) / 100.0d);
        } else {
            droneInfo.pitchAngle = (pitchPitch / 100.0d);
        }
        if (pitch > 18000) {
            droneInfo.rollAngle = ((pitch - 65535.0d) / 100.0d);
        } else {
            droneInfo.rollAngle = (pitch / 100.0d);
        }
        listener.onTakeOff();
        // Marks seeding as done. AnalysisCommand8B() shares this flag, so whichever status format
        // arrives first seeds the state.
        infoLoaded = true;
        Logger.info("ProtocolOfGpsHY", "planeBatVal 14= " + droneInfo.planeBatVal);
    }


    /**
     * Raises commandSent and flagsQ slot 7; both stay set until initializeAiming().
     */
    public void playErrorSound(byte code) {
        commandSent = true;
        byte[] soundBits = ByteUtils.byteToBits(flagsQ);
        soundBits[7] = 1;
        flagsQ = ByteUtils.bitsToByte(soundBits[0], soundBits[1], soundBits[2], soundBits[3], soundBits[4], soundBits[5], soundBits[6], soundBits[7]);
    }

    /**
     * Fills waypointCommand (type 0x04, length 0x0c) for the next armed buildCommandData() call,
     * and setSearchLightEnabled(true) makes it repeat. Latitude goes into bytes 3..6 and longitude
     * into 7..10, each in reverse of intToFourBytes order, the positions the 0x8C decoder reads
     * back.
     */
    public void setSpeedLevel(int longitude, int latitude, int altitude, int speed, int radius, int index) {
        waypointCommand[0] = 0x68;
        waypointCommand[1] = 0x04;
        waypointCommand[2] = 0x0c;
        byte[] buf = ByteUtils.intToFourBytes(longitude);
        byte[] buf2 = ByteUtils.intToFourBytes(latitude);
        waypointCommand[3] = buf2[3];
        waypointCommand[4] = buf2[2];
        waypointCommand[5] = buf2[1];
        waypointCommand[6] = buf2[0];
        waypointCommand[7] = buf[3];
        waypointCommand[8] = buf[2];
        waypointCommand[9] = buf[1];
        waypointCommand[10] = buf[0];
        // Altitude is sent in tenths over 12 bits: bits 0..2 above the 5-bit index in byte 11,
        // bits 3..10 in byte 12 and bit 11 in byte 13. Example: altitude 30 gives 300, so byte 11
        // is 0x80 | index, byte 12 is 0x25 and byte 13 bit 0 is 0.
        int scaledAltitude = altitude * 10;
        waypointCommand[11] = (byte) ((index & 0x1F) | ((scaledAltitude << 5) & 0xE0));
        waypointCommand[12] = (byte) ((scaledAltitude >> 3) & 0xFF);
        // radius times 10 is always even, so the 0xFE mask keeps all of it up to 250 (radius 25)
        // and leaves bit 0 for altitude bit 11; larger values lose their high bits. Radius 5 gives
        // 0x32.
        waypointCommand[13] = (byte) (((scaledAltitude >> 11) & 1) | ((radius * 10) & 0xFE));
        // Speed keeps only its low eight bits.
        waypointCommand[14] = (byte) speed;
        // XOR of bytes 1..14, leaving out the 0x68 marker, the same rule as the other outgoing
        // frames.
        waypointCommand[15] = (byte) (waypointCommand[1] ^ waypointCommand[2] ^ waypointCommand[3] ^ waypointCommand[4]
                ^ waypointCommand[5] ^ waypointCommand[6] ^ waypointCommand[7] ^ waypointCommand[8] ^ waypointCommand[9]
                ^ waypointCommand[10] ^ waypointCommand[11] ^ waypointCommand[12] ^ waypointCommand[13]
                ^ waypointCommand[14]);
    }

    /**
     * 50 is the neutral value: a lower value requests yaw mode 1, a higher one mode 2, and exactly
     * 50 clears yaw. Any non-neutral value raises yawAdjusting, so buildPositionFrame() sends the
     * request once and then calls back here with 50.
     */
    public void rotationOperation(int param1, int param2) {
        if (param1 < 50) {
            setYawMode(1);
            yawAdjusting = true;
        } else if (param1 > 50) {
            setYawMode(2);
            yawAdjusting = true;
        } else {
            setYawMode(0);
            yawAdjusting = false;
        }
    }

    /**
     * Decodes the 0x8E battery frame of at least 8 bytes. Remote battery is 10 bits (byte 3 plus
     * two slots of byte 4), and plane voltage is 12 bits spread over bytes 4 and 5.
     */
    public void AnalysisCommand8E(byte[] param) {
        byte[] buf0 = ByteUtils.byteToBits(param[4]);
        byte[] buf2 = ByteUtils.byteToBits(param[5]);
        byte[] buf3 = ByteUtils.byteToBits(param[6]);
        byte remoteHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf0[6], buf0[7]);
        byte voltageLow = ByteUtils.bitsToByte(buf2[6], buf2[7], buf0[0], buf0[1],
                buf0[2], buf0[3], buf0[4], buf0[5]);
        byte voltageHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf2[2], buf2[3], buf2[4], buf2[5]);
        byte extraLow = ByteUtils.bitsToByte(buf3[2], buf3[3], buf3[4], buf3[5],
                buf3[6], buf3[7], buf2[0], buf2[1]);
        byte extraHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf3[0], buf3[1]);
        droneInfo.remoteBattery = ByteUtils.bytesToInt(remoteHigh, param[3]);
        int batteryVoltage = ByteUtils.bytesToInt(voltageHigh, voltageLow);
        ByteUtils.bytesToInt(extraHigh, extraLow);
        // Voltage from this frame is used only in debug mode, and only while neither the 9C nor
        // the 8F frame has supplied one.
        if (!primaryPlaneBat && !fallbackPlaneBat && (ProtocolBase.debugEnabled)) {
            if (batteryVoltage != 0) {
                // Voltage is in hundredths of a volt: 1180 gives 11.8. updateBatteryLevel()
                // receives tenths, here 118.
                droneInfo.planeBatVal = (batteryVoltage / 100.0d);
                updateBatteryLevel((double) (batteryVoltage / 10));
            }
        }
        Logger.info("ProtocolOfGpsHY", "8E planeBatVal = " + droneInfo.planeBatVal);
    }

    /**
     * Decodes the compact 0x8B status frame (length byte 0x0b, at least 14 bytes). It packs the
     * same state as AnalysisCommand89() into fewer bits and reports raw angles.
     */
    public void AnalysisCommand8B(byte[] param) {
        byte[] buf1 = ByteUtils.byteToBits(param[4]);
        byte[] buf2 = ByteUtils.byteToBits(param[5]);
        byte[] buf3 = ByteUtils.byteToBits(param[6]);
        byte[] buf4 = ByteUtils.byteToBits(param[7]);
        byte[] buf5 = ByteUtils.byteToBits(param[8]);
        byte[] buf6 = ByteUtils.byteToBits(param[9]);
        byte[] buf7 = ByteUtils.byteToBits(param[10]);
        byte[] buf8 = ByteUtils.byteToBits(param[11]);
        byte[] buf9 = ByteUtils.byteToBits(param[12]);
        byte[] buf10 = ByteUtils.byteToBits(param[13]);
        // Pitch, roll and yaw are each 9-bit values: a single slot as the high part over an 8-bit
        // low part.
        int pitchPitch = ByteUtils.bytesToInt(buf1[7], param[3]);

        int pitch = ByteUtils.bytesToInt(buf2[6], ByteUtils.bitsToByte(buf2[7], buf1[0], buf1[1], buf1[2],
                buf1[3], buf1[4], buf1[5], buf1[6]));

        int yaw = ByteUtils.bytesToInt(buf3[5], ByteUtils.bitsToByte(buf3[6], buf3[7], buf2[0], buf2[1],
                buf2[2], buf2[3], buf2[4], buf2[5]));
        if (!infoLoaded) {
            // The alarm byte is rebuilt with byte 7 slots 5..7 in slots 0..2 and byte 6 slots 0..4
            // after them. This matches the layout of byte 9 in the full frame, so the slot
            // comparisons below line up with the stored value.
            droneInfo.alarmFlags = ByteUtils.bitsToByte(buf4[5], buf4[6], buf4[7], buf3[0], buf3[1], buf3[2], buf3[3], buf3[4]);
            droneInfo.takeOffState = buf8[5];
            droneInfo.landState = buf8[4];
            droneInfo.takeOffConfirmState = buf8[3];
        }
        byte[] buffer = ByteUtils.byteToBits(droneInfo.alarmFlags);
        byte[] buffer2 = buf3;
        if (buffer2[4] != buffer[7]) {
            byte value = buffer2[4];
        }
        if (buffer2[3] != buffer[6]) {
            byte value = buffer2[3];
        }
        if (buffer2[2] != buffer[5]) {
            byte value = buffer2[2];
        }
        if (buffer2[1] != buffer[4]) {
            byte value = buffer2[1];
        }
        if (buffer2[0] != buffer[3]) {
            byte value = buffer2[0];
        }
        // buf4[6] lands in alarm slot 1 and buf4[5] in slot 0, so each test compares a bit with
        // its own previous value.
        if (buf4[6] != buffer[1]) {
            if (buf4[6] == 0) {
                listener.onErrorCodeChanged(R.string.gps_cali_compass_x);
                listener.onStickMoved(1, 1, -1);
            } else {
                listener.onStickMoved(0, 3, -1);
            }
        }
        if (buf4[5] != buffer[0]) {
            if (buf4[5] == 0) {
                listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                listener.onStickMoved(1, 2, -1);
            } else {
                listener.onErrorCodeChanged(R.string.gps_cali_compass_s);
                listener.onStickMoved(0, 2, -1);
            }
        }
        // buf4[7] is alarm slot 2; as in the full frame, a 0 reports throttle state 1.
        if (buf4[7] != buffer[2]) {
            if (buf4[7] == 0) {
                listener.onThrottleChanged(1);
            } else {
                listener.onThrottleChanged(0);
            }
        }
        // warningFlags receives the same rebuilt byte as alarmFlags.
        droneInfo.alarmFlags = ByteUtils.bitsToByte(buf4[5], buf4[6], buf4[7], buf3[0], buf3[1], buf3[2], buf3[3], buf3[4]);
        droneInfo.warningFlags = ByteUtils.bitsToByte(buf4[5], buf4[6], buf4[7], buf3[0], buf3[1], buf3[2], buf3[3], buf3[4]);
        // Satellite count is seven slots spanning bytes 7 and 8. Battery percent is seven slots
        // spanning bytes 8 and 9, with the same zero and debug rules as the full frame.
        droneInfo.satelliteCount = ByteUtils.bitsToByte((byte) 0, buf5[6], buf5[7], buf4[0], buf4[1], buf4[2], buf4[3], buf4[4]);
        byte batteryPercent = ByteUtils.bitsToByte((byte) 0, buf6[7], buf5[0], buf5[1], buf5[2], buf5[3], buf5[4], buf5[5]);
        if (batteryPercent != 0 && !ProtocolBase.debugEnabled) {
            updateBatteryLevelByPercent(droneInfo.planeBatVal = batteryPercent);
        }
        byte lowBatteryLevel = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, buf6[5], buf6[6]);
        droneInfo.engineState = (buf6[4]);
        droneInfo.speedMode = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf6[2], buf6[3]);
        byte yawState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf6[0], buf6[1]);
        if (droneInfo.yawState != yawState) {
            listener.onYawChanged(yawState);
            if ((yawState == 1) &&
                    (droneInfo.yawState == 0)) {
                SoundPlayer.getInstance().playVoice(13);
            }
            droneInfo.yawState = yawState;
        }
        byte gimbalState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf7[4], buf7[5], buf7[6], buf7[7]);
        byte previousGimbalState = droneInfo.gimbalState;
        if (previousGimbalState != gimbalState) {
            if (gimbalState == 1) {
                SoundPlayer.getInstance().playVoice(11);
            } else {
                if ((previousGimbalState == 1) && (gimbalState == 0)) {
                    SoundPlayer.getInstance().playVoice(10);
                }
            }
            droneInfo.gimbalState = gimbalState;
            listener.onGimbalChanged(gimbalState);
        }
        byte rollState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, buf7[1], buf7[2], buf7[3]);
        if (droneInfo.rollState != rollState) {
            listener.onRollChanged(rollState);
            droneInfo.rollState = rollState;
        }
        if (droneInfo.returnHomeState != buf7[0]) {
            droneInfo.returnHomeState = buf7[0];
            if (droneInfo.returnHomeState == 1) {
                listener.onLand();
            }
        }
        // recordState is stored before the photo edge is handled, so the branch below sees this
        // frame's record bit.
        if (droneInfo.recordState != buf8[6]) {
            droneInfo.recordState = (buf8[6]);
        }
        // A rising photo bit starts the 2500 ms long-press timer and reports at once. With
        // recording on, it reports a continuous start if recordEnabled holds, otherwise a toggle
        // pulse. With recording off, it reports a continuous stop if recordEnabled holds.
        if (droneInfo.photoState != buf8[7]) {
            if (((droneInfo.photoState = buf8[7]) == 1)) {
                Logger.info("HYParam ", "执行录像命令");
                handler.postDelayed(recordStartTask, 2500L);
                if ((droneInfo.recordState == 1)) {
                    if (recordEnabled) {
                        recording2 = true;
                        Logger.info("HYParam ", "2持续-开始录像");
                        listener.onModeChanged(true, true);
                    } else {
                        Logger.info("HYParam ", "2脉冲-开始或停止录像");
                        listener.onModeChanged(false, false);
                    }

                } else {
                    if ((recordEnabled)) {
                        Logger.info("HYParam ", "2持续-停止录像");
                        listener.onModeChanged(true, false);
                    }
                }
            } else {
                // On release the timer is cancelled. A press held past 2500 ms reports a
                // continuous stop; a shorter one, once recording2 is set, makes recordEnabled
                // follow the record bit. Example: a 3 s hold runs recordStartTask at 2.5 s, so the
                // release reports onModeChanged(true, false).
                handler.removeCallbacks(recordStartTask);
                if (recordLongPressed) {
                    recordLongPressed = false;
                    Logger.info("HYParam ", "1持续-停止录像");
                    listener.onModeChanged(true, false);
                } else {
                    if (recording2) {
                        if (droneInfo.recordState == 1) {
                            recordEnabled = true;
                        } else {
                            recordEnabled = false;
                        }
                    }
                }
            }
        }
        if (droneInfo.takeOffState != buf8[5]) {
            droneInfo.takeOffState = (buf8[5]);
            listener.onSpeedChanged(droneInfo.takeOffState);
            if (droneInfo.takeOffState == 1) {
                listener.onErrorCodeChanged(R.string.take_off);
                SoundPlayer.getInstance().playVoice(8);
            }
        }
        if (droneInfo.landState != buf8[4]) {
            droneInfo.landState = buf8[4];
            listener.onSignalChanged(droneInfo.takeOffConfirmState);
            if (droneInfo.landState == 1) {
                listener.onErrorCodeChanged(R.string.con_land);
                SoundPlayer.getInstance().playVoice(14);
            }
        }
        if (droneInfo.takeOffConfirmState != buf8[3]) {
            droneInfo.takeOffConfirmState = buf8[3];
            listener.onSignalChanged(droneInfo.takeOffConfirmState);
            if (droneInfo.takeOffConfirmState == 1) {
                SoundPlayer.getInstance().playVoice(5);
            }
        }
        // The counter is five slots spanning bytes 11 and 12.
        droneInfo.counter = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, buf9[6], buf9[7],
                buf8[0], buf8[1], buf8[2]);
        // Here gpsOk comes from byte 12 slot 5, where the full frame uses byte 14 slot 0.
        if (droneInfo.gpsOk != (buf9[5] == 1)) {
            droneInfo.gpsOk = (buf9[5] == 1);
            listener.onFlipChanged(droneInfo.gpsOk);
            if (droneInfo.gpsOk) {
                listener.onErrorCodeChanged(R.string.msg_gps_suc);
                SoundPlayer.getInstance().playVoice(4);
            } else {
                listener.onErrorCodeChanged(R.string.msg_gps_fail);
            }
        }
        if (lowBatteryLevel != droneInfo.lowBatteryLevel) {
            droneInfo.lowBatteryLevel = lowBatteryLevel;
            if (lowBatteryLevel == 1) {
                listener.onErrorCodeChanged(R.string.bat_low1);
                listener.onModeSwitched(2);
                SoundPlayer.getInstance().playVoice(6);
            } else if (lowBatteryLevel == 2) {
                listener.onErrorCodeChanged(R.string.bat_low2);
                listener.onModeSwitched(3);
                SoundPlayer.getInstance().playVoice(7);
            } else {
                listener.onModeSwitched(0);
            }
        }
        droneInfo.pressureValue = ByteUtils.bitsToByte((byte) 0, buf10[6], buf10[7], buf9[0], buf9[1], buf9[2], buf9[3], buf9[4]);
        byte altitudeState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf10[4], buf10[5]);
        if (droneInfo.altitudeState != altitudeState) {
            listener.onAltitudeChanged(altitudeState);
            droneInfo.altitudeState = altitudeState;
        }
        droneInfo.takeOffConditionState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf10[3]);
        droneInfo.homeState = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, buf10[2]);

        // Angles are raw 9-bit values. Pitch and roll are offset by 180, so raw 180 reads 0 and
        // raw 150 reads -30, while yaw is used as sent.
        droneInfo.yawAngle = yaw;
        droneInfo.pitchAngle = pitchPitch - 180;
        droneInfo.rollAngle = pitch - 180;
        listener.onTakeOff();
        infoLoaded = true;
        Logger.info("ProtocolOfGpsHY", "planeBatVal 11= " + droneInfo.planeBatVal);
    }

    /**
     * Decodes the 0x9C status frame of at least 16 bytes: remote and voltage values laid out as in
     * the 8E frame, then mode switch, battery percent, altitude, signal and a block of
     * configuration fields in bytes 11..14.
     */
    public void AnalysisCommand9C(byte[] param) {
        byte[] buf0 = ByteUtils.byteToBits(param[4]);
        byte[] buf1 = ByteUtils.byteToBits(param[5]);
        byte[] buf2 = ByteUtils.byteToBits(param[6]);
        byte[] buf3 = ByteUtils.byteToBits(param[7]);
        byte[] buf4 = ByteUtils.byteToBits(param[8]);
        byte[] buf5 = ByteUtils.byteToBits(param[9]);
        byte[] buf6 = ByteUtils.byteToBits(param[10]);
        byte[] buf7 = ByteUtils.byteToBits(param[11]);
        byte[] buf8 = ByteUtils.byteToBits(param[12]);
        byte[] buf9 = ByteUtils.byteToBits(param[13]);
        byte[] buf10 = ByteUtils.byteToBits(param[14]);
        byte remoteHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf0[6], buf0[7]);
        byte voltageLow = ByteUtils.bitsToByte(buf1[6], buf1[7], buf0[0], buf0[1],
                buf0[2], buf0[3], buf0[4], buf0[5]);
        byte voltageHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf1[2], buf1[3], buf1[4], buf1[5]);
        byte extraLow = ByteUtils.bitsToByte(buf2[2], buf2[3], buf2[4], buf2[5],
                buf2[6], buf2[7], buf1[0], buf1[1]);
        byte extraHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf2[0], buf2[1]);
        droneInfo.remoteBattery = ByteUtils.bytesToInt(remoteHigh, param[3]);
        int batteryVoltage = ByteUtils.bytesToInt(voltageHigh, voltageLow);
        ByteUtils.bytesToInt(extraHigh, extraLow);
        // A mode-switch change is announced only while gimbalState is 0, but the new value is
        // stored either way. A change made while the gimbal state is nonzero is therefore never
        // announced.
        if (droneInfo.modeSwitchState != buf3[7]) {
            if (droneInfo.gimbalState == 0) {
                if (buf3[7] == 1) {
                    listener.onAltitudeChanged(2);
                } else {
                    listener.onAltitudeChanged(1);
                }
            }
        }
        droneInfo.modeSwitchState = buf3[7];
        byte batteryPercent = ByteUtils.bitsToByte((byte) 0, buf3[0], buf3[1], buf3[2],
                buf3[3], buf3[4], buf3[5], buf3[6]);
        // In debug mode a nonzero voltage takes precedence and marks primaryPlaneBat, and the
        // percent is still passed on. Outside debug mode only the percent counts. Seven slots
        // allow up to 127, so values over 100 are rejected.
        if (ProtocolBase.debugEnabled) {
            if (batteryVoltage != 0) {
                primaryPlaneBat = true;
                droneInfo.planeBatVal = (batteryVoltage / 100.0d);
                updateBatteryLevel((double) (batteryVoltage / 10));
            }
            if ((batteryPercent != 0) && (batteryPercent <= 100)) {
                updateBatteryLevelByPercent((double) batteryPercent);
            }
        } else {
            if ((batteryPercent != 0) && (batteryPercent <= 100)) {
                updateBatteryLevelByPercent(droneInfo.planeBatVal = batteryPercent);
            }
        }
        byte altitudeFlag = buf4[7];
        byte altitudeLow = ByteUtils.bitsToByte(buf5[7], buf4[0], buf4[1], buf4[2],
                buf4[3], buf4[4], buf4[5], buf4[6]);
        byte altitudeHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, buf5[2],
                buf5[3], buf5[4], buf5[5], buf5[6]);
        // The flag chooses the scale. When set, the 13-bit raw value is used as is and
        // altitudeValid blocks the 0x8C decoder; when clear, the value is in tenths. Raw 1234
        // gives 1234 or 123.
        if (altitudeFlag != 0) {
            droneInfo.altitude = ByteUtils.bytesToInt((byte) 0, (byte) 0, altitudeHigh, altitudeLow);
            altitudeValid = true;
        } else {
            altitudeValid = false;
            droneInfo.altitude = (ByteUtils.bytesToInt(altitudeHigh, altitudeLow) / 10);
        }
        // Signal strength is seven slots over bytes 9 and 10.
        droneInfo.signalStrength = ByteUtils.bitsToByte((byte) 0, buf6[3], buf6[4], buf6[5],
                buf6[6], buf6[7], buf5[0], buf5[1]);
        droneInfo.headlessState = buf6[2];
        byte reservedBit = buf6[1];
        droneInfo.lockState = buf6[0];

        // The remaining fields are single slots read as booleans, or groups of two to four slots
        // read as small numbers.
        droneInfo.gpsEnabled = (buf7[7] == 1);
        droneInfo.autoLevel = (buf7[6] == 1);
        droneInfo.altitudeHold = (buf7[5] == 1);
        droneInfo.followEnabled = (buf7[4] == 1);
        droneInfo.antiShake = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0,
                buf8[7], buf7[0], buf7[1], buf7[2], buf7[3]));
        droneInfo.flightLock = (buf8[6] == 1);
        droneInfo.sportMode = (buf8[5] == 1);
        droneInfo.bottomFlag = buf8[4];
        droneInfo.windCompensation = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf8[2], buf8[3]));
        droneInfo.yawSensitivity = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf9[6], buf9[7], buf8[0], buf8[1]));
        droneInfo.rollAngleLimit = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf9[2], buf9[3], buf9[4], buf9[5]));
        droneInfo.responseLevel = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, buf10[7], buf9[0], buf9[1]));
        droneInfo.flightAssist = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf10[5], buf10[6]));
        droneInfo.pitchRollSensitivity = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf10[3], buf10[4]));
        droneInfo.windLevel = (ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf10[1], buf10[2]));

        listener.onTakeOff();
        Logger.info("ProtocolOfGpsHY", "9C BatVal= " + batteryVoltage + " ,BatPer= " + (int) batteryPercent);
    }

    /**
     * Fills pointCommand (type 0x02, length 0x08), which buildCommandData() prepends on
     * alternating non-armed calls while linkUp is true. pitch goes into bytes 3..6 and throttle0
     * into bytes 7..10, each in reverse of intToFourBytes order.
     */
    public void setWarnStatus(int throttle0, int pitch, int roll, int yaw) {
        pointCommand[0] = 0x68;
        pointCommand[1] = 0x02;
        pointCommand[2] = 0x08;
        byte[] pitchBytes = ByteUtils.intToFourBytes(pitch);
        byte[] throttleBytes = ByteUtils.intToFourBytes(throttle0);
        byte ppp = 0;
        pointCommand[3] = pitchBytes[3];
        pointCommand[4] = pitchBytes[2];
        pointCommand[5] = pitchBytes[1];
        pointCommand[6] = pitchBytes[0];
        pointCommand[7] = throttleBytes[3];
        pointCommand[8] = throttleBytes[2];
        pointCommand[9] = throttleBytes[1];
        pointCommand[10] = throttleBytes[0];
        // The loop stops before the last element and the result is written to byte 11; the two
        // agree when pointCommand holds 12 bytes.
        for (int i = 1; i < pointCommand.length - 1; i++) {
            ppp ^= pointCommand[i];
        }
        pointCommand[11] = (byte) (ppp & 0xFF);
    }

    /**
     * Fills surroundCommand (type 0x03, length 0x0c), which armed buildCommandData() calls send
     * while surroundPending holds. mode goes into bytes 3..6 and yaw into bytes 7..10, reversed
     * from intToFourBytes order.
     */
    public void configControl(int throttle0, int pitch, int roll, int yaw, int mode, int direction) {
        surroundCommand[0] = 0x68;
        surroundCommand[1] = 0x03;
        surroundCommand[2] = 0x0c;
        byte[] buf = ByteUtils.intToFourBytes(yaw);
        byte[] buf2 = ByteUtils.intToFourBytes(mode);
        byte ppp = 0;
        surroundCommand[3] = buf2[3];
        surroundCommand[4] = buf2[2];
        surroundCommand[5] = buf2[1];
        surroundCommand[6] = buf2[0];
        surroundCommand[7] = buf[3];
        surroundCommand[8] = buf[2];
        surroundCommand[9] = buf[1];
        surroundCommand[10] = buf[0];
        // throttle0 and pitch are scaled by 10 into 12 and 9 bits. throttle0's low byte goes in
        // byte 12 and its bits 8..11 in the low nibble of byte 13. pitch bits 0..3 take the high
        // nibble of byte 13, and bits 4..8 go into byte 14 under the 3-bit direction. Example:
        // throttle0 30, pitch 10, direction 1 give bytes 0x2C, 0x41, 0x26. roll times 10 keeps its
        // low byte.
        int scaledPitch = pitch * 10;
        surroundCommand[11] = (byte) (roll * 10);
        surroundCommand[12] = (byte) ((throttle0 * 10) & 0xFF);
        surroundCommand[13] = (byte) (((scaledPitch << 4) & 0xF0) | ((throttle0 * 10 >> 8) & 0xf));
        surroundCommand[14] = (byte) (((direction << 5) & 0xE0) | ((scaledPitch >> 4) & 0x1f));
        // XOR of bytes 1 up to the second-to-last, written to byte 15.
        for (int i = 1; i < surroundCommand.length - 1; i++) {
            ppp ^= surroundCommand[i];
        }
        surroundCommand[15] = (ppp);
    }

    /**
     * Frame layout: 0x58, type, payload length L, L bytes, then an XOR check of bytes 1..L+2 at
     * index L+3. One packet may hold several frames back to back.
     */
    @Override
    public void handleReceivedData(byte[] data) {
        if (data == null || data.length < 3 || (0xff & data[0]) != 0x58) {
            return;
        }
        // Example: with L = 5 the check covers indices 1..7 and sits at 8, so a complete frame is
        // 9 bytes. A packet too short to hold the check byte skips verification and is dispatched
        // anyway.
        int length = data[2] & 0xff;
        if (data.length > length + 3) {
            byte crc1 = 0;
            for (int i = 1; i < length + 3; i++) {
                crc1 ^= data[i];
            }
            // For the first ten verified frames, a bad checksum is only counted and the frame is
            // still handled. After that, a bad frame is dropped when errorScore is under 5,
            // together with any frames packed behind it. Example: 7 good and 3 bad give -4, so
            // later bad frames are dropped; 2 good and 8 bad give 6, so they keep being processed.
            if (crc1 != data[length + 3]) {
                if (errorCount >= 10 || errorCount < 0) {
                    if (errorScore < 5) {
                        return;
                    }
                } else {
                    errorCount++;
                    errorScore++;
                }
            } else {
                // A good frame lowers the score only within the first ten.
                if (errorCount < 10 && errorCount >= 0) {
                    errorCount++;
                    errorScore--;
                }
            }
        }
        // Cases that read payload bytes check data.length first, so a truncated frame of a known
        // type is skipped without throwing, and the trailing-frame check below still runs.
        switch (ByteUtils.toUnsigned(data[1])) {
            // The surround has ended: resending of surroundCommand stops, and followMode(false)
            // raises flagsN slot 7.
            case 0x83: {
                listener.onErrorCodeChanged(R.string.gps_surround);
                surroundPending = false;
                followMode(false);
                listener.onCameraChanged(2);
                break;
            }
            case 0x84: {
                if (data.length < 4) {
                    break;
                }
                listener.onErrorCodeChanged(R.string.gps_waypoint);
                // index of the next waypoint
                int param2 = data[3] + 1;
                // Once the next index reaches waypointCount, the route is treated as finished:
                // resending stops and flagsN slot 6 goes up.
                if (param2 < waypointCount) {
                    listener.onWarningChanged(param2);
                } else {
                    waypointPending = false;
                    setSearchLightEnabled(false);
                    listener.onCameraChanged(2);
                }
                break;
            }
            case 0x8e:
                if (data.length < 8) {
                    break;
                }
                AnalysisCommand8E(data);
                break;
            case 0x8f:
                if (data.length < 12) {
                    break;
                }
                AnalysisgpsCommand8F(data);
                break;
            // Clears hovering and legacyProtocol even when the frame is too short for the limits
            // to be parsed.
            case 0x9a:
                hovering = false;
                legacyProtocol = false;
                if (data.length >= 32) {
                    parseCoordinates(data);
                }
                Logger.info("ProtocolOfGpsHY", "9A= ");
                break;
            case 0x9c:
                if (data.length < 16) {
                    break;
                }
                AnalysisCommand9C(data);
                break;
            // Four 12-byte text fields at offsets 3, 15, 27 and 39, decoded with the platform
            // default charset. The length check ensures every byte up to index 50 exists.
            case 0xaa:
                if (data.length < 52) {
                    break;
                }
                byte[] buf15 = new byte[12];
                System.arraycopy(data, 3, buf15, 0, buf15.length);
                droneInfo.uavUuid = new String(buf15);
                System.arraycopy(data, 15, buf15, 0, buf15.length);
                droneInfo.rcName = new String(buf15);
                System.arraycopy(data, 27, buf15, 0, buf15.length);
                droneInfo.rcVersion = new String(buf15);
                System.arraycopy(data, 39, buf15, 0, buf15.length);
                droneInfo.rcUuid = new String(buf15);
                Logger.info("ProtocolOfGpsHY", "AA-uavUUID= " + droneInfo.uavUuid + " ,rcName= " + droneInfo.rcName + " ,rcVersion= " + droneInfo.rcVersion + " ,rcUUID= " + droneInfo.rcUuid);
                break;
            // parseHomePosition() gets bytes 11..14; bytes 3..10 hold a name that is only logged.
            case 0x8a:
                if (data.length < 16) {
                    break;
                }
                hovering = false;
                paramsLoaded = false;
                legacyProtocol = false;
                parseHomePosition(data[11], data[12], data[13], data[14]);
                byte[] buf13 = new byte[8];
                System.arraycopy(data, 3, buf13, 0, buf13.length);
                Logger.info("ProtocolOfGpsHY", "8A-name= " + new String(buf13));
                break;
            // The length byte selects the layout: 0x0e is the full status frame and 0x0b the
            // compact one. Any other length is ignored.
            case 0x8b:
                if (data[2] == 0x0e) {
                    if (data.length < 18) {
                        break;
                    }
                    AnalysisCommand89(data);
                } else if (data[2] == 0x0b) {
                    if (data.length < 14) {
                        break;
                    }
                    AnalysisCommand8B(data);
                }
                break;
            case 0x8c:
                if (data.length < 17) {
                    break;
                }
                Analysisgpポイント(data);
                break;
            // Name and version are 12 bytes each at offsets 3 and 15; afterwards onAltitudeChanged
            // receives -1.
            case 0xfc:
                if (data.length < 30) {
                    break;
                }
                byte[] droneCom = new byte[12];
                System.arraycopy(data, 3, droneCom, 0, droneCom.length);
                droneInfo.uavName = new String(droneCom);
                System.arraycopy(data, 15, droneCom, 0, droneCom.length);
                droneInfo.uavVersion = new String(droneCom);
                byte v2 = data[27];
                byte v3 = data[28];
                listener.onAltitudeChanged(-1);
                break;
            case 0xfd:
                if (data.length < 8) {
                    break;
                }
                ByteUtils.bytesToLong(data[3], data[4], data[5], data[6]);
                break;
            case 0xfe:
                // Cleared before the length check, so even a 0xfe frame too short to parse clears
                // it.
                legacyProtocol = false;
                if (data.length < 29) {
                    break;
                }
                byte[] droneCom2 = new byte[12];
                System.arraycopy(data, 3, droneCom2, 0, droneCom2.length);
                droneInfo.uavName = new String(droneCom2);
                System.arraycopy(data, 15, droneCom2, 0, droneCom2.length);
                droneInfo.uavVersion = new String(droneCom2);
                byte v1 = data[27];
                listener.onAltitudeChanged(-1);
                break;
            default:
                break;
        }
        // several frames may arrive in one packet
        int start = (data[2] & 0xff) + 4;
        // The next frame must start with 0x58 and leave at least three bytes. Its declared length
        // plus four must fit in what remains, or the rest is dropped. Example: two frames with L =
        // 3 put the second at index 7. Each nested call handles one frame, so n frames take n
        // nested calls.
        if (data.length > start + 2 && data[start] == 0x58) {
            byte[] data2 = new byte[data.length - start];
            if ((data[start + 2] & 0xFF) + 4 > data2.length) {
                return;
            }
            System.arraycopy(data, start, data2, 0, data2.length);
            handleReceivedData(data2);
        }
    }

    /**
     * Decodes limits from four bytes. Max height is 10 bits (heightLow plus two slots of first),
     * max distance 12 bits over first and second, and numPointMaxGps 8 bits over second and third.
     * onTrimChanged receives -1 in place of the radius this frame does not carry.
     */
    public void parseHomePosition(byte heightLow, byte first, byte second, byte third) {
        byte[] buf1 = ByteUtils.byteToBits(first);
        byte[] buf2 = ByteUtils.byteToBits(second);
        byte[] buf3 = ByteUtils.byteToBits(third);
        byte heightHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf1[6], buf1[7]);
        byte distanceLow = ByteUtils.bitsToByte(buf2[6], buf2[7], buf1[0], buf1[1],
                buf1[2], buf1[3], buf1[4], buf1[5]);
        byte distanceHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf2[2], buf2[3], buf2[4], buf2[5]);
        droneInfo.numPointMaxGps = ByteUtils.bitsToByte(buf3[2], buf3[3], buf3[4], buf3[5],
                buf3[6], buf3[7], buf2[0], buf2[1]);
        droneInfo.heightMax = ByteUtils.bytesToInt(heightHigh, heightLow);
        droneInfo.distanceMax = ByteUtils.bytesToInt(distanceHigh, distanceLow);
        listener.onTrimChanged(droneInfo.heightMax, droneInfo.distanceMax, -1);
        Logger.info("ProtocolOfGpsHY", "8A-numPointMaxGps= " + droneInfo.numPointMaxGps + " ,heightMax= "
                + droneInfo.heightMax + " ,distanceMax= " + droneInfo.distanceMax);
    }

    /**
     * Decodes the 0x8F frame of at least 12 bytes, laid out like bytes 3..10 of the 9C frame but
     * without the configuration block.
     */
    public void AnalysisgpsCommand8F(byte[] param) {
        byte[] buf0 = ByteUtils.byteToBits(param[4]);
        byte[] buf1 = ByteUtils.byteToBits(param[5]);
        byte[] buf2 = ByteUtils.byteToBits(param[6]);
        byte[] buf3 = ByteUtils.byteToBits(param[7]);
        byte[] buf4 = ByteUtils.byteToBits(param[8]);
        byte[] buf5 = ByteUtils.byteToBits(param[9]);
        byte[] buf6 = ByteUtils.byteToBits(param[10]);
        byte remoteHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf0[6], buf0[7]);
        byte voltageLow = ByteUtils.bitsToByte(buf1[6], buf1[7], buf0[0], buf0[1],
                buf0[2], buf0[3], buf0[4], buf0[5]);
        byte voltageHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf1[2], buf1[3], buf1[4], buf1[5]);
        byte extraLow = ByteUtils.bitsToByte(buf2[2], buf2[3], buf2[4], buf2[5],
                buf2[6], buf2[7], buf1[0], buf1[1]);
        byte extraHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf2[0], buf2[1]);
        droneInfo.remoteBattery = ByteUtils.bytesToInt(remoteHigh, param[3]);
        int batteryVoltage = ByteUtils.bytesToInt(voltageHigh, voltageLow);
        ByteUtils.bytesToInt(extraHigh, extraLow);
        if (droneInfo.modeSwitchState != buf3[7]) {
            if (droneInfo.gimbalState == 0) {
                if (buf3[7] == 1) {
                    listener.onAltitudeChanged(2);
                } else {
                    listener.onAltitudeChanged(1);
                }
            }
        }
        droneInfo.modeSwitchState = buf3[7];
        byte batteryPercent = ByteUtils.bitsToByte((byte) 0, buf3[0], buf3[1], buf3[2],
                buf3[3], buf3[4], buf3[5], buf3[6]);
        if (ProtocolBase.debugEnabled) {
            // The voltage is used only if the 9C frame has not supplied one. It then marks
            // fallbackPlaneBat, which stops the 8E decoder from writing the voltage.
            if (batteryVoltage != 0 && !primaryPlaneBat) {
                fallbackPlaneBat = true;
                droneInfo.planeBatVal = (batteryVoltage / 100.0d);
                updateBatteryLevel((double) (batteryVoltage / 10));
            }
            if ((batteryPercent != 0) && (batteryPercent <= 100)) {
                updateBatteryLevelByPercent((double) batteryPercent);
            }
        } else {
            if ((batteryPercent != 0) && (batteryPercent <= 100)) {
                updateBatteryLevelByPercent(droneInfo.planeBatVal = batteryPercent);
            }
        }
        byte altitudeFlag = buf4[7];
        byte altitudeLow = ByteUtils.bitsToByte(buf5[7], buf4[0], buf4[1], buf4[2],
                buf4[3], buf4[4], buf4[5], buf4[6]);
        byte altitudeHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, buf5[2],
                buf5[3], buf5[4], buf5[5], buf5[6]);
        // Same altitude rule as the 9C frame: a set flag means an unscaled value and blocks the
        // 0x8C altitude.
        if (altitudeFlag != 0) {
            droneInfo.altitude = ByteUtils.bytesToInt((byte) 0, (byte) 0, altitudeHigh, altitudeLow);
            altitudeValid = true;
        } else {
            altitudeValid = false;
            droneInfo.altitude = (ByteUtils.bytesToInt(altitudeHigh, altitudeLow) / 10);
        }
        droneInfo.signalStrength = ByteUtils.bitsToByte((byte) 0, buf6[3], buf6[4], buf6[5],
                buf6[6], buf6[7], buf5[0], buf5[1]);
        droneInfo.headlessState = buf6[2];
        byte reservedBit = buf6[1];
        droneInfo.lockState = buf6[0];

        listener.onTakeOff();
        Logger.info("ProtocolOfGpsHY", "8F BatVal= " + batteryVoltage + " ,BatPer= " + (int) batteryPercent);
    }

    /**
     * Packs the stickX and stickY fields. modeByte gets stickY bits 0..1 above stickX bits 0..5.
     * flagsL keeps its upper four bits (mask 0xf0) and takes stickY bits 2..5 in the lower four.
     * With both at 32, modeByte is 0x20 and the low nibble of flagsL is 8.
     */
    public void updateJoystickPositions(int leftX, int leftY) {
        modeByte = (byte) (((stickY << 6) & 0xC0) | (stickX & 0x3F));
        flagsL = (byte) (((stickY >> 2) & 0x0f) | (flagsL & 0xf0));
    }

    /**
     * Decodes limits from bytes 28..31 of a 0x9a frame of at least 32 bytes: height 10 bits,
     * distance 12 bits and radius 10 bits, each split over adjacent bytes.
     */
    public void parseCoordinates(byte[] param) {
        byte[] buf1 = ByteUtils.byteToBits(param[29]);
        byte[] buf2 = ByteUtils.byteToBits(param[30]);
        byte[] buf3 = ByteUtils.byteToBits(param[31]);
        byte heightHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf1[6], buf1[7]);
        byte distanceLow = ByteUtils.bitsToByte(buf2[6], buf2[7], buf1[0], buf1[1],
                buf1[2], buf1[3], buf1[4], buf1[5]);
        byte distanceHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                buf2[2], buf2[3], buf2[4], buf2[5]);
        byte radiusLow = ByteUtils.bitsToByte(buf3[2], buf3[3], buf3[4], buf3[5],
                buf3[6], buf3[7], buf2[0], buf2[1]);
        byte radiusHigh = ByteUtils.bitsToByte((byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, buf3[0], buf3[1]);
        droneInfo.heightMax = ByteUtils.bytesToInt(heightHigh, param[28]);
        droneInfo.distanceMax = (ByteUtils.bytesToInt(distanceHigh, distanceLow));
        droneInfo.radiusMax = (ByteUtils.bytesToInt(radiusHigh, radiusLow));

        listener.onTrimChanged(droneInfo.heightMax, droneInfo.distanceMax, droneInfo.radiusMax);
    }

    /**
     * Sets flagsM slot 6, which is cleared with the rest of flagsM by initializeAiming() or
     * calibrate().
     */
    public void disableFlipAssist() {
        byte[] buf = ByteUtils.byteToBits(flagsM);
        buf[6] = 1;
        flagsM = ByteUtils.bitsToByte(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
    }

    public void destroy() {}

}
