/*
 * Holds one album as it is received: its descriptive text, author, counts, price and discount, the
 * flags shown in lists, and its list of SdGood episodes. type is text, "0" or "1", rather than a
 * number. Only buy and showUpdateTime have setters, so the screen can change whether the album is
 * shown as bought and whether its update time is shown. Because the class is Serializable,
 * serializing an album also serializes every episode in goods.
 */
package com.jalrevan.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * An album (专辑): type "0" is audio, "1" is video; price 0 is free, discount 1 is no discount.
 */
public class SdGoodAlbum implements Serializable {

    private int id;
    private String name;
    private String cover;
    private String brief;
    private String briefHtml;
    private String type;
    private String avatar;
    private String userName;
    private int payCount;
    private int subCount;
    private int buyCount;
    private int goodsCount;
    private int goodsCountMaybe;
    private int commentCount;
    private float commentScroe;
    /**
     * price and discount are doubles here, unlike the float copies in SdGood; a price of 0 means
     * free and a discount of 1 means no discount.
     */
    private double price;
    private double discount;
    private int isMain;
    private int isNewest;
    private int isBest;
    private String updateTimeFormat;
    private String createTimeFormat;
    /**
     * buy is one of the two fields with a setter, so the bought state can change, for example
     * after a purchase, without fetching the album again.
     */
    private boolean buy;
    private boolean sub;
    /**
     * This flag has a setter, so the screen can choose whether to show updateTimeFormat.
     */
    private boolean showUpdateTime;
    private SdShareData shareData;
    /**
     * goods stays null when no episode list was supplied, so callers check it before they loop.
     */
    private List<SdGood> goods;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getBrief() {
        return brief;
    }

    public String getBriefHtml() {
        return briefHtml;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public int getPayCount() {
        return payCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public int getGoodsCountMaybe() {
        return goodsCountMaybe;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public float getCommentScroe() {
        return commentScroe;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public int getIsMain() {
        return isMain;
    }

    public int getIsNewest() {
        return isNewest;
    }

    public int getIsBest() {
        return isBest;
    }

    public String getUpdateTimeFormat() {
        return updateTimeFormat;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public boolean isSub() {
        return sub;
    }

    public boolean isShowUpdateTime() {
        return showUpdateTime;
    }

    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    public SdShareData getShareData() {
        return shareData;
    }

    public List<SdGood> getGoods() {
        return goods;
    }
}
