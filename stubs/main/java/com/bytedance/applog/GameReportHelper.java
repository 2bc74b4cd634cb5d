// Stand-in for the ByteDance AppLog SDK's GameReportHelper (not served by any registry here):
// records each game event it is told into AppLog.EVENTS so the project's reports can be checked.
package com.bytedance.applog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    /** Records "login:&lt;method&gt;:&lt;success&gt;". */
    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.record("login:" + method + ":" + isSuccess);
    }

    /** Records "register:&lt;method&gt;:&lt;success&gt;". */
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register:" + method + ":" + isSuccess);
    }

    /**
     * Records "purchase:&lt;type&gt;:&lt;name&gt;:&lt;id&gt;:&lt;num&gt;:&lt;channel&gt;:&lt;currency&gt;:&lt;success&gt;:&lt;amount&gt;".
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.record("purchase:" + contentType + ":" + contentName + ":" + contentId + ":"
                + contentNumber + ":" + paymentChannel + ":" + currency + ":" + isSuccess + ":"
                + currencyAmount);
    }
}
