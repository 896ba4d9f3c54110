/*
 * Orders ConfigEntry items with checked entries before unchecked ones, and entries with the same
 * checked state by the natural ordering of their keys.
 */
package com.ixdafen.rxdrone.util;

import com.ixdafen.rxdrone.bean.ConfigEntry;

import java.util.Comparator;

public class DirectoryFirstComparator implements Comparator<ConfigEntry> {

    @Override
    public int compare(ConfigEntry lhs, ConfigEntry rhs) {
        if (lhs.checked && !rhs.checked) {
            return -1000;
        }
        if (!lhs.checked && rhs.checked) {
            return 1000;
        }

        return lhs.key.compareTo(rhs.key);
    }
}
