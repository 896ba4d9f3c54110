/*
 * A single-method callback that receives one value of type T.
 */
package com.ixdafen.rxdrone.util.callback;

public interface Consumer<T> {

    void accept(T object);

}
