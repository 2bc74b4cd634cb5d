/*
 * Collects a real name, ID card number and phone number and submits an identity-verification
 * request for the current user. An input filter on the name field accepts only CJK ideograph input
 * and stops growth once the field holds more than five characters. On submit the three fields are
 * validated in order, then a signed request is built and sent; when the server returns ret 0 the
 * cached user is marked as verified and SdkCore's follow-up check runs. The close icon finishes
 * the hosting UserActivity.
 */
package com.milero.sdk.user.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealnameView extends UserBaseView{
    
    private ImageView closeImageView;
    private EditText idCardEditText;
    private EditText phoneEditText;
    private EditText realNameEditText;
    private Button submitButton;

	public RealnameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RealnameView(Context context) {
        super(context);
    }

    public RealnameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        mView = createView("ppa_user_realname");
        idCardEditText = findViewId("idcard");
        realNameEditText = findViewId("reanname");
        phoneEditText = findViewId("realphone");
        submitButton = findViewId("submit");
        closeImageView = findViewId("close");
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                // Once the field already holds more than five characters, new input is replaced
                // with nothing; deletions send an empty source, so returning "" still lets them
                // through.
                if (realNameEditText.getText().length() > 5) {
                    return "";
                }
                // The whole inserted chunk must match, so a paste that mixes ideographs with Latin
                // letters or digits is dropped entirely, not trimmed.
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
                Matcher m = p.matcher(source.toString());
                if (!m.matches()) {
                    return "";
                }
                return source;
            }
        };
        realNameEditText.setFilters(new InputFilter[] { inputFilter });
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ignores the tap when isDoubleClick reports a repeat, so one press cannot send
                // two verification requests.
                if (isDoubleClick()) {
                    return;
                }
                
                String idNum = idCardEditText.getText().toString();
                String name = realNameEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                // Name, then ID number, then phone are checked; the first check that fails ends
                // the click with no request sent.
                if(!Utils.checkRealName(mContext, name)) return;
                if(!Utils.checkIdCardNum(mContext, idNum)) return;
                if(!Utils.checkPhone(mContext, phone)) return;
                
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("apitype", "id_auth_v2");
                map.put("app_id", SdkCore.get().getAppInfo().getAppId());
                map.put("user_id", AccountManager.get().getUid());
                // Only apitype, app_id, user_id, is_idauth, the ID number, the real name and a
                // Unix time in seconds are signed and sent; the phone number is checked but not
                // added.
                map.put("is_idauth", 0);
                map.put("id_number", idNum);
                map.put("real_name", name);
                map.put("time", System.currentTimeMillis()/1000);
                // The sign is computed over the map as it is at this point, so any field added
                // after this line would not be covered by it.
                map.put("sign", CommonRequestInfo.createSign(map));
                // Passes null where other screens pass the Activity.
                RequestHelper.createRequest(null, map, "", new HttpListener() {
                    
                    @Override
                    public void onSucceed(int what, String tag, String response) {
						JSONObject result = JSONObject.parseObject(response);
						if(result.getInteger("ret")==0){
							// Updates the cached user so later checks see the account as verified
							// without another request.
							AccountManager.get().getUser().setIs_idauth(1);
							LogUtil.d("实名验证成功");
							// Runs SdkCore's follow-up check only after a successful verification.
							SdkCore.get().checkFangcenmi();
						}else{
							// Failures are only logged; this view shows no message to the user.
							LogUtil.d("实名验证失败:"+result.getString("msg"));
						}
                    }
                    
                    @Override
                    public void onFailed(int what, String errMsg) {
                    	LogUtil.d("实名验证失败,请求异常");
                    }
                });
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Assumes the hosting context is a UserActivity.
                UserActivity activity = (UserActivity) mContext;
                activity.finishActivity();
            }
        });
    }

    @Override
    public void initData() {
        
    }

    @Override
    public UserViewEnum getViewIndex() {
        return UserViewEnum.RealNameView;
    }

    @Override
    public void setView() {
        
    }
}
