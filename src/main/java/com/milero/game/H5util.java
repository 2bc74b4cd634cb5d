/*
 * Reads the app id, key and the H5 and ad settings from the SDK's app config map, keeps an
 * ad-display flag in shared preferences, and opens pages in a WebView, an ad activity or a
 * browser. Each config getter fetches the map from SdkCore again on every call, so it reflects the
 * current config. A missing key gives an empty string or 0 rather than null.
 */
package com.milero.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.SharePrefUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class H5util {
    public static  String getAppId(){
        return SdkCore.get().getAppInfo().getAppId();
    }
    public  static  String getAppKey(){
        return SdkCore.get().getAppInfo().getAppKey();
    }
    public static String  getConfigH5Url(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("h5url")) {
            // A key that is present but holds null yields the text "null", because null + ""
            // concatenates.
            return configmap.get("h5url") + "";
        }else {
            return "";
        }
    }
    public static String  getConfigAdH5Url(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("ad_h5_url")) {
            return configmap.get("ad_h5_url") + "";
        }else {
            return "";
        }
    }
    public static int  getConfigAdH5Time(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("ad_h5_time")) {
            // The stored value's text must be a plain integer: "30" gives 30, while "30s" throws
            // NumberFormatException.
            return Integer.parseInt(configmap.get("ad_h5_time")+"");
        }else {
            return 0 ;
        }
    }
    public  static String getConfigAdH5Pkg(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("ad_h5_pkg")) {
            return configmap.get("ad_h5_pkg") + "";
        }else {
            return "";
        }
    }
    public static String  getConfigAdH5Site(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("ad_h5_site")) {
            return configmap.get("ad_h5_site") + "";
        }else {
            return "";
        }
    }
    public static String  getConfigAdH5Game(){
        Map<String, Object> configmap = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if(configmap.containsKey("ad_h5_game")) {
            return configmap.get("ad_h5_game") + "";
        }else {
            return "";
        }
    }

    public static void setShowAdH5(boolean show) {
        SharePrefUtil.putBoolean("is_show_ad_h5", show);
    }

    public static boolean isShowAdH5() {
        // Defaults to true, so the ad shows until setShowAdH5(false) has been stored.
        return SharePrefUtil.getBoolean("is_show_ad_h5", true);
    }

    public static void loadUrl(WebView mWebView ,String url) {
        String refer = "http://gw.h5portal.example";
        // 4.4.3 / 4.4.4 以 refer 为 baseURL，通过脚本跳转
        if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            mWebView.loadDataWithBaseURL(refer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
        } else {
            // Other releases send refer directly as the Referer request header.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refer);//加header 注意安卓版本
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    public static void showAd(Activity activity) {
        Intent intent = new Intent(activity, H5AdActivity.class);
        activity.startActivity(intent);
    }
    /**
     * @desc 唤起浏览器
     * @param context 上下文
     * @param url
     */
    public static void openBrowser(Context context, String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The chooser opens only when some installed activity can handle ACTION_VIEW for this URI;
        // otherwise a short toast is shown and nothing is started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));//由用户选择
        } else {
            Toast.makeText(context.getApplicationContext(),"请下载浏览器",Toast.LENGTH_SHORT).show();
        }
    }
}
