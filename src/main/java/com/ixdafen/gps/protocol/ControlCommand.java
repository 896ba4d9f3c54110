/*
 * Builds a 20-byte outgoing control frame and parses the replies for one drone link. Command
 * methods such as takeOff, land and flightLock each set or clear one element of the bit arrays of
 * the inherited flag bytes b1 and b2. buildCommandData later copies those bytes, the four channel
 * bytes and speed into the frame, so each flag persists across frames until a method clears it.
 * handleReceivedData reads replies that start with 0x66, updates droneInfo and raises listener
 * callbacks.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.util.ByteUtils;

/**
 * ControlCommand — 20-byte control frame (0x66 ... 0x99) builder and reply parser.
 */
public class ControlCommand extends ProtocolBase {

	// 命令头
	private byte head = (byte) 0x14;

	// 保留位
	private byte reserve2 = 0x0;
	private byte reserve3 = 0x0;
	private byte reserve4 = 0x0;
	private byte reserve5 = 0x0;
	private byte reserve6 = 0x0;
	private byte reserve7 = 0x0;
	private byte reserve8 = 0x0;
	private byte reserve9 = 0x0;
	private byte reserve10 = 0x0;

	private byte speed = 0x0;
	
	/**
	 * While false, a reply is routed by its byte 1 to one of the layouts below instead of the
	 * short needData layout.
	 */
	private boolean needData = false;

	public ControlCommand(DroneControlListener listener) {
		super(listener);
	}

	/**
	 * Sets element 7 of b2's bit array for true and clears it for false, keeping the other seven
	 * elements; the result goes out as frame byte 7.
	 */
	public void flightLock(boolean flag) {
		if (flag) {
			byte[] array = ByteUtils.byteToBits(b2);
			array[7] = 0x1;
			storeL(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
		} else {
			byte[] array = ByteUtils.byteToBits(b2);
			array[7] = 0x0;
			storeL(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
		}
	}
	
	public void setAuto(boolean flag) {
		
	}

	@Override
	public void takeOff() {
		// Sets element 5 of b1 and keeps the rest, so flags build up in b1 until land clears them.
		byte[] array = ByteUtils.byteToBits(b1);
		array[5] = 0x01;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	@Override
	public void land() {
		// Clears all eight elements of b1's bit array, so the takeOff, heartbeat, state and action
		// flags drop together; b2 and its lock flag are left as they are.
		byte[] array = ByteUtils.byteToBits(b1);
		array[6] = 0x00;
		array[7] = 0x00;
		array[0] = 0x00;
		array[1] = 0x00;
		array[2] = 0x00;
		array[3] = 0x00;
		array[4] = 0x00;
		array[5] = 0x00;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	public void Pause() {
		byte[] array = ByteUtils.byteToBits(b2);
		array[7] = 0x0;
		storeL(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	@Override
	public byte[] buildCommandData() {
		// Layout: 0x66 start, head byte, channels four to one, b1, b2, reserved bytes with speed
		// at index 14, checksum at 18 and 0x99 at 19.
		byte[] packet = new byte[20];
		byte sum = 0;
		
		packet[0] = 0x66;
		{
			packet[1] = head;
			packet[2] = channelFourByte;
			packet[3] = channelThreeByte;
			packet[4] = channelTwoByte;
			packet[5] = channelOneByte;
			
			packet[6] = b1;
			packet[7] = b2;
			packet[8] = reserve3;
			packet[9] = reserve4;
			packet[10] = reserve5;
			packet[11] = reserve6;
			packet[12] = reserve7;
			packet[13] = reserve9;
			packet[14] = speed;
			packet[15] = reserve8;
			packet[16] = reserve10;
			packet[17] = reserve2;
			

			// The XOR covers indexes 2 to 17, so the start and head bytes are outside it; if speed
			// is 0x02 and every other covered byte is zero, byte 18 is 0x02.
			for (int i = 2; i < 18; i++) {
				sum ^= (packet[i] & 0xFF);
			}
		}
		packet[18] = (byte) (sum & 0xff);
		packet[19] = (byte) 0x99;
		return packet;
	}

	@Override
	public void sendHeartbeat() {
		byte[] array = ByteUtils.byteToBits(b1);
		array[4] = 0x01;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	public void droneAction() {
		byte[] array = ByteUtils.byteToBits(b1);
		array[7] = 0x01;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	public void resetBuffer() {
		byte[] array = ByteUtils.byteToBits(b1);
		array[7] = 0x1;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	public void droneState() {
		byte[] array = ByteUtils.byteToBits(b1);
		array[6] = 0x1;
		storeK(array[0], array[1], array[2], array[3], array[4], array[5], array[6], array[7]);
	}

	public void move(int value, int index) {
		// Only value matters and index is ignored: below 50 gives 0x02, above 50 gives 0x01 and
		// exactly 50 gives 0x00, so value 30 sends 0x02 in byte 14.
		if (value < 50) {
			speed = (byte) 0x02;
		} else if (value > 50) {
			speed = (byte) 0x01;
		} else {
			speed = (byte) 0x00;
		}
	}

	public void move(byte command) {

	}

	public void connectDroneWithPwd() {

	}

	public void discornnectDrone() {

	}

	public void setChannels(int ch1, int ch2, int ch3, int ch4) {

	}

	public void setChannels(int ch1, int ch2, int ch3, int ch4, int ch5, int ch6) {

	}

	public void setTrims(int ch1, int ch2, int ch3, int ch4, int ch5, int ch6) {

	}

	public void calibrate() {

	}

	@Override
	public void setHeadless(boolean flag) {

	}

	public void setLights(boolean flag) {

	}

	@Override
	public void setRecording(boolean flag) {

	}

	public void setLevel(int level) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void handleReceivedData(byte[] datas) {
		// datas[0] is read before any length check, so an empty array throws
		// ArrayIndexOutOfBoundsException; arrays of one or two bytes return at the next check.
		if ((datas[0] & 0xff) == 0x66) {
			if(datas.length < 3) return;
			if (needData) {
				if(datas.length < 5) return;
				droneInfo.speed = datas[1] & 0xff;
				droneInfo.height = (float) ByteUtils.bytesToInt(datas[3], datas[2]) / 100.0f;
				byte[] array = ByteUtils.byteToBits(datas[4]);
				// front_state
				if (array[7] == 1) {
					listener.onLand();
				}
				// rear_state
				if (array[6] == 1) {
					listener.onModeChanged(false, false);
				}
				listener.onTakeOff();
			} else if ((datas[1] & 0xff) == 0xf) {
				if(datas.length < 15) return;
				if ((datas[14] & 0xff) == 0x99) {
					byte[] array = ByteUtils.byteToBits(datas[2]);
					droneInfo.connected = array[7] == 1 ? true : false;
					droneInfo.charging = array[6] == 1 ? true : false;
					droneInfo.alarm = array[5];
					droneInfo.speedLevel = array[4];
					droneInfo.warningLevel = array[3];
					droneInfo.statusFlag = array[2];
					// Integer division happens first, so a raw 57 stores 5, not 5.7.
					droneInfo.speed = (datas[3] & 0xff) / 10;
					array = ByteUtils.byteToBits(datas[4]);
					// front_state
					if (droneInfo.front_state != array[6]) {
						droneInfo.front_state = array[6];
						if (droneInfo.front_state == 1) {
							listener.onLand();
						}
					}
					// rear_state
					if (droneInfo.rear_state != array[5]) {
						droneInfo.rear_state = array[5];
						if (droneInfo.rear_state == 1) {
							listener.onModeChanged(false, false);
						}
					}
					// Each value passes the later byte of its pair first; height here is not
					// divided by 100 as in the needData layout.
					droneInfo.roll = ByteUtils.bytesToInt(datas[6], datas[5]);
					droneInfo.cow = ByteUtils.bytesToInt(datas[8], datas[7]);
					droneInfo.yaw = ByteUtils.bytesToInt(datas[10], datas[9]);
					droneInfo.height = ByteUtils.bytesToInt(datas[12], datas[11]);
					byte flags = datas[2];
					byte speedByte = datas[3];
					byte stateByte = datas[4];
					byte rollLow = datas[5];
					byte rollHigh = datas[6];
					byte cowLow = datas[7];
					byte cowHigh = datas[8];
					byte yawLow = datas[9];
					byte yawHigh = datas[10];
					byte heightLow = datas[11];
					byte heightHigh = datas[12];
					byte extra = datas[13];
				}
			} else if ((datas[1] & 0xff) == 0x7) {
				// A 0x07 reply needs seven bytes with 0x99 at index 6; its speed uses float
				// division, so 57 stores 5.7, and its callbacks fire on every frame whose bits are
				// set.
				if(datas.length < 7) return;
				if ((datas[6] & 0xff) == 0x99) {
					droneInfo.speed = ((datas[3] & 0xff) / 10f);
					byte[] array = ByteUtils.byteToBits(datas[2]);
					// front_state
					array = ByteUtils.byteToBits(datas[4]);
					if (array[6] == 1) {
						listener.onLand();
					}
					if (array[5] == 1) {
						listener.onModeChanged(false, false);
					}
					listener.onTakeOff();
				}
			} else {
				// Any other reply is read as an event code in byte 2: 1 lands, 2 changes mode, any
				// other value does nothing.
				if (datas[2] == 0x1) {
					listener.onLand();
				} else if (datas[2] == 0x2) {
					listener.onModeChanged(false, false);
				}
			}
		}
	}

	private void storeK(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4,
			byte bit5, byte bit6, byte bit7) {
		b1 = ByteUtils.bitsToByte(bit0, bit1, bit2, bit3, bit4, bit5, bit6,
				bit7);
	}

	private void storeL(byte bit0, byte bit1, byte bit2, byte bit3, byte bit4,
			byte bit5, byte bit6, byte bit7) {
		b2 = ByteUtils.bitsToByte(bit0, bit1, bit2, bit3, bit4, bit5, bit6,
				bit7);
	}

}
