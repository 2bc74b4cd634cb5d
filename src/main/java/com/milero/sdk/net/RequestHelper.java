/*
 * Builds the server requests the SDK makes, pairing each HttpRequest with a new
 * HttpResponseListener. The announcement call signs a time and an app id and sends them as a GET
 * without a dialog. Every createRequest overload fills in defaults and ends in
 * createRequestAndSend, which POSTs the map as encrypted JSON. A non-cancelable wait dialog is
 * shown when an activity is supplied.
 */
package com.milero.sdk.net;

import android.app.Activity;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.param.CommonRequestInfo;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 接口请求封装类
 *
 */

public class RequestHelper {

    /**
     * 获取游戏公告
     */
    public static void createAnnouncementRequest(HttpListener httpListener) {
        HashMap<String, Object> map = new HashMap<>();

        // Seconds since the epoch, stored as a string.
        String time = "" + System.currentTimeMillis() / 1000;
        map.put("time", time);
        map.put("app_id", SdkCore.get().getAppInfo().getAppId());
        // The sign is computed over time and app_id only, because it is put into the map after
        // createSign returns.
        map.put("sign", CommonRequestInfo.createSign(map));

        HttpRequest httpRequest = new HttpRequest(new HttpResponseListener(null, httpListener, false, false));

        httpRequest.get(HttpConstants.Announcement(), map);
    }



    public static void createRequest(Map<String, Object> body) {

        createRequest(HttpConstants.SERVER(), body, "", null, null);
    }


    public static void createRequest(Map<String, Object> body, HttpListener listener) {

        createRequest(HttpConstants.SERVER(), body, "", null, listener);
    }



    /**
     * apitype becomes the request tag and comes back as the apitype argument of
     * HttpListener.onSucceed.
     */
    public static void createRequest(Map<String, Object> body, String apitype, HttpListener listener) {
        createRequest(HttpConstants.SERVER(), body, apitype, null, listener);
    }

    public static void createRequest(Activity activity, Map<String, Object> body, String apitype, HttpListener listener) {
        createRequest(HttpConstants.SERVER(), body, apitype, activity, listener);
    }


    /**
     * canCancel is fixed to false and isLoading to true, so the dialog appears whenever activity
     * is non-null and cannot be dismissed with the back key.
     */
    public static void createRequest(String url, Map<String, Object> body, String apitype, Activity activity, HttpListener listener) {
        createRequestAndSend(url, body, apitype, activity, listener, false, true);
    }



    private static void createRequestAndSend(String url, Map<String, Object> bodyContent, String apitype,
                                             Activity activity, HttpListener listener,
                                             boolean canCancel, boolean isLoading) {

        HttpRequest httpRequest = new HttpRequest(new HttpResponseListener(activity, listener, canCancel, isLoading));
        httpRequest.post(url, bodyContent, apitype);

    }

}
