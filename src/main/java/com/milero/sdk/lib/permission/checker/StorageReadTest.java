/*
 * Probes external storage read access by requiring the storage root to exist, be readable, report
 * a positive modification time and return a non-null listing; failing any step yields false.
 */
package com.milero.sdk.lib.permission.checker;

import android.os.Environment;

import java.io.File;

class StorageReadTest implements PermissionTest {
    @Override
    public boolean test() throws Throwable {
        File file = Environment.getExternalStorageDirectory();
        if (file.exists() && file.canRead()) {
            long timestamp = file.lastModified();
            String[] list = file.list();
            return timestamp > 0 && list != null;
        }

        return false;
    }
}
