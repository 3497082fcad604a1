package com.jalrevan.app.model;

/**
 * Reply of getGoodsDetail: the episode's introduction as HTML.
 */
public class IntroBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String intro;

        public String getIntro() {
            return intro;
        }
    }
}
