package com.milero.sdk.lib.permission.checker;

/**
 * A check that tries to use a permission and tells whether it worked.
 */
interface PermissionTest {

    boolean test() throws Throwable;
}
