/*
 * Application that stores itself in a static field when created; getInstance returns null before
 * onCreate runs.
 */
package com.milero.sdk;

import android.app.Application;

public class YPApp extends Application {
	private static YPApp _instance;
	public static String moaid = "";

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
	}

	public static YPApp getInstance() {
		return _instance;
	}

}
