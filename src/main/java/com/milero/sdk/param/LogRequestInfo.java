/*
 * Builds tab-separated text records instead of signed maps. The "start" record carries channel
 * tags, device, system, app and SDK details, a first-start flag and the oaid. The "alive" record
 * carries tags, the device id, the account uid and the current role. Fields are read by position,
 * so their order and count must stay as written.
 */
package com.milero.sdk.param;

import android.content.Context;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.Utils;

public class LogRequestInfo {
    final static String ACTION_START = "start";
    final static String ACTION_ALIVE = "alive";

    public static String buildRequestInfo(Context context) {
        // The start record has 18 fields and no trailing tab. A null from any getter appears as
        // the text "null" here, unlike addParams, which substitutes empty strings. Spaces in the
        // model become hyphens, e.g. "Model X 2" becomes "Model-X-2".
        String content = ACTION_START + '\t'
                + Utils.getTag1(context) + '\t'
                + Utils.getTag2(context) + '\t'
                + Utils.getTag3(context) + '\t'
                + Utils.getTag4(context) + '\t'
                + DeviceUtil.getUniqueID(context) + '\t'
                + "Android" + '\t'
                + DeviceUtil.getSystemVersion() + '\t'
                + DeviceUtil.getSystemModel().replace(" ", "-") + '\t'
                + DeviceUtil.getPackageName(context) + '\t'
                + DeviceUtil.getVersionCode(context) + '\t'
                + DeviceUtil.getVersionName(context) + '\t'
                + SdkCore.get().getAppInfo().getSdkVersion() + '\t'
                + DeviceUtil.getImei(context) + '\t'
                + DeviceUtil.getDeviceId(context) + '\t'
                + DeviceUtil.getSimSerialNumber(context) + '\t'
                +  Utils.isFirstStart() + '\t'
                + YPApp.moaid;
        return content;
    }
    public static String buildAliveRequestInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(ACTION_ALIVE).append('\t');
        sb.append(Utils.getTag1(context)).append('\t');
        sb.append(Utils.getTag2(context)).append('\t');
        sb.append(Utils.getTag3(context)).append('\t');
        sb.append(Utils.getTag4(context)).append('\t');
        sb.append(DeviceUtil.getUniqueID(context)).append('\t');
        sb.append(AccountManager.get().getUid()).append('\t');
        // With no role, four empty fields keep the same field count, and both branches end with a
        // tab after the role-level slot.
        if (null != SdkCore.get().getRole()) {
            sb.append(SdkCore.get().getRole().getServerId()).append('\t');
            sb.append(SdkCore.get().getRole().getRoleId()).append('\t');
            sb.append(SdkCore.get().getRole().getRoleName()).append('\t');
            sb.append(SdkCore.get().getRole().getRoleLevel()).append('\t');
        } else {
            sb.append("").append('\t');
            sb.append("").append('\t');
            sb.append("").append('\t');
            sb.append("").append('\t');
        }
        return sb.toString();
    }

}
