package com.ixdafen.rxdrone.icatch.Function.streaming;

public class StreamHandler {

	// Always fails with a NullPointerException.
	public void open() {
		throw null;
	}
}
