package com.milero.sdk.cp;

/**
 * Result code passed to the game through YPSdkListener.
 */
public enum YPCode {
    CODE_SUCCESS,
    CODE_FAIL,
    CODE_CANCEL
}
