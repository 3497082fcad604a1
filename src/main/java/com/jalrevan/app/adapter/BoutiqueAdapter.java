/*
 * Shows one row per category, each with a title, a "more" link and up to three album slots.
 * onBindViewHolder takes the row's albums and fills slot one, two or three from indexes 0 to 2,
 * then sets each slot container VISIBLE or GONE from the album count. Tapping "more" opens
 * AlbumMoreActivity for the category, and tapping a slot opens AlbumDetailsActivity for that
 * album. The albumList field is overwritten on every bind, so the click listeners look their data
 * up again through catesList and the captured position when they run.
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
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumMoreActivity;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.view.ratingstar.RatingStarView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The context is used for inflating nothing itself, but for string and color resources, Picasso
 * loads and every startActivity call made from the click listeners.
 */
public class BoutiqueAdapter extends RecyclerView.Adapter<BoutiqueAdapter.BoutiqueViewHolder> {
    private Context context;
    private List<SdGoodsCate> catesList;
    /**
     * Holds the album list of whichever row was bound last; it is reassigned at the start of each
     * bind and has no meaning outside onBindViewHolder.
     */
    private List<SdGoodAlbum> albumList;

    /**
     * catesList may be null here; getItemCount then reports zero rows, so onBindViewHolder is
     * never reached with a null list.
     */
    public BoutiqueAdapter(Context context, List<SdGoodsCate> catesList) {
        this.context = context;
        this.catesList = catesList;
    }

    /**
     * Swaps in a new list reference and redraws every row, since no finer notification is given.
     */
    public void setCatesList(List<SdGoodsCate> catesList) {
        this.catesList = catesList;
        notifyDataSetChanged();
    }

    @Override
    public BoutiqueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout's root params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boutique, parent, false);
        BoutiqueViewHolder viewHolder = new BoutiqueViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BoutiqueViewHolder holder, final int position) {
        // The listeners set below capture this bind-time position and index into catesList only
        // when clicked, so they read the list the field holds at click time.
        holder.txtBoutiqueName.setText(catesList.get(position).getName());
        holder.txtBoutiqueMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumMoreActivity.class);
                Bundle bundle = new Bundle();
                // The extras keys are plain strings, so the receiving activity must read exactly
                // albumId, albumName and kidType; kidType is sent as the string "2", not an int.
                bundle.putInt("albumId", catesList.get(position).getId());
                bundle.putString("albumName", catesList.get(position).getName());
                bundle.putString("kidType", "2");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // getAlbums() and its album list must be non-null; the list's size decides how many slots
        // are filled below and which containers stay visible.
        albumList = catesList.get(position).getAlbums().getSdGoodAlbum();
        // "0.0" always prints one decimal, so a score of 4 shows "4.0" and 4.56 shows "4.6";
        // "0.##" drops trailing zeros, so a price of 12.50 shows "12.5" and 12.00 shows "12".
        DecimalFormat goodCommentFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat=new DecimalFormat("0.##");
        //判断数量
        for (int i = 0; i < albumList.size(); i++) {
            switch (i) {
                case 0:
                    // The placeholder image shows until the cover loads; the cover URL is passed
                    // to Picasso unchanged, with no resize suffix.
                    Picasso.with(context).load(albumList.get(0).getCover()).placeholder(R.mipmap.img_120).into(holder.imgBoutiqueOne);
                    holder.txtNameOne.setText(albumList.get(0).getName());
                    holder.ratingBarOne.setRating(albumList.get(0).getCommentScroe());
                    holder.txtScroeOne.setText(goodCommentFormat.format(albumList.get(0).getCommentScroe()));
                    // The comment_count resource is a format pattern whose placeholder receives
                    // the album's comment count.
                    holder.txtCommentCountOne.setText(String.format(context.getResources().getString(R.string.comment_count), albumList.get(0).getCommentCount()));
                    holder.boutiquePriceOne.setText(decimalFormat.format(albumList.get(0).getPrice()));
                    // A discount of 1 or more means full price: the discount label and discounted
                    // price are hidden. Below 1 it is a multiplier, so price 20 with discount 0.8
                    // shows "20" and "/16". Both branches set visibility and color because a
                    // recycled holder may still carry the other branch's state.
                    if(albumList.get(0).getDiscount()>=1){
                        holder.boutiqueNameOne.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceOne.setVisibility(View.GONE);
                        holder.boutiqueMoneyOne.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameOne.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceOne.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyOne.setTextColor(context.getResources().getColor(R.color.discount_color));
                        holder.boutiqueDiscountPriceOne.setText("/"+decimalFormat.format(albumList.get(0).getPrice()*albumList.get(0).getDiscount()));
                    }
                    // The album is fetched again through catesList and position instead of the
                    // albumList field, because by click time the field holds whichever row was
                    // bound last.
                    holder.llBoutiqueOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(0).getId());
                            bundle.putString("name", catesList.get(position).getAlbums().getSdGoodAlbum().get(0).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Same steps as slot one, applied to the album at index 1 and the views suffixed
                // Two.
                case 1:
                    Picasso.with(context).load(albumList.get(1).getCover()).placeholder(R.mipmap.img_120).into(holder.imgBoutiqueTwo);
                    holder.txtNameTwo.setText(albumList.get(1).getName());
                    holder.ratingBarTwo.setRating(albumList.get(1).getCommentScroe());
                    holder.txtScroeTwo.setText(goodCommentFormat.format(albumList.get(1).getCommentScroe()));
                    holder.txtCommentCountTwo.setText(String.format(context.getResources().getString(R.string.comment_count), albumList.get(1).getCommentCount()));
                    holder.boutiquePriceTwo.setText(decimalFormat.format(albumList.get(1).getPrice()));
                    if(albumList.get(1).getDiscount()>=1){
                        holder.boutiqueNameTwo.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceTwo.setVisibility(View.GONE);
                        holder.boutiqueMoneyTwo.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameTwo.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceTwo.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyTwo.setTextColor(context.getResources().getColor(R.color.discount_color));
                        holder.boutiqueDiscountPriceTwo.setText("/"+decimalFormat.format(albumList.get(1).getPrice()*albumList.get(1).getDiscount()));
                    }
                    holder.llBoutiqueTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(1).getId());
                            bundle.putString("name", catesList.get(position).getAlbums().getSdGoodAlbum().get(1).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Same steps as slot one, applied to the album at index 2 and the views suffixed
                // Three.
                case 2:
                    Picasso.with(context).load(albumList.get(2).getCover()).placeholder(R.mipmap.img_120).into(holder.imgBoutiqueThree);
                    holder.txtNameThree.setText(albumList.get(2).getName());
                    holder.ratingBarThree.setRating(albumList.get(2).getCommentScroe());
                    holder.txtScroeThree.setText(goodCommentFormat.format(albumList.get(2).getCommentScroe()));
                    holder.txtCommentCountThree.setText(String.format(context.getResources().getString(R.string.comment_count), albumList.get(2).getCommentCount()));
                    holder.boutiquePriceThree.setText(decimalFormat.format(albumList.get(2).getPrice()));
                    if(albumList.get(2).getDiscount()>=1){
                        holder.boutiqueNameThree.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceThree.setVisibility(View.GONE);
                        holder.boutiqueMoneyThree.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameThree.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceThree.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyThree.setTextColor(context.getResources().getColor(R.color.discount_color));
                        holder.boutiqueDiscountPriceThree.setText("/"+decimalFormat.format(albumList.get(2).getPrice()*albumList.get(2).getDiscount()));
                    }
                    holder.llBoutiqueThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(2).getId());
                            bundle.putString("name", catesList.get(position).getAlbums().getSdGoodAlbum().get(2).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Albums past the third reach here and are not shown; the row's "more" link is the
                // path to them.
                default:
                    break;
            }
        }
        // The slot count follows the album count. Slots without an album are GONE, so the
        // remaining slots close up. More than three albums show three slots, none shows no slot.
        if (albumList.size() >= 3) {
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.VISIBLE);
            holder.llBoutiqueThree.setVisibility(View.VISIBLE);
        } else if (albumList.size() == 2) {
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.VISIBLE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        } else if (albumList.size() == 1) {
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.GONE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        } else {
            holder.llBoutiqueOne.setVisibility(View.GONE);
            holder.llBoutiqueTwo.setVisibility(View.GONE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if ((catesList != null && catesList.size() != 0)) {
            return catesList.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the row's child views once per inflated layout so binding does no lookups; the three
     * slots use identical view groups told apart by the suffixes One, Two and Three.
     */
    public class BoutiqueViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBoutiqueName;
        private TextView txtBoutiqueMore;
        private ImageView imgBoutiqueOne;
        private TextView txtNameOne;
        private RatingStarView ratingBarOne;
        private TextView txtScroeOne;
        private TextView txtCommentCountOne;
        private TextView boutiqueDiscountPriceOne;
        private TextView boutiquePriceOne;
        private TextView boutiqueNameOne;
        private TextView boutiqueMoneyOne;
        private ImageView imgBoutiqueTwo;
        private TextView txtNameTwo;
        private RatingStarView ratingBarTwo;
        private TextView txtScroeTwo;
        private TextView txtCommentCountTwo;
        private TextView boutiqueDiscountPriceTwo;
        private TextView boutiquePriceTwo;
        private TextView boutiqueNameTwo;
        private TextView boutiqueMoneyTwo;
        private ImageView imgBoutiqueThree;
        private TextView txtNameThree;
        private RatingStarView ratingBarThree;
        private TextView txtScroeThree;
        private TextView txtCommentCountThree;
        private TextView boutiqueDiscountPriceThree;
        private TextView boutiquePriceThree;
        private TextView boutiqueNameThree;
        private TextView boutiqueMoneyThree;
        private LinearLayout llBoutiqueOne;
        private LinearLayout llBoutiqueTwo;
        private LinearLayout llBoutiqueThree;

        public BoutiqueViewHolder(View itemView) {
            super(itemView);
            // Every id must exist in item_boutique with the cast type; a missing id leaves the
            // field null and binding then fails on it, and a different view type fails the cast
            // here.
            txtBoutiqueName = (TextView) itemView.findViewById(R.id.txt_boutique_name);
            txtBoutiqueMore = (TextView) itemView.findViewById(R.id.txt_boutique_more);
            imgBoutiqueOne = (ImageView) itemView.findViewById(R.id.img_boutique_one);
            txtNameOne = (TextView) itemView.findViewById(R.id.txt_name_one);
            ratingBarOne = (RatingStarView) itemView.findViewById(R.id.rating_bar_one);
            txtScroeOne = (TextView) itemView.findViewById(R.id.txt_scroe_one);
            txtCommentCountOne = (TextView) itemView.findViewById(R.id.txt_comment_count_one);
            boutiqueDiscountPriceOne = (TextView) itemView.findViewById(R.id.boutique_discount_price_one);
            boutiquePriceOne = (TextView) itemView.findViewById(R.id.boutique_price_one);
            boutiqueNameOne = (TextView) itemView.findViewById(R.id.boutique_name_one);
            boutiqueMoneyOne = (TextView) itemView.findViewById(R.id.boutique_money_one);
            imgBoutiqueTwo = (ImageView) itemView.findViewById(R.id.img_boutique_two);
            txtNameTwo = (TextView) itemView.findViewById(R.id.txt_name_two);
            ratingBarTwo = (RatingStarView) itemView.findViewById(R.id.rating_bar_two);
            txtScroeTwo = (TextView) itemView.findViewById(R.id.txt_scroe_two);
            txtCommentCountTwo = (TextView) itemView.findViewById(R.id.txt_comment_count_two);
            boutiqueDiscountPriceTwo = (TextView) itemView.findViewById(R.id.boutique_discount_price_two);
            boutiquePriceTwo = (TextView) itemView.findViewById(R.id.boutique_price_two);
            boutiqueNameTwo = (TextView) itemView.findViewById(R.id.boutique_name_two);
            boutiqueMoneyTwo = (TextView) itemView.findViewById(R.id.boutique_money_two);
            imgBoutiqueThree = (ImageView) itemView.findViewById(R.id.img_boutique_three);
            txtNameThree = (TextView) itemView.findViewById(R.id.txt_name_three);
            ratingBarThree = (RatingStarView) itemView.findViewById(R.id.rating_bar_three);
            txtScroeThree = (TextView) itemView.findViewById(R.id.txt_scroe_three);
            txtCommentCountThree = (TextView) itemView.findViewById(R.id.txt_comment_count_three);
            boutiqueDiscountPriceThree = (TextView) itemView.findViewById(R.id.boutique_discount_price_three);
            boutiquePriceThree = (TextView) itemView.findViewById(R.id.boutique_price_three);
            boutiqueNameThree = (TextView) itemView.findViewById(R.id.boutique_name_three);
            boutiqueMoneyThree = (TextView) itemView.findViewById(R.id.boutique_money_three);
            // These three containers are both the click targets of the slots and the units hidden
            // or shown by album count.
            llBoutiqueOne = (LinearLayout) itemView.findViewById(R.id.ll_boutique_one);
            llBoutiqueTwo = (LinearLayout) itemView.findViewById(R.id.ll_boutique_two);
            llBoutiqueThree = (LinearLayout) itemView.findViewById(R.id.ll_boutique_three);
        }
    }
}
