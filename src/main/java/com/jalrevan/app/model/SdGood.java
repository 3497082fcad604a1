/*
 * Holds one episode as it is received, together with the album data the player screen shows for
 * it: the album's cover, brief HTML, price, discount and counts. timeLenght and freeTime are in
 * seconds. Only albumBriefHtml has a setter; the other fields keep the values the object was built
 * with. Serializable lets a whole episode be passed in a Bundle or Intent.
 */
package com.jalrevan.app.model;

import java.io.Serializable;

/**
 * An episode (课程) of an album, with the album data the player screen shows. timeLenght and freeTime are seconds.
 */
public class SdGood implements Serializable {

    private int id;
    private int albumId;
    private String name;
    private String albumName;
    private String albumCover;
    private String albumBriefHtml;
    private int albumSubCount;
    /**
     * These are floats here but doubles in SdGoodAlbum, so copying a price from an album to an
     * episode narrows it to float.
     */
    private float albumPrice;
    private float albumDiscount;
    private int albumGoodsCount;
    private int freeTime;
    private int timeLenght;
    private String urlPath;
    private String type;
    private int payCount;
    private int commentCount;
    private boolean buy;
    private boolean sub;
    /**
     * Java serialization of an SdGood also serializes this object, so SdShareData has to be
     * serializable for that to succeed.
     */
    private SdShareData shareData;

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getAlbumBriefHtml() {
        return albumBriefHtml;
    }

    /**
     * This is the only setter, so the brief HTML can be replaced after the object is built while
     * every other field stays fixed.
     */
    public void setAlbumBriefHtml(String albumBriefHtml) {
        this.albumBriefHtml = albumBriefHtml;
    }

    public int getAlbumSubCount() {
        return albumSubCount;
    }

    public float getAlbumPrice() {
        return albumPrice;
    }

    public float getAlbumDiscount() {
        return albumDiscount;
    }

    public int getAlbumGoodsCount() {
        return albumGoodsCount;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public int getTimeLenght() {
        return timeLenght;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getType() {
        return type;
    }

    public int getPayCount() {
        return payCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isBuy() {
        return buy;
    }

    public boolean isSub() {
        return sub;
    }

    public SdShareData getShareData() {
        return shareData;
    }
}
