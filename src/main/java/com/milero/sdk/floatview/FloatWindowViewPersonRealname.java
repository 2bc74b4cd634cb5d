/*
 * Real-name verification popup: the user enters a name and an ID number, and the confirm button
 * validates both through Utils. It then sends an id_auth_v2 request whose parameter map is built
 * here rather than by a request-info class. When ret is 0, the cached user's is_idauth is set to
 * 1, which removes the real-name entry the next time the account menu is built, and the popup
 * closes. No code countdown is involved, so onClose does nothing.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.user.OnNoDoubleClickListener;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class FloatWindowViewPersonRealname extends FloatWindowViewPersonBase {

    private EditText nameEdit ;
    private EditText idcardEdit;

    public FloatWindowViewPersonRealname(Context context) {
        super(context, "ppa_floatwindow_select_person_realname");
        initView();
    }

    private void initView() {
        nameEdit = (EditText) findView("et_realname");
        idcardEdit = (EditText) findView("et_idcard");
        Button okBtn = (Button) findView("btn_confirm");
        okBtn.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onClickFilter(View v) {
                String idNum = idcardEdit.getText().toString();
                String name = nameEdit.getText().toString();
                // Both inputs must pass their checks; otherwise nothing is sent.
                if(Utils.checkRealName(mContext, name) && Utils.checkIdCardNum(mContext, idNum)){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("apitype", "id_auth_v2");
                    map.put("app_id", SdkCore.get().getAppInfo().getAppId());
                    map.put("user_id", AccountManager.get().getUid());
                    map.put("id_number", idNum);
                    map.put("is_idauth", 0);
                    map.put("real_name", name);
                    // Unix time in seconds, taken by dividing milliseconds by 1000; for example,
                    // 12345678 ms becomes 12345.
                    map.put("time", System.currentTimeMillis() / 1000L);
                    // The sign is computed from the map as filled so far, so every other field
                    // must be put before this line; a field added afterwards would not be covered
                    // by the signature.
                    map.put("sign", CommonRequestInfo.createSign(map));
                    RequestHelper.createRequest((Activity) mContext, map, "", new HttpListener() {
                        @Override
                        public void onSucceed(int what, String tag, String response) {
                            JSONObject result = JSONObject.parseObject(response);

                            if(result.getInteger("ret") == 0){
                                SdkCore.get().showToast("实名认证成功");
                                AccountManager.get().getUser().setIs_idauth(1);

                                close();
                            }else {
                                SdkCore.get().showToast(result.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailed(int what, String errMsg) {
                            // A transport failure shows a failure toast and keeps the popup open.
                            SdkCore.get().showToast("实名认证失败");
                        }
                    });

                }
            }
        });

    }

    /**
     * Nothing to release: this popup has no VerifyCode countdown.
     */
    @Override
    void onClose() {

    }
}
