/*
 * Holds one page of albums with its paging data; only the list has a setter, so a caller can
 * replace the list while the page stays the same.
 */
package com.jalrevan.app.model;

import java.util.List;

/**
 * A page of albums with its paging information.
 */
public class SdGoodAlbums {

    private SdGoodPage page;
    private List<SdGoodAlbum> sdGoodAlbum;

    public SdGoodPage getPage() {
        return page;
    }

    public List<SdGoodAlbum> getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public void setSdGoodAlbum(List<SdGoodAlbum> sdGoodAlbum) {
        this.sdGoodAlbum = sdGoodAlbum;
    }
}
