/*
 * Names each account screen. UserActivity compares these constants to pick, reuse and hide
 * screens, and each constant carries its own name as text.
 */
package com.milero.sdk.user;

public enum UserViewEnum {
    LoginView("LoginView"),
    RegisterPhoneView("RegisterPhoneView"),
    RegisterQuickView("RegisterQuickView"),
    RealNameView("RealNameView"),
    SetPasswordView("SetPasswordView"),
    FindPasswordView("FindPasswordView");

    private final String viewString;

    UserViewEnum(String viewBack) {
        viewString = viewBack;
    }

    public String getViewText() {
        return viewString;
    }
}
