/*
 * Static readers with no shared state except in getUniqueID, which stores its fallback id in the
 * file named by SharePrefUtil.PREF_NAME, so both classes read and write the same preference file.
 * Telephony and package lookups go through the private getTelephonyManager and getPackageInfo
 * helpers, which turn a null context or any exception into null for the public methods to map to
 * "" or 0.
 */
package com.milero.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device and app facts for requests and the page. No method throws; an id that cannot be read
 * (no permission, no service, null context) comes back as "".
 */
public class DeviceUtil {
    /**
     * Key under which getUniqueID keeps its generated fallback id in the shared preference file.
     */
    private static final String KEY_DEVICE_UUID = "key_device_uuid";

    public static boolean isLandscape(Context context) {
        // A null context is reported as portrait.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Settings.Secure.ANDROID_ID, or, when the device has none, a random UUID generated once and
     * kept in the SDK's preferences.
     */
    public static synchronized String getUniqueID(Context context) {
        // The method is synchronized so two first calls in the process cannot each generate and
        // save a different fallback id.
        if (context == null) {
            return "";
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty ANDROID_ID, including one whose read threw, falls through to the stored
        // fallback.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(SharePrefUtil.PREF_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            // Removing the dashes turns the 36-character UUID string into 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is saved before it is returned and later
            // calls read it back instead of generating a new one.
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        try {
            // From API 26 getImei is used, below it getDeviceId; a missing permission throws
            // SecurityException, which is caught and reported as "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        try {
            // Unlike getImei, this calls getDeviceId at every API level.
            String id = tm.getDeviceId();
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        try {
            String serial = tm.getSimSerialNumber();
            return serial != null ? serial : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // The Wi-Fi service is taken from the application context rather than the given one.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            // No connection info, or no address in it, yields "".
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    public static String getSystemModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the context is null or the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        // The null check comes first so Utils is never handed a null context.
        return Utils.getPackageName(context);
    }

    /**
     * True when the build properties are those of a known emulator image.
     */
    public static boolean isEmulator(Context context) {
        // Null Build fields become "" so the string tests below cannot throw.
        String fingerprint = nullToEmpty(Build.FINGERPRINT);
        String model = nullToEmpty(Build.MODEL);
        String manufacturer = nullToEmpty(Build.MANUFACTURER);
        String brand = nullToEmpty(Build.BRAND);
        String device = nullToEmpty(Build.DEVICE);
        String product = nullToEmpty(Build.PRODUCT);
        String hardware = nullToEmpty(Build.HARDWARE);
        // Any single match returns true, for example a hardware value of "ranchu" alone; only the
        // brand and device test needs two fields, both starting with "generic".
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.equals("sdk")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86");
    }

    private static String nullToEmpty(String s) {
        return s != null ? s : "";
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        // Any exception from the service lookup is treated the same as having no service.
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 fetch only the basic package info, which is enough for versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
