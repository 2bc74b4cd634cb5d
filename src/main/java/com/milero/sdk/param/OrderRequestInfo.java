/*
 * Builds three signed maps for payment. The first is a full order request: the common fields plus
 * amount, product, server and role data. The other two are lighter maps for a coupon page and for
 * currency, carrying only app id, time and user id, plus money and page for coupons. All three
 * read the uid from the account manager and sign last.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class OrderRequestInfo {

    public static Map<String, Object> buildRequestInfo(Context context,
                                                       float money,
                                                       String cp_order, String product_name,
                                                       int pay_type, String serverId, String serverName, String roleId,
                                                       String rolename, int rolelevel, String exinfo) {
        String nonce_str = System.currentTimeMillis() / 1000 + "";
        String user_id = AccountManager.get().getUid();

        Map<String, Object> params = new HashMap<String, Object>();
        CommonRequestInfo.addParams(params, context, nonce_str, user_id);

        params.put("apitype", "open");

        params.put("is_h5_pay", "1");
        params.put("app_data", exinfo);
        params.put("app_order_id", cp_order);
        params.put("desc", product_name);
        // money is sent as text, e.g. 6.0f becomes "6.0", and the signature hashes this same text.
        params.put("money", money + "");
        params.put("pay_type", pay_type);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", rolename);
        params.put("role_level", rolelevel);
        // These empty fields are still present, so their slots exist in the sorted signature
        // without adding characters.
        params.put("user_coupon_id", "");
        params.put("user_id", AccountManager.get().getUid());
        params.put("user_passwd", "");

        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }

    public static Map<String, Object> buildCouponRequestInfo(float money, int page) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("money", money + "");
        params.put("page", page);
        // time here is a Long rather than the text nonce used elsewhere; createSign turns it into
        // the same decimal digits either way.
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("user_id", AccountManager.get().getUid());

        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }

    public static Map<String, Object> buildCurrencyRequestInfo() {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("user_id", AccountManager.get().getUid());

        params.put("sign", CommonRequestInfo.createSign(params));

        return params;
    }
}
