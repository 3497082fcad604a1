/*
 * Lists a category's albums page by page, with pull-to-refresh and load-more. onCreate reads the
 * category id, name and optional kidType from the extras, and getData requests one page. The HTTP
 * callback only stores the parsed list in albumList and posts 0 or 1, and the Handler applies it
 * on the main thread. state tells the Handler whether to append (load more) or replace (first load
 * or refresh). page is the shared cursor: onRefresh resets it and onLoadmore advances it before
 * each request.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：分类下的全部专辑（分页加载）
 */
public class AlbumMoreActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private int cateId;
    private String cateName;
    private String kidType;
    private ActionBarView actionBarView;
    private RefreshLayout albumMoreRefresh;
    private RecyclerView albumMoreRecycler;
    private LinearLayout llProgressbar;
    private View noAlbumMore;
    private FreeAndChargeListAdapter albumAdapter;
    private List<SdGoodAlbum> albumList;
    private HttpClientUtils httpClient;
    /**
     * page starts at 1 and is moved before each request is sent; a failed load-more steps it back,
     * so the next attempt asks for the same page.
     */
    private int page;
    private int state; //0:首次加载 1:下拉刷新 2:上拉加载
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_more);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, cateId stays 0 and cateName and kidType stay null, and kidType is
            // then left out of the request.
            cateId = bundle.getInt("albumId", 0);
            cateName = bundle.getString("albumName");
            kidType = bundle.getString("kidType");
        }
        initView();
        getData();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.album_more_title);
        actionBarView.initActionBar(cateName, null, 0, -1, -1, onClickListener);
        albumMoreRefresh = (RefreshLayout) findViewById(R.id.album_more_refresh);
        albumMoreRefresh.setOnRefreshLoadmoreListener(this);
        albumMoreRecycler = (RecyclerView) findViewById(R.id.album_more_recycler);
        albumMoreRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumMoreRecycler.setHasFixedSize(true);
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        noAlbumMore = findViewById(R.id.no_album_more);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        state = 0;
        // The progress overlay is shown once here, and the Handler hides it on every reply.
        llProgressbar.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("cateId", String.valueOf(cateId));
        params.put("page", String.valueOf(page));
        if (kidType != null) {
            params.put("kidType", kidType);
        }
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getCateAlbum"), params, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbums> bean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                // A reply counts as success only with code 1 and a data object; a null album list
                // inside it still counts and is treated below as empty.
                if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                    albumList = bean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int code) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    // 0: 专辑获取成功 1: 获取失败
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llProgressbar.setVisibility(View.GONE);
            if (msg.what == 0) {
                // Appending needs an existing adapter. If the first load failed and load-more is
                // what first succeeds, the else branch creates the adapter from that page instead.
                if (state == LOADMORE && albumAdapter != null) {
                    albumAdapter.addAlbumsList(albumList);
                    albumMoreRefresh.finishLoadmore();
                } else {
                    if (albumAdapter == null) {
                        albumAdapter = new FreeAndChargeListAdapter(AlbumMoreActivity.this, albumList);
                        albumMoreRecycler.setAdapter(albumAdapter);
                    } else {
                        albumAdapter.setAlbumsList(albumList);
                    }
                    albumMoreRefresh.finishRefresh();
                    // The empty view is updated only after a first load or refresh; an empty
                    // load-more page leaves the current list and view as they are.
                    noAlbumMore.setVisibility(albumList == null || albumList.size() == 0 ? View.VISIBLE : View.GONE);
                }
                // 不足一页即为最后一页
                albumMoreRefresh.setLoadmoreFinished(albumList == null || albumList.size() < 10);
            } else if (msg.what == 1) {
                if (state == LOADMORE) {
                    // Undoes the increment from onLoadmore so a retry asks for the same page
                    // again; a failed refresh needs no undo because page is already 1.
                    page--;
                    albumMoreRefresh.finishLoadmore();
                } else {
                    albumMoreRefresh.finishRefresh();
                }
                // The same toast covers transport errors, server error codes and replies whose
                // code is not 1.
                toastShort("网络连接错误!");
            }
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh restarts at page 1, and on success the adapter's list is replaced.
        page = 1;
        state = REFRESH;
        getData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // page advances before the request, so after pages 1 and 2 are shown this asks for page 3.
        page++;
        state = LOADMORE;
        getData();
    }
}
