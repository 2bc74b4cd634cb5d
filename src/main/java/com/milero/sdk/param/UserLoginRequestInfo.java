/*
 * Builds the signed login request: the user name in plain text plus a token from getToken instead
 * of the password. The token is tied to the time field through the shared nonce_str.
 */
package com.milero.sdk.param;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UserLoginRequestInfo {
	
    public static Map<String, Object> buildParams(Context context, String username, String passwd) {
        Map<String, Object> params = new HashMap<String, Object>();
      	String nonce_str = System.currentTimeMillis()/1000 + "";
        CommonRequestInfo.addParams(params, context, nonce_str, "");

        params.put("apitype", "login");
        params.put("name", username);

        params.put("token", CommonRequestInfo.getToken(passwd, nonce_str));
        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }

}
