package com.milero.sdk.cp.listener;

import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;

/**
 * Callbacks from the SDK to the game: init, login, logout, order, pay and quit results.
 */
public interface YPSdkListener {

    void onInit(YPCode code);

    /**
     * info is null when the code is CODE_CANCEL.
     */
    void onLogin(YPCode code, LoginInfo info);

    void onLogout(YPCode code);

    void onCreateOrder(YPCode code, String cpOrderId);

    void onPay(YPCode code, String orderId);

    void onQuit(YPCode code, String msg);
}
