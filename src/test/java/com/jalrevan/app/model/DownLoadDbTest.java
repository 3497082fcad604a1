package com.jalrevan.app.model;

import com.jalrevan.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

/** A download record kept in the app's greenDAO database (download.db, opened by MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class DownLoadDbTest {

    @Test
    public void savedRecordIsReadBackAndUpdated() {
        DownLoadBeanDao dao = MyApplication.mDaoSession.getDownLoadBeanDao();
        // As the episode list queues a download.
        DownLoadBean bean = new DownLoadBean();
        bean.setAlbum("7");
        bean.setGoods("70");
        bean.setAlbumid("7");
        bean.setPath("/sdcard/MyDownLoad/70.mp3");
        bean.setUrl("http://127.0.0.1/files/70.mp3");
        bean.setStatues(0);
        bean.setId(UUID.randomUUID().getLeastSignificantBits());
        dao.insert(bean);

        // As the download callbacks find it by path and mark it done.
        DownLoadBean row = dao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq("/sdcard/MyDownLoad/70.mp3")).build().list().get(0);
        row.setProgress("1024");
        row.setTotal("1024");
        row.setStatues(4);
        dao.update(row);
        dao.detachAll();

        // As the download lists look rows up by album and episode id (given as ints).
        List<DownLoadBean> byAlbum = dao.queryBuilder().where(DownLoadBeanDao.Properties.Albumid.eq(7)).build().list();
        assertEquals(1, byAlbum.size());
        assertEquals(4, byAlbum.get(0).getStatues());
        assertEquals("1024", byAlbum.get(0).progress);
        assertEquals(bean.id, byAlbum.get(0).id);
        List<DownLoadBean> byGoods = dao.queryBuilder().where(DownLoadBeanDao.Properties.Goods.eq(70)).build().list();
        assertEquals("/sdcard/MyDownLoad/70.mp3", byGoods.get(0).getPath());

        dao.delete(byGoods.get(0));
        assertEquals(0, dao.queryBuilder().where(DownLoadBeanDao.Properties.Albumid.eq(7)).build().list().size());
    }
}
