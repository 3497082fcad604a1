/*
 * Binds SdGoodAlbum records into item_lecture rows that show the cover, name, brief, play count
 * and a price label, and opens a detail screen when a row is tapped. setAlbumsList swaps in a new
 * list and addAlbumsList appends to the current one; both redraw every row. onBindViewHolder reads
 * the list by position when it binds a row and again when that row is clicked. The price label is
 * chosen from price times discount: free, full price, or a struck-through original price next to
 * the discounted one.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.model.SdGoodAlbum;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

/**
 * 免费、收费列表
 */

public class FreeAndChargeListAdapter extends RecyclerView.Adapter<FreeAndChargeListAdapter.FreeAndChargeListViewHodler> {

    /**
     * Used both for Picasso loads and to start the detail activities from row clicks.
     */
    private Context context;
    /**
     * May be null, which getItemCount treats as empty, but addAlbumsList calls addAll on it, so it
     * first needs a non-null list that supports adding.
     */
    private List<SdGoodAlbum> albumsList;

    public FreeAndChargeListAdapter(Context context, List<SdGoodAlbum> albumsList) {
        this.context = context;
        this.albumsList = albumsList;
    }

    public void setAlbumsList(List<SdGoodAlbum> albumsList) {
        this.albumsList = albumsList;
        notifyDataSetChanged();
    }

    public void addAlbumsList(List<SdGoodAlbum> albumsList) {
        this.albumsList.addAll(albumsList);
        notifyDataSetChanged();
    }

    @Override
    public FreeAndChargeListViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
        FreeAndChargeListViewHodler viewHodler = new FreeAndChargeListViewHodler(view);
        return viewHodler;
    }

    @Override
    public void onBindViewHolder(FreeAndChargeListViewHodler hodler, final int position) {

        // Every bind reads the current list at this position, so the list must not shrink between
        // notifyDataSetChanged and binding.
        SdGoodAlbum album = albumsList.get(position);

        Picasso.with(context).load(album.getCover()).placeholder(R.mipmap.img_120).into(hodler.imgLectureRight);
        hodler.txtLectureRightName.setText(album.getName());
        hodler.txtDiscountName.setText(album.getBrief());

        hodler.txtLectureRightStart.setText(album.getPayCount() + "播放");
        // Cleared on each bind because the free branches set only the type label, and a recycled
        // holder would otherwise keep the previous row's price.
        hodler.txtLectureRightPayCount.setText("");
        // The full-price branch hides the label, so a recycled holder shows it again first.
        hodler.txtLectureRightType.setVisibility(View.VISIBLE);

        if (album.getPrice() == 0) {//免费
            hodler.txtLectureRightType.setText("免费");
        } else {

            // "0.##" keeps at most two decimals and drops trailing zeros: price 10 times discount
            // 0.85 formats as "8.5", and 30 times 0.5 formats as "15".
            DecimalFormat d = new DecimalFormat("0.##");
            try {
                String discount = d.format(album.getPrice() * album.getDiscount());
                // Checks the rounded string rather than the raw product, so any product under
                // 0.005, such as 0.004, formats as "0" and is shown as free.
                if (d.parse(discount).doubleValue() == 0) {
                    hodler.txtLectureRightType.setText("免费");
                } else {//有价格 没折扣
                    // A discount of exactly 1 means full price. The flags are reset to
                    // anti-aliasing only, which clears the strike-through that the holder
                    // constructor set.
                    if (album.getDiscount() == 1) {
                        hodler.txtLectureRightType.setVisibility(View.GONE);
                        hodler.txtLectureRightPayCount.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                        hodler.txtLectureRightPayCount.setText(album.getPrice() + "金币");
                    } else {//有折扣：原价划线，显示折后价
                        hodler.txtLectureRightType.setVisibility(View.VISIBLE);
                        // With a real discount, the original price is struck through and the type
                        // label shows the formatted discounted value. For example, price 20 and
                        // discount 0.5 give "10金币".
                        hodler.txtLectureRightPayCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        hodler.txtLectureRightPayCount.setText(album.getPrice() + "金币");
                        hodler.txtLectureRightType.setText(discount + "金币");
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // If the formatted string cannot be parsed back, the row falls back to the free
                // label.
                hodler.txtLectureRightType.setText("免费");
            }

        }

        //设置点击某条项目的监听事件
        hodler.llLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at the position captured when the row was bound. An empty type or
                // "0" opens AlbumDetailsActivity and any other type opens VideoGoods; both receive
                // the album id under the extra "id".
                String type = albumsList.get(position).getType();
                if (TextUtils.isEmpty(type) || "0".equals(type)) {
                    Intent intent = new Intent(context, AlbumDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", albumsList.get(position).getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VideoGoods.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", albumsList.get(position).getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows, so RecyclerView never calls onBindViewHolder
        // on a missing list.
        if (albumsList == null || albumsList.size() == 0) {
            return 0;
        }
        return albumsList.size();
    }

    /**
     * Caches the row's views once per inflated item_lecture layout so binding does not repeat
     * findViewById.
     */
    public class FreeAndChargeListViewHodler extends RecyclerView.ViewHolder {

        private LinearLayout llLecture;
        private ImageView imgLectureRight;
        private TextView txtLectureRightName, txtLectureRightPayCount, txtLectureRightStart, txtLectureRightType, txtDiscountName;

        public FreeAndChargeListViewHodler(View view) {
            super(view);

            llLecture = (LinearLayout) view.findViewById(R.id.ll_lecture);
            imgLectureRight = (ImageView) view.findViewById(R.id.img_lecture_right);
            txtLectureRightName = (TextView) view.findViewById(R.id.txt_lecture_right_name);
            txtDiscountName = (TextView) view.findViewById(R.id.txt_lecture_right_content);
            txtLectureRightStart = (TextView) view.findViewById(R.id.txt_lecture_right_start);
            txtLectureRightPayCount = (TextView) view.findViewById(R.id.txt_lecture_right_comment_count);
            // Strike-through is the default here; the discounted branch keeps it, while the
            // full-price branch replaces the flags on each bind.
            txtLectureRightPayCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtLectureRightType = (TextView) view.findViewById(R.id.txt_lecture_right_type);

        }
    }
}
