/*
 * Builds the signed config request from the common fields, the app's version code as pkg_ver, and
 * an empty user_id.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class InitRequestInfo {

    public static Map<String, Object> buildParams(Context context) {

        Map<String, Object> params = new HashMap<String, Object>();
        String nonce_str = System.currentTimeMillis() / 1000 + "";

        CommonRequestInfo.addParams(params, context, nonce_str, "");
        params.put("apitype", "config");
        params.put("pkg_ver", DeviceUtil.getVersionCode(context));
        // An empty user_id still holds its sorted slot in the signature but adds no characters.
        params.put("user_id", "");
        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }

}
