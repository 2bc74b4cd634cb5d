// Stand-in for the ByteDance AppLog SDK (not served by any registry here): records what it is told
// so the project's reports can run and be checked. Nothing is sent anywhere.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {

    /**
     * Every call in arrival order, as text: "init:&lt;appId&gt;", "user:&lt;id&gt;", "pause", "resume",
     * and the GameReportHelper events ("login:...", "register:...", "purchase:...").
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Unlike the real AppLog.init, which starts the SDK and its reporting, this init only keeps
     * the config and records the call.
     */
    private static volatile InitConfig lastConfig;
    private static volatile String userUniqueId;

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        lastConfig = config;
        record("init:" + (config == null ? null : config.getAid()));
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        record("user:" + id);
    }

    public static void onPause(Context context) {
        record("pause");
    }

    public static void onResume(Context context) {
        record("resume");
    }

    /** The config passed to the last init, or null if init was never called. */
    public static InitConfig getLastConfig() {
        return lastConfig;
    }

    /** The id passed to the last setUserUniqueID (null after it was cleared or never set). */
    public static String getUserUniqueID() {
        return userUniqueId;
    }

    /** Forgets everything recorded so far (for tests). */
    public static void reset() {
        EVENTS.clear();
        lastConfig = null;
        userUniqueId = null;
    }

    static void record(String event) {
        EVENTS.add(event);
    }
}
