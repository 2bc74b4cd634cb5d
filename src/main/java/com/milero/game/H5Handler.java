/*
 * Turns message codes into page loads, dialogs and YPSdk calls. It runs on the looper of the
 * thread that built it, which is the main thread because H5GameActivity.onCreate creates it. Two
 * independent if-chains test msg.what: the first drives page choice and timers, and the second
 * maps page requests onto the SDK. The type of msg.obj depends on the code.
 */
package com.milero.game;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lib.platform.sdk.YPSdk;
import com.milero.game.model.H5PayInfo;
import com.milero.game.model.H5ServerInfo;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.view.dialog.CommonDialog;

public class H5Handler extends Handler{

    public H5GameActivity mActivity;

    public H5Handler( H5GameActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;

        if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SHOW_SITE){
            mActivity.showSite();
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_STARTGAME) {
            // This order sets precedence. A valid site config wins and also schedules SHOW_SITE,
            // the ad game is tried only when it fails, and the main URL is the fallback.
            // isShowSite must run first because it fills the siteInfo read on the next line.
            if(mActivity.isShowSite()){
                mActivity.mWebView.loadUrl(H5GameActivity.siteInfo.getMiniGameUrl());
            }else if(mActivity.isShowAdGame()) {
                mActivity.mWebView.loadUrl(H5GameActivity.gameInfo.getGameUrl());
                Message m = obtainMessage();
                m.what = H5GameActivity.HANDLER_MESSAGE_CODE_AD_H5_TIME;
                // Play time is in seconds, so 30 becomes a 30000 ms delay before AD_H5_TIME shows
                // the jump dialog.
                H5GameActivity.mHandler.sendMessageDelayed(m, H5GameActivity.gameInfo.getPlayTime() * 1000);
            } else {
                mActivity.mWebView.loadUrl(H5util.getConfigH5Url());
            }
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_AD_H5_TIME) {
            mActivity.showJumpToGameDialog();
        }

        if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGIN){
            YPSdk.get().login();
        }else if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGOUT){
            YPSdk.get().logout();
        }else if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_ENTER){
            H5ServerInfo sInfo = (H5ServerInfo)obj;
            int level = 0;
            // The level arrives as text from the page. Empty gives 0, "12" gives 12, and
            // non-numeric text throws NumberFormatException here.
            if(!TextUtils.isEmpty(sInfo.getRoleLevel())){
                level = Integer.parseInt(sInfo.getRoleLevel());
            }
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(sInfo.getRoleId());
            roleInfo.setRoleName(sInfo.getRoleName());
            roleInfo.setRoleLevel(level);
            roleInfo.setServerId(sInfo.getServerId());
            roleInfo.setServerName(sInfo.getServerName());
            YPSdk.get().enterGame(roleInfo);

        }else if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_PAY){
            H5PayInfo hpay = (H5PayInfo)obj;
            Payinfo payinfo = new Payinfo();
            payinfo.setAmount(hpay.getAmount());
            payinfo.setProductId(hpay.getProductId());
            payinfo.setProductName(hpay.getProductName());
            payinfo.setServerId(hpay.getServerId());
            payinfo.setServerName(hpay.getServerName());
            payinfo.setCpOrderId(hpay.getCpOrderId());
            // When SdkCore already holds a role, its role fields are added and its server name
            // replaces the one copied from hpay above.
            if(SdkCore.get().getRole()!=null){
                payinfo.setRoleId(SdkCore.get().getRole().getRoleId());
                payinfo.setRoleName(SdkCore.get().getRole().getRoleName());
                payinfo.setRoleLevel(SdkCore.get().getRole().getRoleLevel());
                payinfo.setServerName(SdkCore.get().getRole().getServerName());
            }

            payinfo.setExtend(hpay.getExtend());
            YPSdk.get().pay(payinfo);

        }else if(msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_UPGRADE){
            // obj is the decimal string built by upgradeAndroidSdk, so level 5 arrives as "5" and
            // parses back to 5.
            String lvStr = obj+"";
            int level = 0;
            if(!TextUtils.isEmpty(lvStr)){
                level = Integer.parseInt(lvStr);
            }
            YPSdk.get().roleUpgrade(level);

        }else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_INIT_FAIL) {
            CommonDialog tipsDialog = new CommonDialog(mActivity,"异常提示"
                    ,"初始化失败，检查网络是否异常，稍后尝试重启游戏！",true);
            tipsDialog.setLeftButtonText("退出游戏");
            tipsDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only configured action ends the process directly.
                    System.exit(0);
                }
            });
            tipsDialog.show();
        }

    }
}
