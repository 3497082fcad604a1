/*
 * Lists SdGood items in item_album_details rows and lets the user download the ones that qualify.
 * Row taps go to an OnRVItemClickListener supplied by the caller. Tapping the download icon runs
 * download on a new thread: it inserts a DownLoadBean row keyed by the local file path and hands
 * the URL to FileDownloader, whose callbacks look up that row by path and update its progress and
 * status. On completion, downloadSuccess marks the item in the "spdownload" preferences and
 * increments a per-album count, then posts a toast through mHandler. onBindViewHolder reads the
 * same preference entry to decide whether the download icon is shown.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder>{

    private Context context;
    private List<SdGood> goodList;
    /**
     * Null until setOnItemClickListener is called; row taps are ignored while it is null.
     */
    private OnRVItemClickListener onRVItemClickListener;
    //设置监听事件
    public void setOnItemClickListener(OnRVItemClickListener onItemClickListener){
        this.onRVItemClickListener = onItemClickListener;
    }
    /**
     * Overwritten by every download tap. download receives its own copies of both ids as
     * arguments, so the callbacks do not depend on these fields.
     */
    private String lastAlbumId,lastGoodsId;//用于下载
    private boolean isvideo;

    public GoodsAdapter(Context context, List<SdGood> goodList) {
        this.context = context;
        this.goodList = goodList;
    }

    /**
     * Returns the list instance the adapter holds, so changes made through it need a notify call
     * to show.
     */
    public List<SdGood> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<SdGood> goodList) {
        this.goodList = goodList;
        notifyDataSetChanged();
    }

    /**
     * Needs goodList to be non-null and to support addAll; getItemCount alone tolerates null.
     */
    public void addGoodList(List<SdGood> goodList) {
        this.goodList.addAll(goodList);
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_details, parent, false);
        GoodsViewHolder viewHolder = new GoodsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, final int position) {

        Picasso.with(context).load(goodList.get(position).getAlbumCover())
                .placeholder(R.mipmap.img_80)
                .into(holder.imgDetailsCover);

        holder.txtDetailsName.setText(goodList.get(position).getName());
        holder.detailsPayCount.setText(CommonUtils.formatPayCount(goodList.get(position).getPayCount()) + "播放");
        holder.detailsCommentCount.setText(goodList.get(position).getCommentCount() + "播放");
        holder.detailsTimeLenght.setText(CommonUtils.timeMinute(goodList.get(position).getTimeLenght()));

        holder.llAlbumGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRVItemClickListener != null) {
                    // Passes the position captured when this row was bound, along with the tapped
                    // view.
                    onRVItemClickListener.onItemClick(view,position);
                }
            }
        });
        // The download area is hidden only when all three hold: the item is not bought, its name
        // lacks "试听", and the album price is non-zero. For example, an unbought item named with
        // "试听" in a paid album still shows it.
        if (!goodList.get(position).isBuy() && !goodList.get(position).getName().contains("试听") && goodList.get(position).getAlbumPrice() != 0) {
            holder.shiting.setVisibility(View.GONE);
        } else {
            //设置下载可见
            holder.shiting.setVisibility(View.VISIBLE);
            // Uses the same preferences file that downloadSuccess writes, so a finished download
            // hides the icon on the next bind.
            SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
            // A non-empty "goods"+id entry, written by downloadSuccess as "1", means the item was
            // already downloaded, so the icon stays hidden.
            String downLoaded = sp.getString("goods" + goodList.get(position).getId(), "");
            if (!downLoaded.equals(""))
                holder.downloadIcon.setVisibility(View.GONE);
            else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
                        // The database insert and the downloader setup in download run off the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String downLoadUrl = goodList.get(position).getUrlPath();
                                // Type "1" gives a video file and anything else an audio file. For
                                // example, id 42 with type "1" becomes "42.mp4", and with another
                                // type "42.mp3".
                                String fileName = goodList.get(position).getType().equals("1") ?
                                        goodList.get(position).getId() + ".mp4" : goodList.get(position).getId() + ".mp3";
                                lastAlbumId = goodList.get(position).getAlbumId() + "";
                                lastGoodsId = goodList.get(position).getId() + "";
                                download(downLoadUrl, fileName,goodList.get(position).getAlbumId()+"",goodList.get(position).getId()+"");
                            }
                        }).start();
                        // Hidden at once so this row cannot queue the same item twice. A later
                        // rebind shows the icon again until downloadSuccess writes the preference
                        // entry.
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }
        }

    /**
     * fileName is the local file name, such as "42.mp4". goodsAlbumId and goodsId go into the
     * record and the preferences.
     */
    public void download(String downLoadUrl, String fileName,final String goodsAlbumId,final String goodsId) {
        //下载路径目录
        String rootPath = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
        // All downloads go to the MyDownLoad folder under external storage; mkdir creates only
        // that last directory.
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        // The full path is also the key that every listener callback uses to find its database
        // row.
        final String path = rootPath + fileName; //下载文件路径
        //保存数据库
        DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();

        downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(path));
            // A new record is inserted on every call, with status 0 before the downloader reports
            // anything. The album id goes into both setAlbum and setAlbumid.
            DownLoadBean downLoadBean = new DownLoadBean();
            //设置下载到本地的所在专辑id
            downLoadBean.setAlbum(goodsAlbumId);
            //设置下载课程的id
            downLoadBean.setGoods(goodsId);
            //设置下载课程的所属专辑id
            downLoadBean.setAlbumid(goodsAlbumId);
            downLoadBean.setPath(path);
            downLoadBean.setUrl(downLoadUrl);
            downLoadBean.setStatues(0);
            // The id is the low 64 bits of a random UUID rather than a sequence number.
            downLoadBean.setId(UUID.randomUUID().getLeastSignificantBits());
            MyApplication.mDaoSession.getDownLoadBeanDao().insert(downLoadBean);//插入数据
        // setForceReDownload(true) makes FileDownloader fetch the file even if one already exists
        // at path. Status codes written to the record: 3 pending or progressing, 4 completed, 1
        // paused, 2 error.
        FileDownloader.getImpl().create(downLoadUrl).setPath(path).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFar, int total) {
                DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();
                // Takes the first row whose path matches. If the same file was queued more than
                // once, only that row is updated; if no row matched, get(0) throws.
                DownLoadBean downLoadBean1 = downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                downLoadBean1.setProgress(soFar + "");
                downLoadBean1.setTotal(total + "");
                downLoadBean1.setStatues(3);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFar, int total) {
                DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();
                DownLoadBean downLoadBean1 = downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                downLoadBean1.setProgress(soFar + "");
                downLoadBean1.setTotal(total + "");
                downLoadBean1.setStatues(3);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();
                DownLoadBean downLoadBean1 = downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                // On completion, the progress field is set to the task's total byte count, stored
                // as text like the other counters.
                downLoadBean1.setProgress(task.getTotalBytes() + "");
                downLoadBean1.setStatues(4);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
                // The preference entry and the toast follow only a completed download, not a pause
                // or an error.
                downloadSuccess(goodsAlbumId,goodsId);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFar, int total) {
                DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();
                DownLoadBean downLoadBean1 = downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                downLoadBean1.setProgress(task.getTotalBytes() + "");
                downLoadBean1.setStatues(1);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DownLoadBeanDao downLoadBeanDao = MyApplication.mDaoSession.getDownLoadBeanDao();
                DownLoadBean downLoadBean1 = downLoadBeanDao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                downLoadBean1.setProgress(task.getTotalBytes() + "");
                downLoadBean1.setStatues(2);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean1);
            }

            // Warnings change nothing, so the row keeps whatever status it last had.
            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();

    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter. The toast is shown there whichever thread calls downloadSuccess.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
        }
    };

    //下载记录数
    private void downloadSuccess(String albumid, String goodsid) {
        Log.e("ceshi", albumid + goodsid);
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        // The count is read before the edit. For example, album 7 with a stored count of 2 becomes
        // 3, and "goods"+goodsid is set to "1", the non-empty marker onBindViewHolder checks.
        int successCount = sp.getInt("album" + albumid, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("goods" + goodsid, "1");
        edit.putInt("album" + albumid, successCount + 1);
        // commit writes synchronously, so the entry is stored before the toast message is sent.
        edit.commit();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if (goodList == null || goodList.size() == 0) {
            return 0;
        }
        return goodList.size();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llAlbumGoods;
        private ImageView imgDetailsCover,downloadIcon;
        private TextView  txtDetailsName, detailsPayCount, detailsCommentCount, detailsTimeLenght;
        /**
         * Container for the download controls; onBindViewHolder toggles its visibility by
         * eligibility.
         */
        private LinearLayout shiting;

        public GoodsViewHolder(View view) {
            super(view);
            llAlbumGoods = (LinearLayout) view.findViewById(R.id.ll_album_goods);
            imgDetailsCover = (ImageView) view.findViewById(R.id.img_details_cover);
            txtDetailsName = (TextView) view.findViewById(R.id.txt_details_name);
            detailsPayCount = (TextView) view.findViewById(R.id.details_pay_count);
            detailsCommentCount = (TextView) view.findViewById(R.id.details_comment_count);
            detailsTimeLenght = (TextView) view.findViewById(R.id.details_time_lenght);
            downloadIcon= (ImageView) view.findViewById(R.id.downloadIcon);
            shiting= (LinearLayout) view.findViewById(R.id.shiting);
        }
    }
}
