/*
 * Builds a grouped home list in which each SdGoodsCate is a group: its header shows the category
 * name and its children show the category's albums. The overrides below give the base class each
 * group's header, footer and child counts and layouts, and bind header and child holders from
 * catesList by group and child index. The group at index 1 gets no header and no children, and no
 * group gets a footer. Each child shows cover, name, brief, a subscriber or update line, its play
 * count, and a purchase or price label.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.StringFormatUtil;
import com.squareup.picasso.Picasso;
import com.zanbozhiku.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class HomeAdapter extends GroupedRecyclerViewAdapter {

    private List<SdGoodsCate> catesList;
    private Context context;

    public HomeAdapter(Context context, List<SdGoodsCate> catesList) {
        super(context);
        this.context = context;
        this.catesList = catesList;
    }

    /**
     * changeDataSet asks the base class to refresh after the list is replaced.
     */
    public void setCatesList(List<SdGoodsCate> catesList) {
        this.catesList = catesList;
        changeDataSet();
    }

    @Override
    public int getGroupCount() {
        return catesList == null ? 0 : catesList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A null category list or a null album list gives zero children. getAlbums() itself must
        // be non-null for every category.
        if(catesList == null || catesList.get(i).getAlbums().getSdGoodAlbum() == null){
            return 0;
        }else {
            // Index 1 always reports no children, whatever albums it holds.
            if(i==1) return 0;
            // The log concatenates the sum of index and size, not the size alone. For example,
            // group 2 with 5 albums logs "7".
            Log.e("childcount","" + (i+catesList.get(i).getAlbums().getSdGoodAlbum().size()));
            return  catesList.get(i).getAlbums().getSdGoodAlbum().size();
        }
    }

    @Override
    public boolean hasHeader(int i) {
        // Every group except index 1 has a header.
        if(i == 1) return false;
        return true;
    }

    @Override
    public boolean hasFooter(int i) {
        // Both paths return false, so no group has a footer and onBindFooterViewHolder never
        // receives a group.
        if(i == 1||i==2) return false;
        return false;
    }

    @Override
    public int getHeaderLayout(int i) {
        return R.layout.item_home_theme;
    }

    @Override
    public int getFooterLayout(int i) {
        return R.layout.item_home_theme1;
    }

    @Override
    public int getChildLayout(int i) {
        return R.layout.item_home_album;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder baseViewHolder, int i) {
        // The header shows only the category name.
        baseViewHolder.setText(R.id.txt_album_name, catesList.get(i).getName());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder baseViewHolder, int i) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder baseViewHolder, int groupPosition, int childPosition) {
        Picasso.with(context).load(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getCover()).placeholder(R.mipmap.home_placeholder).into((ImageView) baseViewHolder.get(R.id.img_home_cover));
        baseViewHolder.setText(R.id.home_name, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getName());
        baseViewHolder.setText(R.id.home_user_name, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getBrief());

        // Group 0 always shows the subscriber count. Other groups show the formatted update time
        // when isShowUpdateTime is true, and the subscriber count otherwise.
        if (groupPosition == 0) {
            baseViewHolder.setText(R.id.home_sub_count, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getSubCount() + "人订阅");
        } else {
            if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).isShowUpdateTime()) {
                baseViewHolder.setText(R.id.home_sub_count, "更新:" + catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getUpdateTimeFormat());
            } else {
                baseViewHolder.setText(R.id.home_sub_count, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getSubCount() + "人订阅");
            }
        }


        // "0.##" drops trailing zeros, so 30.0 prints "30" and 24.50 prints "24.5".
        DecimalFormat d = new DecimalFormat("0.##");
        baseViewHolder.setText(R.id.home_play_count, CommonUtils.formatPayCount(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPayCount()) + "播放");
        // The layout's colour again, since the full-price branch greys a recycled holder.
        baseViewHolder.setTextColor(R.id.home_price, context.getResources().getColor(R.color.colorAccent));
        // Bought items show "已购" whatever their price. For unbought items, price 0 shows "免费",
        // discount 1 shows the price in grey, and any other discount shows both prices.
        if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).isBuy()) {//课程是否购买
            baseViewHolder.setText(R.id.home_price, "已购");
        } else {//没购买价格显示应该付出的实际金额
            if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice() == 0) {//Price为0的时候，即免费
                baseViewHolder.setText(R.id.home_price, "免费");
            } else {
                if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getDiscount() == 1) {//discount为1的时候，即有价格但没按折扣优惠
                    baseViewHolder.setText(R.id.home_price, d.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()) + context.getResources().getString(R.string.boutique_money));
                    baseViewHolder.setTextColor(R.id.home_price, Color.parseColor("#999999"));
                } else {
                    // The text is original price, "金币", then price times discount plus the
                    // boutique_money string. The original-price part is passed as the segment to
                    // style with home_text_content. For example, price 30 and discount 0.8 give
                    // "30金币24" followed by that string.
                    StringFormatUtil mFormatUtil = new StringFormatUtil(context, d.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()) + "金币" + d.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()
                            * catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getDiscount()) + context.getResources().getString(R.string.boutique_money), d.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()) + "金币", R.color.home_text_content);
                    ((TextView) baseViewHolder.get(R.id.home_price)).setText(mFormatUtil.fillColorSize().getResult());
                }
            }
        }
    }

}
