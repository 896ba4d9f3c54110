/*
 * Connects a MediaEncoder to a SurfaceTextureRecorder that draws into the encoder's input surface
 * on its own thread. The calls must come in order. startRecording creates both objects but starts
 * no thread. setEglContext starts the recorder thread with a shared context. pauseRecording then
 * drains the encoder and posts one draw per call. stopRecording releases the encoder, reports the
 * output path to the listener and stops the recorder thread.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.opengl.EGLContext;

import java.io.IOException;

import pano.control.PanoListener;
import pano.control.record.MediaEncoder;

/** 录制控制管理类 */
public class RecordingController {

	private final String TAG = RecordingController.class.getSimpleName();

	private MediaEncoder muxer;
	private String outputPath = "";
	private SurfaceTextureRecorder surfaceRecorder;

	private Context context;
	private boolean recording;
	private PanoListener listener;

	public RecordingController(Context context) {
		this.context = context;
	}

	/**
	 * frames is passed as the recorder's frame rate, which sets the spacing of presentation
	 * timestamps. If the encoder constructor throws IOException, nothing is assigned and the
	 * recording flag keeps its old value.
	 */
	public void startRecording(int width, int height, int bit, String outputPath, int frames) {
		try {
			muxer = new MediaEncoder(width, height, bit, outputPath);
			surfaceRecorder = new SurfaceTextureRecorder(context, muxer.getInputSurface(), width, height, frames);
			surfaceRecorder.setVideoSize(width, height);
			recording = true;
			this.outputPath = outputPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * True only while the recorder's looper thread is running.
	 */
	public boolean isEncoderActive() {
		if (surfaceRecorder != null) {
			return surfaceRecorder.isRunning();
		}
		return false;
	}

	/**
	 * Passes false to drainEncoder, then asks the recorder thread for a frame. The draw request is
	 * dropped silently until that thread is ready.
	 */
	public void pauseRecording() {
		if (muxer != null) {
			muxer.drainEncoder(false);
		}

		if (surfaceRecorder != null) {
			surfaceRecorder.requestDraw();
		}
	}

	public void releaseSurfaceRecorder() {
		if (surfaceRecorder != null) {
			surfaceRecorder.stopThread();
			surfaceRecorder = null;
		}
	}

	/**
	 * The listener hears onFinished only when an encoder existed to release, and only after it is
	 * released.
	 */
	public void stopRecording() {
		if (muxer != null) {
			muxer.release();
			muxer = null;
			if (listener != null) {
				listener.onFinished(outputPath);
			}
		}

		releaseSurfaceRecorder();
	}

	/**
	 * Clears the recording flag and passes true to drainEncoder.
	 */
	public void resumeRecording() {
		recording = false;
		if (muxer != null) {
			muxer.drainEncoder(true);
		}
	}


	/**
	 * 共享EGL上下文
	 *
	 * @param eglContext EGL上下文
	 */
	public void setEglContext(EGLContext eglContext) {
		// This is where the recorder thread actually starts; the call does nothing if
		// startRecording has not created the recorder.
		if (surfaceRecorder != null) {
			surfaceRecorder.startRecording(eglContext);
		}
	}

	public void setListener(PanoListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(int mode) {
		if (surfaceRecorder != null) {
			surfaceRecorder.requestDisplayMode(mode);
		}
	}

	public void setSurfaceSize(int width, int height) {
		if (surfaceRecorder != null) {
			surfaceRecorder.setSurfaceSize(width, height);
		}
	}
}
