/*
 * Shows albums as rows with an avatar, user name, price with a money suffix, subscriber count and
 * a rank badge for the first three rows. Tapping a row opens AlbumDetailsActivity with the album's
 * id. setAlbumList replaces the list, while addAlbumList appends to the list already held; both
 * redraw every row.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.view.ImageViewPlus;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class ClassifyContentAdapter extends RecyclerView.Adapter<ClassifyContentAdapter.ContentViewHolder> {
    private Context context;
    private List<SdGoodAlbum> albumList;

    public ClassifyContentAdapter(Context context, List<SdGoodAlbum> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    /**
     * Replaces the list reference. Later calls to addAlbumList append to this same list object.
     */
    public void setAlbumList(List<SdGoodAlbum> albumList){
        this.albumList=albumList;
        notifyDataSetChanged();
    }
    /**
     * Appends to the held list object itself, so the caller's list passed earlier grows too; that
     * list must be non-null and modifiable, or addAll throws.
     */
    public void addAlbumList(List<SdGoodAlbum> albumList){
        this.albumList.addAll(albumList);
        notifyDataSetChanged();
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_content, parent, false);
        ContentViewHolder viewHolder = new ContentViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, final int position) {
        // Only the album id is sent under the key "id"; no name is passed to AlbumDetailsActivity
        // from this list.
        holder.rlClassifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", albumList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The resize suffix uses fixed sizes of 100 by 100, not density-converted values; the
        // default head image is shown while loading and also if the load fails.
        Picasso.with(context).load(albumList.get(position).getAvatar()+ CommonUtils.qiniuResize(100,100))
                .error(R.mipmap.my_head_default).placeholder(R.mipmap.my_head_default).into(holder.imgClassifyPlus);
        holder.txtUserName.setText(albumList.get(position).getUserName());
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        // The price is formatted with at most two decimals and the boutique_money string is
        // appended, so 9.90 becomes "9.9" followed by that suffix.
        holder.txtPrice.setText(decimalFormat.format(albumList.get(position).getPrice()) + context.getResources().getString(R.string.boutique_money));
        // The count is turned into text first, since TextView.setText with an int argument looks
        // up a string resource instead.
        holder.txtSubCount.setText(String.valueOf(albumList.get(position).getSubCount()));
        // Positions 0 to 2 show ranks 1 to 3 through the number_hot format. Other rows use
        // INVISIBLE, which keeps the badge's space, and must reset it because a recycled holder
        // may still show a rank.
        if (position < 3) {
            holder.txtClassifyHot.setText(String.format(context.getResources().getString(R.string.number_hot), position + 1));
            holder.txtClassifyHot.setVisibility(View.VISIBLE);
        } else {
            holder.txtClassifyHot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows, so binding never runs on a null list.
        if ((albumList != null && albumList.size() != 0)) {
            return albumList.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the row's child views once per inflated layout; each id must exist in
     * item_classify_content with the cast type.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView txtUserName;
        private ImageViewPlus imgClassifyPlus;
        private TextView txtContentType;
        private TextView txtPrice;
        private TextView txtSubCount;
        private TextView txtClassifyHot;
        private RelativeLayout rlClassifyContent;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtUserName = (TextView) itemView.findViewById(R.id.txt_userName);
            imgClassifyPlus = (ImageViewPlus) itemView.findViewById(R.id.img_classify_plus);
            txtContentType = (TextView) itemView.findViewById(R.id.txt_content_type);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            txtSubCount = (TextView) itemView.findViewById(R.id.txt_subCount);
            txtClassifyHot = (TextView) itemView.findViewById(R.id.txt_classify_hot);
            rlClassifyContent = (RelativeLayout) itemView.findViewById(R.id.rl_classify_content);
        }
    }
}
