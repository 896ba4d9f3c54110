/*
 * A ProtocolBase that does nothing: every override has an empty body, received data is dropped and
 * buildCommandData returns an empty array. Members it leaves alone, such as the channel setters
 * and setCameraEnabled, keep ProtocolBase's code and still update the stick bytes and droneInfo.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;

public class EmptyProtocol extends ProtocolBase {
    public EmptyProtocol(DroneControlListener listener) {
        super(listener);
        // setLed is empty here, so nothing in this class turns ledOn back on.
        this.ledOn = false;
    }

    @Override
    public void sendHeartbeat() {
    }

    @Override
    public void handleReceivedData(byte[] data) {
    }

    @Override
    public void takeOff() {
    }

    @Override
    public void setTrackRect(int xOffSet, int yOffSet, int width, int leftTime) {
    }

    @Override
    public void updateGate(int gate, int gateDalta, int h, int speed, int state, int color) {
    }

    /**
     * Empty, so ProtocolBase's startSending(String) stores the address and then starts no frames
     * and no listener.
     */
    @Override
    public void startSending() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void stopSending() {
    }

    @Override
    public void emergencyStop() {
    }

    @Override
    public void resetTrim() {
    }

    @Override
    public void calibrateGyro() {
    }

    @Override
    public void updateGateProgress(int gate, int gateDalta, int h, int progress, int state, int color) {
    }

    @Override
    public void returnHome() {
    }

    @Override
    public void lock() {
    }

    @Override
    public byte[] buildCommandData() {
        // Returns a zero-length array rather than null.
        return new byte[0];
    }

    @Override
    public void setOffset(int xOffset, int yOffset) {
    }

    @Override
    public void land() {
    }

    @Override
    public void setRecording(boolean recording) {
    }

    @Override
    public void sendEvent(int event) {
    }

    @Override
    public void sendCommand(byte data) {
    }

    @Override
    public void setGpsFix(boolean fix) {
    }

    @Override
    public void setHeadless(boolean status) {
    }

    @Override
    public void setLed(boolean led) {
    }

    @Override
    public void setGestureMode(boolean status) {
    }
}
