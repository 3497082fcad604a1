package com.jalrevan.app.model;

import java.io.Serializable;

/**
 * Payload of getAlbumById: the album with its episodes and the paging of those episodes.
 */
public class SdGoodAlbumDetails implements Serializable {

    private SdGoodAlbum sdGoodAlbum;
    private SdGoodPage page;

    public SdGoodAlbum getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }
}
