package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdafen.rxdrone.ui.MainApplication;

/**
 * Access to the app's SharedPreferences. The default file is named like PreferenceManager's
 * default one (package name + "_preferences"); other files are opened by name. Writes use
 * apply(), so they return before the file is written.
 */
public class PrefsUtil {

    /**
     * The app's default preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Same file as getPrefs.
     */
    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    /**
     * A named preferences file of the application, e.g. "front_view_info".
     */
    public static SharedPreferences getPreferences(String name) {
        return MainApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Saves the SSID of the device network being joined under "current_wifi_ssid".
     */
    public static void putString(Context context, String ssid) {
        putString(context, "current_wifi_ssid", ssid);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
