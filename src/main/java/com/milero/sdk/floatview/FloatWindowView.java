/*
 * Builds the SDK's floating menu: a PopupWindow sized from the screen, with a header showing
 * version, account name and a real-name hint, and a grid of shortcut items. One static MyAdapter
 * drives the grid, and setPersonAdapter and setActivityAdapter swap its image-name and label
 * arrays when the check box toggles. The image name of a clicked item is the key that picks its
 * action: account views, an announcement dialog, a customer-service link, or the red-envelope
 * page. That page opens in FloatWebViewActivity with a signed query string from buildParam. show
 * needs a logged-in user and a Context that is an Activity.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.config.YPStyle;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.AnnouncementDialog;
import com.milero.sdk.view.dialog.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FloatWindowView {

    /**
     * Shared by show, both setters and the grid listener; each call to show replaces it, so the
     * most recently opened popup owns it.
     */
    private static MyAdapter myAdapter;


    /**
     * isLeft picks the horizontal anchor. The method returns early without a popup when no user is
     * logged in, because later steps read user fields.
     */
    public static void show(final Context context, boolean isLeft) {

        if (AccountManager.get().getUser() == null) {
            LogUtil.e("show floatwindow error: user is null");
            return;
        }
        final View baseView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_floatwindow_select"), null);
        // These casts, and the one below, require context to be an Activity.
        int screenWidth = SystemUtils.getScreenWidth((Activity) context);
        int screenHeight = SystemUtils.getScreenHeight((Activity) context);
        // 浮窗大小,适配屏幕
        int viewWidthSize;
        int viewHeightSize;
        // Integer division happens before the multiply. Landscape 1920x1080: width 1920/14=137,
        // times 5 = 685; height 1080/12=90, times 7 = 630. Portrait 1080x1920: width 1080/12=90,
        // times 8 = 720; height 1920/12=160, times 4 = 640.
        if(screenWidth>screenHeight){
            //横屏
            viewWidthSize = screenWidth /14 *5;
            viewHeightSize =  screenHeight /12 *7;
        }else{
            //竖屏
            viewWidthSize = screenWidth /12 *8;
            viewHeightSize =  screenHeight /12 *4;
        }
        final PopupWindow popupWindow = new PopupWindow(baseView, viewWidthSize, viewHeightSize);
        final View popupview = popupWindow.getContentView();
        // A non-null background is what lets setOutsideTouchable(true) dismiss the popup when the
        // user touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        Activity activity = (Activity) context;
        // Both branches use Gravity.START, so x is measured from the left edge. The left position
        // is 10 px in. The right position is screen width minus popup width minus 10, e.g.
        // 1920-685-10 = 1225, with a y offset of 30.
        if (isLeft) {
            // 靠左显示

            popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.START, 10, 0);
        } else {
            // 靠右显示
            popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.START, SystemUtils.getScreenWidth(activity) - viewWidthSize - 10, 30);
        }


        View view = popupview.findViewById(ResourceUtil.getId(context, "strategy_layout"));
        view.setBackgroundResource(ResourceUtil.getDrawableId(context, YPStyle.FloatWindowNavigateColor));
        // 版本号
        String version = "v2.2.3";
        TextView versionView = popupview.findViewById(ResourceUtil.getId(context, "version"));
        versionView.setText(version);

        TextView authView = popupview.findViewById(ResourceUtil.getId(context, "auth"));
        // Only an auth flag of exactly 1 hides the hint; INVISIBLE keeps its space, so the header
        // layout does not shift.
        if (AccountManager.get().getUser().getIs_idauth() == 1) {
            authView.setVisibility(View.INVISIBLE);
        }
        TextView accountView = popupview.findViewById(ResourceUtil.getId(context, "account"));
        accountView.setText(AccountManager.get().getUser().getUser_name());
        // Created with empty arrays and filled right away by setPersonAdapter, which writes into
        // myAdapter and so must run after it exists; gridview binds it to the grid afterwards.
        myAdapter = new MyAdapter(context, new String[]{}, new String[]{});
        setPersonAdapter(context);

        gridview(context, baseView, popupWindow);
        final CheckBox checkBox = (CheckBox) popupview.findViewById(ResourceUtil.getId(context, "check_view"));//找到CheckBox控件
        // Checked shows the service items and unchecked the account items; notifyDataSetChanged
        // makes the grid re-read the swapped arrays.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {   //如果被选中
                    setActivityAdapter(context);
                    myAdapter.notifyDataSetChanged();

                } else {
                    setPersonAdapter(context);
                    myAdapter.notifyDataSetChanged();

                }
            }
        });
    }


    private static void setPersonAdapter(Context context) {
        // Builds parallel lists, so images[i] and text[i] describe the same item. Order: optional
        // activity item, change password, unbind or bind depending on is_bindphone == 1, real-name
        // only when is_idauth is 0 or 2, and announcement only when it is loaded and marked to
        // show. For example, a bound phone, is_idauth 1, no announcement and ShowActivity false
        // give two items.
        List<String> imagesList = new ArrayList<>();
        List<String> textList = new ArrayList<>();
        if (YPStyle.ShowActivity) {
            imagesList.add("ppa_floatview_icon_activity");
            textList.add("活动红包");
        }
        imagesList.add("ppa_floatview_icon_pwd");
        textList.add("修改密码");
        if (AccountManager.get().getUser().getIs_bindphone() == 1) {
            imagesList.add("ppa_floatview_icon_unbind");
            textList.add("解绑手机");
        } else {
            imagesList.add("ppa_floatview_icon_bind");
            textList.add("绑定手机");
        }
        if (AccountManager.get().getUser().getIs_idauth() == 0 || AccountManager.get().getUser().getIs_idauth() == 2) {
            imagesList.add("ppa_floatview_icon_realname");
            textList.add("实名认证");
        }
        if (SdkCore.get().mAnnouncementInfo != null && SdkCore.get().mAnnouncementInfo.isShow()) {
            imagesList.add("ppa_floatview_icon_announcement");
            textList.add("公告");
        }


        // The arrays go straight into the adapter fields; the caller must notify the grid or bind
        // the adapter afterwards.
        String[] images = new String[imagesList.size()];
        imagesList.toArray(images);
        String[] text = new String[textList.size()];
        textList.toArray(text);
        myAdapter.images = images;
        myAdapter.text = text;
    }

    private static void setActivityAdapter(Context context) {
        // Same parallel-array scheme: the public-account item is always present and customer
        // service only when Utils.isShowFloatViewCustomer() allows it, giving one or two items.
        List<String> imagesList = new ArrayList<>();
        List<String> textList = new ArrayList<>();
        if(Utils.isShowFloatViewCustomer()){
            imagesList.add("ppa_floatview_icon_customer");
            textList.add("在线客服");
        }

        imagesList.add("ppa_floatview_icon_gzh");
        textList.add("公众号");

        String[] images = new String[imagesList.size()];
        imagesList.toArray(images);
        String[] text = new String[textList.size()];
        textList.toArray(text);
        myAdapter.images = images;
        myAdapter.text = text;

    }

    private static void gridview(final Context context, final View baseView, final PopupWindow popupWindow) {
        GridView gv = (GridView) baseView.findViewById(ResourceUtil.getId(context, "activity_grid"));
        gv.setAdapter(myAdapter); //为grid绑定数据
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() { //为grid设置监听器
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup closes before any action runs, so items that open a dialog still leave
                // the menu dismissed.
                popupWindow.dismiss();
                LogUtil.e("====" + myAdapter.getItemId(position));
                // getItem returns the drawable name, which serves as the action key below; the
                // labels are never used to choose an action.
                String itemImageName = myAdapter.getItem(position);
                if ("ppa_floatview_icon_activity".equals(itemImageName)) {
                    //活动红包点击
                    openRedEnvelope(context);
                } else if ("ppa_floatview_icon_person".equals(itemImageName)) {
                    // 个人中心不做处理
                } else if ("ppa_floatview_icon_pwd".equals(itemImageName)) {
                    // 没有绑定手机点击 这个，提示绑定手机然后在操作
                    if (AccountManager.get().getUser().getIs_bindphone() != 1) {
                        // Changing the password needs a bound phone; without one, the user is
                        // offered the bind view instead.
                        CommonDialog dialog = new CommonDialog(context, "确认跳转绑定手机？", "您未绑定手机，不能修改密码，请先绑定手机，是否跳转绑定手机页面");
                        dialog.setLeftButtonText("取消");
                        dialog.setRightButtonText("确认");
                        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                popupWindow.dismiss();
                                // 跳转到绑定手机页面
                                new FloatWindowViewPersonBind(context);
                            }
                        });
                        dialog.show();
                    } else {
                        popupWindow.dismiss();
                        new FloatWindowViewPersonPwd(context);
                    }
                } else if ("ppa_floatview_icon_unbind".equals(itemImageName)) {
                    // 解绑手机
                    new FloatWindowViewPersonUnBind(context);
                } else if ("ppa_floatview_icon_bind".equals(itemImageName)) {
                    // 绑定手机
                    new FloatWindowViewPersonBind(context);
                } else if ("ppa_floatview_icon_realname".equals(itemImageName)) {
                    // 实名认证
                    new FloatWindowViewPersonRealname(context);
                } else if ("ppa_floatview_icon_announcement".equals(itemImageName)){
                    // 公告接口。
                    AnnouncementDialog dialog = new AnnouncementDialog(context);
                    dialog.show();
                }else if ("ppa_floatview_icon_customer".equals(itemImageName)) {
                    // 在线客服
                    String qq = Utils.getQQCustomerNum();
                    // An empty or null setting only shows a toast. A value starting with http
                    // opens as a web link; any other value is treated as a number and placed in a
                    // chat-scheme URI.
                    if(TextUtils.isEmpty(qq)){
                        SdkCore.get().showToast("未配置qq客服号码！");
                        return;
                    }

                    if(qq.startsWith("http")){
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(qq)));
                    }else{
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    }
                } else if ("ppa_floatview_icon_gzh".equals(itemImageName)) {
                    // 微信公众号
                    FloatWindowViewServerWx.show(context);
                }
            }
        });
    }


    /**
     * Holds two parallel arrays; getCount uses images.length, so text must be at least as long as
     * images.
     */
    private static class MyAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater layoutInflater;

        private String[] images;
        private String[] text;

        public MyAdapter(Context context, String[] images, String[] text) {
            super();
            this.images = images;
            this.text = text;
            this.layoutInflater = LayoutInflater.from(context);
            this.mContext = context;
        }


        @Override
        public int getCount() {//返回数组的长度
            return images.length;
        }

        @Override
        public String getItem(int position) {//根据位置返回数组中的一个选项
            // Returns the image resource name, not the label, which the click listener relies on.
            return images[position];
        }

        @Override
        public long getItemId(int position) {//返回一个选项的ID
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {//返回一个view对象，作为每个选项的视图
            // Inflates a fresh row for every position without reusing convertView; the drawable is
            // looked up by its name in images[position].
            View v = layoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "ppa_grid_item"), null);
            ImageView iv = (ImageView) v.findViewById(ResourceUtil.getId(mContext, "activity_image"));
            TextView tv = (TextView) v.findViewById(ResourceUtil.getId(mContext, "activity_text"));

            iv.setImageResource(ResourceUtil.getDrawableId(mContext, images[position]));
            tv.setText(text[position]);

            return v;
        }

    }

    private static void openRedEnvelope(Context context) {
        // Requires a role with a non-empty role id, because buildParam reads role fields;
        // otherwise only the toast is shown. An encoding failure is only printed, and nothing
        // opens.
        if (SdkCore.get().getRole() != null
                && !TextUtils.isEmpty(SdkCore.get().getRole().getRoleId())) {
            try {
                // The joined key=value pairs are appended directly to the string that
                // ACTIVITY_RED_ENVELOPE returns.
                String url = HttpConstants.ACTIVITY_RED_ENVELOPE() + buildParam(context);
                Intent intent = FloatWebViewActivity.createIntent(
                        context, url, "活动奖励");
                context.startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            SdkCore.get().showToast("未登录服务器不能打开红包页面");
        }

    }

    private static String buildParam(Context context)
            throws UnsupportedEncodingException {
        // Collects app, device, server, role, tag, time and user values, signs them, and turns
        // them into a query string.
        Map<String, Object> param = new HashMap<>();

        param.put("app_id", SdkCore.get().getAppInfo().getAppId());
        param.put("device", DeviceUtil.getUniqueID(context));
        param.put("server_id", SdkCore.get().getRole().getServerId());
        // Server and role names are URL-encoded before signing, so the signature covers the
        // encoded text; other values are appended through their toString form.
        param.put("server_name",
                URLEncoder.encode(SdkCore.get().getRole().getServerName(),
                        "utf-8"));
        param.put("role_id", SdkCore.get().getRole().getRoleId());
        param.put("role_name",
                URLEncoder.encode(SdkCore.get().getRole().getRoleName(),
                        "utf-8"));
        param.put("role_level", SdkCore.get().getRole().getRoleLevel());
        param.put("tag1", Utils.getTag1(context));
        param.put("tag2", Utils.getTag2(context));
        param.put("tag3", Utils.getTag3(context));
        param.put("tag4", Utils.getTag4(context));
        // Whole seconds: for example, 1234567 ms becomes 1234.
        param.put("time", System.currentTimeMillis() / 1000);
        param.put("user_id", AccountManager.get().getUid());

        // 生成签名
        String sign = CommonRequestInfo.createSign(param);
        param.put("sign", sign);

        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, Object>> entries = param.entrySet();
        // HashMap iteration order is unspecified, so the parameter order in the URL can vary
        // between runs.
        for (Map.Entry<String, Object> entry : entries) {
            builder.append(entry.getKey()).append("=")
                    .append(entry.getValue()).append("&");
        }

        // The map always holds entries at this point, so dropping the last character always
        // removes the trailing ampersand.
        return builder.substring(0, builder.length() - 1);
    }

}
