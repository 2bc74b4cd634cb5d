package com.lib.platform.sdk;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.yp.mutil.MutilSdk;
import com.yp.platform.PlatformBaseSdk;

/**
 * The own ("empty") channel: the concrete PlatformBaseSdk that hands the game's calls to SdkCore.
 */
public class YPSdk extends PlatformBaseSdk {
    private static YPSdk instance;

    private YPSdk() {
    }

    /**
     * The first call must run on a Looper thread, because PlatformBaseSdk creates its Handler.
     */
    public static YPSdk get() {
        synchronized (YPSdk.class) {
            if (instance == null) {
                instance = new YPSdk();
            }
            return instance;
        }
    }

    @Override
    public void login() {
        super.login();
        SdkCore.get().login();
    }

    @Override
    public void roleUpgrade(int roleLevel) {
        super.roleUpgrade(roleLevel);
        SdkCore.get().updateRoleLevel(roleLevel);
    }

    @Override
    public void pay(Payinfo cpPayInfo) {
        super.pay(cpPayInfo);
        addOrderRecod(cpPayInfo);
        SdkCore.get().pay(cpPayInfo);
    }

    @Override
    public void quit() {
        super.quit();
        SdkCore.get().quit(getActivity());
    }

    @Override
    public boolean hadQuitUI() {
        return true;
    }

    @Override
    public void onStart(Activity context) {
        super.onStart(context);
        SdkCore.get().onStart();
    }

    @Override
    public void onStop(Activity context) {
        super.onStop(context);
        SdkCore.get().onStop();
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        SdkCore.get().onDestroy();
        MutilSdk.get().onDestroy(context);
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        super.onNewIntent(context, intent);
        SdkCore.get().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        SdkCore.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkCore.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Digits only: it becomes the client channel, which Utils parses as a number.
     */
    @Override
    public String getPlatformId() {
        return "0";
    }

    @Override
    public String getPlatformName() {
        return "empty";
    }

    @Override
    public String getPlatformVersion() {
        return "1.0.0";
    }

    @Override
    public String getPlatformPayType() {
        return "empty";
    }

    /**
     * The own channel creates its orders in PayActivity, never through requestOrderFromYP.
     */
    @Override
    protected void requestOrderResult(String requestId, String orderId, JSONObject extend) {
    }
}
