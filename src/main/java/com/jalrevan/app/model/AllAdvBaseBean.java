package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getAllAdv: the app settings (conf) and every ad list, by place.
 */
public class AllAdvBaseBean {

    private List<ConfBean> conf;

    private AdvBean adv;

    public List<ConfBean> getConf() {
        return conf;
    }

    public AdvBean getAdv() {
        return adv;
    }

    public static class ConfBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The ads of each place in the app.
     */
    public static class AdvBean {

        private List<AdvItemBean> HOME_TOP;

        private List<AdvItemBean> DISCOVER_TOP;

        private List<AdvItemBean> LISTEN_TOP;

        private List<AdvItemBean> HOME_BOTTOM;

        private List<AdvItemBean> HOME_PPT;

        public List<AdvItemBean> getHOME_TOP() {
            return HOME_TOP;
        }

        public List<AdvItemBean> getDISCOVER_TOP() {
            return DISCOVER_TOP;
        }

        public List<AdvItemBean> getLISTEN_TOP() {
            return LISTEN_TOP;
        }

        public List<AdvItemBean> getHOME_BOTTOM() {
            return HOME_BOTTOM;
        }

        public List<AdvItemBean> getHOME_PPT() {
            return HOME_PPT;
        }
    }

    /**
     * One ad: image (advContent), caption (advTitle) and target (advUrl: an album id or a web address).
     */
    public static class AdvItemBean {

        private String advContent;

        private String advTitle;

        private String advUrl;

        public String getAdvContent() {
            return advContent;
        }

        public String getAdvTitle() {
            return advTitle;
        }

        public String getAdvUrl() {
            return advUrl;
        }
    }
}
