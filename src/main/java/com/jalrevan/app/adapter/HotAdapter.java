/*
 * Shows album records as RecyclerView cards with a cover image, name, brief, either the update
 * time or the subscriber count, the play count and a price label. Every method works on the one
 * list held in sdGoodAlbumList. setAlbumList replaces that list and addAlbumList appends to it in
 * place, and both then call notifyDataSetChanged so visible rows are bound again.
 * onCreateViewHolder inflates a row and HotViewHolder looks up its views once. onBindViewHolder
 * then fills those views and attaches a click listener that opens one of two detail screens with
 * the album id.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.StringFormatUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.HotViewHolder> {
    private Context context;
    private List<SdGoodAlbum> sdGoodAlbumList;

    /**
     * The list may be null here, since getItemCount treats null as zero rows, but addAlbumList
     * needs a non-null list first.
     */
    public HotAdapter(Context context, List<SdGoodAlbum> sdGoodAlbumList) {
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    /**
     * Only the reference is kept, so a later addAlbumList appends into the caller's list object.
     */
    public void setAlbumList(List<SdGoodAlbum> sdGoodAlbumList) {
        this.sdGoodAlbumList = sdGoodAlbumList;
        notifyDataSetChanged();
    }

    /**
     * Calls addAll on the current field, so a non-null list must already be set by the constructor
     * or setAlbumList.
     */
    public void addAlbumList(List<SdGoodAlbum> sdGoodAlbumList) {
        this.sdGoodAlbumList.addAll(sdGoodAlbumList);
        notifyDataSetChanged();
    }

    @Override
    public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params are applied while RecyclerView stays
        // the one that attaches the view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_album, parent, false);
        return new HotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HotViewHolder holder, final int position) {
        // A new listener is set on each bind, which replaces the one left on a recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                // A type of "0" opens AlbumDetailsActivity and any other value opens VideoGoods;
                // both screens get the album id under the key "id".
                if(sdGoodAlbumList.get(position).getType().equals("0")){
                    intent = new Intent(context, AlbumDetailsActivity.class);
                }else{
                    intent=new Intent(context, VideoGoods.class);
                }
                Bundle b=new Bundle();
                b.putInt("id",sdGoodAlbumList.get(position).getId());
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
        // The placeholder shows in the recycled ImageView until Picasso finishes loading the
        // cover.
        Picasso.with(context)
                .load(sdGoodAlbumList.get(position).getCover())
                .placeholder(R.mipmap.home_placeholder)
                .into(holder.imgHomeCover);
        holder.homeName.setText(sdGoodAlbumList.get(position).getName());
        holder.homeUserName.setText(sdGoodAlbumList.get(position).getBrief());
        // The isShowUpdateTime flag picks between "更新:" plus the formatted update time and the
        // subscriber count followed by "人订阅".
        if (sdGoodAlbumList.get(position).isShowUpdateTime()){
            holder.homeSubCount.setText("更新:" + sdGoodAlbumList.get(position).getUpdateTimeFormat());
        }else {
            holder.homeSubCount.setText(sdGoodAlbumList.get(position).getSubCount() + "人订阅");
        }

        holder.homePlayCount.setText(CommonUtils.formatPayCount(sdGoodAlbumList.get(position).getPayCount()) + "播放");
        // "0.##" drops trailing zeros and keeps at most two decimals: 12.0 shows as "12", 12.5 as
        // "12.5" and 9.999 rounds to "10".
        DecimalFormat decimalFormats = new DecimalFormat("0.##");
        // The layout's colour again, since the full-price branch greys a recycled holder.
        holder.homePrice.setTextColor(context.getResources().getColor(R.color.colorAccent));
        // Order of precedence: a bought album shows "已购", then a price of exactly 0.0 shows "免费",
        // and only after that is the price formatted.
        if (sdGoodAlbumList.get(position).isBuy()) {
            holder.homePrice.setText("已购");
        } else {
            if (sdGoodAlbumList.get(position).getPrice() == 0.0) {
                holder.homePrice.setText("免费");
            } else {
                // A discount of 1 means full price, shown as the plain price plus the
                // boutique_money string.
                if (sdGoodAlbumList.get(position).getDiscount() == 1) {
                    holder.homePrice.setText(decimalFormats.format(sdGoodAlbumList.get(position).getPrice()) + context.getResources().getString(R.string.boutique_money));
                    holder.homePrice.setTextColor(context.getResources().getColor(R.color.home_text_content));
                } else {
                    // For a price of 20 whose product with the discount is 16, the text is
                    // "20金币16金币". StringFormatUtil gets the whole text, the original-price part
                    // and home_text_content, and getResult returns what fillColorSize built.
                    StringFormatUtil s = new StringFormatUtil(context, decimalFormats.format(sdGoodAlbumList.get(position).getPrice()) + "金币" + decimalFormats.format(sdGoodAlbumList.get(position).getPrice() * sdGoodAlbumList.get(position).getDiscount()) + "金币", decimalFormats.format(sdGoodAlbumList.get(position).getPrice()) + "金币", R.color.home_text_content).fillColorSize();
                    holder.homePrice.setText(s.getResult());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        if (sdGoodAlbumList == null || sdGoodAlbumList.size() == 0) {
            return 0;
        } else {
            return sdGoodAlbumList.size();
        }
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    public class HotViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgHomeCover;
        private TextView homeName, homeUserName, homeSubCount, homePlayCount, homePrice;

        public HotViewHolder(View itemView) {
            super(itemView);
            imgHomeCover = (ImageView) itemView.findViewById(R.id.img_home_cover);
            homeName = (TextView) itemView.findViewById(R.id.home_name);
            homeUserName = (TextView) itemView.findViewById(R.id.home_user_name);
            homeSubCount = (TextView) itemView.findViewById(R.id.home_sub_count);
            homePlayCount = (TextView) itemView.findViewById(R.id.home_play_count);
            homePrice = (TextView) itemView.findViewById(R.id.home_price);
        }
    }
}
