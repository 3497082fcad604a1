/*
 * Lists goods as rows that show a download status and either a download icon or a delete button,
 * and runs the downloads itself. The status label comes from the first DownLoadBean row stored for
 * the goods id. The buttons follow the "spdownload" preference "goods"+id ("" not started, "999"
 * queued, "1" done), and "album"+id counts finished files per album. Tapping the icon marks the
 * goods "999" and starts download() on a worker thread; its listener updates the row, and on
 * completion downloadSuccess() sets "1" and posts to mHandler to refresh. Delete cancels the task,
 * removes the file and row, and resets the preferences through downloadDelete().
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.SdGood;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MyDownloadInfoAdapter extends RecyclerView.Adapter<MyDownloadInfoAdapter.MyBuyViewHolder> {

    /**
     * Ids of the row whose button was pressed last, written by the click handlers and the worker
     * thread just before they call download() or downloadDelete().
     */
    private String lastGoodsId;
    private String lastAlbumId;
    /**
     * For any message, this shows the finished toast and rebinds every row.
     */
    public Handler mHandler = new Handler() {
        // new Handler() with no Looper binds to the thread that constructs the adapter, so
        // downloadSuccess() can post from any thread and the toast and refresh run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context,"下载完成",Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };
    private Context context;
    /**
     * Held by reference and indexed by position both in binds and in click handlers, so it must be
     * non-null.
     */
    private List<SdGood> goodList;

    public MyDownloadInfoAdapter(Context context, List<SdGood> goodList) {
        this.context = context;
        this.goodList = goodList;
    }

    /**
     * Replaces the held reference, without copying it; a null argument is ignored and the old rows
     * stay.
     */
    public void setGoodList(List<SdGood> goodList) {
        if (goodList != null) {
            this.goodList = goodList;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place to the list already held, so that list must support addAll; a null argument
     * is ignored.
     */
    public void addGoodList(List<SdGood> goodList) {
        if (goodList != null) {
            this.goodList.addAll(goodList);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_mydownloadinfo, parent,
                        false);
        return new MyDownloadInfoAdapter.MyBuyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyBuyViewHolder holder, final int position) {
        holder.txtMyBuyName.setText(goodList.get(position).getName());
        // Every bind queries the DAO; only the first row matching the goods id sets the label, and
        // no row at all shows "未下载" (not downloaded).
        List<DownLoadBean> downLoadBeanList = MyApplication.mDaoSession.getDownLoadBeanDao()
                .queryBuilder().where(
                        DownLoadBeanDao.Properties.Goods.eq(goodList.get(position).getId())).build().list();
        if (downLoadBeanList == null || downLoadBeanList.size() == 0) {
            holder.txtMyBuyTime.setText("未下载");

        } else {
            // Codes are written by the download listener: 3 for pending and progress
            // (downloading), 4 for completed (downloaded), 2 for error (failed); 0 (just inserted)
            // and 1 (paused) fall to default and also read as failed.
            switch (downLoadBeanList.get(0).getStatues()) {
                case 2:
                    holder.txtMyBuyTime.setText("下载失败");
                    break;
                case 3:
                    holder.txtMyBuyTime.setText("下载中");

                    break;

                case 4:
                    holder.txtMyBuyTime.setText("已下载");
                    break;

                default:
                    holder.txtMyBuyTime.setText("下载失败");
                    break;
            }
        }
        // 未购买、非试听且需付费的不可下载，只显示删除
        if (!goodList.get(position).isBuy() &&
                !goodList.get(position).getName().contains("试听") &&
                goodList.get(position).getAlbumPrice() != 0.00f) {

            // In this branch delete only resets the preferences through downloadDelete(); no DAO
            // row or file is touched.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is fixed at bind time, so the click reads whatever item sits at
                    // that index of goodList when the click happens.
                    lastAlbumId = "" + goodList.get(position).getAlbumId();
                    lastGoodsId = "" + goodList.get(position).getId();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    downloadDelete(lastAlbumId, lastGoodsId);
                }
            });

            holder.downicon.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);

        } else {
            SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
            String downloadState = sp.getString("goods" + goodList.get(position).getId(), "");
            // "999" is written by the icon tap and replaced only by downloadSuccess() or a delete,
            // so the loading overlay stays up for the whole download, and also after an error.
            if (downloadState.equals("999")) {
                holder.loadingrel.setVisibility(View.VISIBLE);
            } else {
                holder.loadingrel.setVisibility(View.GONE);
            }
            // "" covers both a missing key (the default passed to getString) and a key reset by
            // downloadDelete().
            if (downloadState.equals("")) {
                holder.downicon.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
                holder.downicon.setBackground(context.getResources().getDrawable(R.mipmap.downicon2));
                holder.downicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
                        // download() runs on a new thread, so its DAO insert and directory
                        // creation happen off the click thread; the preference write below does
                        // not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String url =
                                        goodList.get(position).getUrlPath();
                                String fileName = goodList.get(position).getId() + ".mp3";
                                lastAlbumId = "" + goodList.get(position).getAlbumId();
                                lastGoodsId = "" + goodList.get(position).getId();

                                download(url, fileName, "" + goodList.get(position).getAlbumId(),
                                        "" + goodList.get(position).getId());
                            }
                        }).start();

//                保存数据进行
                        SharedPreferences.Editor edit = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE)
                                .edit();
                        // The commit lands before notifyDataSetChanged(), so the rebind takes the
                        // non-empty branch: the icon is hidden and delete and the overlay show,
                        // which keeps a second tap from queuing the same goods again.
                        edit.putString("goods" + goodList.get(position).getId(), "999");
                        edit.commit();
//                针对其他占位的一个刷新
                        notifyDataSetChanged();

                    }
                });
            } else {
                // Delete removes only the first DAO row for the goods id and its file, then clears
                // the goods key and decrements the album counter.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lastAlbumId = "" + goodList.get(position).getAlbumId();
                        lastGoodsId = "" + goodList.get(position).getId();
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Goods.eq(lastGoodsId)).build().list();
                        // With no row for the goods, the task is not cleared and only the
                        // preferences are reset below.
                        if (list.size() != 0) {
                            // Cancels a transfer still running for it, with its partial file.
                            FileDownloader.getImpl().clear(FileDownloadUtils.generateId(list.get(0).url, list.get(0).getPath()), list.get(0).getPath());
                            // The file is removed after clear(), by the same path that download()
                            // stored in the row.
                            new File(list.get(0).getPath()).delete();
                            MyApplication.mDaoSession.getDownLoadBeanDao().delete(list.get(0));
                        }
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        downloadDelete(lastAlbumId, lastGoodsId);

                        // The rebind reads "goods"+id as "" again, so this row goes back to
                        // showing the download icon.
                        notifyDataSetChanged();
                    }
                });

                holder.downicon.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public int getItemCount() {
        // Both arms give the list size, so an empty list yields 0; a null list is not handled
        // here.
        return goodList.size() == 0 ? 0 : goodList.size();
    }



    /**
     * Builds the target <external storage>/MyDownLoad/<fileName>, inserts a DAO row for it with
     * status 0, then starts a FileDownloader task whose listener keeps that row up to date.
     */
    private void download(String url, String fileName, String albumId, String id) {

        File file = null;

        String path = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
        file = new File(path);
        // mkdir() creates only the last directory level, under the external storage root.
        if(!file.exists()){
            file.mkdir();
        }
        // With goods id 42 the target is ".../MyDownLoad/42.mp3"; the listener later looks the row
        // up by this exact path.
        String target = path + fileName;

        MyApplication.mDaoSession.getDownLoadBeanDao()
                .queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(target));
        final DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setAlbum(albumId);
        downLoadBean.setGoods(id);
        downLoadBean.setAlbumid(albumId);
        downLoadBean.setPath(target);
        downLoadBean.setUrl(url);
        downLoadBean.setStatues(0);
        // The row id is the low 64 bits of a random UUID.
        downLoadBean.setId(UUID.randomUUID().getLeastSignificantBits());
        MyApplication.mDaoSession.getDownLoadBeanDao().insert(downLoadBean);

        // setForceReDownload(true) makes FileDownloader fetch the file again even when a finished
        // file already sits at target.
        FileDownloader.getImpl().create(url)
                .setPath(target)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {

                    // Each callback finds its row by task path and takes index 0, as the row with this
                    // path was inserted before start(). A row deleted meanwhile ends the callback.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {


                        List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        if (rows.isEmpty()) {
                            return;
                        }
                        DownLoadBean downLoadBean1 = rows.get(0);
                        // Byte counts are stored as strings; pending and progress both set status
                        // 3, the code the bind shows as downloading.
                        downLoadBean1.setProgress("" + soFarBytes);
                        downLoadBean1.setTotal("" + totalBytes);
                        downLoadBean1.setStatues(3);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        if (rows.isEmpty()) {
                            return;
                        }
                        DownLoadBean downLoadBean1 = rows.get(0);
                        downLoadBean1.setProgress("" + soFarBytes);
                        downLoadBean1.setTotal("" + totalBytes);
                        downLoadBean1.setStatues(3);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                        List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        if (rows.isEmpty()) {
                            return;
                        }
                        DownLoadBean downLoadBean1 = rows.get(0);
                        // On completion the total byte count becomes the progress, status 4 marks
                        // it done, and downloadSuccess() then updates the preferences and posts
                        // the refresh.
                        downLoadBean1.setProgress("" + task.getTotalBytes());
                        downLoadBean1.setStatues(4);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);

                        downloadSuccess(albumId, id);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {


                        List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        if (rows.isEmpty()) {
                            return;
                        }
                        DownLoadBean downLoadBean1 = rows.get(0);
                        downLoadBean1.setProgress("" + soFarBytes);
                        // Paused keeps the bytes so far and sets status 1, which the bind shows as
                        // failed.
                        downLoadBean1.setStatues(1);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                        List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao()
                                .queryBuilder()
                                .where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        if (rows.isEmpty()) {
                            return;
                        }
                        DownLoadBean downLoadBean1 = rows.get(0);
                        downLoadBean1.setProgress("" + task.getSoFarBytes());
                        // Error sets status 2 but leaves the preferences alone, so the goods key
                        // stays "999" and the row keeps its overlay and delete button.
                        downLoadBean1.setStatues(2);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
                    }

                    // Warnings change neither the row nor the preferences.
                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Writes goods "1" and the album counter plus one in a single commit; with counter 2 for album
     * 7, "album7" becomes 3. The empty message then makes mHandler toast and rebind.
     */
    private void downloadSuccess(String albumId, String id) {
        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int album = sp.getInt("album" + albumId, 0);
        SharedPreferences.Editor edit = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE)
                .edit();
        edit.putString("goods" + id, "1");
        edit.putInt("album" + albumId, album + 1);
        edit.commit();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Clears the goods key and lowers the album counter by one in a single commit; a counter never
     * set reads as 0 and is stored as -1. The caller is left to refresh the list.
     */
    private void downloadDelete(String albumId, String id) {
        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int album = sp.getInt("album" + albumId, 0);
        SharedPreferences.Editor edit = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE)
                .edit();
        edit.putString("goods" + id, "");
        edit.putInt("album" + albumId, album - 1);
        edit.commit();
    }


    /**
     * Looks up the row views once for each inflated item_mydownloadinfo layout, so that binds set
     * them directly.
     */
    public class MyBuyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgMyBuy;
        private TextView txtMyBuyName;
        private TextView txtMyBuyTime;
        private TextView txtMyBuyPrice;
        private ImageView downicon;
        private TextView delete;
        private RelativeLayout loadingrel;

        public MyBuyViewHolder(View view) {
            super(view);

            imgMyBuy = (ImageView) view.findViewById(R.id.img_my_buy);
            downicon = (ImageView) view.findViewById(R.id.downicon);
            txtMyBuyName = (TextView) view.findViewById(R.id.txt_my_buy_name);
            txtMyBuyTime = (TextView) view.findViewById(R.id.txt_my_buy_time);
            txtMyBuyPrice = (TextView) view.findViewById(R.id.txt_my_buy_price);
            delete = (TextView) view.findViewById(R.id.delete);
            loadingrel = (RelativeLayout) view.findViewById(R.id.loadingrel);
        }
    }
}
