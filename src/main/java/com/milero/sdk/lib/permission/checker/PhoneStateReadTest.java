/*
 * Probes phone-state access: devices without the telephony feature, or whose phone type is NONE,
 * pass outright, while a real phone passes only if the device ID or the subscriber ID comes back
 * non-empty.
 */
package com.milero.sdk.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

class PhoneStateReadTest implements PermissionTest {
    private Context mContext;

    PhoneStateReadTest(Context context) {
        mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        boolean telephony = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (!telephony) {
            return true;
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            // Either identifier alone is enough; both null or empty gives false.
            return !TextUtils.isEmpty(telephonyManager.getDeviceId()) || !TextUtils.isEmpty(telephonyManager.getSubscriberId());
        }

        return true;
    }
}
