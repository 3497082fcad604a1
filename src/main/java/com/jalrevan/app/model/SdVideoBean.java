package com.jalrevan.app.model;

/**
 * The live video announced in the home banner (getHomeAlbumByHot data.video).
 */
public class SdVideoBean {
    private String title;
    private String status;
    private String content;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
