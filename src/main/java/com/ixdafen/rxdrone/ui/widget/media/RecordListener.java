/*
 * Callback interface for recording progress, error messages and frame pixel data.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import java.nio.IntBuffer;

public interface RecordListener {

	void onProgress(int progress);

	void onError(String msg);

	/**
	 * Frame data update
	 */
	void onFrameData(IntBuffer mImageData);


}
