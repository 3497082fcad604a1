/*
 * Shows a vertical list of classification entries, each with a name and an icon, and keeps one
 * entry highlighted as the selected one. Every entry is read straight from the nested data of the
 * bean passed to the constructor, so that bean must already hold a non-null inner list. Binding
 * picks between two styles. The selected style uses the hover icon, a white background and accent
 * text, and the unselected style uses the plain icon. A tap on another entry moves the selection,
 * redraws all rows and then tells the listener registered through setOnItemClickListener.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.BaseDataBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodsCate;
import com.squareup.picasso.Picasso;

public class ClassifyTypeAdapter extends RecyclerView.Adapter<ClassifyTypeAdapter.TypeViewHolder> {
	private Context context;
	private OnRVItemClickListener onRVItemClickListener;

	private BaseObjectBean<BaseDataBean> classifylist;
	/**
	 * Index of the highlighted entry; it starts at 0, so the first entry is selected before any
	 * tap.
	 */
	private int selectedPosition=0;

	public ClassifyTypeAdapter(Context context, BaseObjectBean<BaseDataBean> classifylist) {
		this.classifylist = classifylist;
		this.context = context;
	}

	@Override
	public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_classify_type, parent, false);
		TypeViewHolder holder = new TypeViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(TypeViewHolder holder, final int position) {
		// Both branches set the text, background, icon and text colour, so a recycled row never
		// keeps the look of the other state.
		if (selectedPosition == position) {

			holder.txtClassifyType.setText(classifylist.getData().getData().get(position).getName());
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));

			// A null or empty hover URL falls back to the bundled default image instead of being
			// handed to Picasso.
			if ( classifylist.getData().getData().get(position).getIconHover()==null ||  classifylist.getData().getData().get(position).getIconHover().equals("")){

				holder.imgTypeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));

			}else {

				Picasso.with(context).load( classifylist.getData().getData().get(position).getIconHover()).into(holder.imgTypeIcon);

			}



			holder.txtClassifyType.setTextColor(context.getResources().getColor(R.color.colorAccent));


		} else {
        holder.txtClassifyType.setText(classifylist.getData().getData().get(position).getName());
		holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.home_tablayout));
		// Same fallback as above, applied to the plain icon of an unselected entry.
		if ( classifylist.getData().getData().get(position).getIcon()==null ||  classifylist.getData().getData().get(position).getIcon().equals("")){

			holder.imgTypeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));

		}else {

			Picasso.with(context).load( classifylist.getData().getData().get(position).getIcon()).into(holder.imgTypeIcon);

		}

			holder.txtClassifyType.setTextColor(context.getResources().getColor(R.color.item_grid_title));

		}

		
		

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection moves only while a listener is set. Example: with entry 0 selected,
				// tapping entry 2 sets selectedPosition to 2 and rebinds every row, so entry 0
				// turns unselected; then position 2 is reported. Tapping entry 2 again does
				// nothing.
				if (onRVItemClickListener != null ) {
					if(selectedPosition != position ){
						selectedPosition = position;
						notifyDataSetChanged();
						onRVItemClickListener.onItemClick(v, position);
					}

				}
			}
		});

	

	}

	@Override
	public int getItemCount() {
		// Both branches yield the inner list's size, so an empty list gives 0.
		return (classifylist.getData().getData().size() == 0) ? 0 : classifylist.getData().getData().size();
	}

	/**
	 * 设置RecyclerView中ItemView的点击事件
	 *
	 * @param onRVItemClickListener 点击事件监听器
	 */
	public void setOnItemClickListener(OnRVItemClickListener onRVItemClickListener) {
		this.onRVItemClickListener = onRVItemClickListener;
	}

	public class TypeViewHolder extends RecyclerView.ViewHolder{
		private TextView txtClassifyType;
		private ImageView imgTypeIcon;

		/**
		 * 构造方法
		 */
		public TypeViewHolder(View view) {
			super(view);
			txtClassifyType = (TextView) view.findViewById(R.id.txt_classify_type);
			imgTypeIcon= (ImageView) view.findViewById(R.id.img_type_icon);
		}
	}

}
