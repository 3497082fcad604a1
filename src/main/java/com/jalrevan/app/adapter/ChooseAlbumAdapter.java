/*
 * Lists albums as a cover thumbnail with a name, and hands each row tap to an optional listener
 * together with the tapped view and its position. The thumbnail URL gets a resize suffix for 60 dp
 * converted to pixels.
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
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.ChooseAlbumViewHolder>{
    private Context context;
    private List<SdGoodAlbum> sdGoodAlbumList;
    /**
     * Stays null until setOnItemClickListener is called; taps made before that are ignored.
     */
    private OnRVItemClickListener onRVItemClickListener;
    public ChooseAlbumAdapter(Context context, List<SdGoodAlbum> sdGoodAlbumList) {
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    @Override
    public ChooseAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_album,parent,false);
        ChooseAlbumViewHolder chooseAlbumViewHolder=new ChooseAlbumViewHolder(view);
        return chooseAlbumViewHolder;
    }

    @Override
    public void onBindViewHolder(ChooseAlbumViewHolder holder, final int position) {
        // The position is captured at bind time and is what the listener receives, even if the
        // list has changed since.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener != null) {
                    onRVItemClickListener.onItemClick(v,position);
                }
            }
        });
        // 60 dp is converted to pixels for the current screen density, and the suffix
        // CommonUtils.qiniuResize builds for that size is appended to the cover URL before
        // loading.
        Picasso.with(context).load(sdGoodAlbumList.get(position).getCover()+
                CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)))
                .placeholder(R.mipmap.img_80).into(holder.imgChooseAlbum);
        holder.txtChooseAlbum.setText(sdGoodAlbumList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // sdGoodAlbumList must not be null here; both branches of the ternary yield size(), so an
        // empty list gives zero rows.
        return sdGoodAlbumList.size()==0?0:sdGoodAlbumList.size();
    }

    public void setOnItemClickListener(OnRVItemClickListener onRVItemClickListener){
        this.onRVItemClickListener=onRVItemClickListener;
    }

    public class ChooseAlbumViewHolder  extends RecyclerView.ViewHolder{
        private ImageView imgChooseAlbum;
        private TextView txtChooseAlbum;
        public ChooseAlbumViewHolder(View itemView) {
            super(itemView);
            imgChooseAlbum=(ImageView)itemView.findViewById(R.id.img_choose_album);
            txtChooseAlbum=(TextView)itemView.findViewById(R.id.txt_choose_album);
        }
    }
}
