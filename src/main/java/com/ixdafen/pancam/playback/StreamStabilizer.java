/*
 * Keeps the stabilization interface given at construction, along with a tag made from the class's
 * simple name.
 */
package com.ixdafen.pancam.playback;

import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;

/**
 * Stablization 画面稳定接口。
 */
public class StreamStabilizer {

    private final String tag = StreamStabilizer.class.getSimpleName();

    private ICatchIStreamStablization stabilization;

    public StreamStabilizer(ICatchIStreamStablization stabilization) {
        this.stabilization = stabilization;
    }
}
