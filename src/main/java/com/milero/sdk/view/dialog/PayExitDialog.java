/*
 * Asks whether to leave the current payment. The left button closes the dialog and finishes the
 * host activity; the right button only closes the dialog.
 */
package com.milero.sdk.view.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.milero.sdk.util.ResourceUtil;

/**
 * * FileName: PayExitDialog
 */

public class PayExitDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected int setLayoutId() {
        return ResourceUtil.getLayoutId(mContext,"ppa_pay_exit_dialog_view");
    }

    @Override
    protected void initView() {
        super.initView();
        setText( "tv_title","确认退出")
                .setText( "tv_content","是否确认退出当前的支付！")
                .setViewClick( "btn_left",this)
                .setViewClick( "btn_right",this);
    }

    @Override
    public void onClick(View v) {
        // Any click whose view id is not btn_left, including btn_right, only dismisses the dialog.
        if(v.getId()==getViewId("btn_left")){
            dismiss();
            getActivity().finish();
        }else{
            dismiss();
        }
    }
    public void show(FragmentActivity activity){
        // Uses this class's name as the fragment tag.
        this.show(activity,this.getClass().getName());
    }
}
