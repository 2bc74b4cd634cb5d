/*
 * Fixes the calls a game makes into a platform adapter. Application startup is served by initApp
 * with a plain Context, and activity setup by onCreate with the game activity and a listener.
 * After those come login and logout, the role events, pay with a Payinfo, and quit. The rest are
 * Activity lifecycle callbacks and four getters that identify the platform.
 */
package com.yp.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.listener.YPSdkListener;

/**
 * sdkApi基类，定义sdk和上层代码的交互接口，确保交互接口的稳定性
 */
public interface PlatformApi {
    /**
     * Application初始化调用
     * */
    void initApp(Context ctx);

    /**
     * 傻瓜式接入初始化
     * */
    void onCreate(Activity ctx, YPSdkListener listener);

    /**
     * 登录接口
     * */
    void login();

    /**
     * 登出接口
     */
    void logout();
    /**
     * 进入游戏
     * */
    void enterGame(RoleInfo info);
    /**
     * 创建角色
     * */
    void roleCreate(RoleInfo info);
    /**
     * 角色升级
     * */
    void roleUpgrade(int roleLevel);

    /**
     * 支付
     * */
    void pay(Payinfo cpPayInfo);

    /**
     * 退出游戏
     * */
    void quit();

    boolean hadQuitUI();

    /**
     * 生命周期函数
     * */
    void onResume(Activity ctx);
    void onPause(Activity ctx);
    void onDestroy(Activity ctx);
    /**
     * These further Activity callbacks receive the activity they came from; only
     * onRequestPermissionsResult carries no activity.
     */
    void onStart(Activity context);
    void onRestart(Activity context);
    void onNewIntent(Activity context, Intent intent);
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onSaveInstanceState(Activity context, Bundle savedInstanceState);
    void onStop(Activity context);
    void onConfigurationChanged(Activity context, Configuration newConfig);

    /**
     * 获取平台信息
     * */
    String getPlatformId();
    /**
     * PlatformBaseSdk builds request fields from these getters: the name prefixes apitype as
     * name_login or name_create_order, the id becomes channel_id, and the pay type becomes
     * pay_type.
     */
    String getPlatformName();
    String getPlatformVersion();
    String getPlatformPayType();
}
