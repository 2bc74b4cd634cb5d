/*
 * Shows a notice that cannot be cancelled, whose OK button behaves according to type. PAY just
 * closes the dialog, while INVALID_TIME either ends the game process or logs the user out. Neither
 * back nor an outside touch closes it, so OK is the only way out from the UI. With any other type
 * value, OK has no handler and the user cannot close the dialog.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;

/**
 * FileName: FangchenmiDialog.java
 */

public class FangchenmiDialog extends Dialog {
    public final static int PAY = 1;
    public final static int INVALID_TIME = 2;

    private TextView titleTextView;
    private TextView contentTextView;
    private Button okButton;

    public FangchenmiDialog(Context context, String title, String message, int type, final boolean isExit) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_fangchenmi_dialog"), null);
        setContentView(view);
        titleTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "title"));
        contentTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "content"));
        okButton = (Button) view.findViewById(ResourceUtil.getId(context, "ok"));
        titleTextView.setText(title);
        contentTextView.setText(message);
        if (type == PAY) {
            okButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        if (type == INVALID_TIME) {
            okButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // System.exit does not return, so logout and dismiss run only when isExit is
                    // false. When isExit is true, the game activity is finished first and then the
                    // process ends.
                    if(isExit){
                        SdkCore.get().getGameActivity().finish();
                        System.exit(0);
                    }
                    SdkCore.get().logout();
                    dismiss();

                }
            });

        }
    }

}
