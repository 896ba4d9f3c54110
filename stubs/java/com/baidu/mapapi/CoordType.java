/* Stand-in for the Baidu Map SDK's CoordType: the coordinate system the SDK's API speaks. */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
