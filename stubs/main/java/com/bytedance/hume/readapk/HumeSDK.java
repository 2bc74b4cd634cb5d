// Stand-in for the ByteDance Hume channel reader (not served by any registry here): the apk built
// here carries no embedded channel block, so there is never a channel to read.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private HumeSDK() {
    }

    /** Always "": no channel information is embedded in the apk (callers then fall back). */
    public static String getChannel(Context context) {
        return "";
    }
}
