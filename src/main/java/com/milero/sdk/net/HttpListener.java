package com.milero.sdk.net;

/**
 * Result of one SDK request: the reply body with the request's tag, or a failure message.
 */
public interface HttpListener {

    void onSucceed(int what, String tag, String response);

    void onFailed(int what, String errMsg);
}
