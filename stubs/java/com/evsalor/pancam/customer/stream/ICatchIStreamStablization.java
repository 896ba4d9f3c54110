/* Stand-in for the camera SDK's stream stabilisation handle. Stabilisation runs on the camera;
 * the handle only exists while a stream runs (see ICatchIPancamVideoPlayback). */
package com.evsalor.pancam.customer.stream;

public class ICatchIStreamStablization {
}
