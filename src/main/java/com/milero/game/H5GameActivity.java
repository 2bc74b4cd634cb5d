/*
 * Hosts the H5 game in a full-screen WebView and bridges it to YPSdk. onCreate builds the static
 * H5Handler, sets up the WebView with the YpOsUtil JavaScript interface, and then registers an SDK
 * listener. SDK callbacks and page requests become handler messages or javascript: calls into the
 * page's YpUtil object. After a successful init, the handler uses the parsing helpers here to
 * choose a page: a site and mini-game pair, a timed ad game, or the configured main URL.
 * Lifecycle, result and permission events are forwarded to YPSdk one for one.
 */
package com.milero.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.platform.sdk.YPSdk;
import com.milero.game.model.H5GameInfo;
import com.milero.game.model.H5SiteInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.view.dialog.CommonDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tk.rxjh.R;

import java.util.HashMap;

public class H5GameActivity extends Activity {

    static final String TAG = "ypgame";

    /**
     * Message what codes shared with H5Handler and H5WebInterface. The 0x5 group drives page
     * choice and timers, and the 0x6 group maps page requests onto SDK calls.
     */
    public static int
            HANDLER_MESSAGE_CODE_STARTGAME = 0x5001,//开始游戏
            HANDLER_MESSAGE_CODE_AD_H5_TIME = 0x5002,//使用计时器后跳游戏
            HANDLER_MESSAGE_CODE_INIT_FAIL = 0x5003,//初始化失败
            //sdk相关
            HANDLER_MESSAGE_CODE_SDK_INIT = 0x6001,//初始化
            HANDLER_MESSAGE_CODE_SDK_LOGIN = 0x6002,//登录
            HANDLER_MESSAGE_CODE_SDK_LOGOUT = 0x6003,//登出
            HANDLER_MESSAGE_CODE_SDK_ENTER = 0x6004,//进服
            HANDLER_MESSAGE_CODE_SDK_PAY = 0x6005,//支付
            HANDLER_MESSAGE_CODE_SDK_UPGRADE = 0x6006,//升级
            HANDLER_MESSAGE_CODE_SHOW_SITE = 0x6007,//展示官网
            HANDLER_MESSAGE_CODE_SHOW_SITE_CLOSE = 0x6008;//隐藏官网

    /**
     * Appended to getFilesDir() to form the single directory used for both the WebView database
     * path and the app cache path.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    //webview对象
    WebView mWebView;

    private LinearLayout mNetWorkLayout;
    private TextView closeTextView;
    private ImageView refreshImageView;
    private TextView mTextView;

    private LinearLayout webviewLayout;

    /**
     * Raised only when the ad game dialog switches to the main URL; nothing in this class reads
     * it.
     */
    boolean needClearHistory = false;


    /**
     * Static so H5WebInterface and H5Handler can post to it without a reference to the activity;
     * each run of onCreate replaces it.
     */
    static H5Handler mHandler;

    public static JSONObject ConfigContent = null;
    private FragmentManager fragmentManager;
    private String mUrl;
    private String mTitle;
    /**
     * gameInfo and siteInfo are filled by isShowAdGame and isShowSite and read by H5Handler right
     * after those calls. Each stays null until its check has parsed a config string.
     */
    static H5GameInfo gameInfo;
    static H5SiteInfo siteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏虚拟按键
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
        setContentView(R.layout.activity_main);

        // The handler must exist before initWebView and YPSdk.onCreate, because the JavaScript
        // interface and the init callback both post to it.
        mHandler = new H5Handler(this);
        initWebView();

        YPSdkListener sdkListener = new YPSdkListener() {

            @Override
            public void onInit(YPCode code) {
                if (code == YPCode.CODE_SUCCESS) {
                    LogUtil.e("初始化成功");
                    // Successful init is the only path here that starts loading a page; H5Handler
                    // decides which one.
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_CODE_STARTGAME);
                } else {
                    LogUtil.e("初始化失败");
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_CODE_INIT_FAIL);
                }
            }

            @Override
            public void onLogin(YPCode code, LoginInfo userInfo) {
                if (code == YPCode.CODE_SUCCESS) {
                    // Hands the user id and token to the page's YpUtil.onLogin as two string
                    // arguments by loading a javascript: URL. Cancel and failure are only logged.
                    mWebView.loadUrl(String.format("javascript:YpUtil.onLogin('%s','%s')"
                            , userInfo.getUserId(), userInfo.getToken()));
                } else if (code == YPCode.CODE_CANCEL) {
                    Log.i("ypsdk", "登录取消");
                } else if (code == YPCode.CODE_FAIL) {
                    Log.i("ypsdk", "登录失败");
                }
            }

            @Override
            public void onLogout(YPCode code) {
                if (code == YPCode.CODE_SUCCESS) {
                    Log.e("ypsdk", "登出");
                    mWebView.loadUrl("javascript:YpUtil.onLogout()");
                }
            }

            @Override
            public void onCreateOrder(YPCode code, String cpOrderId) {
                if (code == YPCode.CODE_SUCCESS) {
                    Log.e("yingpai", "下单成功：" + cpOrderId);
                    Toast.makeText(H5GameActivity.this, "下单成功:" + cpOrderId, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPay(YPCode code, String orderId) {
                if (code == YPCode.CODE_SUCCESS) {

                }
            }

            @Override
            public void onQuit(YPCode code, String msg) {
                if (code == YPCode.CODE_SUCCESS) {
                    // finish alone would leave the process running, so System.exit ends it once
                    // the SDK reports a successful quit.
                    H5GameActivity.this.finish();
                    System.exit(0);
                }
            }
        };
        // Registered after the handler and WebView exist, since onInit posts to mHandler and
        // onLogin and onLogout call mWebView.
        YPSdk.get().onCreate(this, sdkListener);

        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // These options reach QbSdk only after initWebView has already constructed the WebView.
        QbSdk.initTbsSettings(map);
    }

    @Override
    protected void onStart() {
        super.onStart();

        YPSdk.get().onStart(H5GameActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        YPSdk.get().onResume(H5GameActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        YPSdk.get().onPause(H5GameActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        YPSdk.get().onStop(H5GameActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        YPSdk.get().onDestroy(H5GameActivity.this);
        // mWebView stays null when its construction in initWebView threw, hence this check.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        YPSdk.get().onNewIntent(H5GameActivity.this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        YPSdk.get().onActivityResult(H5GameActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        YPSdk.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        //显示退出调出UI
        if (YPSdk.get().hadQuitUI()) {
            // When the SDK provides its own quit screen, back is handed to YPSdk.quit. Otherwise a
            // local dialog exits the process on confirm and does nothing on cancel.
            YPSdk.get().quit();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("模拟游戏的退出UI\n确认退出游戏？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            H5GameActivity.this.finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        YPSdk.get().onSaveInstanceState(H5GameActivity.this, outState);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {

        RelativeLayout strategyLayout = (RelativeLayout) findViewById(com.yp.sdk.R.id.strategy_layout);
        // Both views are looked up through the SDK's com.yp.sdk.R ids, so activity_main must
        // contain those ids.
        webviewLayout = (LinearLayout) findViewById(com.yp.sdk.R.id.webviewLayout);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);

        try {
            // If construction fails, the method returns before any settings, clients or interface
            // are attached, leaving mWebView null.
            mWebView = new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mWebView.setVerticalScrollBarEnabled(false); //取消竖向滚动条
        mWebView.setHorizontalScrollBarEnabled(false); //取消横向滚动条

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // Added with the MATCH_PARENT params built above, so the page fills webviewLayout.
        webviewLayout.addView(mWebView, p);


        WebSettings webSettings = mWebView.getSettings();
        // 让WebView支持JavaScript脚本执行
        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置可以支持localStorage
        webSettings.setDomStorageEnabled(true);



        // 应用可以有数据库
        webSettings.setDatabaseEnabled(true);
        // For example, a files dir ending in /files gives a path ending in /files/webcache.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        Log.e(TAG, "cacheDirPath=" + cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath); // 数据库路径
        mWebView.getSettings().setAppCachePath(cacheDirPath); // 缓存路径

        // 关闭 Application H5 Caches 功能
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);

        mWebView.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new H5WebClient(this));
        mWebView.setWebChromeClient(new H5WebChromeClient(this));

        // Exposes H5WebInterface to page scripts as YpOsUtil. Together with the page's YpUtil
        // object, which the SDK listener calls, this forms the two-way bridge.
        mWebView.addJavascriptInterface(new H5WebInterface(this), "YpOsUtil");
    }

    boolean isShowAdGame() {
        String pn = getPackageName();
        String configAdH5Game = H5util.getConfigAdH5Game();
        if ("".equals(configAdH5Game)) {
            return false;
        }
        String[] open = configAdH5Game.split(",");
        if (open.length != 3) {
            return false;
        }

        gameInfo = new H5GameInfo();
        gameInfo.setGameUrl(open[1]);
        gameInfo.setPlayTime(Integer.parseInt(open[2]));

        boolean flag = !TextUtils.isEmpty(gameInfo.getGameUrl()) && gameInfo.getPlayTime() > 0;

        if (flag && H5util.isShowAdH5()) {
            return true;
        }
        return false;
    }

    /**
     * Parses the site config as five comma-separated fields after an ignored first one: mini-game
     * URL, site URL, delay seconds and close-button seconds. On a match it queues SHOW_SITE after
     * delay*1000 ms and returns true; for example, "a,m,s,10,5" waits 10000 ms. Each true call
     * schedules one more display. Empty or wrongly sized input returns false without scheduling
     * anything.
     */
    boolean isShowSite() {
        String configAdH5Site = H5util.getConfigAdH5Site();
        if ("".equals(configAdH5Site)) {
            return false;
        }
        String[] open = configAdH5Site.split(",");
        if (open.length != 5) {
            return false;
        }

        siteInfo = new H5SiteInfo();
        siteInfo.setMiniGameUrl(open[1]);
        siteInfo.setSiteUrl(open[2]);
        siteInfo.setDelayTime(Integer.parseInt(open[3]));
        siteInfo.setShowCloseBtnTime(Integer.parseInt(open[4]));

        //官网展示
        Message m = Message.obtain();
        m.what = HANDLER_MESSAGE_CODE_SHOW_SITE;
        mHandler.sendMessageDelayed(m, siteInfo.getDelayTime()*1000);
        return true;
    }

    void showSite(){
        // Runs when the delayed SHOW_SITE message arrives; the null check covers a siteInfo that
        // was never parsed.
        if(siteInfo!=null){
            H5util.showAd(this);
        }
    }

    /**
     * Shown when the ad game's play time runs out. Only the left button is wired: it loads the
     * main H5 URL and clears, through H5util.setShowAdH5(false), the ad flag that isShowAdGame
     * checks via H5util.isShowAdH5.
     */
    void showJumpToGameDialog() {
        final CommonDialog dialog = new CommonDialog(H5GameActivity.this,
                "将跳转到新游戏", "单机游戏体验完成，将跳转至新游戏", true);
        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog1.dismiss();
                //跳转游戏
                LogUtil.d("left click!");
                H5GameActivity.this.needClearHistory = true;
                H5GameActivity.this.mWebView.loadUrl(H5util.getConfigH5Url());
                H5util.setShowAdH5(false);
            }
        });
        dialog.show();
    }

}
