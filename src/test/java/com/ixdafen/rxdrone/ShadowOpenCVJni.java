/*
 * Stand-in, under Robolectric, for the app's native library libopencvjni (stabilizer, detector,
 * stitcher), which no build here has: the library is not loaded, and Robolectric turns the native
 * methods of the instrumented com.nortavel package into ones that return nothing (0, false, null:
 * no stabilized frame, no detection, no stitch). Registered in robolectric.properties.
 */
package com.ixdafen.rxdrone;

import com.nortavel.openCVJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(openCVJni.class)
public class ShadowOpenCVJni {
    /** The class's static block only loads the library. */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
