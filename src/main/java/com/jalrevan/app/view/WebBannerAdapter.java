/*
 * Supplies one full-size, center-cropped ImageView per URL to a RecyclerView-based banner, loading
 * each URL with Picasso behind a placeholder. Tapping a page reports its adapter position to the
 * banner's item-click listener. Each view is bound again whenever it is reused for another
 * position, replacing its image request and its click listener.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.library.banner.BannerLayout;
import com.jalrevan.app.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页轮播图适配器：每页一张网络图片，点击回调页的位置
 */
public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.BannerViewHolder> {

    private Context context;
    private List<String> urlList;
    /**
     * May be set at any time; each tap reads the current value, so setting it after binding still
     * takes effect.
     */
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public WebBannerAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // RecyclerView LayoutParams are needed because the parent is a RecyclerView; MATCH_PARENT
        // makes each page fill the banner.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, final int position) {
        // Picasso replaces any pending request on a reused ImageView, so a recycled page does not
        // show the previous URL's image.
        Picasso.with(context).load(urlList.get(position)).placeholder(R.mipmap.home_placeholder).into(holder.imageView);
        // The listener is set on every bind, so the captured position always matches the URL just
        // loaded.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no pages instead of failing.
        return urlList == null ? 0 : urlList.size();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes an ImageView as the item
            // view.
            imageView = (ImageView) itemView;
        }
    }
}
