/*
 * Probes fine location access the same way as the coarse check, but keyed on GPS: listing either
 * the GPS or the passive provider among enabled providers gives true, as does a device without GPS
 * hardware; otherwise the result is true only when GPS is switched off.
 */
package com.milero.sdk.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

class LocationFineTest implements PermissionTest {
    private Context mContext;

    LocationFineTest(Context context) {
        mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);

        boolean gpsMethod = providers.contains(LocationManager.GPS_PROVIDER);
        boolean passiveMethod = providers.contains(LocationManager.PASSIVE_PROVIDER);
        if (gpsMethod || passiveMethod) {
            return true;
        }

        boolean gpsDevice = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (!gpsDevice) {
            return true;
        }

        // An enabled GPS provider that was missing from the enabled list yields false.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
