package com.common.base.app.core;

/**
 * App-wide helper of the flight screen. The screen only declares a field of this type, so it has
 * no members yet.
 */
public class AppHelper {
}
