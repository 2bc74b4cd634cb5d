/*
 * Builds signed register requests, one with an empty code and one with a phone verification code.
 * Otherwise the two maps are the same: each holds the name and the salted MD5 of the password over
 * the common fields.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterRequestInfo {
	
	public static Map<String, Object> buildParams(Context context, String username, String passwd) {
		
		Map<String,Object> params = new HashMap<String,Object>();		
		String nonce_str = System.currentTimeMillis()/1000+"";	
		
		CommonRequestInfo.addParams(params, context, nonce_str, "");
		
		params.put("apitype", "register");
		params.put("name", username);
		params.put("passwd", MD5.md5sum(passwd+CommonRequestInfo.LOGIN_SESSION_SALT));
		// code is kept even when empty, so both variants carry the same keys; the empty value adds
		// nothing to the signed string.
		params.put("code", "");
		params.put("sign", CommonRequestInfo.createSign(params));
		
		return params;		
	}

	public static Map<String, Object> buildPhoneParams(Context context, String username, String passwd, String phoneCode) {
		
		Map<String,Object> params = new HashMap<String,Object>();		
		String nonce_str = System.currentTimeMillis()/1000+"";		
		
		CommonRequestInfo.addParams(params, context, nonce_str, "");

		params.put("apitype", "register");
		params.put("name", username);
		params.put("passwd", MD5.md5sum(passwd+CommonRequestInfo.LOGIN_SESSION_SALT));
		params.put("code", phoneCode);
		params.put("sign", CommonRequestInfo.createSign(params));
		
		return params;
	}
}
