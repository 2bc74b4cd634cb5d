/*
 * Holds one application's setup as a mutable bean. The constructor fills seven values at once, and
 * each field has a plain getter and setter. The AppConfigInfo reference is not a constructor
 * argument and stays null until setAppConfigInfo is called.
 */
package com.milero.sdk.bean;

public class AppInfo {
    private String appId;
    private String appKey;
    /**
     * Orientation flag, reached through isLanscape and setLanscape, which are spelled the same way
     * as the field.
     */
    private boolean isLanscape;
    private String apiVersion;
    private String adId;
    private String sdkVersion;


    private String channelId;
    private AppConfigInfo appConfigInfo;

    /**
     * Takes the values in field order, except that channelId comes last. Nothing is checked, so
     * null strings are stored exactly as given.
     */
    public AppInfo(String appId, String appKey, boolean isLanscape, String apiVersion, String adId, String sdkVersion, String channelId) {
        this.appId = appId;
        this.appKey = appKey;
        this.isLanscape = isLanscape;
        this.apiVersion = apiVersion;
        this.adId = adId;
        this.sdkVersion = sdkVersion;
        this.channelId = channelId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isLanscape() {
        return isLanscape;
    }

    public void setLanscape(boolean lanscape) {
        isLanscape = lanscape;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns null if setAppConfigInfo has not been called since construction.
     */
    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }

    public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
