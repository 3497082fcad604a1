package com.jalrevan.app.model;

import java.util.List;

/**
 * Reply of getAlbumEvaDetails: the evaluations (comments) of an album.
 */
public class EvaModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<SdGoodCommentsBean> sdGoodComments;

        public List<SdGoodCommentsBean> getSdGoodComments() {
            return sdGoodComments;
        }

        /**
         * One evaluation: its id, who wrote it (pid), the text, the time (epoch milliseconds) and the
         * grade out of 10.
         */
        public static class SdGoodCommentsBean {

            private int id;

            private int pid;

            private String content;

            private long commentTime;

            private int grade;

            private int album_id;

            public int getId() {
                return id;
            }

            public int getPid() {
                return pid;
            }

            public String getContent() {
                return content;
            }

            public long getCommentTime() {
                return commentTime;
            }

            public int getGrade() {
                return grade;
            }

            public int getAlbum_id() {
                return album_id;
            }
        }
    }
}
