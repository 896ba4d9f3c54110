package com.ixdafen.gps.protocol;

import android.os.Handler;
import com.ixdafen.callback2.DataCallback;
import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.UdpClient;

/**
 * 协议基类，定义了协议打包发送的基本规则
 */
public abstract class ProtocolBase {
    /**
     * Static, so it applies to every protocol instance at once.
     */
    public static boolean debugEnabled = false;
    public boolean ledOn;
    public boolean gpsFollowing = false;
    public boolean calibrating = false;
    public boolean gpsFix = false;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so build this object on a
     * thread that has one.
     */
    protected Handler handler = new Handler();
    protected DroneControlListener listener;
    protected DroneStatus droneInfo = new DroneStatus();
    /**
     * As a byte, -128 is 0x80, which is 128 unsigned and matches the 128 raw defaults.
     */
    protected byte channelOneByte = -128;
    //最终通道1值，发送给无人机遥控指令信息
    protected byte channelTwoByte = -128;
    //最终通道2值，发送给无人机遥控指令信息
    protected byte channelThreeByte = -128;
    //最终通道3值，发送给无人机遥控指令信息
    protected byte channelFourByte = -128;
    //最终通道4值，发送给无人机遥控指令信息
    // The four sticks: one roll, two pitch, three throttle, four yaw; each protocol's frame
    // carries these bytes.
    protected byte auxByteOne = 16;
    protected byte auxByteTwo = 16;
    protected byte auxByteThree = 16;
    byte trimOne = 0;
    //微调值，初始都为0
    byte trimTwo = 0;
    byte trimThree = 0;
    byte trimFour = 0;
    byte trimFive = 0;
    byte trimSix = 0;
    byte trimSeven = 0;
    byte trimEight = 0;
    byte[] frameBufferA = new byte[16];
    byte[] frameBufferB = new byte[16];
    byte[] frameBufferC = new byte[12];

    public boolean sessionActive = false;
    boolean armed;
    boolean landing;
    boolean hovering;
    boolean connected;
    boolean surroundPending;
    boolean waypointPending;
    boolean autoLanding;
    private int channelOneRaw = 128;
    private int channelTwoRaw = 128;
    /**
     * Trims are offsets around 128; a trim of 128 adds nothing to its channel.
     */
    private int channelFourTrim = 128; //微调量（控制量）
    private int channelOneTrim = 128; //微调量
    private int channelTwoTrim = 128;  //微调量
    /**
     * Used as the sensitivity passed to toChannelByte for channels one, two and four.
     */
    private int speedLevel = 7;

    protected int packetIndex = 0;
    boolean pending = false;
    public int modeIndex = 0;

    // Payloads staged by GpsProtocol's setters for its 0x6D, 0x6C and 0x6E packets.
    protected byte[] fourAxisData;
    protected byte[] waypointData;
    protected byte[] fullFrameData;
    // DroneProtocolCodec: the staged stick frame, the 0x07 and 0x06 payloads and the flag bytes
    // of its status frame; sensorEnabled adds the sensor frame.
    protected byte[] stickFrame;
    protected byte[] extraBuffer;
    protected byte[] channelBuffer;
    protected byte commandFlags;
    protected byte switchFlags;
    protected byte modeFlags;
    protected byte controlFlags;
    protected byte sensorFlags;
    protected boolean sensorEnabled;
    // GpsHyProtocol: flag and state bytes of its position and close frames, and its point,
    // surround and waypoint frames (12, 16 and 16 bytes, checksum included).
    protected byte modeByte;
    protected byte flagsL;
    protected byte flagsM;
    protected byte flagsN;
    protected byte flagsQ;
    protected byte flagsR;
    protected byte statusO;
    protected boolean infoLoaded;
    protected boolean paramsLoaded;
    protected boolean linkUp;
    protected byte[] pointCommand = new byte[12];
    protected byte[] surroundCommand = new byte[16];
    protected byte[] waypointCommand = new byte[16];
    // ControlCommand and StatusCommand: their two command flag bytes; stickOverride 1-4 forces a
    // stick byte of StatusCommand's frame to 0x00 or 0xFF.
    protected byte b1;
    protected byte b2;
    protected int stickOverride;

    /**
     * Period of the control frames; 40 ms is the period the app's other UdpClient senders use.
     */
    private static final int SEND_INTERVAL_MS = 40;
    private String droneIp;
    private final DataCallback receiver = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            handleReceivedData(data);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Logger.warning("ProtocolBase", "udp error " + errorCode + ": " + errorMessage);
        }
    };
    /**
     * Builds the next frames on the handler's thread, where the setters and the parser run too,
     * and hands them to UdpClient, which sends its payload every SEND_INTERVAL_MS.
     */
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            UdpClient.getInstance().setPayload(buildCommandData());
            handler.postDelayed(this, SEND_INTERVAL_MS);
        }
    };

    /**
     * The listener may be null; when one is given, it hears mode 0 at once, which matches
     * modeIndex.
     */
    public ProtocolBase(DroneControlListener droneControlListener) {
        this.listener = droneControlListener;
        if (droneControlListener != null) {
            droneControlListener.onModeSwitched(0);
        }
    }

    public void sendHeartbeat() {
    }

    /**
     * Takes what the drone sent (one datagram, possibly several frames) into droneInfo and the
     * listener.
     */
    public abstract void handleReceivedData(byte[] data);

    public abstract void takeOff();

    public void setTrackRect(int xOffSet, int yOffSet, int width, int leftTime) {
    }

    public void updateGate(int gate, int gateDalta, int h, int speed, int state, int color) {
    }

    /**
     * Sends buildCommandData() to the drone every 40 ms over UdpClient (port 3456) and passes
     * what comes back to handleReceivedData. The address is the one last given to
     * startSending(String); without one UdpClient keeps its previous target.
     */
    public void startSending() {
        UdpClient udp = UdpClient.getInstance();
        udp.setAlternateMode(false);
        udp.addListener(receiver);
        handler.removeCallbacks(sendTask);
        sendTask.run();
        udp.startSendingTo(SEND_INTERVAL_MS, droneIp);
    }

    /**
     * Starts sending to the drone at this address.
     */
    public void startSending(String droneIp) {
        this.droneIp = droneIp;
        startSending();
    }

    public void unlock() {
    }

    // 三组区间（130-90、90-50、50-30）各自映射为 1-4 级，其余为 0
    protected void updateBatteryLevel(double value) {
        // Lower bounds are inclusive, so each shared edge belongs to the band below it. For
        // example, 116 gives 4, 90 gives 1, 85 gives 4, and exactly 30 or anything above 130 gives
        // 0.
        if (value <= 130.0d && value >= 116.0d) {
            this.droneInfo.batteryLevel = 4;
        } else if (value < 116.0d && value >= 110.0d) {
            this.droneInfo.batteryLevel = 3;
        } else if (value < 110.0d && value >= 102.0d) {
            this.droneInfo.batteryLevel = 2;
        } else if (value < 102.0d && value >= 90.0d) {
            this.droneInfo.batteryLevel = 1;
        } else if (value < 90.0d && value >= 80.0d) {
            this.droneInfo.batteryLevel = 4;
        } else if (value < 80.0d && value >= 76.0d) {
            this.droneInfo.batteryLevel = 3;
        } else if (value < 76.0d && value >= 73.0d) {
            this.droneInfo.batteryLevel = 2;
        } else if (value < 73.0d && value >= 50.0d) {
            this.droneInfo.batteryLevel = 1;
        } else if (value < 50.0d && value >= 40.0d) {
            this.droneInfo.batteryLevel = 4;
        } else if (value < 40.0d && value >= 38.0d) {
            this.droneInfo.batteryLevel = 3;
        } else if (value < 38.0d && value >= 36.0d) {
            this.droneInfo.batteryLevel = 2;
        } else if (value < 36.0d && value > 30.0d) {
            this.droneInfo.batteryLevel = 1;
        } else {
            this.droneInfo.batteryLevel = 0;
        }
    }

    /**
     * Stops the frames and stops listening; the socket stays open for the other users of
     * UdpClient.
     */
    public void stopSending() {
        handler.removeCallbacks(sendTask);
        UdpClient udp = UdpClient.getInstance();
        udp.removeListener(receiver);
        udp.pause();
    }

    public void emergencyStop() {
    }

    public void resetTrim() {
    }

    public void calibrateGyro() {
    }

    public void updateGateProgress(int gate, int gateDalta, int h, int progress, int state, int color) {
    }

    public void returnHome() {
    }

    protected void updateBatteryLevelByPercent(double percent) {
        // Negative values, values above 100 and NaN give 0, while exactly 0 gives 1.
        if (percent >= 75.0d && percent <= 100.0d) {
            this.droneInfo.batteryLevel = 4;
        } else if (percent < 75.0d && percent >= 50.0d) {
            this.droneInfo.batteryLevel = 3;
        } else if (percent < 50.0d && percent >= 25.0d) {
            this.droneInfo.batteryLevel = 2;
        } else if (percent < 25.0d && percent >= 0.0d) {
            this.droneInfo.batteryLevel = 1;
        } else {
            this.droneInfo.batteryLevel = 0;
        }
    }

    public void lock() {
    }

    /**
     * The next frame or frames to send; several frames are joined in one datagram.
     */
    public abstract byte[] buildCommandData();

    public void setOffset(int xOffset, int yOffset) {
    }

    public void land() {
    }

    public void setRecording(boolean recording) {
    }

    public void sendEvent(int event) {
    }

    public void sendCommand(byte data) {
    }

    public void setGpsFix(boolean fix) {
    }

    public void setHeadless(boolean status) {
    }

    public void setLed(boolean led) {
    }

    public void setGestureMode(boolean status) {
    }

    /**
     * Turns the fixed beginner limits on or off. Kept in droneInfo.enabled, which
     * DroneProtocolCodec's sensor frame sends as its active flag.
     */
    public void setCameraEnabled(boolean enabled) {
        this.droneInfo.enabled = enabled;
    }

    /**
     * No-op by default; only subclasses that support the mode override it.
     */
    public void setFollowMode(boolean state) {
    }

    public void setLowSpeedMode(boolean state) {
    }

    public void setHoverMode(boolean state) {
    }

    public void setPacketIndex(int data) {
        this.packetIndex = data;
    }

    public void setChannelOne(int channelOne) {
        this.channelOneRaw = channelOne;
        Logger.info("ProtocolBase", "channel1=" + channelOne);
        // Adds channelOneTrim, which is the value setChannelOneTrim stores. For example, input
        // 100 with trim 140 gives 112.
        int channelOneValue = channelOne + (this.channelOneTrim - 128);
        if (channelOneValue > 255) {
            channelOneValue = 255;
        }
        int i = 0;
        if (channelOneValue >= 0) {
            i = channelOneValue;
        }
        Logger.info("ProtocolBase", "channel=" + i);
        this.channelOneByte = LanguageUtil.toChannelByte(i, (double) this.speedLevel);
    }

    public void setChannelTwo(int channelTwo) {
        this.channelTwoRaw = channelTwo;
        Logger.info("ProtocolBase", "channel2=" + channelTwo);
        int channelTwoValue = channelTwo + (this.channelTwoTrim - 128);
        if (channelTwoValue > 255) {
            channelTwoValue = 255;
        }
        // Channel two never goes below 1, because zero or negative sums become 1.
        if (channelTwoValue <= 0) {
            channelTwoValue = 1;
        }
        Logger.info("ProtocolBase", "channel=" + channelTwoValue);
        this.channelTwoByte = LanguageUtil.toChannelByte(channelTwoValue, (double) this.speedLevel);
    }

    public void setChannelThree(int channelThree) {
        // Uses a fixed sensitivity of 10 and ignores both speedLevel and any trim.
        this.channelThreeByte = LanguageUtil.toChannelByte(channelThree, 10.0d);
    }

    public void setChannelFour(int channelFour) {
        int channelFourValue = (this.channelFourTrim - 128) + channelFour;
        Logger.info("ProtocolBase", "channel4=" + channelFour);
        if (channelFourValue > 255) {
            channelFourValue = 255;
        }
        // Negative sums are clamped to 0.
        if (channelFourValue < 0) {
            channelFourValue = 0;
        }
        Logger.info("ProtocolBase", "channel=" + channelFourValue);
        this.channelFourByte = LanguageUtil.toChannelByte(channelFourValue, (double) this.speedLevel);
    }

    public byte getChannelTwoByte() {
        return this.channelTwoByte;
    }

    /**
     * Skips trim and speedLevel; the caller supplies the sensitivity.
     */
    public void setChannelTwoScaled(int xOffset, double sensitivity) {
        this.channelTwoRaw = xOffset;
        this.channelTwoByte = LanguageUtil.toChannelByte(xOffset, sensitivity);
    }

    public void setChannelThreeScaled(int yOffest, double sensitivity) {
        this.channelThreeByte = LanguageUtil.toChannelByte(yOffest, sensitivity);
    }

    public void setChannelFourScaled(int fourOffset, double sensitivity) {
        this.channelFourByte = LanguageUtil.toChannelByte(fourOffset, sensitivity);
    }

    public void setChannelFourTrim(int fourOffset) {
        this.channelFourTrim = fourOffset;
        // Writes 128 plus 40% of the offset from 128 straight to the byte, without applying
        // speedLevel. For example, 178 gives 148, stored as -108; inputs 0 to 255 map to 76 to
        // 178.
        byte sValue = (byte) (int) ((fourOffset - 128) * 0.4d + 128.0d);
        this.channelFourByte = sValue;
    }

    public void setChannelOneTrim(int oneOffset) {
         // Stored in channelOneTrim, which is the trim setChannelOne reads.
         this.channelOneTrim = oneOffset;
         byte oneOffsetByte = (byte) (int) ((oneOffset - 128) * 0.4d + 128.0d);
         this.channelOneByte = oneOffsetByte;
    }

    public void setChannelTwoTrim(int twoOffset) {
         this.channelTwoTrim = twoOffset;
         // Same 40% scaling as the other trims; channelTwoTrim is the trim setChannelTwo adds.
         byte twoOffsetByte = (byte) (int) ((twoOffset - 128) * 0.4d + 128.0d);
         this.channelTwoByte = twoOffsetByte;
    }

    /**
     * Centres the four sticks, so the next frames carry no movement.
     */
    public void resetCommands() {
        this.channelOneRaw = 128;
        this.channelTwoRaw = 128;
        this.channelOneByte = -128;
        this.channelTwoByte = -128;
        this.channelThreeByte = -128;
        this.channelFourByte = -128;
    }

    /**
     * Starts calibrating a sensor (1 is the compass); the protocol sends it as an event.
     */
    public void startCalibration(int type) {
        this.calibrating = true;
        sendEvent(type);
    }

    public DroneStatus getDroneInfo() {
        return this.droneInfo;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public int getSpeedLevel() {
        return this.speedLevel;
    }

    public void notifyCameraChanged(int video) {
        // Requires a non-null listener, because this call has no null check.
        listener.onCameraChanged(video);
    }

    /**
     * Returns the value before trim is applied.
     */
    public int getChannelOneRaw() {
        return this.channelOneRaw;
    }

    public int getChannelTwoRaw() {
        return this.channelTwoRaw;
    }

    public boolean isConnected() {
        return this.connected;
    }

    // The members below are what the protocols override and the screens call. A protocol without
    // the feature keeps the empty body; where all the protocols that override a member agree,
    // their shared behaviour is the body.

    // GpsProtocol and DroneProtocolCodec.
    public void connect() {
    }

    public void disconnect() {
    }

    public void pause() {
    }

    public void reset() {
    }

    public void setAutoFlag(boolean auto) {
    }

    public void updateFollowFrame(boolean enabled) {
    }

    /**
     * Starts resending the surround frame that sendFullFrame staged, until the protocol stops it
     * (a reply or a send count).
     */
    public void startSurroundSending(boolean enabled) {
        this.surroundPending = true;
    }

    /**
     * Starts resending the waypoints that setWaypointCount and sendFullFrameAlt staged, until the
     * protocol stops it.
     */
    public void startWaypointSending(boolean enabled) {
        this.waypointPending = true;
    }

    public void setWaypointCount(int count) {
    }

    public void sendStickPair(int value1, int value2) {
    }

    public void sendFourAxis(int value1, int value2, int value3, int value4) {
    }

    public void sendFullFrame(int value1, int value2, int value3, int value4, int value5, int value6) {
    }

    public void sendFullFrameAlt(int value1, int value2, int value3, int value4, int value5, int index) {
    }

    // GpsHyProtocol.
    public void setVideoEnabled(boolean v) {
    }

    // ControlCommand and StatusCommand.
    public void resume() {
    }
}
