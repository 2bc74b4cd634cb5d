/*
 * Singleton that passes app and activity lifecycle events, plus login, register and payment
 * reports, to the base SDK and, when enabled, also to the ByteDance AppLog analytics library.
 * initApp records whether reporting is open, and initMutilSdk then initializes AppLog once with an
 * app id read from manifest meta-data. Each AppLog call in the report and lifecycle methods first
 * checks that both steps happened.
 */
package com.yp.mutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.yp.mutilbase.MutilBaseSdk;
import com.yp.mutilbase.PayReportInfo;

public class MutilSdk extends MutilBaseSdk {

  private static MutilSdk instance;
  private MutilSdk()
  {

  }

  private boolean isInitJrtt = false;

  /**
   * Creation and lookup both happen inside a lock on the class, so concurrent first calls get the
   * same instance.
   */
  public static MutilSdk get()
  {
    synchronized(MutilSdk.class)
    {
      if(instance == null)
      {
        instance = new MutilSdk();
      }
      return  instance;
    }
  }

  private void initJrtt(Context context){
    // The flag is set before the work, so initialization is tried at most once even if the package
    // lookup fails. isOpen must already be set by initApp, or nothing happens.
    if(isOpen && !isInitJrtt){
      isInitJrtt = true;
      try {
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
        // Concatenating with an empty string turns the meta-data value, which may be stored as a
        // number, into its text form.
        String appId = appInfo.metaData.get("s_jrtt_appid")+"";
        final InitConfig config = new InitConfig(appId, "1");
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAutoStart(true);

        AppLog.init(context,config);
      }catch (PackageManager.NameNotFoundException e){
        e.printStackTrace();
      }
    }
  }
  private boolean isUse(){
    return isOpen && isInitJrtt;
  }

  private void log(String log){
    Log.d("ypjrtt","mutil log :" + log);
  }

  @Override
  public void initApp(Context context, boolean isOpen) {
    super.initApp(context, isOpen);
    // Sets isOpen so that the later initJrtt and isUse checks see it.
    this.isOpen = isOpen;
    log("initApp");
  }

  @Override
  public void initMutilSdk(Context context) {
    super.initMutilSdk(context);
    initJrtt(context);
    log("initMutilSdk");
  }

  @Override
  public void loginReport(String username) {
    super.loginReport(username);
    if(isUse()){
      AppLog.setUserUniqueID(username);
      GameReportHelper.onEventLogin("",true);
      log("loginReport");
    }
  }

  @Override
  public void onCreateActivity(Context mContext) {
    super.onCreateActivity(mContext);
    this.mContext = mContext;
    log("onCreateActivity");
  }

  @Override
  public void onDestroy(Context context) {
    super.onDestroy(context);
    this.mContext = null;
    if(isUse()){
      AppLog.setUserUniqueID(null);
      log("onDestroy");
    }
  }

  @Override
  public void onPause(Context context) {
    super.onPause(context);
    if(isUse()){
      AppLog.onPause(context);
      log("onPause");
    }
  }

  @Override
  public void onResume(Context context) {
    super.onResume(context);
    if(isUse()){
      AppLog.onResume(context);
      log("onResume");
    }
  }

  @Override
  public void payReport(PayReportInfo payReportInfo) {
    super.payReport(payReportInfo);
    if(isUse()){
      // Reports a quantity of 1 with the currency "¥". The money is cast to int, which drops the
      // fraction, so 12.9 is reported as 12.
      GameReportHelper.onEventPurchase(payReportInfo.getProductType(),payReportInfo.getProductName(),payReportInfo.getProductId(),1,payReportInfo.getPayType(),"¥",true,(int)payReportInfo.getMoney());
      log("payReport");
    }
  }

  @Override
  public void registerReport(String username) {
    super.registerReport(username);
    if(isUse()){
      GameReportHelper.onEventRegister(username,true);
      log("registerReport");
    }
  }
}
