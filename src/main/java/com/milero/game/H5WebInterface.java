/*
 * Object exposed to page scripts as YpOsUtil. Getter methods answer synchronously with app and
 * device values. SDK requests are packed into Messages and posted to the static
 * H5GameActivity.mHandler, so the SDK work runs on the handler's thread instead of inside the
 * bridge call. Results reach the page later through the activity's SDK listener, not through
 * return values.
 */
package com.milero.game;

import android.os.Message;
import android.webkit.JavascriptInterface;

import com.milero.game.model.H5PayInfo;
import com.milero.game.model.H5ServerInfo;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

public class H5WebInterface  {
    
    /**
     * Serves as the Context for the device and package lookups below.
     */
    public H5GameActivity mActivity;
    
    public H5WebInterface(H5GameActivity mActivity) {
        this.mActivity = mActivity;
    }


    @JavascriptInterface
    public void screenCut() {

    }

    /*===========以下是获取设备信息的js方法=========*/
    @JavascriptInterface
    public String getOsAppid() {
        // App id and key come from H5util configuration, not from the device.
        return H5util.getAppId();
    }
    @JavascriptInterface
    public String getOsAppKey() {
        return H5util.getAppKey();
    }
    @JavascriptInterface
    public String getOsSaleId() {
        return Utils.getTag1(mActivity);
    }
    @JavascriptInterface
    public String getOsUniqueId() {
        return DeviceUtil.getUniqueID(mActivity);
    }
    @JavascriptInterface
    public String getOsDeviceId() {
        return DeviceUtil.getImei(mActivity);
    }
    @JavascriptInterface
    public String getOsMsaoaid() {
        // Returns the static GameApplication.moaid as it stands at call time.
        return GameApplication.moaid;
    }
    @JavascriptInterface
    public String getOsSystemVersion() {
        return DeviceUtil.getSystemVersion();
    }
    @JavascriptInterface
    public String getOsSystemModel() {
        return DeviceUtil.getSystemModel();
    }
    @JavascriptInterface
    public String getOsAppversionCode() {
        // The numeric version code is turned into text, so 12 becomes "12", because the bridge
        // method returns a String.
        return DeviceUtil.getVersionCode(mActivity)+"";
    }
    @JavascriptInterface
    public String getOsAppversionName() {
        return DeviceUtil.getVersionName(mActivity);
    }
    @JavascriptInterface
    public String getOsPackageName() {
        return DeviceUtil.getPackageName(mActivity);
    }

    /*===========以下是数据上报js方法=========*/

    @JavascriptInterface
    public void logJrttRegister(final String registerType) {

    }

    @JavascriptInterface
    public void logEnterGame(final String uid,final String roleId, final String roleName, final int lv, final String serverId, final String serverName) {

    }

    @JavascriptInterface
    public void logEnterServer(final String uid,final String roleId, final String roleName, final int lv, final String serverId, final String serverName) {

    }

    @JavascriptInterface
    public void ypReportPay(final String uid, final String cpOrderId, final String productName, final String productId, final String payType, final float amount) {

    }

    @JavascriptInterface
    public void initAndroidSdk() {
        // Only logs; SDK init is started by the activity's onCreate, not by this call.
        LogUtil.e("js初始化");
    }

    @JavascriptInterface
    public void loginAndroidSdk() {
        LogUtil.e("js调用登录");
        // The login outcome reaches the page afterwards through YpUtil.onLogin, called from the
        // activity's listener.
        H5GameActivity.mHandler.sendEmptyMessage(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGIN);
    }

    @JavascriptInterface
    public void logoutAndroidSdk() {
        H5GameActivity.mHandler.sendEmptyMessage(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGOUT);
    }

    @JavascriptInterface
    public void enterServerAndroidSdk(final String roleId, final String roleName, final String level, final String serverId, final String serverName) {
        H5ServerInfo hserver = new H5ServerInfo();
        hserver.setRoleId(roleId);
        hserver.setRoleName(roleName);
        // The level stays a string here; H5Handler converts it and treats empty text as 0.
        hserver.setRoleLevel(level);
        hserver.setServerId(serverId);
        hserver.setServerName(serverName);

        Message mes = Message.obtain();
        mes.what = H5GameActivity.HANDLER_MESSAGE_CODE_SDK_ENTER;
        mes.obj = hserver;
        H5GameActivity.mHandler.sendMessage(mes);
    }

    @JavascriptInterface
    public void payAndroidSdk(final String amountStr, final String cpOrderId, final String productName, final String productId
            , final String serverId, final String extend) {
        H5PayInfo payinfo = new H5PayInfo();
        // The amount text is parsed inside the bridge call, so "6.00" becomes 6.0f. Text that is
        // not a number throws before any message is posted.
        payinfo.setAmount(Float.parseFloat(amountStr));
        payinfo.setCpOrderId(cpOrderId);
        payinfo.setProductName(productName);
        payinfo.setProductId(productId);
        payinfo.setServerId(serverId);
        payinfo.setExtend(extend);

        Message mes = Message.obtain();
        mes.what = H5GameActivity.HANDLER_MESSAGE_CODE_SDK_PAY;
        mes.obj = payinfo;
        H5GameActivity.mHandler.sendMessage(mes);
    }

    @JavascriptInterface
    public void upgradeAndroidSdk(int level) {
        Message mes = Message.obtain();
        mes.what = H5GameActivity.HANDLER_MESSAGE_CODE_SDK_UPGRADE;
        // Sent as a string so H5Handler can parse it the same way; level 5 travels as "5".
        mes.obj = level + "";
        H5GameActivity.mHandler.sendMessage(mes);
    }

}
