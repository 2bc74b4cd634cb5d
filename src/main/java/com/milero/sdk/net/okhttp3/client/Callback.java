package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;

/**
 * Async call outcome. onFailure covers transport errors only; an HTTP error status still arrives
 * through onResponse.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
