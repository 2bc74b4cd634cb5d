package com.milero.sdk.net.okhttp3.client.internal.cache;

import com.milero.sdk.net.okhttp3.client.Request;
import com.milero.sdk.net.okhttp3.client.Response;

import java.io.IOException;

/**
 * Cache hook used by the client. get looks up a stored response for a request, put stores one,
 * update replaces a cached entry from a network response, and the two track methods record
 * statistics.
 */
public interface InternalCache {
    Response get(Request request) throws IOException;

    CacheRequest put(Response response) throws IOException;

    void remove(Request request) throws IOException;

    void update(Response cached, Response network);

    void trackConditionalCacheHit();

    void trackResponse(CacheStrategy cacheStrategy);
}
