/*
 * Builds an outgoing control frame of 13 bytes, or 8 in altMode, and parses replies that start
 * with 0x5A or 0x66. Flag methods edit single elements of the bit arrays of the inherited bytes b1
 * and b2, and buildCommandData copies them after the channel bytes, applying fixedSticks and
 * stickOverride on top of the channels. handleReceivedData turns reply bytes into droneInfo fields
 * and listener callbacks.
 */
package com.ixdafen.gps.protocol;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.rxdrone.util.ByteUtils;

/**
 * StatusCommand — 8-byte control frame with an optional trailing block,
 * parses 0x5A and 0x66 replies.
 */
public class StatusCommand extends ProtocolBase {

	// 保留位
	private byte reserve1 = 0x0;
	private byte reserve2 = 0x0;
	
	private boolean fixedSticks = false;
	private boolean altMode = false;
	private boolean needData = false;

	public StatusCommand(DroneControlListener listener) {
		super(listener);
	}

	/**
	 * Uses element 3 of b1, which land leaves untouched, so the lock survives a landing.
	 */
	public void flightLock(boolean flag) {
		if (flag) {
			byte[] bb = ByteUtils.byteToBits(b1);
			bb[3] = 1;
			b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
					bb[5], bb[6], bb[7]);
		} else {
			byte[] bb = ByteUtils.byteToBits(b1);
			bb[3] = 0;
			b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
					bb[5], bb[6], bb[7]);
		}
	}
	
	public void setAuto(boolean flag) {
		// Sets or clears the 0x4 bit of b1 and keeps every other flag in it.
		b1 = flag ? (byte) (b1 | 0x4) : (byte) (b1 & ~0x4);
	}

	@Override
	public void takeOff() {
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[0] = 1;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	@Override
	public void land() {
		// Clears every element of b1 except 3, dropping the takeOff, heartbeat, state, action and
		// reset flags together.
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[0] = 0;
		bb[1] = 0;
		bb[2] = 0;
		bb[4] = 0;
		bb[5] = 0;
		bb[6] = 0;
		bb[7] = 0;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void Pause() {
		// Clears element 7 of b2, which resume sets; b2 is sent only in the 13-byte frame, so in
		// altMode neither changes what goes out.
		byte[] bb = ByteUtils.byteToBits(b2);
		bb[7] = 0;
		b2 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void setAltMode(boolean flag) {
		altMode = flag;
	}

	@Override
	public void sendHeartbeat() {
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[4] = 1;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	@Override
	public void resume() {
		byte[] bb = ByteUtils.byteToBits(b2);
		bb[7] = 1;
		b2 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void droneAction() {
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[6] = 1;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void resetBuffer() {
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[7] = 1;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void droneState() {
		byte[] bb = ByteUtils.byteToBits(b1);
		bb[5] = 1;
		b1 = ByteUtils.bitsToByte(bb[0], bb[1], bb[2], bb[3], bb[4],
				bb[5], bb[6], bb[7]);
	}

	public void move(int value, int index) {

	}

	public void move(byte command) {

	}

	@Override
	public byte[] buildCommandData() {
		byte[] packet = new byte[13];
		byte sum = (byte) 0x00;
		
		// altMode drops the trailing block by swapping the 13-byte array for an 8-byte one.
		if(altMode) {
			// 短模式
			packet = new byte[8];
		}
		packet[0] = 0x66;
		{
			packet[1] = channelFourByte;
			packet[2] = channelThreeByte;
			packet[3] = channelTwoByte;
			packet[4] = channelOneByte;
			
			
			
			// fixedSticks runs before stickOverride, so an override still wins on packet 1 or 2.
			if (fixedSticks) {
				packet[1] = (byte) 0xD9;
				packet[2] = 0x25;
				packet[3] = 0x25;
				packet[4] = 0x25;
			}
			

			// force a stick channel to its minimum or maximum
			if (stickOverride == 1) {
				packet[1] = 0x00;
			} else if (stickOverride == 2) {
				packet[1] = (byte) 0xFF;
			} else if (stickOverride == 3) {
				packet[2] = 0x00;
			} else if (stickOverride == 4) {
				packet[2] = (byte) 0xFF;
			}
			
			packet[5] = b1;
			
			// XOR over indexes 1 to 5 only: channel bytes 0x10, 0x20, 0x30, 0x40 with b1 0x01 give
			// 0x41.
			sum ^= (packet[1] & 0xFF);
			sum ^= (packet[2] & 0xFF);
			sum ^= (packet[3] & 0xFF);
			sum ^= (packet[4] & 0xFF);
			sum ^= (packet[5] & 0xFF);
			
			packet[6] = (byte) (sum & 0xff);
		}
		packet[7] = (byte) 0x99;
		
		if(altMode) return packet;
		
		// The trailing block has its own XOR over indexes 8 to 10 and ends with 0xA5 instead of
		// 0x99.
		packet[8] = reserve1;
		packet[9] = reserve2;
		packet[10] = b2;
		
		sum = 0;
		sum ^= (packet[8] & 0xFF);
		sum ^= (packet[9] & 0xFF);
		sum ^= (packet[10] & 0xFF);
		{
			packet[11] = (byte) (sum & 0xff);
		}
		packet[12] = (byte) 0xA5;
		return packet;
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
	public void handleReceivedData(byte[] datas) {
		// No length is checked here, so a reply shorter than the highest index its path reads
		// throws ArrayIndexOutOfBoundsException.
		if ((datas[0] & 0xff) == 0x5A) {
			// A 0x5A reply counts only with 0xA5 at index 5; byte 4 codes 1 for land and 2 or 4
			// for the two mode changes.
			if ((datas[5] & 0xff) == 0xA5) {
				if (datas[4] == 0x1) {
					listener.onLand();
				} else if (datas[4] == 0x2) {
					listener.onModeChanged(true,true);
				} else if (datas[4] == 0x4) {
					listener.onModeChanged(true,false);
				}
			}
		} else if (datas[0] == 0x66) {
			if (needData) {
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
			} else if ((datas[1] & 0xff) == 0x3E && (datas[7] & 0xff) == 0x99) {
				// Needs 0x3E at index 1 and 0x99 at index 7; otherwise the frame falls to the last
				// branch, which would read 0x3E as speed 62. onTakeOff fires on each such frame.
				droneInfo.speed = (float) (datas[2] & 0xff);
				byte bN = datas[3];
				byte[] array = ByteUtils.byteToBits(datas[5]);
				if (array[7] == 1) {
					listener.onLand();
				}
				// Edge-triggered: a mode change fires only when element 6 differs from the stored
				// pitchTrim, and its second argument follows the new value.
				if (array[6] != droneInfo.pitchTrim) {
					droneInfo.pitchTrim = array[6];
					if (droneInfo.pitchTrim == 1) {
						listener.onModeChanged(true,true);
					} else {
						listener.onModeChanged(true,false);
					}
				}
				
				listener.onTakeOff();
			} else {
				droneInfo.speed = (float) (datas[1] & 0xff);
				// Bytes 2 and 3 give height in hundredths, so a combined value of 250 stores 2.5.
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
			}
		}
	}

}
