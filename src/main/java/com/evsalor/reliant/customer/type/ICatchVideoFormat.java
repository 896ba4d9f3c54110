/*
 * Holds the description of one video stream and round-trips most of it through JSON. fromString
 * parses ten fields into a new instance, and toString writes those same ten keys back. The csd_0
 * and csd_1 byte arrays and their sizes are set only through their paired setters. They never
 * appear in the JSON, so a parsed instance always has them null and zero.
 */
package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

public class ICatchVideoFormat {
	public static final int DEFAULT_VIDEO_STREAM_NO = 0;
	private int streamNo;
	private int streamType;
	private String mineType;
	private int codec;
	private int videoW;
	private int videoH;
	private int bitrate;
	private int frameRate;
	private int durationUs;
	private int maxInputSize;
	private byte[] csd_0 = null;
	private byte[] csd_1 = null;
	private int csd_0_size = 0;
	private int csd_1_size = 0;

	public ICatchVideoFormat() {

	}

	
	/**
	 * Fields not passed here, including streamNo, streamType and mineType, stay at 0 or null until
	 * their setters are called.
	 */
	public ICatchVideoFormat(int codec, int videoW, int videoH, int frameRate) {
		this.codec = codec;
		this.videoW = videoW;
		this.videoH = videoH;
		this.frameRate = frameRate;
	}

	/**
	 * Returns null when the string is not valid JSON or any of the ten keys is missing or of the
	 * wrong type. All keys are read before an object is built, so a failure never yields a partly
	 * filled instance.
	 */
	public static ICatchVideoFormat fromString(String json){
		int streamNo, streamType , codec ;
		int videoW, videoH, bitrate, frameRate, durationUs, maxInputSize;
		String mineType;
		try {
			JSONObject jsonObject = new JSONObject(json);
			streamNo = jsonObject.getInt("streamNo");
			streamType = jsonObject.getInt("streamType");
			mineType = jsonObject.getString("mineType");
			codec = jsonObject.getInt("codec");
			videoW = jsonObject.getInt("videoW");
			videoH = jsonObject.getInt("videoH");
			bitrate = jsonObject.getInt("bitrate");
			frameRate = jsonObject.getInt("frameRate");
			durationUs = jsonObject.getInt("durationUs");
			maxInputSize = jsonObject.getInt("maxInputSize");

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// Setters are used instead of the four-argument constructor because it covers only four of
		// the ten parsed fields.
		ICatchVideoFormat video = new ICatchVideoFormat();
		video.setStreamNo(streamNo);
		video.setStreamType(streamType);
		video.setMineType(mineType);
		video.setCodec(codec);
		video.setVideoW(videoW);
		video.setVideoH(videoH);
		video.setBitrate(bitrate);
		video.setFrameRate(frameRate);
		video.setDurationUs(durationUs);
		video.setMaxInputSize(maxInputSize);

		return  video;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getCodec() {
		return codec;
	}

	public byte[] getCsd_0() {
		return csd_0;
	}

	public int getCsd_0_size() {
		return csd_0_size;
	}

	public byte[] getCsd_1() {
		return csd_1;
	}

	public int getCsd_1_size() {
		return csd_1_size;
	}

	public int getDurationUs() {
		return durationUs;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getMaxInputSize() {
		return maxInputSize;
	}

	public String getMineType() {
		return mineType;
	}

	public int getStreamNo() {
		return streamNo;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getVideoH() {
		return videoH;
	}

	public int getVideoW() {
		return videoW;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setCodec(int codec) {
		this.codec = codec;
	}

	/**
	 * The size is stored apart from the array and is not compared with its length, so callers must
	 * keep the two consistent themselves.
	 */
	public void setCsd_0(byte[] csd_0, int csd_0_size) {
		this.csd_0 = csd_0;
		this.csd_0_size = csd_0_size;
	}

	public void setCsd_1(byte[] csd_1, int csd_1_size) {
		this.csd_1 = csd_1;
		this.csd_1_size = csd_1_size;
	}

	public void setDurationUs(int durationUs) {
		this.durationUs = durationUs;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setMaxInputSize(int maxInputSize) {
		this.maxInputSize = maxInputSize;
	}

	public void setMineType(String mineType) {
		this.mineType = mineType;
	}

	public void setStreamNo(int streamNo) {
		this.streamNo = streamNo;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setVideoH(int videoH) {
		this.videoH = videoH;
	}

	public void setVideoW(int videoW) {
		this.videoW = videoW;
	}


	/**
	 * The output parses back through fromString with the same ten keys. Returns null if any put
	 * throws.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("streamNo", streamNo);
			jsonObject.put("streamType", streamType);
			// A null mineType is written as none/none so the key is always present and fromString
			// can read it. The parsed value is then that string, not null.
			jsonObject.put("mineType", mineType == null ? "none/none" : mineType);
			jsonObject.put("codec", codec);
			jsonObject.put("videoW", videoW);
			jsonObject.put("videoH", videoH);
			jsonObject.put("bitrate", bitrate);
			jsonObject.put("frameRate", frameRate);
			jsonObject.put("durationUs", durationUs);
			jsonObject.put("maxInputSize", maxInputSize);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}
}
