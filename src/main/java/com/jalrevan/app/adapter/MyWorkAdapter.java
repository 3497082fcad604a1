/*
 * Shows a user's albums as rows with name, update time, episode count and cover image, and reports
 * row taps by position to an optional OnRVItemClickListener. The album list is held by reference
 * and read by position on every bind, and the listener can be set at any time because it is
 * checked only when a tap happens.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder> {

    private Context context;
    private List<SdGoodAlbum> sdGoodAlbumList;
    /**
     * Null until setOnItemClickListener() is called; taps made before then are dropped.
     */
    private OnRVItemClickListener onRVItemClickListener;

    public MyWorkAdapter(Context context, List<SdGoodAlbum> sdGoodAlbumList) {
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    @Override
    public MyWorkAdapter.MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_my_work, parent,
                        false);
        return new MyWorkAdapter.MyWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyWorkViewHolder holder, final int position) {
        // A new listener is attached on every bind, and it passes the position from bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onRVItemClickListener) {
                    onRVItemClickListener.onItemClick(view, position);
                }
            }
        });
        holder.txtWorkName.setText(sdGoodAlbumList.get(position).getName());
        // Fills the R.string.updateTime format string with the album's formatted update time.
        holder.txtUpdateTime.setText(String.format(context.getResources().getString(R.string.updateTime), sdGoodAlbumList.get(position).getUpdateTimeFormat()));
        // The count is followed by "集" (episodes), e.g. 12 gives "12集".
        holder.txtWorkGoodsCount.setText(sdGoodAlbumList.get(position).getGoodsCount() + "集");
        // The cover URL gets the suffix CommonUtils.qiniuResize builds from 60dp converted to
        // pixels; the placeholder shows until Picasso loads the image.
        Picasso.with(context).
                load(sdGoodAlbumList.get(position).getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60))).
                placeholder(R.mipmap.img_80).into(holder.imgWorkAlbumCover);
    }

    @Override
    public int getItemCount() {
        // Both arms return the size, so an empty list gives 0; the list must not be null.
        return sdGoodAlbumList.size() == 0 ? 0 : sdGoodAlbumList.size();
    }

    /**
     * Replaces any earlier listener; passing null turns tap reporting off.
     */
    public void setOnItemClickListener(OnRVItemClickListener onRVItemClickListener) {
        this.onRVItemClickListener = onRVItemClickListener;
    }

    /**
     * Holds the row views found once in item_my_work, so that binds set them directly.
     */
    public class MyWorkViewHolder extends RecyclerView.ViewHolder {
        private TextView txtWorkName;
        private TextView txtUpdateTime;
        private TextView txtWorkGoodsCount;
        private ImageView imgWorkAlbumCover;
        private ImageButton workMenu;

        public MyWorkViewHolder(View itemView) {
            super(itemView);
            txtWorkName = (TextView) itemView.findViewById(R.id.txt_work_name);
            txtUpdateTime = (TextView) itemView.findViewById(R.id.txt_update_time);
            txtWorkGoodsCount = (TextView) itemView.findViewById(R.id.txt_work_goods_count);
            imgWorkAlbumCover = (ImageView) itemView.findViewById(R.id.img_work_album_cover);
            workMenu = (ImageButton) itemView.findViewById(R.id.work_menu);
        }
    }
}
