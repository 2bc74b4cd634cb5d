/*
 * Routes a game's platform calls to SdkCore and passes selected events on to MutilSdk, leaving
 * most lifecycle hooks as logging stubs that subclasses extend. Payment takes two steps.
 * requestOrderFromYP files the Payinfo under a millisecond request id, then signs and sends a
 * create-order request. A Handler parses a successful response and passes the request id, order id
 * and optional extend object to the abstract requestOrderResult. onCreate has to run before the
 * request helpers and the handler's toast, because they use mContext, which only onCreate sets.
 */
package com.yp.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.YPApp;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.db.DBOrder;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.RoleReportInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * sdkAdapter
 */
public abstract class PlatformBaseSdk implements PlatformApi {
    /**
     * Set only in onCreate and null until then; both request builders pass it to
     * CommonRequestInfo.addParams.
     */
    protected Context mContext;
    /**
     * The handler acts only on messages with this what code; it ignores any other value.
     */
    protected final int PLATFORM_HANDLER_PAY_REQUEST_ORDER = 0x8001;
    /**
     * Holds the result of SdkCore.initSdk from onCreate and stays false before that; this class
     * never reads it, but subclasses can.
     */
    protected boolean isSDKInitSuccess = false;
    /**
     * Maps each request id string to the Payinfo it was created for, so requestOrderResult can
     * look the payment up by requestId; this class adds entries and never removes them.
     */
    protected Map<String,Payinfo> requestPayData = new HashMap<>();
    private Handler handler;
    public PlatformBaseSdk() {
        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // the adapter must be created on a thread that has one, and handleMessage runs on that
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PLATFORM_HANDLER_PAY_REQUEST_ORDER) {
                    String content = (String) msg.obj;
                    LogUtil.e(content);
                    JSONObject j = JSONObject.parseObject(content);
                    // A ret of 0 is success; any other value reports failure as
                    // requestOrderResult("-1", "", null), so a subclass recognises a failed order
                    // by requestId "-1".
                    if (j.getInteger("ret") == 0) {
                        // A success response without request_id only shows a toast, and
                        // requestOrderResult is not called for it.
                        if (!j.containsKey("request_id")) {
                            ToastUtil.show(mContext,"缺少request id");
                            return;
                        }
                        String requestId = j.getString("request_id");
                        JSONObject data = j.getJSONObject("data");
                        String orderid = data.getString("order_id");
                        JSONObject extend = null;
                        // extend is optional and stays null when absent, the same value the
                        // failure path passes.
                        if(data.containsKey("extend")){
                            extend = data.getJSONObject("extend");
                        }
                        // For example, {"ret":0,"request_id":"12345","data":{"order_id":"A1"}}
                        // becomes requestOrderResult("12345", "A1", null).
                        requestOrderResult(requestId, orderid, extend);
                    }else {
                        requestOrderResult("-1", "", null);
                    }
                }
            }
        };
    }

    protected void log(String info) {
        LogUtil.e(info);
    }

    /**
     * Takes the game activity from SdkCore instead of mContext; both request builders pass it to
     * RequestHelper.
     */
    protected Activity getActivity() {
        return SdkCore.get().getGameActivity();
    }

    protected AppInfo getSDKCoreInfo() {
        return SdkCore.get().getAppInfo();
    }

    protected AppConfigInfo getSDKConfigInfo() {
        return getSDKCoreInfo().getAppConfigInfo();
    }

    /**
     * Runs at application start, before onCreate, so mContext is still null here; the flag comes
     * from Utils.isUseJrtt().
     */
    @Override
    public void initApp(Context ctx) {
        log("[platform]:initApp");
        MutilSdk.get().initApp(ctx,Utils.isUseJrtt());
    }

    /**
     * Stores the activity first so later requests have a context. It registers the listener with
     * SdkCore before initialising it, and records whether init succeeded. It then hands the
     * activity to MutilSdk. The platform id and the activity's orientation go to initSdk.
     */
    @Override
    public void onCreate(Activity ctx, YPSdkListener listener) {
        mContext = ctx;
        log("[platform]:onCreate");
        SdkCore.get().setYPSdkListener(listener);
        isSDKInitSuccess = SdkCore.get().initSdk(ctx, DeviceUtil.isLandscape(ctx), getPlatformId());
        MutilSdk.get().onCreateActivity(ctx);
    }

    /**
     * The base login only calls SdkCore.initMutilSdk; a subclass doing a platform login can use
     * loginToYP.
     */
    @Override
    public void login() {
        log("[platform]:login");
        SdkCore.get().initMutilSdk();
    }

    @Override
    public void logout() {
        log("[platform]:logout");
        SdkCore.get().logout();
    }

    /**
     * 进入游戏
     * */
    @Override
    public void enterGame(RoleInfo info) {
        log("[platform]:setRole");
        SdkCore.get().setRole(info);
        // Copies the role fields into a report object, taking the user id from AccountManager
        // rather than from RoleInfo, after the role is set on SdkCore.
        RoleReportInfo reportInfo = new RoleReportInfo();
        reportInfo.setRoleLevel(info.getRoleLevel());
        reportInfo.setRoleId(info.getRoleId());
        reportInfo.setRoleName(info.getRoleName());
        reportInfo.setUserId(AccountManager.get().getUid());
        reportInfo.setServerId(info.getServerId());
        reportInfo.setServerName(info.getServerName());
        MutilSdk.get().enterServer(reportInfo);
    }

    /**
     * 创建角色
     * */
    @Override
    public void roleCreate(RoleInfo info) {

    }

    /**
     * 等级提升
     * */
    @Override
    public void roleUpgrade(int roleLevel) {
        // Only the new level is passed on; no role or server details go with it.
        log("[platform]:leveup:"+roleLevel);
        MutilSdk.get().levelup(roleLevel);
    }

    /**
     * The base version only logs the amount, and cpPayInfo must be non-null because getAmount is
     * called; a subclass can start an order through requestOrderFromYP.
     */
    @Override
    public void pay(Payinfo cpPayInfo) {
        log("[platform]:pay:"+cpPayInfo.getAmount());
    }


    @Override
    public void quit() {
        log("[platform]:quit");
    }

    /**
     * Of the lifecycle hooks, only onResume and onPause reach MutilSdk; the others, onDestroy
     * included, just log.
     */
    @Override
    public void onStart(Activity context) {
        log("[platform]:onStart");
    }

    @Override
    public void onResume(Activity context) {
        log("[platform]:onResume");
        MutilSdk.get().onResume(context);
    }

    @Override
    public void onPause(Activity context) {
        log("[platform]:onPause");
        MutilSdk.get().onPause(context);
    }

    @Override
    public void onStop(Activity context) {
        log("[platform]:onStop");
    }

    @Override
    public void onDestroy(Activity context) {
        log("[platform]:onDestroy");
    }

    @Override
    public void onRestart(Activity context) {
        log("[platform]:onRestart");
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        log("[platform]:onNewIntent");
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        log("[platform]:onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("[platform]:onRequestPermissionsResult");
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle savedInstanceState) {
        log("[platform]:onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        log("[platform]:onConfigurationChanged");
    }

    /**
     * Reads through the YPApp instance rather than mContext, so it does not depend on onCreate
     * having run.
     */
    protected String getConfig(String key) {
        return Utils.getMetaData(YPApp.getInstance(), key);
    }

    /**
     * Adds the common fields, apitype and channel_id to the caller's map, then computes sign last
     * from the map as it stands. The listener receives the response directly, without the Handler.
     */
    protected void loginToYP(Map<String, Object> params, HttpListener listener) {
        String url = HttpConstants.SERVER();
        // Seconds, not milliseconds: 123456789 ms gives "123456".
        String order_ts = System.currentTimeMillis()/1000+"";
        CommonRequestInfo.addParams(params,mContext,order_ts,"");
        params.put("apitype",this.getPlatformName() + "_login");
        params.put("channel_id",this.getPlatformId());
        params.put("sign", CommonRequestInfo.createSign(params));
        RequestHelper.createRequest(url, params, "", getActivity(), listener);
    }

    /**
     * The request id is the current time in milliseconds as text, so two calls within the same
     * millisecond share one id, and the second Payinfo replaces the first in requestPayData.
     */
    public void requestOrderFromYP(Payinfo cpPayInfo, Map<String, Object> params) {
        String url = HttpConstants.SERVER();
        String requestid = System.currentTimeMillis()+"";
        // The entry is stored before sending, so it is already present when the response reaches
        // requestOrderResult.
        requestPayData.put(requestid,cpPayInfo);
        String order_ts = System.currentTimeMillis()/1000+"";
        CommonRequestInfo.addParams(params,mContext,order_ts,"");
        params.put("request_id", requestid);
        params.put("apitype",getPlatformName() + "_create_order");
        params.put("user_id",getUserInfo().getUser_id());
        params.put("money",cpPayInfo.getAmount());
        params.put("app_order_id",cpPayInfo.getCpOrderId());
        params.put("channel_id",getPlatformId());
        params.put("pay_type",getPlatformPayType());
        // sign is put after every other field, so it is computed over the complete parameter set.
        params.put("sign", CommonRequestInfo.createSign(params));
        // Only responses with what equal to 0 are posted to the handler; other what values and
        // onFailed lead to no requestOrderResult call.
        RequestHelper.createRequest(url, params, "", getActivity(), new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                if (what == 0) {
                    Message msg = Message.obtain();
                    msg.what = PLATFORM_HANDLER_PAY_REQUEST_ORDER;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onFailed(int what, String errMsg) {
            }
        });
    }

    /**
     * 添加充值记录
     * */
    protected void addOrderRecod(Payinfo info){
        // The record always carries product type "gift" and pay type "empty". It is stored and
        // followed by checkPayDelay(60) only when the amount reaches Utils.getJRTTReportLimit().
        // With a limit of 6, an amount of 10 is saved, while 5 is dropped and no check runs.
        DBOrder.OrderRecord orecord = new DBOrder.OrderRecord();
        orecord.setUid(AccountManager.get().getUid());
        orecord.setOrderid(info.getCpOrderId());
        orecord.setProductName(info.getProductName());
        orecord.setProductId(info.getProductId());
        orecord.setProductType("gift");
        orecord.setPayType("empty");
        orecord.setMoney(info.getAmount());
        int limit = Utils.getJRTTReportLimit();
        if (info.getAmount() >= limit) {
            DBOrder.getInstance().insertOrder(orecord);
            SdkCore.get().checkPayDelay(60);
        }
    }

    /**
     * 检查是否存在掉单
     * */
    protected void checkDelayOrder(){
        // Makes the same delayed check as addOrderRecod but inserts no record.
        SdkCore.get().checkPayDelay(60);
    }

    /**
     * Besides the 60 check, this posts HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY to SdkCore's
     * handler, delivered after 3000 ms, i.e. 3 seconds.
     */
    protected void checkImediatelyOrder(){
        SdkCore.get().checkPayDelay(60);
        Message msg = Message.obtain();
        msg.what = SdkCore.HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY;
        SdkCore.get().getHandler().sendMessageDelayed(msg,3000);
    }

    /**
     * Returns the same object as getSDKCoreInfo.
     */
    protected AppInfo getAppInfo() {
        return SdkCore.get().getAppInfo();
    }
    protected UserInfo getUserInfo(){
        return AccountManager.get().getUser();
    }

    /**
     * Runs on the handler's thread, with either the parsed request id, order id and extend or the
     * failure values ("-1", "", null).
     */
    protected abstract void requestOrderResult(String requestId, String orderId, JSONObject extend);
}
