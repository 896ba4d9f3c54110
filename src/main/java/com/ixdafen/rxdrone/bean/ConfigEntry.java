/*
 * A key/value string pair with a checked flag that starts false.
 */
package com.ixdafen.rxdrone.bean;

public class ConfigEntry {
    public String key;
    public String value;
    public boolean checked = false;
}
