// Stand-in for the MSA device-id SDK's IdSupplier (not served by any registry here): the handle the
// id service passes back; only the OAID getter is used by the project.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
