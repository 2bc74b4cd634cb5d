package com.milero.sdk.bean;

import java.util.Map;

/**
 * Holds the "data" map of the server's config reply.
 */
public class AppConfigInfo {
    private Map<String, Object> config;

    public AppConfigInfo() {
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
