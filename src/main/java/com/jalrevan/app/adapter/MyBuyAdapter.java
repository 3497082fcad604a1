/*
 * Lists the user's purchased orders as RecyclerView rows with an album image, album name, brief
 * and a fixed "已购" label. setSdUserOrdersList replaces the list and addSdUserOrdersList appends to
 * it in place; both ignore a null argument and then call notifyDataSetChanged. onBindViewHolder
 * fills a MyBuyViewHolder and sets a click handler on its llLecture layout. That handler opens
 * VideoGoods or AlbumDetailsActivity with the album id.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.model.SdUserOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyBuyAdapter extends RecyclerView.Adapter<MyBuyAdapter.MyBuyViewHolder> {
    private Context context;
    private List<SdUserOrder> sdUserOrdersList;

    public MyBuyAdapter(Context context, List<SdUserOrder> sdUserOrders) {
        this.context = context;
        this.sdUserOrdersList = sdUserOrders;
    }

    public void setSdUserOrdersList(List<SdUserOrder> sdUserOrdersList) {
        // A null argument is ignored, so the current list and rows stay as they are.
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList = sdUserOrdersList;
            notifyDataSetChanged();
        }
    }

    public void addSdUserOrdersList(List<SdUserOrder> sdUserOrderList) {
        if (sdUserOrderList != null) {
            // Appends into the current list object, which is the one passed to the constructor or
            // to setSdUserOrdersList.
            this.sdUserOrdersList.addAll(sdUserOrderList);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
        return new MyBuyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyBuyViewHolder holder, final int position) {
        // Read once per bind and captured by the lambda, so a click uses the order that was bound
        // to this holder.
        SdUserOrder sdUserOrder = sdUserOrdersList.get(position);
        Picasso.with(context).load(sdUserOrder.getAlbumImage()).placeholder(R.mipmap.img_80).into(holder.imgLectureRight);
        holder.txtLectureRightName.setText(sdUserOrder.getAlbumName());
        holder.txtDiscountName.setText(sdUserOrder.getBrief());
        holder.txtLectureRightType.setText("已购");
        // The listener sits on llLecture, not on itemView, and a rebind replaces it.
        holder.llLecture.setOnClickListener((v) -> {
            Intent intent = null;
            // A type of 1 opens VideoGoods and any other value opens AlbumDetailsActivity; both
            // get getAlbumId under the key "id".
            if (sdUserOrder.getType() == 1) {
                intent = new Intent(context, VideoGoods.class);
                Bundle b = new Bundle();
                b.putInt("id", sdUserOrder.getAlbumId());
                intent.putExtras(b);
                context.startActivity(intent);
            } else {
                intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle b = new Bundle();
                b.putInt("id", sdUserOrder.getAlbumId());
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows; the field is read directly, so it must not be null.
        if (sdUserOrdersList.size() == 0) {
            return 0;
        } else {
            return sdUserOrdersList.size();
        }
    }

    public class MyBuyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgLectureRight;
        private TextView txtLectureRightName, txtLectureRightStart, txtLectureRightPayCount, txtLectureRightType, txtDiscountName;
        private LinearLayout llLecture;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            llLecture = (LinearLayout) itemView.findViewById(R.id.ll_lecture);
            imgLectureRight = (ImageView) itemView.findViewById(R.id.img_lecture_right);
            txtLectureRightName = (TextView) itemView.findViewById(R.id.txt_lecture_right_name);
            txtDiscountName = (TextView) itemView.findViewById(R.id.txt_lecture_right_content);
            txtLectureRightStart = (TextView) itemView.findViewById(R.id.txt_lecture_right_start);
            txtLectureRightPayCount = (TextView) itemView.findViewById(R.id.txt_lecture_right_comment_count);
            // The strike-through flag is set once when the holder is created, so it carries over
            // to every order bound into this view.
            txtLectureRightPayCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtLectureRightType = (TextView) itemView.findViewById(R.id.txt_lecture_right_type);
        }
    }
}
