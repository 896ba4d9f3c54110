package com.ixdafen.rxdrone.ui.widget.media;

import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

/**
 * Computes a view size from the video size, sample aspect ratio, rotation and scale mode. Call
 * measure first, then read the result through getMeasuredWidth and getMeasuredHeight.
 */
public final class AspectRatioMeasurer {

	private int videoWidth;
	private int videoHeight;
	private int sarNum;
	private int sarDen;
	private int rotation;
	private int measuredWidth;
	private int measuredHeight;
	// 0: fit parent, 1: fill parent, 3: match parent, 4: 16:9 fit parent, 5: 4:3 fit parent, others: wrap content
	private int scaleMode = 0;


	public AspectRatioMeasurer(View view) {
		WeakReference<View> weakView = new WeakReference<View>(view);
	}

	/**
	 * Measure the view.
	 * <p>
	 * {@code (widthSpec, heightSpec)} should be from the view's onMeasure(int,
	 * int) method.
	 *
	 * @param widthSpec  int from the view.
	 * @param heightSpec int from the view.
	 */
	public void measure(int widthSpec, int heightSpec) {
		int width;
		int height;

		// For 90 and 270 the specs are swapped, so every size below, and the stored result, is in
		// video orientation rather than view orientation.
		if (rotation == 90 || rotation == 270) {
			int tmp = widthSpec;
			widthSpec = heightSpec;
			heightSpec = tmp;
		}

		// These are computed before the mode checks but used only when the video size is not known
		// yet.
		int imprecise_width = View.getDefaultSize(videoWidth, widthSpec);
		int imprecise_height = View.getDefaultSize(videoHeight, heightSpec);

		if (scaleMode != 3) {
			if (videoWidth > 0 && videoHeight > 0) {
				int w = MeasureSpec.getMode(widthSpec);
				width = MeasureSpec.getSize(widthSpec);
				int h = MeasureSpec.getMode(heightSpec);
				height = MeasureSpec.getSize(heightSpec);
				int widthSize = width;
				int heightSize = height;

				if (w == MeasureSpec.AT_MOST && h == MeasureSpec.AT_MOST) {
					float specAspectRatio = (float) width / (float) height;
					float displayAspectRatio;
					switch (scaleMode) {
						case 4:
							displayAspectRatio = 16.0f / 9.0f;
							if (rotation == 90 || rotation == 270) {
								displayAspectRatio = 9.0f / 16.0f;
							}
							break;
						case 5:
							displayAspectRatio = 4.0f / 3.0f;
							if (rotation == 90 || rotation == 270) {
								displayAspectRatio = 3.0f / 4.0f;
							}
							break;
						default:
							displayAspectRatio = (float) videoWidth / (float) videoHeight;
							if (sarNum > 0 && sarDen > 0) {
								// The sample aspect ratio scales the frame ratio. For example,
								// 720x576 with SAR 16:11 gives 1.25 * 16 / 11, about 1.82.
								displayAspectRatio = displayAspectRatio * sarNum / sarDen;
							}
							break;
					}
					// True when the video is wider than the available box.
					boolean videoStretched = displayAspectRatio > specAspectRatio;
					if (scaleMode == 0 || scaleMode == 1 || scaleMode == 4 || scaleMode == 5) {
						// Fit modes (0, 4, 5) keep the width of a wider video. Fill (1) inverts
						// this, so one side overflows the box. In a 1000x1000 box at 16:9, fit
						// gives 1000x562 and fill gives 1777x1000.
						if (videoStretched == (scaleMode == 1)) {
							// keep the height, derive the width
							width = (int) (height * displayAspectRatio);
						} else {
							// keep the width, derive the height
							height = (int) (width / displayAspectRatio);
						}
					} else {
						// Other modes never grow past the video's own pixel size.
						if (videoStretched) {
							width = Math.min(videoWidth, width);
							height = (int) (width / displayAspectRatio);
						} else {
							height = Math.min(videoHeight, height);
							width = (int) (height * displayAspectRatio);
						}
					}
				} else if (w == MeasureSpec.EXACTLY && h == MeasureSpec.EXACTLY) {
					// the size is fixed
					width = widthSize;
					height = heightSize;

					// for compatibility, we adjust size based on aspect ratio
					if (videoWidth * height < width * videoHeight) {
						width = height * videoWidth / videoHeight;
					} else if (videoWidth * height > width * videoHeight) {
						height = width * videoHeight / videoWidth;
					}
				} else if (w == MeasureSpec.EXACTLY) {
					// only the width is fixed, adjust the height to match aspect ratio if possible
					width = widthSize;
					// The division is safe because videoWidth and videoHeight are checked to be >
					// 0 above.
					height = width * videoHeight / videoWidth;
					if (h == MeasureSpec.AT_MOST && height > heightSize) {
						// couldn't match aspect ratio within the constraints
						height = heightSize;
					}
				} else if (h == MeasureSpec.EXACTLY) {
					// only the height is fixed, adjust the width to match aspect ratio if possible
					height = heightSize;
					width = height * videoWidth / videoHeight;
					if (w == MeasureSpec.AT_MOST && width > widthSize) {
						// couldn't match aspect ratio within the constraints
						width = widthSize;
					}
				} else {
					// neither the width nor the height are fixed, try to use actual video size
					width = videoWidth;
					height = videoHeight;
					if (h == MeasureSpec.AT_MOST && height > heightSize) {
						// too tall, decrease both width and height
						height = heightSize;
						width = height * videoWidth / videoHeight;
					}
					if (w == MeasureSpec.AT_MOST && width > widthSize) {
						// too wide, decrease both width and height
						width = widthSize;
						height = width * videoHeight / videoWidth;
					}
				}
			} else {
				// no size yet, use the default sizes
				width = imprecise_width;
				height = imprecise_height;
			}
		} else {
			// match parent, keep the given specs
			width = widthSpec;
			height = heightSpec;
		}
		measuredWidth = width;
		measuredHeight = height;
	}

	/**
	 * Set video sample aspect ratio.
	 *
	 * @param num int.
	 * @param den int.
	 */
	public void setSampleAspectRatio(int num, int den) {
		sarNum = num;
		sarDen = den;
	}

	/**
	 * Set video size.
	 *
	 * @param w int.
	 * @param h int.
	 */
	public void setVideoSize(int w, int h) {
		videoWidth = w;
		videoHeight = h;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setRotation(int r) {
		rotation = r;
	}

	/**
	 * Returns the measured width of view.
	 *
	 * @return int.
	 */
	public int getMeasuredWidth() {
		return measuredWidth;
	}

	/**
	 * Returns the measured height of view.
	 *
	 * @return int.
	 */
	public int getMeasuredHeight() {
		return measuredHeight;
	}

	/**
	 * Get the scale mode.
	 *
	 * @return int.
	 */
	public int getScaleMode() {
		return scaleMode;
	}

	/**
	 * Set the scale mode.
	 *
	 * @param scaleMode int.
	 */
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

}
