/*
 * A RecyclerView adapter where each row is one category: a title, a "more" link, and up to three
 * album slots. onBindViewHolder fills slots One, Two and Three from album indexes 0 to 2 of that
 * category. Each slot shows either a priced layout (rating, score, comment count, price, optional
 * discount) or a free layout (brief, subscriber count, episode count). Tapping a slot opens
 * AlbumDetailsActivity with the album id. Tapping "more" opens AlbumMoreActivity with the
 * category's id and name and a kidType of "0". Slot visibility is set after the slots are filled.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumMoreActivity;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.view.ratingstar.RatingStarView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHodler> {

    /**
     * Used to start the detail and list screens, and to reach resources and Picasso.
     */
    private Context context;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<SdGoodsCate> catesList;
    /**
     * Overwritten on every bind with the current category's albums, so it only reflects the row
     * bound most recently. The click listeners read from catesList instead of this field.
     */
    private List<SdGoodAlbum> albumList;

    /**
     * Keeps the list by reference and does not notify. The first layout pass reads whatever list
     * is set here.
     */
    public AudioAdapter(Context context, List<SdGoodsCate> catesList) {
        this.context = context;
        this.catesList = catesList;
    }

    /**
     * Replaces the list and redraws every row. Listeners already set read from the new list,
     * because they look up catesList at click time.
     */
    public void setCatesList(List<SdGoodsCate> catesList) {
        this.catesList = catesList;
        notifyDataSetChanged();
    }

    @Override
    public AudioViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, because the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new AudioViewHodler(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHodler hodler, final int position) {
        //分类名称
        hodler.txtAudioName.setText(catesList.get(position).getName());
        //查看更多点击事件
        hodler.txtAudioMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumMoreActivity.class);
                Bundle bundle = new Bundle();
                // AlbumMoreActivity receives the category id under the key "albumId", together
                // with the category name.
                bundle.putInt("albumId", catesList.get(position).getId());
                bundle.putString("albumName", catesList.get(position).getName());
                bundle.putString("kidType", "0");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Only indexes 0 to 2 have a case in the switch, so albums past the third are never shown.
        albumList = catesList.get(position).getAlbums().getSdGoodAlbum();
        // For example, a score of 4.36 shows as "4.4". With twoFormat, 12.5 shows as "12.5", 12 as
        // "12" and 9.999 as "10".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留一位小数点
        DecimalFormat twoFormat = new DecimalFormat("0.##");// 保留两位小数点
        // Each case writes to its own slot's views. A list of one album therefore touches only
        // slot One, and the unused slots are hidden after the loop.
        for (int i = 0; i < albumList.size(); i++) {
            switch (i) {
                case 0:
                    // Loads a 60dp square, centre-cropped cover. It neither reads from nor writes
                    // to Picasso's memory cache, and shows img_120 until the image arrives.
                    Picasso.with(context).load(albumList.get(0).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.img_120).into(hodler.imgAudioOne);
                    hodler.txtNameOne.setText(albumList.get(0).getName());
                    // A non-zero price picks the priced layout and a zero price picks the free
                    // one. Both layouts are set every time, so a recycled holder never shows both.
                    if (albumList.get(0).getPrice() != 0) {
                        hodler.rlAudioChargeOne.setVisibility(View.VISIBLE);
                        hodler.rlAudioFreeOne.setVisibility(View.GONE);
                        // The star bar gets the raw score, while the text next to it shows the
                        // same score rounded to one decimal.
                        hodler.ratingBarOne.setRating(albumList.get(0).getCommentScroe());
                        hodler.txtScroeOne.setText(decimalFormat.format(albumList.get(0).getCommentScroe()));
                        // comment_count is a format string from resources, and the comment count
                        // is filled into it.
                        hodler.txtCommentCountOne.setText(
                                String.format(context.getResources().getString(R.string.comment_count), albumList.get(0).getCommentCount())
                        );
                        hodler.audioPriceOne.setText(twoFormat.format(albumList.get(0).getPrice()));

                        // A discount of exactly 1 hides the discount label and the second price
                        // and colours the money text with colorAccent. Any other value shows both,
                        // in discount_color. For example, a price of 20 with getDiscount returning
                        // 0.8 shows "/16".
                        if (albumList.get(0).getDiscount() == 1) {
                            hodler.audioDiscountNameOne.setVisibility(View.GONE);
                            hodler.audioDiscountPriceOne.setVisibility(View.GONE);
                            hodler.audioMoneyOne.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        } else {
                            hodler.audioDiscountNameOne.setVisibility(View.VISIBLE);
                            hodler.audioMoneyOne.setTextColor(context.getResources().getColor(R.color.discount_color));
                            hodler.audioDiscountPriceOne.setVisibility(View.VISIBLE);
                            hodler.audioDiscountPriceOne.setText("/" + twoFormat.format(albumList.get(0).getPrice() * albumList.get(0).getDiscount()));
                        }

                    } else {
                        hodler.rlAudioFreeOne.setVisibility(View.VISIBLE);
                        hodler.rlAudioChargeOne.setVisibility(View.GONE);
                        hodler.txtBriefOne.setText(albumList.get(0).getBrief());
                        hodler.payCountOne.setText(CommonUtils.formatPayCount(albumList.get(0).getSubCount()));
                        hodler.albumCountOne.setText(albumList.get(0).getGoodsCount() + "集");
                    }
                    // A new listener is set on each bind, replacing the one left on a recycled
                    // holder.
                    hodler.llAudioOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // Reads album 0 from catesList at click time, not from the albumList
                            // field, which a later bind may have pointed at another category.
                            SdGoodAlbum sdGoodAlbum = catesList.get(position).getAlbums().getSdGoodAlbum().get(0);
                            bundle.putInt("id", sdGoodAlbum.getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Slot Two repeats slot One's steps for album index 1.
                case 1:
                    Picasso.with(context).load(albumList.get(1).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.img_120).into(hodler.imgAudioTwo);
                    hodler.txtNameTwo.setText(albumList.get(1).getName());
                    if (albumList.get(1).getPrice() != 0) {
                        hodler.rlAudioChargeTwo.setVisibility(View.VISIBLE);
                        hodler.rlAudioFreeTwo.setVisibility(View.GONE);
                        hodler.ratingBarTwo.setRating(albumList.get(1).getCommentScroe());
                        hodler.txtScroeTwo.setText(decimalFormat.format(albumList.get(1).getCommentScroe()));
                        hodler.txtCommentCountTwo.setText(
                                String.format(context.getResources().getString(R.string.comment_count), albumList.get(1).getCommentCount())
                        );
                        hodler.audioPriceTwo.setText(twoFormat.format(albumList.get(1).getPrice()));

                        // The three views are set in a different order than in slot One, which
                        // gives the same result.
                        if (albumList.get(1).getDiscount() == 1) {
                            hodler.audioDiscountNameTwo.setVisibility(View.GONE);
                            hodler.audioMoneyTwo.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            hodler.audioDiscountPriceTwo.setVisibility(View.GONE);
                        } else {
                            hodler.audioDiscountNameTwo.setVisibility(View.VISIBLE);
                            hodler.audioMoneyTwo.setTextColor(context.getResources().getColor(R.color.discount_color));
                            hodler.audioDiscountPriceTwo.setVisibility(View.VISIBLE);
                            hodler.audioDiscountPriceTwo.setText("/" + twoFormat.format(albumList.get(1).getPrice() * albumList.get(1).getDiscount()));
                        }

                    } else {
                        hodler.rlAudioFreeTwo.setVisibility(View.VISIBLE);
                        hodler.rlAudioChargeTwo.setVisibility(View.GONE);
                        hodler.txtBriefTwo.setText(albumList.get(1).getBrief());
                        hodler.payCountTwo.setText(CommonUtils.formatPayCount(albumList.get(1).getSubCount()));
                        hodler.albumCountTwo.setText(albumList.get(1).getGoodsCount() + "集");
                    }
                    hodler.llAudioTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // Reads album index 1 of this row's category at click time.
                            SdGoodAlbum sdGoodAlbum = catesList.get(position).getAlbums().getSdGoodAlbum().get(1);
                            bundle.putInt("id", sdGoodAlbum.getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Slot Three repeats the same steps for album index 2.
                case 2:
                    Picasso.with(context).load(albumList.get(2).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.img_120).into(hodler.imgAudioThree);
                    hodler.txtNameThree.setText(albumList.get(2).getName());
                    if (albumList.get(2).getPrice() != 0) {
                        hodler.rlAudioChargeThree.setVisibility(View.VISIBLE);
                        hodler.rlAudioFreeThree.setVisibility(View.GONE);
                        hodler.ratingBarThree.setRating(albumList.get(2).getCommentScroe());
                        hodler.txtScroeThree.setText(decimalFormat.format(albumList.get(2).getCommentScroe()));
                        hodler.txtCommentCountThree.setText(
                                String.format(context.getResources().getString(R.string.comment_count), albumList.get(2).getCommentCount())
                        );
                        hodler.audioPriceThree.setText(twoFormat.format(albumList.get(2).getPrice()));

                        if (albumList.get(2).getDiscount() == 1) {
                            hodler.audioDiscountNameThree.setVisibility(View.GONE);
                            hodler.audioDiscountPriceThree.setVisibility(View.GONE);
                            hodler.audioMoneyThree.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        } else {
                            hodler.audioDiscountNameThree.setVisibility(View.VISIBLE);
                            hodler.audioMoneyThree.setTextColor(context.getResources().getColor(R.color.discount_color));
                            hodler.audioDiscountPriceThree.setVisibility(View.VISIBLE);
                            hodler.audioDiscountPriceThree.setText("/" + twoFormat.format(albumList.get(2).getPrice() * albumList.get(2).getDiscount()));
                        }

                    } else {
                        // The charge layout is hidden before the free one is shown, the reverse of
                        // the other slots, with the same final state.
                        hodler.rlAudioChargeThree.setVisibility(View.GONE);
                        hodler.rlAudioFreeThree.setVisibility(View.VISIBLE);
                        hodler.txtBriefThree.setText(albumList.get(2).getBrief());
                        hodler.payCountThree.setText(CommonUtils.formatPayCount(albumList.get(2).getSubCount()));
                        hodler.albumCountThree.setText(albumList.get(2).getGoodsCount() + "集");
                    }
                    hodler.llAudioThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // Reads album index 2 of this row's category at click time.
                            SdGoodAlbum sdGoodAlbum = catesList.get(position).getAlbums().getSdGoodAlbum().get(2);
                            bundle.putInt("id", sdGoodAlbum.getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        // Slot visibility is set after the loop. No album shows no slot, one album shows only slot
        // One, two albums show One and Two, and three or more show all three.
        if (albumList.size() == 0) {
            hodler.llAudioOne.setVisibility(View.GONE);
            hodler.llAudioTwo.setVisibility(View.GONE);
            hodler.llAudioThree.setVisibility(View.GONE);
        } else if (albumList.size() == 1) {
            hodler.llAudioOne.setVisibility(View.VISIBLE);
            hodler.llAudioTwo.setVisibility(View.GONE);
            hodler.llAudioThree.setVisibility(View.GONE);
        } else if (albumList.size() == 2) {
            hodler.llAudioOne.setVisibility(View.VISIBLE);
            hodler.llAudioTwo.setVisibility(View.VISIBLE);
            hodler.llAudioThree.setVisibility(View.GONE);
        } else {
            hodler.llAudioOne.setVisibility(View.VISIBLE);
            hodler.llAudioTwo.setVisibility(View.VISIBLE);
            hodler.llAudioThree.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, and the list size otherwise.
        return (catesList == null || catesList.size() == 0) ? 0 : catesList.size();
    }

    /**
     * Caches every view in item_audio, grouped by the suffixes One, Two and Three to match album
     * indexes 0, 1 and 2. As an inner class it keeps a reference to the adapter.
     */
    public class AudioViewHodler extends RecyclerView.ViewHolder {

        private TextView txtAudioName;
        private TextView txtAudioMore;
        private ImageView imgAudioOne;
        private TextView txtNameOne;
        private RatingStarView ratingBarOne;
        private TextView txtScroeOne;
        private TextView txtCommentCountOne;
        private TextView audioDiscountPriceOne;
        private TextView audioPriceOne;
        private ImageView imgAudioTwo;
        private TextView txtNameTwo;
        private RatingStarView ratingBarTwo;
        private TextView txtScroeTwo;
        private TextView txtCommentCountTwo;
        private TextView audioDiscountPriceTwo;
        private TextView audioPriceTwo;
        private ImageView imgAudioThree;
        private TextView txtNameThree;
        private RatingStarView ratingBarThree;
        private TextView txtScroeThree;
        private TextView txtCommentCountThree;
        private TextView audioDiscountPriceThree;
        private TextView audioPriceThree;
        private TextView txtBriefOne;
        private TextView txtBriefTwo;
        private TextView txtBriefThree;
        private TextView payCountOne;
        private TextView payCountTwo;
        private TextView payCountThree;
        private TextView albumCountOne;
        private TextView albumCountTwo;
        private TextView albumCountThree;
        private RelativeLayout rlAudioChargeOne;
        private RelativeLayout rlAudioChargeTwo;
        private RelativeLayout rlAudioChargeThree;
        private RelativeLayout rlAudioFreeOne;
        private RelativeLayout rlAudioFreeTwo;
        private RelativeLayout rlAudioFreeThree;
        private LinearLayout llAudioOne;
        private LinearLayout llAudioTwo;
        private LinearLayout llAudioThree;
        private TextView audioDiscountNameOne;
        private TextView audioDiscountNameTwo;
        private TextView audioDiscountNameThree;
        private TextView audioMoneyOne;
        private TextView audioMoneyTwo;
        private TextView audioMoneyThree;


        /**
         * Looks up each view once when the holder is created, so binding only sets values. Each ID
         * has to exist in item_audio, or the field is null and binding it throws.
         */
        public AudioViewHodler(View itemView) {
            super(itemView);
            txtAudioName = (TextView) itemView.findViewById(R.id.txt_audio_name);
            txtAudioMore = (TextView) itemView.findViewById(R.id.txt_audio_more);
            imgAudioOne = (ImageView) itemView.findViewById(R.id.img_audio_one);
            txtNameOne = (TextView) itemView.findViewById(R.id.txt_name_one);
            ratingBarOne = (RatingStarView) itemView.findViewById(R.id.rating_bar_one);
            txtScroeOne = (TextView) itemView.findViewById(R.id.txt_scroe_one);
            txtCommentCountOne = (TextView) itemView.findViewById(R.id.txt_comment_count_one);
            audioDiscountPriceOne = (TextView) itemView.findViewById(R.id.audio_discount_price_one);
            audioPriceOne = (TextView) itemView.findViewById(R.id.audio_price_one);
            imgAudioTwo = (ImageView) itemView.findViewById(R.id.img_audio_two);
            txtNameTwo = (TextView) itemView.findViewById(R.id.txt_name_two);
            ratingBarTwo = (RatingStarView) itemView.findViewById(R.id.rating_bar_two);
            txtScroeTwo = (TextView) itemView.findViewById(R.id.txt_scroe_two);
            txtCommentCountTwo = (TextView) itemView.findViewById(R.id.txt_comment_count_two);
            audioDiscountPriceTwo = (TextView) itemView.findViewById(R.id.audio_discount_price_two);
            audioPriceTwo = (TextView) itemView.findViewById(R.id.audio_price_two);
            imgAudioThree = (ImageView) itemView.findViewById(R.id.img_audio_three);
            txtNameThree = (TextView) itemView.findViewById(R.id.txt_name_three);
            ratingBarThree = (RatingStarView) itemView.findViewById(R.id.rating_bar_three);
            txtScroeThree = (TextView) itemView.findViewById(R.id.txt_scroe_three);
            txtCommentCountThree = (TextView) itemView.findViewById(R.id.txt_comment_count_three);
            audioDiscountPriceThree = (TextView) itemView.findViewById(R.id.audio_discount_price_three);
            audioPriceThree = (TextView) itemView.findViewById(R.id.audio_price_three);
            txtBriefOne = (TextView) itemView.findViewById(R.id.txt_brief_one);
            txtBriefTwo = (TextView) itemView.findViewById(R.id.txt_brief_two);
            txtBriefThree = (TextView) itemView.findViewById(R.id.txt_brief_three);
            payCountOne = (TextView) itemView.findViewById(R.id.txt_pay_count_one);
            payCountTwo = (TextView) itemView.findViewById(R.id.txt_pay_count_two);
            payCountThree = (TextView) itemView.findViewById(R.id.txt_pay_count_three);
            albumCountOne = (TextView) itemView.findViewById(R.id.txt_album_count_one);
            albumCountTwo = (TextView) itemView.findViewById(R.id.txt_album_count_two);
            albumCountThree = (TextView) itemView.findViewById(R.id.txt_album_count_three);
            rlAudioChargeOne = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_one);
            rlAudioChargeTwo = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_two);
            rlAudioChargeThree = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_three);
            rlAudioFreeOne = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_one);
            rlAudioFreeTwo = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_two);
            rlAudioFreeThree = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_three);
            llAudioOne = (LinearLayout) itemView.findViewById(R.id.ll_audio_one);
            llAudioTwo = (LinearLayout) itemView.findViewById(R.id.ll_audio_two);
            llAudioThree = (LinearLayout) itemView.findViewById(R.id.ll_audio_three);
            audioDiscountNameOne = (TextView) itemView.findViewById(R.id.audio_discount_name_one);
            audioDiscountNameTwo = (TextView) itemView.findViewById(R.id.audio_discount_name_two);
            audioDiscountNameThree = (TextView) itemView.findViewById(R.id.audio_discount_name_three);
            audioMoneyOne = (TextView) itemView.findViewById(R.id.audio_money_one);
            audioMoneyTwo = (TextView) itemView.findViewById(R.id.audio_money_two);
            audioMoneyThree = (TextView) itemView.findViewById(R.id.audio_money_three);
        }
    }
}
