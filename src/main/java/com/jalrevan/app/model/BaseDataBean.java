package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getHomeCate, getHomeAlbumByBest and getHomeAlbumByVoice: a list of categories.
 */
public class BaseDataBean {

    private List<SdGoodsCate> data;

    public List<SdGoodsCate> getData() {
        return data;
    }
}
