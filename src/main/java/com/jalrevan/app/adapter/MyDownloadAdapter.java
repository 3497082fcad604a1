/*
 * Lists downloaded albums with a cover, name, creation time and the number of downloaded episodes,
 * and links to the album screens and the download list. The episode count comes from two sources.
 * The first is an int kept in the "spdownload" SharedPreferences under "album" plus the id, capped
 * at the album's goods count. The second is the number of rows with status 4 in the download table
 * for that album. Clicking a row opens VideoGoods or AlbumDetailsActivity with an int id, and
 * clicking downicon opens DownloadInfoActivity with the id as a string. set and add ignore null
 * and both refresh all rows.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.DownloadInfoActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyDownloadAdapter extends RecyclerView.Adapter<MyDownloadAdapter.MyBuyViewHolder> {
    private Context context;
    private List<SdGoodAlbum> albumList;

    public MyDownloadAdapter(Context context, List<SdGoodAlbum> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    public void setAlbumList(List<SdGoodAlbum> albumList) {
        if (albumList != null) {
            this.albumList = albumList;
            notifyDataSetChanged();
        }
    }

    public void addAlbumList(List<SdGoodAlbum> albumList) {
        // A null argument is ignored; otherwise the albums are appended into the list already
        // held.
        if (albumList != null) {
            this.albumList.addAll(albumList);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_download, parent, false);
        return new MyBuyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyBuyViewHolder holder, final int position) {
        // The cover URL gets the suffix that CommonUtils.qiniuResize returns for 60dp by 60dp
        // converted to pixels.
        Picasso.with(context).load(albumList.get(position).getCover()+ CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60))).placeholder(R.mipmap.img_80).into(holder.imgMyBuy);
        holder.txtMyBuyName.setText(albumList.get(position).getName());
        holder.txtMyBuyTime.setText(albumList.get(position).getCreateTimeFormat());
        // Read on every bind; an album with no stored key counts as 0.
        SharedPreferences preferences = context.getSharedPreferences("spdownload", context.MODE_PRIVATE);
        int storedCount=preferences.getInt("album"+albumList.get(position).getId(),0);
        // Caps the stored count at the album's episode total: a stored 12 with getGoodsCount 10
        // becomes 10.
        if (storedCount > albumList.get(position).getGoodsCount()){
            storedCount=albumList.get(position).getGoodsCount();
        }

        int finishedCount=0;
        boolean hasAlbum =false;
        // Runs a greenDAO query for all download rows of this album on the calling thread each
        // time a row is bound.
        List<DownLoadBean> downLoadBeanList = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Albumid.eq(albumList.get(position).getId())).build().list();
        if (downLoadBeanList.size()!=0){
            for (DownLoadBean d:downLoadBeanList){
                // Each row with statues 4 adds one to finishedCount. hasAlbum becomes true only if
                // at least one row matches.
                if (d.getStatues()==4){
                    finishedCount++;
                    hasAlbum= true;
                }
            }
        }
        //有已完成的下载且记录数更多时，以已完成数为准
        if(hasAlbum && storedCount > finishedCount){
            // With a stored 10 and 7 finished rows, the label shows 7. With no finished rows,
            // hasAlbum stays false and the stored value is kept as it is.
            storedCount=finishedCount;
        }
        // Shows the count as "已下载:N集".
        holder.txtMyBuyPrice.setText("已下载:" + storedCount +"集");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                // Here the string "1" selects VideoGoods and anything else selects
                // AlbumDetailsActivity; the int id goes under "id".
                if(albumList.get(position).getType().equals("1")){
                    intent = new Intent(context, VideoGoods.class);
                    Bundle b=new Bundle();
                    b.putInt("id",albumList.get(position).getId());
                    intent.putExtras(b);
                    context.startActivity(intent);
                }else{
                    intent=new Intent(context, AlbumDetailsActivity.class);
                    Bundle b=new Bundle();
                    b.putInt("id",albumList.get(position).getId());
                    intent.putExtras(b);
                    context.startActivity(intent);
                }

            }
        });
        holder.downicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadInfoActivity.class);//我的下载列表
                // Unlike the row click, this passes the id as a String extra under "id".
                intent.putExtra("id",""+albumList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows; the field is read directly, so it must not be null.
        if (albumList.size() == 0) {
            return 0;
        } else {
            return albumList.size();
        }
    }

    /**
     * downicon is a TextView that acts as the button opening the download list.
     */
    public class MyBuyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgMyBuy;
        private TextView txtMyBuyName, txtMyBuyTime, txtMyBuyPrice,downicon;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            imgMyBuy = (ImageView) itemView.findViewById(R.id.img_my_buy);
            downicon = (TextView) itemView.findViewById(R.id.downicon);
            txtMyBuyName = (TextView) itemView.findViewById(R.id.txt_my_buy_name);
            txtMyBuyTime = (TextView) itemView.findViewById(R.id.txt_my_buy_time);
            txtMyBuyPrice = (TextView) itemView.findViewById(R.id.txt_my_buy_price);
        }
    }
}
