/*
 * Holds the share link, title, text, image, reward text and album id for one share. All fields
 * except albumId can be read and set; albumId can only be read.
 */
package com.jalrevan.app.model;

import java.io.Serializable;

/**
 * What a share to WeChat sends: link, title, text, image, and the reward text shareGainMoney.
 */
public class SdShareData implements Serializable {

    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    /**
     * Kept as text rather than a number, so whatever the sender formatted is shown without
     * rounding or currency handling here.
     */
    private String shareGainMoney;
    /**
     * Has no setter, so it stays 0 unless filled by code that writes fields directly.
     */
    private int albumId;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareGainMoney() {
        return shareGainMoney;
    }

    public void setShareGainMoney(String shareGainMoney) {
        this.shareGainMoney = shareGainMoney;
    }

    public int getAlbumId() {
        return albumId;
    }
}
