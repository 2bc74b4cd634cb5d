/*
 * Drops any click that comes less than 500 ms after the previous one and logs it. Other clicks go
 * to the subclass through onClickFilter.
 */
package com.milero.sdk.user;

import android.view.View;

import com.milero.sdk.util.LogUtil;

public abstract class OnNoDoubleClickListener implements View.OnClickListener{
    private long startClickTime = 0L;

    public abstract void onClickFilter(View view);

    @Override
    public void onClick(View v) {
        long endClickTime = System.currentTimeMillis();
        long interval = endClickTime - startClickTime;
        startClickTime = endClickTime;
        if (interval < 500) {
            LogUtil.dwithLine("快速点击了两次...");
            return;
        }
        onClickFilter(v);
    }
}
