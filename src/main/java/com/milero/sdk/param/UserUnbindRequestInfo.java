/*
 * Builds the signed "update" request of type "unbind_phone" over the common fields. It carries the
 * user name, the mobile number in data, and a verification code, the same shape as the bind
 * request except for type.
 */
package com.milero.sdk.param;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UserUnbindRequestInfo {

	public static Map<String, Object> buildParams(Context context, String username, String mobile, String code) {
		
		Map<String,Object> params = new HashMap<String,Object>();		
		String nonce_str = System.currentTimeMillis()/1000 + "";			
		
		CommonRequestInfo.addParams(params, context, nonce_str, "");
		
		params.put("apitype", "update");
		params.put("code", code);
		params.put("data", mobile);
		params.put("name", username);
		params.put("type", "unbind_phone");
		
		params.put("sign", CommonRequestInfo.createSign(params));
		
		
		return params;
	}

}
