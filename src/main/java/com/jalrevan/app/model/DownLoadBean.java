package com.jalrevan.app.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One download of an episode (greenDAO entity, table DOWN_LOAD_BEAN): the album and episode it
 * belongs to, the file it is written to, the address it comes from, and its state.
 * statues: 0 queued, 3 pending or running, 4 completed, 1 paused, 2 failed.
 * progress and total are byte counts kept as text.
 */
@Entity
public class DownLoadBean {

    @Id
    public Long id;
    public String album;
    public String goods;
    public String albumid;
    public String path;
    public String url;
    public int statues;
    public String progress;
    public String total;

    public void setId(Long id) {
        this.id = id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatues() {
        return statues;
    }

    public void setStatues(int statues) {
        this.statues = statues;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
