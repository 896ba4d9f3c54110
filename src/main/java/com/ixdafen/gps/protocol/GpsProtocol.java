/*
 * Encodes drone control state into outgoing byte frames and decodes the frames that come back,
 * updating the shared drone info and notifying a listener. The setter methods only store codes,
 * arguments and payloads in fields and raise flags. buildCommandData, called again and again by
 * its owner, alternates between a control frame and a frame of staged commands, and each frame
 * ends with the channel config packet. handleReceivedData checks the checksum, dispatches on the
 * command byte, hands status frames to parseStatus and recurses on any further frames joined in
 * the same buffer. A key carried in a 0x64 reply changes the checksum of later frames whose
 * command byte is not 0x64, both sent and received, for as long as keyReady holds.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.ByteUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;

/**
 * Builds outgoing frames that start with 0x46 0x48 0x3C and parses incoming frames that start with
 * 0x46 0x48. The setters only stage data or flags, and nothing goes out until buildCommandData
 * gathers it.
 */
public class GpsProtocol extends ProtocolBase {

    /**
     * commandCode and commandArg form one staging slot shared by the flight, session, auto and
     * headless setters. Each setter overwrites both fields, so only the last call made before the
     * next armed buildCommandData is sent. autoLanding marks the slot as filled.
     */
    private byte          commandCode    = 0x64;
    private byte          commandArg     = 0x01;
    /**
     * Code and payload of the stick packet. paramData stays null until sendStickPair fills it, and
     * hasParam is set true only there, so buildPacket never receives null through this path.
     */
    private byte          paramCode      = 0x6B;
    private byte[]        paramData;
    /**
     * Code and argument of the init command staged by sendCommand, which is sent while hasInit is
     * true.
     */
    private byte          initCode       = 0x69;
    private byte          initArg        = 0x04;
    /**
     * Last calibration status seen in a 0x66 reply. Listener calls fire only when a reply carries
     * a different value, and the starting 0 matches no case.
     */
    private int           lastCaliCode;
    private boolean       hasInit;
    private boolean       hasParam;
    /**
     * Set from a 0x64 reply whose length byte is 0x10. While it is true, checksum mixes keyA to
     * keyD into frames whose command byte is not 0x64.
     */
    private boolean       keyReady;
    private byte          keyA;
    private byte          keyB;
    private byte          keyC;
    private byte          keyD;
    /**
     * Flips on each armed buildCommandData call so that frames alternate between the 0x65 command
     * and the 0x64 request.
     */
    private boolean       toggle;
    private int           versionReplies = 0;

    /**
     * hovering starts true, so the 0x64 request goes out on alternate armed frames. The arrays are
     * sized to what the fill methods write: 8 bytes for sendFourAxis and 11 for sendFullFrame.
     * waypointData is replaced by setWaypointCount.
     */
    public GpsProtocol(DroneControlListener listener) {
        super(listener);
        this.hovering = true;

        this.fourAxisData = new byte[8];
        this.waypointData = new byte[9];
        this.fullFrameData = new byte[11];
    }

    /**
     * 构建单条命令
     *
     * @param command   命令编号
     * @param value     参数
     * @return  命令数据包
     */
    public byte[] buildCommand(byte command, byte value) {
        // Fixed 8-byte layout: three header bytes, the command at 3, fixed 0x01 and 0x00 at 4 and
        // 5, the value at 6, and a checksum at 7 that covers the four bytes 3 to 6.
        byte[] packetData = new byte[8];
        // 头部
        packetData[0] = 0x46;   // 命令头
        packetData[1] = 0x48;
        packetData[2] = 0x3C;   // 标志位
        // 数据
        packetData[3] = command;
        packetData[4] = 0x01;
        packetData[5] = 0x00;
        packetData[6] = value;
        // 校验和
        packetData[7] = checksum(packetData, 3, 4);
        return packetData;
    }

    @Override
    public void setAutoFlag(boolean auto) {
        // Stages command 0x67 with argument 1 when auto is true and 0 otherwise.
        this.commandCode = 0x67;
        this.commandArg = auto ? (byte) 0x01 : 0x00;
        this.autoLanding = true;
    }

    @Override
    public void connect() {
        this.commandCode = 0x66;
        this.commandArg = 0x01;
        this.autoLanding = true;
    }

    @Override
    public void disconnect() {
        // With connected cleared, the next unarmed frame carries the config packet only.
        this.connected = false;
        this.commandCode = 0x68;
        this.commandArg = 0x24;
        this.autoLanding = true;
        this.gpsFollowing = false;
        // Re-stages the init command with whatever initArg was last set, which is 0x04 if
        // sendCommand was never called, so the next armed frame carries it.
        this.sendCommand(this.initArg);

        this.listener.onCameraChanged(1);
    }

    @Override
    public void reset() {
        // Stops the three staged commands that buildCommandData otherwise repeats on every armed
        // call. The pending surround and waypoint flags are left for their replies or pause() to
        // clear.
        this.hasParam = false;
        this.autoLanding = false;
        this.hasInit = false;
    }

    @Override
    public void startSurroundSending(boolean enabled) {
        // Keeps the surround packet in every armed frame until a 0x6E reply or pause() clears the
        // flag.
        this.surroundPending = true;
    }

    @Override
    public void updateFollowFrame(boolean enabled) {
        // connected decides whether unarmed frames carry the 0x6D four-axis packet, so the
        // following state drives that packet.
        this.connected = this.gpsFollowing;
    }

    @Override
    public void startWaypointSending(boolean enabled) {
        // The waypoint list is resent in each armed frame until a 0x6C reply or pause() clears the
        // flag.
        this.waypointPending = true;
    }

    @Override
    public void setWaypointCount(int waypointCount) {
        // The array holds one count byte plus 10 bytes per waypoint, so 3 waypoints give 31
        // bytes. sendFullFrameAlt needs y below waypointCount, and it needs this call first
        // because the constructor's 9-byte array has no complete waypoint slot.
        this.waypointData = new byte[waypointCount * 10 + 1];
        this.waypointData[0] = (byte) waypointCount;
    }

    public void startHeartbeat() {

    }

    /**
     * 读取控制包
     *
     * @return 控制指令
     */
    @Override
    public byte[] buildCommandData() {
        // Successive calls alternate on armed. An unarmed call sends the four-axis packet plus
        // config when connected, or config alone, and then sets armed. The next call sends the
        // staged commands plus config and clears armed. The staged flags hasInit, autoLanding and
        // hasParam are not cleared here, so those commands repeat on every armed call until
        // reset().
        byte[] configPacket = this.buildConfig();
        byte[] resultData;
        if (this.armed) {
            this.armed = false;
            // Parts that are not staged stay as empty arrays, so the copies below add nothing for
            // them. The order is fixed: init, status, stick, surround, waypoint, then either the
            // 0x65 command or the 0x64 request, then config. With hasInit and autoLanding set and
            // the 0x65 half taken, the frame is 8 + 8 + 8 + 11 = 35 bytes.
            byte[] initData = new byte[0];
            byte[] statusData = new byte[0];
            byte[] stickData = new byte[0];
            byte[] fullData = new byte[0];
            byte[] waypointData = new byte[0];
            byte[] toggleData = new byte[0];
            byte[] moreData = new byte[0];

            // 初始化配置
            if (this.hasInit) {
                initData = this.buildCommand(this.initCode, this.initArg);
            }
            // 状态数据
            if (this.autoLanding) {
                statusData = this.buildCommand(this.commandCode, this.commandArg);
            }
            // 操杆数据
            if (this.hasParam) {
                stickData = this.buildPacket(this.paramCode, this.paramData);
            }
            // 包络数据
            if (this.surroundPending) {
                fullData = this.buildPacket((byte) 0x6E, this.fullFrameData);
            }
            // 航点数据
            if (this.waypointPending) {
                waypointData = this.buildPacket((byte) 0x6C, this.waypointData);
            }
            // 开关量数据
            if (this.toggle) {
                // toggle starts false, so the first armed call takes the else branch and sends the
                // 0x64 request. The second armed call sends the 0x65 command, and the pattern
                // repeats.
                this.toggle = false;
                toggleData = this.buildCommand((byte) 0x65, (byte) 0x01);
            } else {
                this.toggle = true;
                // The 0x64 request is sent only on this half of the toggle and only while hovering
                // holds. pause(), or enough 0x64 replies, turns it off.
                if (this.hovering) {
                    moreData = this.buildCommand((byte) 0x64, (byte) 0x01);
                }
            }
            // 添加配置
            byte[] finalData = new byte[initData.length + statusData.length + stickData.length + fullData.length + waypointData.length + toggleData.length + moreData.length + configPacket.length];
            // Each copy starts at the sum of the lengths placed before it. Changing the part order
            // means changing every offset and the length sum together.
            System.arraycopy(initData, 0, finalData, 0, initData.length);
            System.arraycopy(statusData, 0, finalData, initData.length, statusData.length);
            System.arraycopy(stickData, 0, finalData, initData.length + statusData.length, stickData.length);
            System.arraycopy(fullData, 0, finalData, initData.length + statusData.length + stickData.length, fullData.length);
            System.arraycopy(waypointData, 0, finalData, initData.length + statusData.length + stickData.length + fullData.length, waypointData.length);
            System.arraycopy(toggleData, 0, finalData, initData.length + statusData.length + stickData.length + fullData.length + waypointData.length, toggleData.length);
            System.arraycopy(moreData, 0, finalData, initData.length + statusData.length + stickData.length + fullData.length + waypointData.length + toggleData.length, moreData.length);
            System.arraycopy(configPacket, 0, finalData, initData.length + statusData.length + stickData.length + fullData.length + waypointData.length + toggleData.length + moreData.length, configPacket.length);
            resultData = finalData;
        } else {
            // 拼接控制包到当前数据
            if (this.connected) {
                this.landing = false;
                // The four-axis packet is 7 + 8 = 15 bytes, so a connected unarmed frame is 15 +
                // 11 = 26 bytes. landing records which branch ran.
                byte[] part = this.buildPacket((byte) 0x6D, this.fourAxisData);
                byte[] frame = new byte[part.length + configPacket.length];
                System.arraycopy(part, 0, frame, 0, part.length);
                System.arraycopy(configPacket, 0, frame, part.length, configPacket.length);
                resultData = frame;
            } else {
                // 只发送配置包
                this.landing = true;
                resultData = configPacket;
            }
            this.armed = true;
        }
        return resultData;
    }

    @Override
    public void returnHome() {

        // Return home, land, take off and emergency stop all stage command 0x68 and differ only in
        // the argument.
        this.commandCode = 0x68;
        this.commandArg = 0x08;
        this.autoLanding = true;
    }

    @Override
    public void land() {

        this.commandCode = 0x68;
        this.commandArg = 0x02;
        this.autoLanding = true;
    }

    @Override
    public void takeOff() {

        this.commandCode = 0x68;
        this.commandArg = 0x01;
        this.autoLanding = true;
    }

    @Override
    public void emergencyStop() {

        this.commandCode = 0x68;
        this.commandArg = 0x04;
        this.autoLanding = true;
    }

    /**
     * 构建配置包
     *
     * @return 配置
     */
    public byte[] buildConfig() {
        // 组装配置
        byte[] packetData = new byte[11];
        // 头部
        packetData[0] = 0x46;   // 命令头
        packetData[1] = 0x48;
        packetData[2] = 0x3C;   // 标志位
        // 数据
        packetData[3] = 0x6A;
        // Bytes 4 and 5 are fixed at 0x04 and 0x00, ahead of the four channel bytes at 6 to 9. The
        // checksum at 10 covers seven bytes, 3 to 9.
        packetData[4] = 0x04;
        packetData[5] = 0x00;
        // Channel two is placed before channel one in the payload.
        packetData[6] = this.channelTwoByte;
        packetData[7] = this.channelOneByte;
        packetData[8] = this.channelThreeByte;
        packetData[9] = this.channelFourByte;
        // 校验和
        packetData[10] = checksum(packetData, 3, 7);
        return packetData;
    }

    /**
     * 构建数据包
     *
     * @param command   指令
     * @param data    数据
     * @return  数据包
     */
    public byte[] buildPacket(byte command, byte[] data) {
        // The frame size is the payload plus 7: three header bytes, the command, two length bytes
        // from intToTwoBytes, the payload and the checksum. A 4-byte stick payload gives 11 bytes.
        // The checksum count of 3 + data.length covers the command, both length bytes and the
        // payload.
        byte[] packetData = new byte[7 + data.length];
        // 报头
        packetData[0] = 0x46;   // 命令头
        packetData[1] = 0x48;
        packetData[2] = 0x3c;   // 标志位
        // 命令字
        packetData[3] = command;
        // 长度
        byte[] loginByte = ByteUtils.intToTwoBytes(data.length);
        packetData[4] = loginByte[0];
        packetData[5] = loginByte[1];
        for (int i = 0; i < data.length; i++) {
            // 数据
            packetData[i + 6] = data[i];
        }
        // 计算校验和
        byte check = checksum(packetData, 3, 3 + data.length);
        packetData[6 + data.length] = check;
        return packetData;
    }

    @Override
    public void pause() {
        // Besides stopping the surround and waypoint packets, clearing hovering stops the 0x64
        // request on armed frames. Nothing in this class sets hovering true again.
        this.surroundPending = false;
        this.waypointPending = false;
        this.hovering = false;
    }

    public void stopSession() {

        // Stages command 0x66 with argument 2. connect uses argument 1 and calibrateGyro uses
        // argument 3 on the same code.
        this.commandCode = 0x66;
        this.commandArg = 0x02;
        this.autoLanding = true;
    }

    @Override
    public void sendFullFrameAlt(int head, int direction, int speed, int height, int x, int y) {
        // Writes one 10-byte waypoint slot after the count byte. Slot y spans bytes y*10+1 to
        // y*10+10, so y = 2 fills bytes 21 to 30. head and direction are stored in reverse
        // intToFourBytes order. speed and height keep only their low byte, so 300 becomes 44.
        byte[] lati = ByteUtils.intToFourBytes(head);
        byte[] longi = ByteUtils.intToFourBytes(direction);
        byte[] waypoint = this.waypointData;

        waypoint[y * 10 + 1] = lati[3];
        waypoint[y * 10 + 2] = lati[2];
        waypoint[y * 10 + 3] = lati[1];
        waypoint[y * 10 + 4] = lati[0];

        waypoint[y * 10 + 5] = longi[3];
        waypoint[y * 10 + 6] = longi[2];
        waypoint[y * 10 + 7] = longi[1];
        waypoint[y * 10 + 8] = longi[0];

        waypoint[y * 10 + 9] = (byte) speed;
        waypoint[y * 10 + 10] = (byte) height;
    }

    @Override
    public void setHeadless(boolean connected) {

        this.commandCode = 0x68;
        this.commandArg = connected ? (byte) 0x21 : (byte) 0x20;
        this.autoLanding = true;
    }

    @Override
    public void sendCommand(byte b) {
        // Any byte can be staged here. It stays queued on every armed frame until reset() clears
        // hasInit.
        this.initCode = 0x69;
        this.initArg = b;
        this.hasInit = true;
    }

    @Override
    public void calibrateGyro() {

        this.commandCode = 0x66;
        this.commandArg = 0x03;
        this.autoLanding = true;
    }

    @Override
    public void sendStickPair(int rightX, int rightY) {

        this.paramCode = 0x6B;
        // A new array is made on each call. Each value becomes two bytes in intToTwoBytes order,
        // not reversed as the four-byte fields are.
        this.paramData = new byte[4];

        byte[] data1 = ByteUtils.intToTwoBytes(rightX);
        byte[] data2 = ByteUtils.intToTwoBytes(rightY);

        this.paramData[0] = data1[0];
        this.paramData[1] = data1[1];
        this.paramData[2] = data2[0];
        this.paramData[3] = data2[1];

        this.hasParam = true;
    }

    @Override
    public void sendFourAxis(int latitude, int longitude, int rightX, int rightY) {
        byte[] lati = ByteUtils.intToFourBytes(latitude);
        byte[] longi = ByteUtils.intToFourBytes(longitude);
        // Writes into the array that unarmed frames send, so the next unarmed buildCommandData
        // picks up the latest values.
        byte[] dataC = this.fourAxisData;

        // latitude fills bytes 0-3 and longitude fills bytes 4-7, each in the reverse of
        // intToFourBytes order.
        dataC[0] = lati[3];
        dataC[1] = lati[2];
        dataC[2] = lati[1];
        dataC[3] = lati[0];

        dataC[4] = longi[3];
        dataC[5] = longi[2];
        dataC[6] = longi[1];
        dataC[7] = longi[0];
    }

    @Override
    public void sendFullFrame(int random, int mode, int func
            , int latitude, int longitude, int altitude) {

        byte[] lat1 = ByteUtils.intToFourBytes(latitude);
        byte[] long2 = ByteUtils.intToFourBytes(longitude);

        // fullFrameData is sent as the surround packet, 7 + 11 = 18 bytes, on armed frames while
        // surroundPending holds. random, mode and func keep only their low byte.
        byte[] data = this.fullFrameData;
        data[0] = (byte) random;
        data[1] = (byte) mode;
        data[2] = (byte) func;
        data[3] = lat1[3];
        data[4] = lat1[2];
        data[5] = lat1[1];
        data[6] = lat1[0];
        data[7] = long2[3];
        data[8] = long2[2];
        data[9] = long2[1];
        data[10] = long2[0];
    }

    /**
     * 解析
     *
     * @param receive 控制包
     */
    public void parseStatus(byte[] receive) {
        // Reads fixed offsets up to index 29, so receive must hold at least 30 bytes;
        // handleReceivedData checks this before calling. Pitch, roll and yaw come from the byte
        // pairs 6-7, 8-9 and 10-11.
        int pitchRaw = ByteUtils.bytesToInt(receive[7], receive[6]);
        int rollRaw = ByteUtils.bytesToInt(receive[9], receive[8]);
        int yawRaw = ByteUtils.bytesToInt(receive[11], receive[10]);
        // Byte 12 packs two fields: 0x23 gives status 3 from the low nibble and mode 2 from the
        // high nibble. The mask after the shift drops the sign bits that a negative byte would
        // bring in.
        byte code = receive[12];
        int status = code & 0x0F;
        int mode = (code >> 4) & 0x0F;

        // The last mode is kept in droneInfo.rssi. The block below runs only when the mode
        // changes, so a repeated mode fires no listener and plays no sound.
        byte cur = this.droneInfo.rssi;
        if (mode != cur) {
            this.droneInfo.rssi = (byte) mode;

            // Leaving mode 2 or mode 3 resets the state that mode set, before the new mode's
            // branch sets its own.
            if (mode != 2) {
                this.droneInfo.speedLevel = 0;
                this.listener.onSpeedChanged(0);
            }
            if (mode != 3) {
                this.droneInfo.mode = 0;
                this.listener.onSignalChanged(0);
            }

            if (mode == 1) {
                this.droneInfo.flightMode = 1;
                this.listener.onAltitudeChanged(1);
            } else if (mode == 1) {
                this.droneInfo.flightMode = 1;
                this.listener.onAltitudeChanged(1);
            } else if (mode == 8) {
                this.droneInfo.flightMode = 2;
                this.listener.onAltitudeChanged(2);
            } else if (mode == 2) {
                this.droneInfo.speedLevel = 1;
                this.listener.onSpeedChanged(1);
                SoundPlayer.getInstance().playVoice(8);
                if (this.droneInfo.sensor != 6) {
                    this.droneInfo.sensor = 6;
                    this.listener.onGimbalChanged(6);
                }
            } else if (mode == 3) {
                this.droneInfo.mode = 1;
                this.listener.onSignalChanged(1);
                SoundPlayer.getInstance().playVoice(14);
                if (this.droneInfo.sensor != 7) {
                    this.droneInfo.sensor = 7;
                    this.listener.onGimbalChanged(7);
                }
            } else {
                // Modes 4 to 7 map to sensors 1, 4, 2 and 3. Any other mode that reaches here, 0
                // or 9 to 15, also gives sensor 1.
                int sensor = 1;
                if (mode == 4) {
                    sensor = 1;
                } else if (mode == 5) {
                    sensor = 4;
                } else if (mode == 6) {
                    sensor = 2;
                } else if (mode == 7) {
                    sensor = 3;
                }

                byte code1 = this.droneInfo.sensor;
                // A sound plays only when entering sensor 1 or leaving it, so a move between two
                // other sensors is silent. The listener is told every time this branch runs.
                if (code1 != sensor) {
                    if (sensor == 1) {
                        SoundPlayer.getInstance().playVoice(11);
                    } else if (sensor != 1 && code1 == 1) {
                        SoundPlayer.getInstance().playVoice(10);
                    }
                }

                this.droneInfo.sensor = (byte) sensor;
                this.listener.onGimbalChanged(sensor);
            }
        }

        cur = this.droneInfo.linkQuality;
        // The same change check applies to the low nibble, which is kept in linkQuality. Values 0
        // to 2 set aileron and notify yaw, 3 to 9 report a message, and 10 to 15 are only stored.
        if (status != cur) {
            this.droneInfo.linkQuality = (byte) status;
            if (status == 0) {
                this.droneInfo.aileron = 0;
                this.listener.onYawChanged(0);
            } else if (status == 1) {
                this.droneInfo.aileron = 1;
                this.listener.onYawChanged(1);
                SoundPlayer.getInstance().playVoice(13);
            } else if (status == 2) {
                this.droneInfo.aileron = 1;
                this.listener.onYawChanged(2);
            } else if (status == 3) {
                this.listener.onErrorCodeChanged(R.string.gps_return_nc);
            } else if (status == 4) {
                this.listener.onErrorCodeChanged(R.string.gps_return_1c);
            } else if (status == 5) {
                listener.onErrorCodeChanged(R.string.gps_return_2c);
            } else if (status == 6) {
                listener.onErrorCodeChanged(R.string.gps_return_bc);
            } else if (status == 7) {
                this.listener.onErrorCodeChanged(R.string.con_land);
            } else if (status == 8) {
                this.listener.onErrorCodeChanged(R.string.con_land);
            } else if (status == 9) {
                this.listener.onErrorCodeChanged(R.string.take_off);
            }
        }
        // Integer division drops the last digit: a raw value of 1234 gives 123.
        int uv = ByteUtils.bytesToInt(receive[14], receive[13]) / 10;
        // receive[15] and receive[18] are signed bytes, so a raw 200 reads as -56 and gives -5.6.
        this.droneInfo.speed = (double) receive[15] / 10d;
        this.droneInfo.height = (double) ByteUtils.combineTwoBytes(receive[16], receive[17]) / 10d;
        this.droneInfo.heading = (double) receive[18] / 10d;

        // The low six bits give a value from 0 to 63.
        this.droneInfo.rollTrim = (byte) (receive[19] & 0x3f);
        byte[] flags = ByteUtils.byteToBits(receive[19]);

        // flags[0] takes priority over flags[1]. signalStrength changes, and the listener and
        // sound fire, only when the level differs from the stored one.
        if (flags[0] == 1) {

            if (this.droneInfo.signalStrength != 2) {

                this.droneInfo.signalStrength = (byte) 2;
                this.listener.onModeSwitched(3);
                SoundPlayer.getInstance().playVoice(7);
            }
        } else {
            if (flags[1] == 1) {

                if (this.droneInfo.signalStrength != 1) {

                    this.droneInfo.signalStrength = (byte) 1;
                    this.listener.onModeSwitched(2);
                    SoundPlayer.getInstance().playVoice(6);
                }
            } else {

                if (this.droneInfo.signalStrength != 0) {

                    this.droneInfo.signalStrength = 0;
                    this.listener.onModeSwitched(0);
                }
            }
        }

        byte[] status1 = ByteUtils.byteToBits(receive[20]);

        // Each bit of byte 20 is copied only when it differs from the stored value. Only the
        // gpsReady change is reported, and the success message appears only when it turns true.
        if (this.droneInfo.gpsReady != (status1[7] == 1)) {
            this.droneInfo.gpsReady = status1[7] == 1;
            this.listener.onFlipChanged(this.droneInfo.gpsReady);
            if (this.droneInfo.gpsReady) {
                this.listener.onErrorCodeChanged(R.string.msg_gps_suc);
            }
        }

        if (this.droneInfo.armed != (status1[6] == 1)) {
            this.droneInfo.armed = status1[6] == 1;
            boolean isRecording = this.droneInfo.armed;
        }

        if (this.droneInfo.focus != status1[5]) {
            this.droneInfo.focus = status1[5];
        }
        if (this.droneInfo.iso != status1[4]) {
            this.droneInfo.iso = status1[4];
        }
        if (this.droneInfo.whiteBalance != status1[3]) {
            this.droneInfo.whiteBalance = status1[3];
        }
        if (this.droneInfo.shutter != status1[2]) {
            this.droneInfo.shutter = status1[2];
        }
        if (this.droneInfo.colorMode != status1[1]) {
            this.droneInfo.colorMode = status1[1];
        }

        // Coordinates are scaled by 10^7, so a raw 225000000 becomes 22.5.
        int latitudeRaw = (int) ByteUtils.bytesToLong(receive[21], receive[22], receive[23], receive[24]);
        int longitudeRaw = (int) ByteUtils.bytesToLong(receive[25], receive[26], receive[27], receive[28]);
        byte batteryRaw = receive[29];

        this.droneInfo.velocityX = receive[29];
        this.updateBatteryLevel(batteryRaw);
        this.droneInfo.latitude = (double) latitudeRaw / 10000000d;
        this.droneInfo.longitude = (double) longitudeRaw / 10000000d;
        // Raw angles above 1800 are read as below zero, counted back from 65535. Pitch raw 65435
        // gives -10.0 and yaw raw 65435 gives 350.0. Roll has its sign flipped, so roll raw 100
        // gives -10.0.
        if (yawRaw <= 1800) {
            this.droneInfo.yaw = (double) yawRaw / 10d;
        } else {
            this.droneInfo.yaw = 360d - ((65535d - (double) yawRaw) / 10.0);
        }
        if (pitchRaw <= 1800) {
            this.droneInfo.pitch = (double) pitchRaw / 10d;
        } else {
            this.droneInfo.pitch = -((65535d - (double) pitchRaw) / 10d);
        }
        if (rollRaw <= 1800) {
            this.droneInfo.roll = -((double) rollRaw / 10d);
        } else {
            this.droneInfo.roll = (65535d - (double) rollRaw) / 10d;
        }
        this.droneInfo.gimbalAngle = uv;
        // The same figures under the names the flight screen shows: distance from home in
        // metres, satellites in use, pack voltage in tenths of a volt.
        this.droneInfo.distance = uv;
        this.droneInfo.satellites = this.droneInfo.rollTrim;
        // The mask gives the unsigned value from 0 to 255, unlike velocityX above, which takes the
        // signed byte.
        this.droneInfo.batteryValue = batteryRaw & 0xFF;
    }

    /**
     * 解析分包
     *
     * @param data 数据
     */
    @Override
    public void handleReceivedData(byte[] data) {
        // A buffer may hold several frames back to back. This handles the first frame, then
        // recurses on the rest. Buffers shorter than 6 bytes or with a different header are
        // ignored.
        if (data.length >= 6 && data[0] == 0x46 && data[1] == 0x48) {
            // 合法数据包, 处理
            int dataLen = ByteUtils.bytesToInt(data[5], data[4]);
            // 校验检验
            if (data.length > dataLen + 6) {
                // The checksum is checked only when the buffer reaches past byte dataLen + 6; a
                // shorter frame goes on to parsing unchecked. The same checksum as for outgoing
                // frames is used, so the key state applies here too.
                byte current = checksum(data, 3, 3 + dataLen);
                if (current != data[dataLen + 6]) {
                    Logger.info("ProtocolOfGpsRX", "检验错误");
                    return;
                }
            }
            // 解析
            int function = ByteUtils.toUnsigned(data[3]);
            // Each case's early return on a short frame also skips the search for joined frames
            // below.
            switch (function) {
                case 0x64:
                    // 获取固件信息
                    if (data.length < 14) {
                        return;
                    }
                    // Only byte 4 is compared. 0x10 means the frame carries key bytes at 14 to 17,
                    // so it needs 18 bytes. Any other value clears keyReady, and later frames use
                    // the plain XOR.
                    byte length = data[4];
                    if (length == 0x10 && data.length < 18) {
                        return;
                    }
                    if (length == 0x10) {
                        // 密钥准备就绪
                        this.keyReady = true;
                        this.keyA = data[14];
                        this.keyB = data[15];
                        this.keyC = data[16];
                        this.keyD = data[17];
                        Logger.info("ReceiveDataGps0", "onGpsResult:0x64 100  true");
                    } else {
                        // 密钥未初始化
                        this.keyReady = false;
                        Logger.info("ReceiveDataGps0", "onGpsResult:0x64 100  false");
                    }
                    // The version numbers are stored in the shared MainApplication instance, where
                    // other code can read them.
                    MainApplication.getInstance().hwVersion = ByteUtils.bytesToInt(data[7], data[6]);
                    int checkSum_Version = ByteUtils.bytesToInt(data[9], data[8]);
                    int devSWVersion = ByteUtils.bytesToInt(data[11], data[10]);
                    MainApplication.getInstance().swVersion = (int) ByteUtils.bytesToLong(data[10], data[11], data[12], data[13]);
                    byte[] chipVersionS = new byte[]{data[13], data[12], data[11], data[10]};
                    Logger.info("ReceiveDataGps0", "devHWVersion= " + MainApplication.getInstance().hwVersion
                            + ",checkSum_Version= " + checkSum_Version
                            + ",devSWVersion= " + devSWVersion +
                            " ,sw= " + ByteUtils.bytesToHex(chipVersionS)
                    );

                    // versionReplies is never cleared in this class, reset() included. After the
                    // eleventh reply hovering goes false and buildCommandData stops adding the
                    // 0x64 request.
                    this.versionReplies++;
                    if (this.versionReplies > 10) {
                        this.hovering = false;
                    }
                    break;
                case 0x65:
                    // 飞行数据状态
                    if (data.length < 0x1e) {
                        return;
                    }
                    this.parseStatus(data);
                    this.listener.onTakeOff();
                    break;

                case 0x66:
                    if (data.length < 7) {
                        return;
                    }
                    int status = ByteUtils.toUnsigned(data[6]);
                    // Repeated replies with the same calibration status fire nothing, so the
                    // listener sees each step once.
                    if (this.lastCaliCode != status) {
                        this.lastCaliCode = status;
                        switch (status) {
                            case 0x10:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_speed);
                                this.listener.onThrottleChanged(1);
                                break;
                            case 0x11:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_speed_s);
                                this.listener.onThrottleChanged(0);
                                break;
                            case 0x12:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_failed);
                                this.listener.onThrottleChanged(1);
                                break;
                            case 0x20:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_compass_x);
                                this.listener.onStickMoved(1, 1, -1);
                                break;
                            case 0x25:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_compass_x);
                                this.listener.onStickMoved(1, 1, -1);
                                break;
                            case 0x21:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_compass_s);
                                this.listener.onStickMoved(0, 2, -1);
                                break;
                            case 0x22:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_failed);
                                this.listener.onStickMoved(2, 1, -1);
                                break;
                            case 0x23:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                                this.listener.onStickMoved(0, 1, -1);
                                break;
                            case 0x26:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_compass_y);
                                this.listener.onStickMoved(1, 2, -1);
                                break;
                            case 0x30:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_gyro);
                                this.listener.onPitchChanged(1);
                                break;
                            case 0x31:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_gyro_s);
                                this.listener.onPitchChanged(0);
                                break;
                            case 0x32:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_failed);
                                this.listener.onPitchChanged(2);
                                break;
                            case 0x40:
                                this.listener.onErrorCodeChanged(R.string.gps_cali_ele);
                                break;
                        }
                    }
                    break;

                case 0x6C:
                    this.listener.onErrorCodeChanged(R.string.gps_waypoint_s);
                    // This reply acknowledges the waypoint list, so clearing the flag stops
                    // buildCommandData resending it.
                    this.waypointPending = false;
                    break;

                case 0x6E:
                    this.listener.onErrorCodeChanged(R.string.gps_surround_s);
                    // Likewise, a 0x6E reply stops the surround packet being resent.
                    this.surroundPending = false;
                    break;

                case 0x71:
                    if (data.length < 7) {
                        return;
                    }
                    status = ByteUtils.toUnsigned(data[6]);
                    switch (status) {
                        case 0:
                            this.listener.onErrorCodeChanged(R.string.gps_waypoint_setfail);
                            break;
                        case 1:
                            this.listener.onErrorCodeChanged(R.string.gps_waypoint_setsucc);
                            break;
                    }
                    break;

                case 0xA0:
                    if (data.length < 7) {
                        return;
                    }
                    status = ByteUtils.toUnsigned(data[6]);
                    switch (status) {
                        case 1:
                            this.listener.onLand();
                            break;
                        case 2:
                            this.listener.onModeChanged(true, true);
                            break;
                        case 4:
                            this.listener.onModeChanged(true, false);
                            break;
                    }
                    break;
            }

            // packsLen is the full size of the first frame: the payload length plus 6 header and
            // length bytes plus 1 checksum byte. A 4-byte payload gives 11, so the next frame
            // would start at index 11.
            int packsLen = ByteUtils.bytesToInt(new byte[]{data[5], data[4]}) + 6 + 1;
            // 需要下一个包的完整头部 (6 字节)
            if (data.length <= packsLen + 5) {
                // 包长度不合法
                return;
            }
            // 再检测有无拼接
            if (data[packsLen] != 0x46 || data[packsLen + 1] != 0x48) {
                // 数据均不满足拼接条件
                return;
            }
            // A trailing partial frame is dropped, not kept for the next buffer.
            if (data.length - packsLen < ByteUtils.bytesToInt(new byte[]{data[packsLen + 5], data[packsLen + 4]}) + 6 + 1) {
                // 包长度不合法
                return;
            }
            // 如果满足拼接条件
            byte[] newData = new byte[data.length - packsLen];
            System.arraycopy(data, packsLen, newData, 0, newData.length);
            // The recursion depth equals the number of joined frames.
            this.handleReceivedData(newData);
        }
    }

    /**
     * 计算校验和
     *
     * @param packetData 数据包
     * @param start         起始索引
     * @param endIndex      结束
     * @return  校验和
     */
    private byte checksum(byte[] packetData, int start, int endIndex) {
        // endIndex is a count, not an end index: the bytes from start to start + endIndex - 1 are
        // XORed. The 0x64 test reads index 3 whatever start is, and every caller passes 3.
        int ans = 0;
        if (packetData[3] == 0x64) {
            // 简单异或校验
            for (int i = 0; i < endIndex; i++) {
                ans = ans ^ (packetData[i + start] & 0xFF);
            }
        } else {
            if (this.keyReady) {
                for (int i = 0; i < endIndex; i++) {
                    // The key term is XORed in once per byte. Over an even count, such as
                    // buildCommand's 4 bytes, it cancels and the result equals the plain XOR. Over
                    // an odd count, such as buildConfig's 7 bytes, it stays in once. Only the low
                    // 8 bits survive the final cast.
                    ans = ans ^ (packetData[i + start] & 0xFF) ^ (keyA + keyB - keyC - keyD);
                }
            } else {
                for (int i = 0; i < endIndex; i++) {
                    ans = ans ^ (packetData[i + start] & 0xFF);
                }
            }
        }
        return (byte) ans;
    }
}
