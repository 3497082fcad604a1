/*
 * Shows play history entries as rows with album cover, album name, episode name and a play time,
 * and forwards row taps by position to an optional OnRVItemClickListener. The entries are held by
 * reference and read by position on each bind.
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
import com.jalrevan.app.db.PlayHistoryInfo;
import com.jalrevan.app.utils.CommonUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder> {

    private List<PlayHistoryInfo> playHistoryInfoList;
    private Context context;

    private OnRVItemClickListener onRVItemClickListener;

    public PlayHistoryAdapter(Context context, List<PlayHistoryInfo> playHistoryInfoList) {
        this.context = context;
        this.playHistoryInfoList = playHistoryInfoList;
    }

    public void setOnItemClickListener(OnRVItemClickListener onRVItemClickListener) {
        this.onRVItemClickListener = onRVItemClickListener;
    }

    @Override
    public PlayHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_history, parent, false);
        return new PlayHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayHistoryViewHolder holder, final int position) {
        // The listener field is read at tap time, so one set after binding still receives taps;
        // with none set, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRVItemClickListener != null) {
                    onRVItemClickListener.onItemClick(view, position);
                }
            }
        });
        // The album cover URL gets the suffix CommonUtils.qiniuResize builds from 70dp converted
        // to pixels, with img_80 shown until Picasso loads the image.
        Picasso.with(context).
                load(playHistoryInfoList.get(position).getAlbumCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(70), DensityUtil.dp2px(70))).
                placeholder(R.mipmap.img_80).into(holder.playHistoryCover);
        holder.playHistoryName.setText(playHistoryInfoList.get(position).getAlbumName());
        holder.playHistoryBrief.setText(playHistoryInfoList.get(position).getGoodName());
        // The stored play time is turned into display text by CommonUtils.timeMinute.
        holder.playHistoryTime.setText(CommonUtils.timeMinute(playHistoryInfoList.get(position).getTimeLenght()));
    }

    @Override
    public int getItemCount() {
        // A null or empty list both count as 0 rows.
        return playHistoryInfoList == null || playHistoryInfoList.size() == 0 ? 0 : playHistoryInfoList.size();
    }

    /**
     * Holds the four row views found once in item_play_history.
     */
    public class PlayHistoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView playHistoryCover;
        private TextView playHistoryName;
        private TextView playHistoryBrief;
        private TextView playHistoryTime;

        public PlayHistoryViewHolder(View itemView) {
            super(itemView);
            playHistoryCover = (ImageView) itemView.findViewById(R.id.play_history_cover);
            playHistoryName = (TextView) itemView.findViewById(R.id.play_history_name);
            playHistoryBrief = (TextView) itemView.findViewById(R.id.play_history_brief);
            playHistoryTime = (TextView) itemView.findViewById(R.id.play_history_time);
        }
    }
}
