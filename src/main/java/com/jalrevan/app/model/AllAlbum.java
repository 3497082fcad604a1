package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of users/getAllAlbums: every album (note the plural key sdGoodAlbums).
 */
public class AllAlbum {

    private List<SdGoodAlbum> sdGoodAlbums;

    public List<SdGoodAlbum> getSdGoodAlbums() {
        return sdGoodAlbums;
    }
}
