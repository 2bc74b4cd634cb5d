package com.milero.sdk.bean;

/**
 * The announcement fetched at init: whether to show it, its title and its HTML content.
 */
public class AnnouncementInfo {
    private boolean show;
    private String title;
    private String content;

    public AnnouncementInfo() {
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
