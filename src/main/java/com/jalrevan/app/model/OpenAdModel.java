package com.jalrevan.app.model;

/**
 * Reply of getOpenAd: the splash ad, its image (content) and the link it opens (url).
 */
public class OpenAdModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String content;

        private String url;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
