/*
 * Lists the albums the user has bought, each as a card with an image, name, brief and a fixed
 * purchased label, reusing the item layout of the album list. A tap opens the video screen for
 * orders whose type is 1 and the album details screen for any other type. The order's album id is
 * passed under "id". The list is held by reference: setAlbumList swaps it and addAlbumList appends
 * into it, and both then redraw every row.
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
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.model.SdUserOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FindRightAdapter extends RecyclerView.Adapter<FindRightAdapter.FindRightViewHolder> {
	private Context context;
	private List<SdUserOrder> albumList;

	//构造方法
	public FindRightAdapter(Context context, List<SdUserOrder> albumList) {
		this.context = context;
		this.albumList = albumList;
	}

	public void setAlbumList(List<SdUserOrder> albumList) {
		this.albumList = albumList;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list instance, which must be non-null and modifiable; the caller's
	 * list is changed too.
	 */
	public void addAlbumList(List<SdUserOrder> albumList) {
		this.albumList.addAll(albumList);
		notifyDataSetChanged();
	}

	@Override
	public FindRightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
		FindRightViewHolder holder = new FindRightViewHolder(view);
		return holder;
	}


	@Override
	public void onBindViewHolder(FindRightViewHolder holder, final int position) {
		SdUserOrder album = albumList.get(position);

		Picasso.with(context).load(album.getAlbumImage()).placeholder(R.mipmap.img_80).into(holder.imgLectureRight);
		holder.txtLectureRightName.setText(album.getAlbumName());
		holder.txtDiscountName.setText(album.getBrief());

		// Every row carries the same label because every entry is an order; the play-count and
		// price views of the shared layout are not written here.
		holder.txtLectureRightType.setText("已购");

		holder.llLecture.setOnClickListener(view -> {
			// Only type 1 routes to video, and every other value, including 0, goes to album
			// details. The order's album id is passed, not the order's own id.
			if (albumList.get(position).getType() == 1) {
				Intent intent = new Intent(context, VideoGoods.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", albumList.get(position).getAlbumId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, AlbumDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", albumList.get(position).getAlbumId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before the orders load.
		return (albumList == null || albumList.size() == 0) ? 0 : albumList.size();
	}

	public class FindRightViewHolder extends RecyclerView.ViewHolder {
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
		public FindRightViewHolder(View view) {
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
