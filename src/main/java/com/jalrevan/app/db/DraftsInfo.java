/*
 * Plain data holder for one draft row, passed to DraftsDBHelper through its getters and setters.
 */
package com.jalrevan.app.db;

public class DraftsInfo {

    /**
     * 草稿箱表id
     */
    private int id;

    /**
     * 课程名称
     */
    private String audioName;

    /**
     * 专辑名称
     */
    private String audioAlbumName;

    /**
     * 专辑id
     */
    private int audioAlbumId;


    /**
     * Stored in the integer AUDIOTIME column by DraftsDBHelper.addItemList.
     */
    private int audioTime;

    /**
     * Stored in the AUDIOPATH text column.
     */
    private String audioPath;

    /**
     * addItemList does not write this id, because the table assigns its own key, so the value here
     * is only what a caller has set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        this.audioAlbumName = audioAlbumName;
    }

    public int getAudioAlbumId() {
        return audioAlbumId;
    }

    public void setAudioAlbumId(int audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

}
