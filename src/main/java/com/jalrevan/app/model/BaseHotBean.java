package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getHomeAlbumByHot: the hot categories and the live video shown in the home banner.
 */
public class BaseHotBean {

    private List<SdGoodsCate> data;
    private SdVideoBean video;

    public List<SdGoodsCate> getData() {
        return data;
    }

    public SdVideoBean getVideo() {
        return video;
    }
}
