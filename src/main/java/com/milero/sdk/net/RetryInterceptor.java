package com.milero.sdk.net;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor that runs a request up to executionCount times, waiting retryInterval
 * ms between attempts, while it fails with an IOException or a non-2xx reply.
 */
public class RetryInterceptor implements Interceptor {
    private final int executionCount;
    private final long retryInterval;

    RetryInterceptor(Builder builder) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException lastException = null;
        for (int attempt = 1; ; attempt++) {
            response = null;
            lastException = null;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                lastException = e;
            }
            boolean success = response != null && response.isSuccessful();
            if (success || attempt >= executionCount) {
                break;
            }
            // This attempt is discarded: free its connection before trying again.
            if (response != null) {
                response.close();
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("retry interrupted");
            }
        }
        if (response == null) {
            throw lastException;
        }
        return response;
    }

    /**
     * Builds a RetryInterceptor; by default one attempt and no wait.
     */
    public static class Builder {
        private int executionCount = 1;
        private long retryInterval = 0;

        public Builder() {
        }

        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public RetryInterceptor build() {
            return new RetryInterceptor(this);
        }
    }
}
