/*
 * Displays albums as cards with a cover, name, brief, play count and price label, and opens the
 * matching detail screen when a card is tapped. The price label is worked out at bind time from
 * the album's price and discount factor. It reads free, shows the full price, or shows the
 * discounted price beside a struck-through full price. A tap routes by the album's type string to
 * either the video screen or the album details screen, passing the album id in a bundle. Callers
 * replace or extend the list through setAlbumList and addAlbumList, and each call redraws every
 * row.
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
import com.jalrevan.app.model.SdGoodAlbum;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

public class FindLeftAdapter extends RecyclerView.Adapter<FindLeftAdapter.FindLeftViewHolder> {
	private Context context;
	private List<SdGoodAlbum> albumList;

	public void setAlbumList(List<SdGoodAlbum> albumList) {
		this.albumList = albumList;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list instance, so that list must be non-null and modifiable, and a
	 * list passed in earlier is changed too.
	 */
	public void addAlbumList(List<SdGoodAlbum> albumList) {
		this.albumList.addAll(albumList);
		notifyDataSetChanged();
	}

	//构造方法
	public FindLeftAdapter(Context context, List<SdGoodAlbum> albumList) {
		this.context = context;
		this.albumList = albumList;
	}

	@Override
	public FindLeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
		FindLeftViewHolder holder = new FindLeftViewHolder(view);
		return holder;
	}


	@Override
	public void onBindViewHolder(FindLeftViewHolder holder, final int position) {
		SdGoodAlbum album = albumList.get(position);

		Picasso.with(context).load(album.getCover()).placeholder(R.mipmap.img_120).into(holder.imgLectureRight);
		holder.txtLectureRightName.setText(album.getName());
		holder.txtDiscountName.setText(album.getBrief());

		holder.txtLectureRightStart.setText(album.getPayCount() + "播放");

		// Reset for a recycled holder: the full-price branch hides the label, and a free album
		// shows no price.
		holder.txtLectureRightType.setVisibility(View.VISIBLE);
		holder.txtLectureRightPayCount.setText("");
		// A zero price skips the discount arithmetic and is labelled free at once.
		if (album.getPrice() == 0) {
			holder.txtLectureRightType.setText("免费");
		} else {
			// The pattern "0.##" keeps at most two decimals and drops trailing zeros, so the label
			// text and the zero check below see the same rounded value.
			DecimalFormat format = new DecimalFormat("0.##");
			try {
				// Example: a price of 10 with discount 0.8 gives 8.0, formatted as "8", which
				// takes the discounted branch. A discount of 0.0001 gives 0.001, which rounds to
				// "0" and is labelled free.
				double calPrice = album.getPrice() * album.getDiscount();
				String discount = format.format(calPrice);

				if (format.parse(discount).doubleValue() == 0) {
					holder.txtLectureRightType.setText("免费");
				} else if (album.getDiscount() == 1) {
					holder.txtLectureRightType.setVisibility(View.GONE);
					//画笔标志 1：抗锯齿
					holder.txtLectureRightPayCount.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					holder.txtLectureRightPayCount.setText(album.getPrice() + "金币");
				} else {
					holder.txtLectureRightType.setVisibility(View.VISIBLE);
					//画笔标志 17：抗锯齿 + 删除线
					holder.txtLectureRightPayCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					holder.txtLectureRightPayCount.setText(album.getPrice() + "金币");
					holder.txtLectureRightType.setText(discount + "金币");
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// If the formatted text can't be parsed back into a number, the album is labelled
				// free.
				holder.txtLectureRightType.setText("免费");
			}
		}

		holder.llLecture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any non-null type other than "0" opens the video screen, while null or "0" opens
				// album details; both paths pass the album id under "id".
				if (albumList.get(position).getType() != null && !albumList.get(position).getType().equals("0")) {
					Intent intent = new Intent(context, VideoGoods.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", albumList.get(position).getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {

					Intent intent = new Intent(context, AlbumDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", albumList.get(position).getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}
		});

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before albums load.
		return (albumList == null || albumList.size() == 0) ? 0 : albumList.size();
	}

	public class FindLeftViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout llLecture;
		private ImageView imgLectureRight;
		private TextView txtLectureRightName;
		private TextView txtDiscountName;
		private TextView txtLectureRightStart;
		private TextView txtLectureRightPayCount;
		private TextView txtLectureRightType;

		/**
		 * 构造方法
		 */
		public FindLeftViewHolder(View view) {
			super(view);
			llLecture = (LinearLayout) view.findViewById(R.id.ll_lecture);
			imgLectureRight = (ImageView) view.findViewById(R.id.img_lecture_right);
			txtLectureRightName = (TextView) view.findViewById(R.id.txt_lecture_right_name);
			txtDiscountName = (TextView) view.findViewById(R.id.txt_lecture_right_content);
			txtLectureRightStart = (TextView) view.findViewById(R.id.txt_lecture_right_start);
			txtLectureRightPayCount = (TextView) view.findViewById(R.id.txt_lecture_right_comment_count);
			txtLectureRightType = (TextView) view.findViewById(R.id.txt_lecture_right_type);
		}
	}
}
