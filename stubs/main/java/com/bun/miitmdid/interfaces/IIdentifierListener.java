// Stand-in for the MSA device-id SDK's IIdentifierListener (not served by any registry here): the
// callback MdidSdkHelper.InitSdk answers through.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
