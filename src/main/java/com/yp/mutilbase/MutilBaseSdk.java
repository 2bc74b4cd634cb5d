/*
 * Supplies a body for every MutilApi method, so a subclass overrides only the events it reports.
 * All bodies are empty except two: initApp records the boolean flag and onCreateActivity records
 * the context, both in protected fields that subclasses can read.
 */
package com.yp.mutilbase;

import android.content.Context;

public abstract class MutilBaseSdk implements MutilApi {
    /**
     * Receives the flag that MutilApi calls isJRTT; nothing in this class reads it.
     */
    protected boolean isOpen;
    protected Context mContext;

    public  void initApp(Context context,boolean isOpen){
        this.isOpen = isOpen;
    }
    public void onCreateActivity(Context context){
        // Holds the activity passed in; MutilSdk.onDestroy releases it.
        mContext = context;
    };

    public void initMutilSdk(Context context){}

    public void registerReport(String userId){}

    public void loginReport(String userId){}

    public void payReport(PayReportInfo info){}

    public void onResume(Context context){}

    public void onPause(Context context){}
    public void onDestroy(Context context){}
    public void createRole(RoleReportInfo info){}

    @Override
    public void enterServer(RoleReportInfo info) {

    }

    public void levelup(int level){}
}
