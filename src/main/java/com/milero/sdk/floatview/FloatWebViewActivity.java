/*
 * Hosts a full-screen WebView that shows a page whose URL and title arrive as intent extras set by
 * createIntent. onCreate sets the layout, and findView wires the title bar, creates the WebView
 * through initWebView, and then loads the URL with loadUrl. loadUrl attaches a fixed referer,
 * either as a header or through a script redirect. Pages call back into the app through a
 * JavaScript object named YpUtil. Its methods run off the main thread, so they post messages to
 * WebHandler, which shows bind-phone or real-name dialogs, or copies a string to the clipboard and
 * opens another app.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

public class FloatWebViewActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = FloatWebViewActivity.class.getSimpleName();
    private static final String APP_CACHE_DIRNAME = "/webcache";

    private String mUrl;
    private String mTitle;
    private TextView mTextView;
    private WebView mWebView;
    private LinearLayout webviewLayout;
    private Handler mHandler;


    /**
     * Message codes shared by the JavaScript bridge, which sends them, and WebHandler, which
     * receives them; codes 1 and 2 also choose the dialog variant in showDialog.
     */
    public static final int CODE_SHOWBINDPHONE = 1;
    public static final int CODE_SHOWIDAUTH = 2;
    public static final int CODE_JUMP_TO_WX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId(this, "ppa_webview_float_acticity"));
        Intent intent = getIntent();

        // Both extras are written by createIntent; the title is shown as-is in the bar and the URL
        // is the first page loaded.
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");

        // Creates the WebView and starts the first load, so setContentView must already have run
        // for its findViewById calls to succeed.
        findView();
        mHandler = new WebHandler(this);
    }

    /**
     * Static nested class, so it keeps only the explicit Activity reference; bound to the main
     * looper, so handleMessage runs on the UI thread even when messages come from the JavaScript
     * bridge thread.
     */
    public static class WebHandler extends Handler {

        Activity activity;

        public WebHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 both lead to a confirmation dialog; code 3 expects msg.obj to hold the
            // string passed to jumpwx.
            if (msg.what == CODE_SHOWBINDPHONE) {
                showDialog("未绑定手机", "您未绑定手机，不能提现，是否前往绑定", CODE_SHOWBINDPHONE);

            } else if (msg.what == CODE_SHOWIDAUTH) {
                showDialog("未实名认证", "您未实名认证，不能提现，是否前往实名认证", CODE_SHOWIDAUTH);
            } else if (msg.what == CODE_JUMP_TO_WX) {
                // 复制到剪切板
                String wx = (String) msg.obj;
                copyToClipboard(activity, wx);
                // 拉起微信
                PackageManager packageManager = activity.getPackageManager();
                // getLaunchIntentForPackage returns null when that package is not installed, and
                // then only the clipboard copy takes effect.
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        }

        // 提示用户绑定手机，实名认证
        private void showDialog(String title, String content, final int type) {

            // Two-button dialog: left only dismisses; right dismisses and then constructs the
            // bind-phone view for CODE_SHOWBINDPHONE or the real-name view for CODE_SHOWIDAUTH.
            // Any other type gets the bind label and no action on the right button.
            CommonDialog dialog = new CommonDialog(activity, title, content);
            dialog.setLeftButtonText("取消");
            dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            String rightText = "前往绑定";
            if (type == CODE_SHOWIDAUTH) {
                rightText = "前往认证";
            }
            dialog.setRightButtonText(rightText);
            // 右边的是前往绑定或认证
            dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (type == CODE_SHOWBINDPHONE) {
                        new FloatWindowViewPersonBind(activity);
                    } else if (type == CODE_SHOWIDAUTH) {
                        // 个人中心的 实名认证
                        new FloatWindowViewPersonRealname(activity);
                    }

                }
            });
            dialog.show();
        }
    }

    /**
     * initWebView must run first so that the loadUrl call at the end has a WebView to use; if
     * creation failed, loadUrl returns without doing anything.
     */
    private void findView() {
        initWebView();

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "strategy_layout"));
        relativeLayout.setVisibility(View.VISIBLE);
        LinearLayout backLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "strategy_layout_back"));

        backLayout.setOnClickListener(this);
        mTextView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
        mTextView.setText(mTitle);
        // The close label and the back area both just finish the activity; in-page history is
        // handled only by the system back key.
        TextView closeTextView = (TextView) findViewById(ResourceUtil.getId(this, "close"));
        closeTextView.setOnClickListener(this);

        loadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.dwithLine("float web activity finish");
        // The null check covers the case where WebView construction failed in initWebView.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mHandler = null;
    }

    private void initWebView() {
        webviewLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "webviewLayout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // WebView construction may throw at runtime; on failure the method shows a toast and
        // returns with mWebView still null, which loadUrl, onClick and onBackPressed all check.
        try {
            mWebView = new WebView(this); // 获取webview
        } catch (Exception e) {
            e.printStackTrace();
            SdkCore.get().showToast("webview 初始化失败");
            return;
        }

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webviewLayout.addView(mWebView, params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 关闭安全浏览
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        mWebView.getSettings().setJavaScriptEnabled(true); // 支持js

        // 渲染优先级设为高
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE fetches every page from the network instead of the cache, so reloads show
        // current server data.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存模式
        mWebView.setVisibility(View.VISIBLE);


        // 点击链接不会在新的设备上打开，而是在此窗口浏览
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url=" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击链接时,强制使用当前WebView加载
                if (url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // 设置WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once without showing anything, so a page script
                // waiting on alert() continues immediately.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        // Exposed to page scripts under the name YpUtil. These methods run on a WebView background
        // thread, so they touch no views and hand all UI work to mHandler.
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public boolean canExtract() {
                // Checks the user in order: the phone-binding flag first, then the real-name flag,
                // and each must equal 1. For example, a bound phone with is_idauth 0 posts
                // CODE_SHOWIDAUTH and returns false. The page gets the boolean at once, while the
                // dialog appears later on the main thread.
                if (AccountManager.get().getUser().getIs_bindphone() != 1) {
                    mHandler.sendEmptyMessage(CODE_SHOWBINDPHONE);
                    return false;
                } else if (AccountManager.get().getUser().getIs_idauth() != 1) {
                    mHandler.sendEmptyMessage(CODE_SHOWIDAUTH);
                    return false;
                }
                return true;
            }

            @JavascriptInterface
            public void jumpwx(String wx) {
                // Message.obtain takes a message from the pool; the string travels in obj to
                // WebHandler's CODE_JUMP_TO_WX branch.
                Message msg = Message.obtain();
                msg.what = CODE_JUMP_TO_WX;
                msg.obj = wx;
                mHandler.sendMessage(msg);
            }

        }, "YpUtil");
    }


    @Override
    public void onClick(View v) {
        // IDs are resolved by name at runtime through ResourceUtil, so they are compared in an if
        // chain rather than a switch on constants.
        if (v.getId() == ResourceUtil.getId(this, "strategy_layout_back")) {  //攻略后退按钮
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "refresh")) {  //刷新按钮
            if (mWebView != null) {
                // Reloads the current page with the same settings; nothing happens if the WebView
                // was never created.
                mWebView.reload();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "close")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, FloatWebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the activity from any Context, such as the
        // float window's, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    public void loadUrl(String url) {
        if (mWebView == null) {
            return;
        }
        // The same referer is used for every load, including links followed through
        // shouldOverrideUrlLoading.
        String refer = "http://gw.example";

        // 4.4.3 / 4.4.4 通过脚本跳转加载，其余版本带 Referer 直接加载
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            // The redirect script runs inside a document whose base URL is the referer, so the
            // navigation it starts comes from that origin; String.format puts the target URL into
            // the script's href string.
            String html = "<script>window.location.href=\"%s\";</script>";
            html = String.format(html, url);
            mWebView.loadDataWithBaseURL(refer, html, "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refer);
            mWebView.loadUrl(url, extraHeaders);// 加载地址
        }
    }

    // 点击返回，返回上一级页面，而不是直接关闭活动
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //复制文本到剪切板
    private static void copyToClipboard(Activity context, String text) {
        // Replaces the current primary clip with a plain-text clip; the label only describes the
        // clip and is not part of the copied text.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个新的文本clip对象
        ClipData clipData = ClipData.newPlainText("拷贝微信公众号", text);
        // 把clip对象放在clipboardmanager中
        clipboardManager.setPrimaryClip(clipData);
    }
}
