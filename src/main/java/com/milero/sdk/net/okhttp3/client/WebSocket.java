package com.milero.sdk.net.okhttp3.client;

import com.milero.sdk.net.okhttp3.okio.ByteString;

/**
 * The send methods return a boolean, and queueSize reports a long. Factory opens sockets from a
 * Request plus a listener.
 */
public interface WebSocket {
    Request request();

    long queueSize();

    boolean send(String text);

    boolean send(ByteString bytes);

    boolean close(int code, String reason);

    void cancel();

    public interface Factory {
        WebSocket newWebSocket(Request request, WebSocketListener listener);
    }
}
