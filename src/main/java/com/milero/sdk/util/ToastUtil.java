/*
 * Shows toasts at the bottom centre of the screen with a vertical offset of 30, putting the text
 * into a view looked up by the resource name "tv_content_default". The immediate path builds the
 * toast on the game activity from SdkCore. The delayed path builds it on the passed context after
 * posting to the main looper.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.dovar.dtoast.DToast;
import com.milero.sdk.cp.SdkCore;

public class ToastUtil {

	/**
	 * text must not be null, since toString is called on it.
	 */
	public static void show(Context ctx, CharSequence text) {
		showToast(ctx, text.toString());
	}

	public static void show(Context ctx, CharSequence text, int delayMillis) {
		showToast(ctx, text.toString(), delayMillis);
	}

	/**
	 * A null context shows nothing, and a failing string lookup is caught and printed.
	 */
	public static void show(Context ctx, int resId) {
		try {
			if (ctx != null) {
				showToast(ctx, ctx.getString(resId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showToast(Context ctx, String text) {
		// The ctx argument is not used here. Without a game activity no toast is shown.
		if (SdkCore.get().getGameActivity() == null)
			return;

		DToast.make(SdkCore.get().getGameActivity())
				.setText(ResourceUtil.getId(SdkCore.get().getGameActivity(), "tv_content_default"), text)
				.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30)
				.show();
	}

	private static void showToast(final Context ctx, final String text, final int delayMillis) {
		// delayMillis is the delay in milliseconds before the toast appears, not how long it stays.
		// Posting to the main looper lets any thread call this.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				DToast.make(ctx)
						.setText(ResourceUtil.getId(SdkCore.get().getGameActivity(), "tv_content_default"), text)
						.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30)
						.show();
			}
		}, delayMillis);
	}
}
