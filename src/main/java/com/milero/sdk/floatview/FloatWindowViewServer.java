/*
 * Shows a full-screen, focusable popup over the host activity's decor view with two
 * customer-service options and a close icon. The context passed to show must be an Activity, since
 * it is cast to get the window and to start intents. Every tap on an option dismisses the popup
 * before acting. The first option opens a configured contact value as a web link or a chat deep
 * link. The second hands the same context to FloatWindowViewServerWx.show.
 */
package com.milero.sdk.floatview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

/**
 * 类描述：创建游戏悬浮窗客服页面
 */
public class FloatWindowViewServer {


    /**
     * 在游戏界面上弹出客服选择窗口
     *
     * @param context
     */
    public static void show(final Context context) {


        LinearLayout allLayout = new LinearLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View baseView = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_floatwindow_select_server"), null);
        // The fourth argument makes the popup focusable, so it takes key input such as back while
        // shown, and MATCH_PARENT in both directions makes it cover the whole window.
        final PopupWindow popupWindow = new PopupWindow(baseView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        final View popupview = popupWindow.getContentView();
        // A background is set so PopupWindow's outside-touch and back-key dismissal apply; the
        // empty ColorDrawable draws nothing.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        final Activity activity = ((Activity) context);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView qqCustomer = (TextView) popupview.findViewById(ResourceUtil.getId(context, "online"));
        qqCustomer.setOnClickListener(new OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              popupWindow.dismiss();
                                              final String qq = Utils.getQQCustomerNum();
                                              // A null or empty value stops here with a toast, and
                                              // nothing is launched.
                                              if (TextUtils.isEmpty(qq)) {
                                                  SdkCore.get().showToast("未配置qq客服号码！");
                                                  return;
                                              }
                                              // Values starting with http, which includes https,
                                              // are opened as web links by whatever handles
                                              // ACTION_VIEW.
                                              if (qq.startsWith("http")) {
                                                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qq)));
                                                  return;
                                              }
                                              // Any other value is treated as an account number
                                              // and appended to the chat link; for example, a
                                              // value of 12345 yields a link ending in uin=12345.
                                              String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;// uin是发送过去的qq号码
                                              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                          }
                                      }
        );

        TextView wechatCustomer = (TextView) popupview.findViewById(ResourceUtil.getId(context, "publicnum"));
        wechatCustomer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is dismissed first so the follow-up popup does not stack over this
                // one.
                FloatWindowViewServerWx.show(context);
            }
        });


        ImageView close = (ImageView) popupview.findViewById(ResourceUtil.getId(context, "close"));
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }


}
