package com.milero.sdk.net.okhttp3.client.internal;

public final class Version {
    /**
     * Fixed User-Agent string reported by this bundled client.
     */
    public static String userAgent() {
        return "okhttp/3.11.0";
    }

    private Version() {
    }
}
