package com.milero.game;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The game WebView's client: keeps web links in the game view and clears the history after a jump.
 */
public class H5WebClient extends WebViewClient {
    private H5GameActivity activity;

    public H5WebClient(H5GameActivity activity) {
        this.activity = activity;
    }

    /**
     * Web pages stay in this view (with the Referer H5util sends); other schemes go to the system.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            H5util.loadUrl(view, url);
        } else {
            H5util.openBrowser(activity, url);
        }
        return true;
    }

    /**
     * After the jump from the ad mini game the history is cleared once the real game has loaded,
     * so Back cannot return to the mini game.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.needClearHistory) {
            view.clearHistory();
            activity.needClearHistory = false;
        }
    }
}
