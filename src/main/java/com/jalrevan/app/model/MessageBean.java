package com.jalrevan.app.model;

/**
 * A message: title, content and the time it was added (epoch seconds as text).
 */
public class MessageBean {

    private String addTime;
    private String content;
    private String title;

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
