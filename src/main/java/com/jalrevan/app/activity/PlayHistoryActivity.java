/*
 * Lists the play history kept in local storage and opens the album screen for a tapped entry.
 * onCreate wires the views and the DAO once through initView. getData then reloads from the DAO in
 * every onResume, so the list is rebuilt whenever the screen comes back to the foreground. When
 * the DAO returns no rows, only the empty-state layout is made visible and no adapter is set.
 */
package com.jalrevan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrevan.app.R;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.adapter.PlayHistoryAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.db.PlayHistoryDAOImpl;
import com.jalrevan.app.db.PlayHistoryInfo;
import com.jalrevan.app.view.ActionBarView;

import java.util.Collections;
import java.util.List;

public class PlayHistoryActivity extends BaseActivity{
    private ActionBarView actionBarView;
    private RecyclerView playHistoryRecycler;
    private PlayHistoryAdapter playAdapter;
    private List<PlayHistoryInfo> playInfoList;
    private PlayHistoryDAOImpl playDAOImpl;
    private LinearLayout noRecordPlay;

    @Override
    protected void setStatusBarColor(View rootLayout) {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so entries added elsewhere
        // show up without a restart.
        getData();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.play_history_title);
        // Sets the title and an edit label on the bar; the shared listener below acts only on the
        // back image.
        actionBarView.initActionBar(getResources().getString(R.string.play_history),
                getResources().getString(R.string.edit), 0, -1, -1, onClickListener);

        playHistoryRecycler = (RecyclerView)findViewById(R.id.play_history_recycler);
        playHistoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        playHistoryRecycler.setHasFixedSize(true);

        noRecordPlay = (LinearLayout) findViewById(R.id.no_record_play);

        // The DAO must exist before onResume calls getData for the first time, which is why it is
        // built here in onCreate.
        playDAOImpl = new PlayHistoryDAOImpl(this);
    }

    private void getData() {
        // The returned list is kept in a field because the click listener reads entries from it by
        // position.
        playInfoList = playDAOImpl.getAllData();
        // 将集合逆序转换
        Collections.reverse(playInfoList);
        // With zero rows, the empty-state layout is shown and the recycler keeps whatever adapter
        // it had before.
        if (playInfoList.size() == 0){
            noRecordPlay.setVisibility(View.VISIBLE);
        }else{
            noRecordPlay.setVisibility(View.GONE);
            // A new adapter is built on every reload over the reversed list, so a clicked position
            // indexes the same order the user sees.
            playAdapter = new PlayHistoryAdapter(this, playInfoList);
            playAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intentAlbum = new Intent();
                    intentAlbum.putExtra("albumId", playInfoList.get(position).getAlbumId());
                    intentAlbum.putExtra("goodId", playInfoList.get(position).getGoodId());
                    // The stored length is scaled by 1000 before it is passed on, e.g. 180 becomes
                    // 180000.
                    intentAlbum.putExtra("seekMax", playInfoList.get(position).getTimeLenght() * 1000);
                    intentAlbum.putExtra("history", true);
                    // The index travels as a string, e.g. position 0 is sent as "0".
                    intentAlbum.putExtra("index", position + "");
                    // Opens the album screen with a slide-in-from-bottom animation.
                    startAnimationActivity(AlbumGoodsActivity.class, intentAlbum, R.anim.push_bottom_in, R.anim.fake_anim);
                }
            });
            playHistoryRecycler.setAdapter(playAdapter);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };
}
