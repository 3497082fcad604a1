/*
 * A read-only view of one bought album: every field has only a getter, so values come only from
 * code that fills fields directly.
 */
package com.jalrevan.app.model;

/**
 * One order: the bought album. type 1 is a video album.
 */
public class SdUserOrder {

    private int albumId;
    private String albumName;
    private String albumImage;
    private String brief;
    /**
     * Only 1 is given a meaning; other values pass through unread here.
     */
    private int type;

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getBrief() {
        return brief;
    }

    public int getType() {
        return type;
    }
}
