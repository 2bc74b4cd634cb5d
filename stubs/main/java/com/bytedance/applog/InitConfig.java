// Stand-in for the ByteDance AppLog SDK's InitConfig (not served by any registry here): holds the
// settings it is given so a test can read what AppLog.init received.
package com.bytedance.applog;

public class InitConfig {

    private final String aid;
    private final String channel;
    private volatile int uriConfig;
    private volatile boolean enablePlay;
    private volatile boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public int getUriConfig() {
        return uriConfig;
    }

    public boolean isEnablePlay() {
        return enablePlay;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
