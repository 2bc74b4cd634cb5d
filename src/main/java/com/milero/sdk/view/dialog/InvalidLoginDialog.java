/*
 * Wraps a CommonDialog telling the user their login has expired, with a configurable title,
 * message, button texts and listeners. The setters only store values; show builds a fresh
 * CommonDialog from them each time, so changes take effect on the next show. Without custom
 * listeners, the left button just closes the dialog. The right button closes it and logs out
 * through LoginManager using the stored activity.
 */
package com.milero.sdk.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.milero.sdk.manager.LoginManager;

/**
 * FileName: InvalidLoginDialog
 */

public class InvalidLoginDialog {
    private CommonDialog commonDialog;
    private Activity mActivity;
    private DialogInterface.OnClickListener leftClickInterface, rightClickInterface;

    private String dialogTitle = "登录失效";
    private String dialogMessage = "登录信息已失效，请重新登录";
    private String leftBtnText = "取消";
    private String rightBtnText = "重新登录";

    public InvalidLoginDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void show() {
        init();
    }

    /**
     * Affects only the dialog created by the most recent show, and does nothing before the first
     * show.
     */
    public void dismiss() {
        if (commonDialog != null) {
            commonDialog.dismiss();
        }
    }

    public InvalidLoginDialog setRightClickListener(DialogInterface.OnClickListener rightClickInterface) {
        this.rightClickInterface = rightClickInterface;
        return this;
    }

    public InvalidLoginDialog setLeftClickListener(DialogInterface.OnClickListener leftClickInterface) {
        this.leftClickInterface = leftClickInterface;
        return this;
    }


    public String getDialogTitle() {
        return dialogTitle;
    }

    public InvalidLoginDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public InvalidLoginDialog setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
        return this;
    }

    public InvalidLoginDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }

    public InvalidLoginDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    private void init() {
        // Uses the two-button constructor, so both buttons are visible and both get listeners.
        // Each show replaces the reference with a new instance, so an earlier dialog that is still
        // showing can no longer be closed through dismiss.
        commonDialog = new CommonDialog(mActivity, dialogTitle
                , dialogMessage);
        commonDialog
                .setLeftButtonText(leftBtnText)
                .setRightButtonText(rightBtnText);
        if (leftClickInterface != null) {
            commonDialog.setOnLeftClickListener(leftClickInterface);
        } else {
            commonDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        if (rightClickInterface != null) {
            commonDialog.setOnRightClickListener(rightClickInterface);
        } else {
            commonDialog
                    .setOnRightClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Logout runs after dismiss and uses the activity passed to the
                            // constructor.
                            LoginManager.get().doLogout(mActivity);
                        }
                    });

        }
        commonDialog.show();
    }
}
