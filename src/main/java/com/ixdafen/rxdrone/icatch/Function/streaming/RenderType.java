/*
 * Three render choices for a stream: none, panorama or common.
 */
package com.ixdafen.rxdrone.icatch.Function.streaming;

public enum RenderType {
	NO_RENDER,
	PANORAMA_RENDER,
	COMMON_RENDER
}
