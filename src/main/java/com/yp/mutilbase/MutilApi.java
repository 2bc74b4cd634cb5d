/*
 * Declares the events a reporting SDK receives: startup with a context and a boolean flag,
 * activity create, resume, pause and destroy, and register, login, payment, role, server-entry and
 * level-up reports.
 */
package com.yp.mutilbase;

import android.content.Context;

public interface MutilApi {
    void initMutilSdk(Context context);
    /**
     * 初始化sdk
     */
    void initApp(Context context,boolean isJRTT);

    void onCreateActivity(Context context);
    /**
     * 注册上报
     */
    void registerReport(String userId);

    /**
     * 登录上报
     */
    void loginReport(String userId);

    /**
     * 充值成功上报
     */
    void payReport(PayReportInfo info);

    void onResume(Context context);

    void onPause(Context context);

    void onDestroy(Context context);

    void createRole(RoleReportInfo info);

    void enterServer(RoleReportInfo info);

    void levelup(int level);
}
