/*
 * LinearLayout used as the container that BasePopView attaches to the decor view. It keeps its
 * context so that addView(String) can inflate a layout found by name through ResourceUtil and add
 * it at wrap-content size.
 */
package com.milero.sdk.view.popview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milero.sdk.util.ResourceUtil;

public class PopView extends LinearLayout {

    private Context mContext;

    public PopView(Context context) {
        super(context);
        this.mContext = context;
    }

    void addView(String xmlName) {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, xmlName), null);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
