package com.milero.sdk.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.OrderRequestInfo;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.PayExitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screen: creates the order on the pay server and shows the H5 cashier it answers with.
 */
public class PayActivity extends FragmentActivity {
    private static final String EXTRA_PAYINFO = "payinfo";
    /** pay_type of an H5 order: 0 leaves the way to pay to the cashier page. */
    private static final int PAY_TYPE_H5 = 0;
    private static PayActivity mPayActivity;
    private WebView mWebView;

    /**
     * The Payinfo travels in the intent, so the caller may drop its own reference afterwards.
     */
    public static Intent createIntent(Context context, Payinfo payinfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_PAYINFO, payinfo);
        return intent;
    }

    /**
     * Closes the open pay screen, if any.
     */
    public static void exit() {
        if (mPayActivity != null) {
            mPayActivity.finish();
            mPayActivity = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPayActivity = this;

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages keep the Referer; wallet schemes (weixin://, alipays://) open their app.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    loadPayUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(PayActivity.this, "未安装对应的支付应用");
                    }
                }
                return true;
            }
        });
        setContentView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Payinfo payinfo = (Payinfo) getIntent().getSerializableExtra(EXTRA_PAYINFO);
        Map<String, Object> params = OrderRequestInfo.buildRequestInfo(this, payinfo.getAmount(),
                payinfo.getCpOrderId(), payinfo.getProductName(), PAY_TYPE_H5,
                payinfo.getServerId(), payinfo.getServerName(), payinfo.getRoleId(),
                payinfo.getRoleName(), payinfo.getRoleLevel(), payinfo.getExtend());
        RequestHelper.createRequest(HttpConstants.PAY(), params, "", this, new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject j = JSONObject.parseObject(response);
                if (j.getIntValue("ret") == 0) {
                    YPSdkListener listener = SdkCore.get().getYPSdkListener();
                    if (listener != null) {
                        listener.onCreateOrder(YPCode.CODE_SUCCESS, payinfo.getCpOrderId());
                    }
                    loadPayUrl(j.getJSONObject("data").getString("pay_url"));
                } else {
                    ToastUtil.show(PayActivity.this, j.getString("msg"));
                    finish();
                }
            }

            @Override
            public void onFailed(int what, String errMsg) {
                // May arrive on the HTTP thread; the failure toast is shown by the HTTP layer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Loads a cashier page with the Referer the pay provider expects (config pay_refer), the way
     * H5util.loadUrl does for the game.
     */
    private void loadPayUrl(String url) {
        String refer = Utils.getWxPayRefer();
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            mWebView.loadDataWithBaseURL(refer, "<script>window.location.href=\"" + url + "\";</script>",
                    "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refer);
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void onBackPressed() {
        new PayExitDialog().show(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtil.getAnimId(this, "ppa_activity_enter_anim"),
                ResourceUtil.getAnimId(this, "ppa_activity_exit_anim"));
    }

    /**
     * Leaving the cashier asks SdkCore to check the pending order at once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPayActivity == this) {
            mPayActivity = null;
        }
        SdkCore.get().getHandler().sendEmptyMessage(SdkCore.HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY);
    }
}
