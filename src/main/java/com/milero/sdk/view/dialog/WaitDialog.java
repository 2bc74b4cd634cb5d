/*
 * Title-less waiting dialog using the caller's theme and the wait layout with its progress bar;
 * touching outside does not close it.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.milero.sdk.util.ResourceUtil;

/**
 * FileName: WaitDialog.java
 */

public class WaitDialog extends Dialog {

	public WaitDialog(Context context,
			int themeResId) {
		super(context, themeResId);
		// The feature request must come before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_wait_dialog"), null);
		ProgressBar progressbar =(ProgressBar)view.findViewById(ResourceUtil.getId(context, "progressbar"));
		setContentView(view);
	}

}
