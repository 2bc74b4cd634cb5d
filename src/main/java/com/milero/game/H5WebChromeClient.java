package com.milero.game;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The game WebView's chrome client; X5's default handling is all the game needs.
 */
public class H5WebChromeClient extends WebChromeClient {

    public H5WebChromeClient(H5GameActivity activity) {
    }
}
