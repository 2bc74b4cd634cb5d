/*
 * Base for the full-screen account popups. The constructor inflates the named layout, shows it as
 * a focusable popup over the Activity's decor view, and wires the close button. Subclasses look up
 * views with findView after super returns and implement onClose, which the dismiss listener calls
 * on every dismissal, including through close(). The Context must be an Activity.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.milero.sdk.util.ResourceUtil;

public abstract class FloatWindowViewPersonBase {
    final private int width = 320;
    final private int height = 260;
    protected PopupWindow mPopupWindow = null;
    protected View mPopupview = null;
    protected Context mContext = null;

    /**
     * Order matters: initWindow sets mPopupview, which findView needs, and subclass constructors
     * run their initView only after this constructor returns.
     */
    public FloatWindowViewPersonBase(Context context, String layout) {
        this.mContext = context;
        initWindow(context, layout);
        ImageView close = (ImageView) findView("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void initWindow(Context context, String layout) {

        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,layout), null);
        // The popup is match_parent in both directions and focusable, so the edit texts can take
        // input.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupview = mPopupWindow.getContentView();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not dismiss the popup; only the close button or close() does.
        mPopupWindow.setOutsideTouchable(false);
        Activity activity = (Activity)context;
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Routes every dismissal to onClose, so subclasses can stop their countdowns however the
        // popup goes away.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onClose();
            }
        });

    }

    abstract void onClose();

    /**
     * Unchecked cast: the view's class must match the caller's declared type, or a
     * ClassCastException occurs at the assignment.
     */
    protected <T extends View> T findView(String key){
        return  (T) mPopupview.findViewById(ResourceUtil.getId(mContext, key));
    }
    /**
     * After this call mContext is null, so subclass code must not use it once close() has run.
     */
    protected void close(){
        mPopupWindow.dismiss();
        mContext = null;
    }
}
