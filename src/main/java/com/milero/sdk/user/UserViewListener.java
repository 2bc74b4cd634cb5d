package com.milero.sdk.user;

import com.milero.sdk.bean.UserInfo;

/**
 * Implemented by the account screen host: swaps the shown view and takes login results.
 */
public interface UserViewListener {

    /**
     * Shows the view for viewIndex, handing data on to it.
     */
    void OnReplaceView(UserViewEnum viewIndex, Object data);

    void onLoginFail(Object obj);

    void onLoginSuccess(UserInfo info);
}
