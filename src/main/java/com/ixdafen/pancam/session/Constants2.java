/*
 * Defines two public static int fields holding 1 and 2.
 */
package com.ixdafen.pancam.session;

public class Constants2 {

    public static int VALUE_ONE = 1;

    public static int VALUE_TWO = 2;

}
