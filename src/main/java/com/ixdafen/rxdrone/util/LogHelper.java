/*
 * Static helpers that pass a message or string resource id straight to the same external call, so
 * several of them behave identically. init ignores a null application, and showToastInDefaultStyle
 * first passes a new instance of another external class before the text.
 */
package com.ixdafen.rxdrone.util;

import android.app.Application;

public class LogHelper {
    public static void init(Application context) {
        if (context == null) return;
        c.a.a.m.a(context);
    }

    public static void showToastInDefaultStyle(String text) {
        c.a.a.m.a(new c.a.a.q.a());
        c.a.a.m.a(text);
    }

    public static void showToast(String text) {
        c.a.a.m.a(text);
    }

    public static void showToast(int resId) {
        c.a.a.m.a(resId);
    }

    public static void showLongToast(String text) {
        c.a.a.m.a(text);
    }

    public static void showMessage(String text) {
        c.a.a.m.a(text);
    }

    public static void showNotice(String text) {
        c.a.a.m.a(text);
    }
}
