package com.syronix.service;

/**
 * One announcement of the agency: its text and when it was posted.
 */
public class RouteNotification {

    private String text;
    private String created_at;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
