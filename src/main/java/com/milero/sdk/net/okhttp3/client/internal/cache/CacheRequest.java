package com.milero.sdk.net.okhttp3.client.internal.cache;

import com.milero.sdk.net.okhttp3.okio.Sink;

import java.io.IOException;

/**
 * Writes a response body into the cache; abort discards a partial entry.
 */
public interface CacheRequest {
    Sink body() throws IOException;

    void abort();
}
