/*
 * Builds two signed request maps tied to the current account: one carrying a money amount under
 * apitype "checkindulege", and one for "check_under_age_action". Each starts from the common
 * device fields, adds the account uid, and puts sign last so the signature covers every other key.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class CheckindulgeRequestInfo {

    public static Map<String, Object> buildParams(Context context,  float money) {

        Map<String, Object> params = new HashMap<String, Object>();

        String nonce_str = System.currentTimeMillis() / 1000 + "";

        CommonRequestInfo.addParams(params, context, nonce_str, "");

        params.put("apitype", "checkindulege");
        params.put("user_id", AccountManager.get().getUid());

        // money is stored as a Float, and the signer turns it into its decimal text, so 6f is
        // signed as "6.0".
        params.put("money", money);

        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }
    public static Map<String, Object> buildCheckUnderAgeParams(Context context) {

        Map<String, Object> params = new HashMap<String, Object>();

        String nonce_str = System.currentTimeMillis() / 1000 + "";

        CommonRequestInfo.addParams(params, context, nonce_str, "");

        params.put("apitype", "check_under_age_action");
        params.put("user_id", AccountManager.get().getUid());


        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }


}
