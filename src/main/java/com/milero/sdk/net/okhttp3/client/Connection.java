package com.milero.sdk.net.okhttp3.client;

import java.net.Socket;

/**
 * Describes an established connection: route, socket, TLS handshake and protocol.
 */
public interface Connection {
    Route route();

    Socket socket();

    Handshake handshake();

    Protocol protocol();
}
