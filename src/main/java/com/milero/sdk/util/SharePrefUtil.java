/*
 * Each getter and setter resolves the preferences again through getPrefs, so one call may use the
 * application and another the game activity; both open the same named file, since preference files
 * belong to the app, not the context. Writes use apply, which updates memory at once and saves to
 * disk in the background, so a read right after a put already sees the new value.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;

/**
 * The SDK's key-value settings in one SharedPreferences file, reached through the application
 * (or, before it exists, the game activity). With neither, reads give the default and writes
 * are dropped.
 */
public class SharePrefUtil {
    /**
     * Package-private so DeviceUtil can open the same file directly.
     */
    static final String PREF_NAME = "yp_sdk_pref";

    private static SharedPreferences getPrefs() {
        Context context = YPApp.getInstance();
        if (context == null) {
            // The game activity is used only while the application instance is not yet set.
            context = SdkCore.get().getGameActivity();
        }
        if (context == null) {
            // Logged on every call that finds no context, after which the caller returns its
            // default or drops the write.
            LogUtil.e("SharePrefUtil: no context");
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getLong(key, defValue) : defValue;
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }
}
