/*
 * Passes each string item to ImageLoader.loadImage, which shows it in the row's iv_goods view of
 * item_home_banner_layout, with img_120 as the placeholder.
 */
package com.jalrevan.app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrevan.app.R;
import com.jalrevan.app.utils.ImageLoader;

public class HomeBannerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HomeBannerAdapter() {
        super(R.layout.item_home_banner_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageLoader.loadImage((ImageView) helper.getView(R.id.iv_goods), item, R.mipmap.img_120);
    }
}
