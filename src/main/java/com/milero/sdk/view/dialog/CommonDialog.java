/*
 * Builds a dialog from the common layout with a title, a message and one or two buttons,
 * forwarding button clicks to DialogInterface listeners stored on the instance. The button
 * handlers read the listener fields at click time. Listeners and button texts can therefore be set
 * through the chaining setters after construction, before or after show. Touching outside does not
 * close the dialog; it closes only when code calls dismiss, for example from a listener.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;

/**
 * FileName: CommonDialog.java
 */

public class CommonDialog extends Dialog {

    private TextView titleTextView;
    private TextView contentTextView;
    private Button leftButton;
    private Button rightButton;
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;

    public CommonDialog(Context context, String title, String message) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        InitCommonDialog(context, title, message, false);
    }

    public CommonDialog(Context context, String title, String message, boolean isOnebtn) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        InitCommonDialog(context, title, message, isOnebtn);
    }

    /**
     * Called from both constructors. It requests the window feature before setContentView and
     * wires the buttons, so it must run exactly once per dialog.
     */
    public void InitCommonDialog(Context context, String title, String message, boolean isOnebtn) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_common_dialog"), null);
        setContentView(view);
        titleTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "title"));
        contentTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "content"));
        leftButton = (Button) view.findViewById(ResourceUtil.getId(context, "left"));
        rightButton = (Button) view.findViewById(ResourceUtil.getId(context, "right"));
        titleTextView.setText(title);
        contentTextView.setText(message);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    // Passes 0 as the which argument, because neither button supplies a distinct
                    // value. If no listener is set, the tap does nothing.
                    leftListener.onClick(CommonDialog.this, 0);
                }
            }
        });

        // In one-button mode the left button's layout params are cast to RelativeLayout params, so
        // the layout must place that button inside a RelativeLayout. The right button is hidden
        // and gets no click handler, so setOnRightClickListener then has no effect.
        if (isOnebtn) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            leftButton.setLayoutParams(layoutParams);
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rightListener != null) {
                        rightListener.onClick(CommonDialog.this, 0);
                    }

                }
            });
        }

    }


    public CommonDialog setLeftButtonText(String text) {
        leftButton.setText(text);
        return this;
    }

    public CommonDialog setRightButtonText(String text) {
        rightButton.setText(text);
        return this;
    }

    public CommonDialog setOnLeftClickListener(DialogInterface.OnClickListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    public CommonDialog setOnRightClickListener(DialogInterface.OnClickListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

}
