package com.syronix.common;

/**
 * One side-menu entry (name and icon) or one menu link of the map config (content and url).
 */
public class SideMenuData {

    private String name = "";
    private int icon;
    private String url = "";
    private String content = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
