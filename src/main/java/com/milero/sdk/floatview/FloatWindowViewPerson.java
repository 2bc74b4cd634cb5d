/*
 * Builds and shows a centered 250×240 dp popup menu of account actions over the current activity,
 * then opens the popup for the chosen action. The constructor picks the menu entries from the
 * logged-in user. Password change and phone bind or unbind are always shown. Real-name
 * verification is added only when the user's is_idauth flag is not 1. The icon and iconName arrays
 * are filled in parallel, getData turns them into the maps a SimpleAdapter binds to the grid, and
 * the item click handler maps grid positions back in the same order. The Context must be an
 * Activity, because it is cast to one to find the window the popup is shown over.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatWindowViewPerson {
    /**
     * Parallel to iconName: index i of both arrays becomes grid item i, and the click handler
     * relies on this order (0 password, 1 phone, 2 real name).
     */
    private int[] icon;
    private String[] iconName;
    private Context mContext;
    /**
     * Whether the user's phone is already bound; it chooses between bind and unbind for item 1 and
     * decides whether item 0 opens the password popup or a prompt to bind first.
     */
    private boolean isBind ;
    private GridView gridView;
    private List<Map<String, Object>> dataList;
    private SimpleAdapter adapter;

    public FloatWindowViewPerson(Context context,boolean bind){
        this.mContext = context;
        this.isBind = bind;

        // An is_idauth value of 1 means the user is already verified, so the real-name entry is
        // dropped and both arrays shrink from 3 to 2 slots; in that case position 2 never reaches
        // the click handler.
        boolean isAuth =AccountManager.get().getUser().getIs_idauth() ==1;
        if(isAuth){
            icon = new int[2];
            iconName = new String[2];
        }
        else {
            icon = new int[3];
            iconName = new String[3];
        }
        icon[0] = ResourceUtil.getDrawableId(mContext, "ppa_floatview_icon_pwd");
        iconName[0] = "修改密码";
        // Both branches use the same icon; only the label changes between unbinding and binding.
        if(isBind){
            icon[1] = ResourceUtil.getDrawableId(mContext, "ppa_floatview_icon_bind");
            iconName[1] = "解绑手机";
        }else{
            icon[1] = ResourceUtil.getDrawableId(mContext, "ppa_floatview_icon_bind");
            iconName[1] = "绑定手机";
        }
        if(!isAuth){
            icon[2] = ResourceUtil.getDrawableId(mContext, "ppa_floatview_icon_realname");
            iconName[2] = "实名认证";
        }

        LinearLayout layout = new LinearLayout(context);
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "ppa_floatwindow_select_person"), null);
        // The size is fixed in dp, 250 wide by 240 tall, and converted to pixels through the
        // inflated view.
        PopupWindow popupWindow = new PopupWindow(view, ViewUtil.dpToPx(250, view),
                ViewUtil.dpToPx(240, view));
        final View popupview = popupWindow.getContentView();
        // A background drawable is set together with setOutsideTouchable(true) so that a touch
        // outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity)mContext;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        ImageView close = (ImageView) popupview.findViewById(ResourceUtil.getId(context,"close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        gridView = (GridView) popupview.findViewById(ResourceUtil.getId(context,"gridview"));
        dataList = new ArrayList<>();
        // Must run after dataList is created and before the adapter is built, because the adapter
        // reads this same list.
        getData();
        // The keys icon and title bind, in that order, to the item layout views with ids icon and
        // title.
        String[] from = new String[]{"icon","title"};
        int[] to = new int[]{ResourceUtil.getId(mContext,"icon"),ResourceUtil.getId(mContext,"title")};
        adapter = new SimpleAdapter(context,dataList,ResourceUtil.getLayoutId(
                context, "ppa_floatwindow_item"),from,to);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is password change, which needs a bound phone; without one, the user
                // is asked to open the bind popup instead, and the menu stays open if they cancel.
                if(position == 0){
                    if(!FloatWindowViewPerson.this.isBind ){
                        CommonDialog dialog = new CommonDialog(FloatWindowViewPerson.this.mContext, "确认跳转绑定手机？", "您未绑定手机，不能修改密码，请先绑定手机，是否跳转绑定手机页面");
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
                                new FloatWindowViewPersonBind(FloatWindowViewPerson.this.mContext);
                            }
                        });
                        dialog.show();
                        return;
                    }
                    popupWindow.dismiss();
                    new FloatWindowViewPersonPwd(mContext);

                }else if(position == 1){
                    // Position 1 opens unbind or bind, depending on the bound state captured when
                    // this menu was built.
                    popupWindow.dismiss();
                    if( isBind){
                        new FloatWindowViewPersonUnBind(mContext);
                    }else{
                        new FloatWindowViewPersonBind(mContext);
                    }
                } else if (position == 2){
                    popupWindow.dismiss();
                    new FloatWindowViewPersonRealname(mContext);
                }

            }
        });

    }
    /**
     * Appends one map per icon to dataList without clearing it, so each call adds the entries
     * again; the constructor calls it once.
     */
    public List<Map<String, Object>> getData() {

        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", icon[i]);
            map.put("title", iconName[i]);
            dataList.add(map);
        }

        return dataList;
    }



}
