/*
 * Supplies what every request builder here shares: device, app and channel fields, an MD5
 * signature over a map, and an MD5 login token derived from a password. Builders call addParams
 * first, then add their own keys, then call createSign last. The signature covers only the keys
 * present at that moment, so anything added after sign would go unsigned.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.MD5;
import com.milero.sdk.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonRequestInfo {
    static final String LOGIN_SESSION_SALT = "YOUR_LOGIN_SESSION_SALT";

    /**
     * time is set to nonce_str, which is the same value builders pass to getToken. A null imei or
     * mac becomes an empty string instead of null.
     */
    public static void addParams(Map<String, Object> bodyMap, Context context, String nonce_str,
                                 String userID) {
        String macAddress = DeviceUtil.getMacAddress(context);
        String deviceID = DeviceUtil.getImei(context);
        bodyMap.put("app_id", SdkCore.get().getAppInfo().getAppId());
        bodyMap.put("tag1", Utils.getTag1(context));
        bodyMap.put("tag2", Utils.getTag2(context));
        bodyMap.put("tag3", Utils.getTag3(context));
        bodyMap.put("tag4", Utils.getTag4(context));
        bodyMap.put("time", nonce_str);
        bodyMap.put("ver", 1);
        bodyMap.put("os", "Android");
        bodyMap.put("pkg_name", DeviceUtil.getPackageName(context));
        bodyMap.put("sdk_ver", SdkCore.get().getAppInfo().getSdkVersion());
        bodyMap.put("imei", deviceID != null ? deviceID : "");
        bodyMap.put("oaid", YPApp.moaid);
        bodyMap.put("mac", macAddress != null ? macAddress : "");
        bodyMap.put("device", DeviceUtil.getUniqueID(context));
    }

    // Values concatenated in key order, followed by the app key, then MD5-hashed
    public static String createSign(Map<String, Object> map) {
        List<String> list = new ArrayList<String>(map.keySet());
        Collections.sort(list);

        StringBuilder signinfo = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            String key = list.get(i);
            String value = "";
            Object object= map.get(key);
            // Key names never enter the string, and a null value adds nothing: {b="2", a="1",
            // c=null} yields "12" followed by the app key before hashing.
            if(object!=null){
                value +=map.get(key);
            }

            signinfo.append(value);
        }
        return MD5.md5sum(signinfo + SdkCore.get().getAppInfo().getAppKey());
    }

    public static String getToken(String password, String nonce_str) {
        // The password is salted and hashed first, then hashed again together with app id, app key
        // and nonce_str, so the token changes with the time value.
        String password_str = MD5.md5sum(password + LOGIN_SESSION_SALT);
        String token_str = SdkCore.get().getAppInfo().getAppId()
                + SdkCore.get().getAppInfo().getAppKey() + password_str
                + nonce_str;
        return MD5.md5sum(token_str);
    }

}
