/*
 * Shows a full-screen popup over the host activity, which the context must be, holding an account
 * name and a copy button. Pressing copy puts a value on the clipboard and then opens a
 * confirmation dialog whose right button tries to launch the messaging app. The popup stays open
 * behind the dialog until its close icon is tapped. The YPStyle.ShowActivity flag chooses between
 * fixed service-account values and the configured name. The flag is read when the popup is built
 * and again on each copy tap.
 */
package com.milero.sdk.floatview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.config.YPStyle;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;

/**
 * 类描述：创建游戏悬浮窗微信公众号页面
 */
public class FloatWindowViewServerWx {

    /**
     * 在游戏界面上弹出微信公众号窗口
     *
     * @param context
     */
    public static void show(final Context context) {

        String gzhName;
        // Only an exact empty string selects the placeholder name; any other result of
        // Utils.getWxGZHName, including null, is used as returned.
        if("".equals(Utils.getWxGZHName())){
            gzhName="示例公众号";
        }else{
            gzhName=Utils.getWxGZHName();
        }

        LinearLayout allLayout = new LinearLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View baseView = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_floatwindow_select_wx"), null);
        final PopupWindow popupWindow = new PopupWindow(baseView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        final View popupview = popupWindow.getContentView();
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Unlike the service selector, touches outside do not dismiss this popup, so it stays up
        // while the confirmation dialog is in use.
        popupWindow.setOutsideTouchable(false);
        final Activity activity = ((Activity) context);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView text=popupview.findViewById(ResourceUtil.getId(context, "text2"));

        // With the flag set, the label shows a fixed service-account title instead of gzhName.
        if(YPStyle.ShowActivity){
            text.setText("示例服务号");
        }else{
            text.setText(gzhName);
        }

        Button btnCopy = popupview.findViewById(ResourceUtil.getId(context, "btn_copy"));

        // An effectively final copy is needed because the anonymous listener captures it, and
        // gzhName is assigned in two branches.
        String finalGzhName = gzhName;
        btnCopy.setOnClickListener(new OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               String serviceAccount= "example0001";
                                               // The flag is checked again at tap time, so the
                                               // copied text follows the flag's current value, not
                                               // the value used for the label.
                                               if(YPStyle.ShowActivity){
                                                   copyToClipboard(activity, serviceAccount);
                                               }else{
                                                   copyToClipboard(activity, finalGzhName);
                                               }
                                               // The dialog opens after the copy, so its message
                                               // about the copied account is already true when it
                                               // appears.
                                               showConfirm(activity);
                                           }
                                       }
        );


        ImageView close = (ImageView) popupview.findViewById(ResourceUtil.getId(context, "close"));
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 剪贴板的使用
     */
    private static void copyToClipboard(Activity activity, String text) {
        // The label string only describes the clip; the text argument is what gets pasted, and it
        // replaces any primary clip set before.
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("拷贝微信公众号", text);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * Builds a two-button CommonDialog; both buttons cancel it first, and only the right button
     * then launches another app from the given context.
     */
    private static void showConfirm(final Context context){
        CommonDialog commonDialog = new CommonDialog(context, "复制提醒", "已经复制公众号，是否打开微信公众号去领取！");
        commonDialog.setLeftButtonText("取消");
        commonDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        commonDialog.setRightButtonText("去领取");
        commonDialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                try {
                    // getLaunchIntentForPackage yields null when the package is not installed; any
                    // exception from starting it is caught and printed, so the tap simply closes
                    // the dialog.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonDialog.show();
    }



}
