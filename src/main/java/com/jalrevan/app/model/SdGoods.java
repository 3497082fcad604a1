package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getGoodsByAlbumId: a page of episodes with its paging information.
 */
public class SdGoods {

    private SdGoodPage page;
    private List<SdGood> sdGoods;

    public SdGoodPage getPage() {
        return page;
    }

    public List<SdGood> getSdGoods() {
        return sdGoods;
    }
}
