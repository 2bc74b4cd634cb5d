// Stand-in for the MSA device-id SDK's MdidSdkHelper (not served by any registry here): there is no
// device-id service on this host, so it answers "not supported" through the listener, once and
// synchronously, with a supplier whose OAID is empty.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {

    /** The code InitSdk returns: this host's device is not supported by the id service. */
    public static final int NOT_SUPPORTED = 1;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return NOT_SUPPORTED;
    }
}
