/*
 * Holds one play history record: an album's id, name and cover, plus the last played episode's id,
 * name and length in seconds. Each field is written and read through a plain getter and setter
 * with no checks, so nulls and zeros pass through unchanged.
 */
package com.jalrevan.app.db;

/**
 * One row of the play_history table in HistoryDBHelper: the album and the episode last played in it.
 */
public class PlayHistoryInfo {

    /**
     * 专辑id
     */
    private int albumId;

    /**
     * 专辑名称
     */
    private String albumName;

    /**
     * 专辑封面
     */
    private String albumCover;

    /**
     * 课程id
     */
    private int goodId;

    /**
     * 课程名称
     */
    private String goodName;

    /**
     * 课程时长(秒)
     */
    private int timeLenght;

    /**
     * The int fields default to 0, so a record built without calling setAlbumId reports album 0.
     */
    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public int getTimeLenght() {
        return timeLenght;
    }

    public void setTimeLenght(int timeLenght) {
        this.timeLenght = timeLenght;
    }
}
