/*
 * A category node with its own fields, one page of its albums and its child categories. Each field
 * has a getter and a setter except cates, which has only a getter, so a tree of categories can be
 * walked through getCates.
 */
package com.jalrevan.app.model;

import java.util.List;

/**
 * A category of albums; cates holds its sub-categories and is null for a leaf category.
 */
public class SdGoodsCate {

    private int id;
    private String name;
    private String brief;
    private String icon;
    private String iconHover;
    private int pid;
    /**
     * isDelete and isEffect are kept as ints rather than booleans, so whatever number arrives is
     * stored unchanged.
     */
    private int isDelete;
    private int isEffect;
    /**
     * Null until something sets it; a caller reaches the album list through
     * getAlbums().getSdGoodAlbum() and must check both levels for null.
     */
    private SdGoodAlbums albums;
    /**
     * Has no setter, so it is only filled by code that writes fields directly; a recursive walk
     * stops where this is null.
     */
    private List<SdGoodsCate> cates;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconHover() {
        return iconHover;
    }

    public void setIconHover(String iconHover) {
        this.iconHover = iconHover;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsEffect() {
        return isEffect;
    }

    public void setIsEffect(int isEffect) {
        this.isEffect = isEffect;
    }

    public SdGoodAlbums getAlbums() {
        return albums;
    }

    public void setAlbums(SdGoodAlbums albums) {
        this.albums = albums;
    }

    public List<SdGoodsCate> getCates() {
        return cates;
    }
}
