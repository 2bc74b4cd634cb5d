/*
 * Builds the signed reset_passwd update request. The new password goes into data as its salted
 * MD5, and token is derived from the same password and the time nonce through getToken.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class UserFindPasswdRequestInfo {
	
    public static Map<String, Object> buildParams(Context context, String username, String passwd,
            String phonecode) {
        Map<String, Object> params = new HashMap<String, Object>();
        String nonce_str = System.currentTimeMillis() / 1000 + "";
        CommonRequestInfo.addParams(params, context, nonce_str, "");
        params.put("apitype", "update");
        params.put("code", phonecode);
        params.put("data", MD5.md5sum(passwd + CommonRequestInfo.LOGIN_SESSION_SALT));
        params.put("name", username);
        // nonce_str must be the same value addParams wrote to time, which is why it is created
        // once above.
        params.put("token",CommonRequestInfo.getToken(passwd, nonce_str));
        params.put("type", "reset_passwd");
        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }

}
