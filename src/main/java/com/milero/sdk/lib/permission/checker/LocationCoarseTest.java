/*
 * Probes coarse location access: the result is true when the network provider is listed among
 * enabled providers or when the device lacks the network-location feature, and otherwise it is
 * true only if that provider is switched off.
 */
package com.milero.sdk.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

class LocationCoarseTest implements PermissionTest {
    private Context mContext;

    LocationCoarseTest(Context context) {
        mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean networkMethod = locationManager.getProviders(true).contains(LocationManager.NETWORK_PROVIDER);
        if (networkMethod) {
            return true;
        }

        boolean networkDevice = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        if (!networkDevice) {
            return true;
        }

        // Reached only on devices with network location whose provider was not listed as enabled;
        // a disabled provider yields true, an enabled but unlisted one yields false.
        return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
