/*
 * Reports a user behavior event to the main server. uploadDataZLC signs the app, user, device and
 * time fields and POSTs them through RequestHelper with no activity, so no wait dialog is shown.
 */
package com.milero.sdk.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestUtil {


    public static void uploadDataZLC(Context context, int behaviorType) {


        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("apitype", "user_collection");
        paramsMap.put("app_id", SdkCore.get().getAppInfo().getAppId());
        paramsMap.put("user_id", AccountManager.get().getUid());
        paramsMap.put("bt", behaviorType);
        paramsMap.put("di", DeviceUtil.getUniqueID(context));
        // Seconds since the epoch, stored as a long, unlike the string time in RequestHelper's
        // announcement request.
        paramsMap.put("time", System.currentTimeMillis() / 1000);


        // Added last, so the map passed to createSign holds every other field but not the sign
        // itself.
        paramsMap.put("sign", CommonRequestInfo.createSign(paramsMap));

        // The request tag is empty, so apitype arrives as an empty string in onSucceed.
        RequestHelper.createRequest(paramsMap, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String apitype, String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // A body that is not JSON or lacks ret throws here; HttpRequest's success runnable
                // catches the exception and still calls onFinish.
                if (jsonObject.getInteger("ret") == 0) {
                    if (AccountManager.get().getUser() != null) {
                        // The is_idauth flag is set to 1 only when ret is 0 and the current user
                        // is non-null.
                        AccountManager.get().getUser().setIs_idauth(1);
                    }
                    LogUtil.d("上报中宣部成功");
                } else {
                    LogUtil.d("上报中宣部失败:" + jsonObject.getString("msg"));
                }

            }

            @Override
            public void onFailed(int what, String errorMsg) {

                LogUtil.d("上报中宣部失败,请求异常");

            }
        });

    }
}
