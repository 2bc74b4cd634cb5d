/*
 * Holds a fixed log tag and a compile-time debug switch that is off.
 */
package com.milero.sdk.config;

public class Constants {
    public final static String TAG = "YP";
    public final static boolean DEBUG = false;

}
