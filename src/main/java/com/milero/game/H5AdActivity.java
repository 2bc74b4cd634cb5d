package com.milero.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Full-screen official site (config ad_h5_site) whose close button appears after the set seconds.
 */
public class H5AdActivity extends Activity {
    private WebView mWebView;
    private Button mCloseButton;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this view instead of leaving for a browser.
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCloseButton = new Button(this);
        mCloseButton.setText("关闭");
        mCloseButton.setTextColor(Color.WHITE);
        mCloseButton.setBackgroundColor(0x99000000);
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(mCloseButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setContentView(root);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SHOW_SITE_CLOSE) {
                    mCloseButton.setVisibility(View.VISIBLE);
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(H5GameActivity.HANDLER_MESSAGE_CODE_SHOW_SITE_CLOSE,
                H5GameActivity.siteInfo.getShowCloseBtnTime() * 1000L);
        mWebView.loadUrl(H5GameActivity.siteInfo.getSiteUrl());
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
