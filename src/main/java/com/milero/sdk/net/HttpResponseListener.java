/*
 * Adapts HttpRequest's lifecycle callbacks to a caller's HttpListener and can show a wait dialog
 * for the length of one request. The constructor posts dialog creation to the main thread, and
 * onFinish dismisses the dialog. onSucceed and onFailed forward to the HttpListener with fixed
 * codes, and onFailed also shows a toast through SdkCore.
 */
package com.milero.sdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.WaitDialog;

/**
 *
 * 接口请求回调
 *
 */

public class HttpResponseListener {

    /**
     * 请求相关对话框
     */
    private WaitDialog mWaitDialog;
    /**
     * 上下文
     */
    private Activity mActivity;
    /**
     * 是否可以通过按后退键取消对话框
     */
    private boolean canCancel;

    /**
     * 接口方调监听
     */
    private HttpListener callback;


    /**
     *
     * @param context       上下文
     * @param httpCallback  接口回调
     * @param canCancel     等待对话框是否可以取消
     * @param isLoading     是否需要等待对话框
     */
    public HttpResponseListener(final Activity context, HttpListener httpCallback, boolean canCancel, boolean isLoading) {
        mActivity = context;
        this.canCancel = canCancel;
        if (mActivity != null && isLoading) {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted to the main queue before HttpRequest enqueues the call, so the dialog exists
            // by the time HttpRequest's result runnables, which use the same main looper, reach
            // onFinish.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWaitDialog = new WaitDialog(mActivity, ResourceUtil.getStyleId(mActivity, "ppa_waite_dialog"));
                    mWaitDialog.setCancelable(HttpResponseListener.this.canCancel);
                    mWaitDialog.show();
                }
            });

        }
        callback = httpCallback;
    }

    /**
     * 开始请求
     * @param what  请求 接口 清单 index
     */
    public void onStart(int what) {

    }

    /**
     * 请求结束，成功，失败都回调
     */
    public void onFinish(int what) {

        // mWaitDialog stays null when no activity was given or isLoading was false, so this does
        // nothing in those cases.
        if (mWaitDialog != null && mWaitDialog.isShowing() && mActivity != null) {
            mWaitDialog.dismiss();
        }
    }

    public void onSucceed(int what, String apitype, String response) {
        if (callback != null) {
            // The request id is replaced by 0, so every success reaches the HttpListener with code
            // 0.
            callback.onSucceed(0, apitype, response);
        }

    }

    public void onFailed(int what, String errMsg) {
        if (callback != null) {
            // Failures reach the HttpListener as -1 whatever id HttpRequest passed, and the toast
            // below is shown even when callback is null.
            callback.onFailed(-1, errMsg);
        }

        SdkCore.get().showToast("请求接口失败");
    }


}
