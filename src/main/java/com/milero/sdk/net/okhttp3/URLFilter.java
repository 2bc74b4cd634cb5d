package com.milero.sdk.net.okhttp3;

import java.io.IOException;
import java.net.URL;

/**
 * Hook that vetoes a URL by throwing IOException.
 */
public interface URLFilter {
    void checkURLPermitted(URL url) throws IOException;
}
