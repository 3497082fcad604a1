/*
 * Shows a paged, refreshable list of albums fetched from a URL passed in the launching intent.
 * Every load runs through getUserBuy first: with a stored token it fetches the user's orders and
 * collects their album ids into buyAlbumIds, then calls getData; without a token or on a failed
 * orders request it calls getData directly. getData appends the page number to the URL, parses the
 * response into sdAlbums and posts message 0 or 1 to the handler. The handler creates or updates
 * the HotAdapter according to state and decides whether load-more stays enabled. onRefresh and
 * onLoadmore set page and state before starting the chain, and a failed load-more rolls page back.
 */
package com.jalrevan.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.jalrevan.app.adapter.HotAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.model.SdUserOrder;
import com.jalrevan.app.model.SdUserOrders;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页热门更新页面
 */
public class HomeHotActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    private String titleName;
    /**
     * getData appends "&page=" and the number directly, so the value is expected to already carry
     * a query string.
     */
    private String url;
    private ActionBarView actionBarView;
    private RecyclerView hotRecycler;
    private HotAdapter hotAdapter;
    private RefreshLayout hotRefresh;
    private SdGoodAlbums sdAlbums;
    private HttpClientUtils httpClient;
    /**
     * One-based page number: onLoadmore raises it, onRefresh resets it to 1, and a failed
     * load-more lowers it again.
     */
    private int page;
    /**
     * 0 for the first load, REFRESH or LOADMORE; the handler uses it in both its success and
     * failure branches.
     */
    private int state;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    private LinearLayout llProgressbar;
    /**
     * Album ids from the user's orders, kept as strings; getUserBuy appends to it on every load
     * and homeMiddleArr reads it to mark bought albums.
     */
    private ArrayList<String> buyAlbumIds;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_hot);
        // Created before initView, because initView may start getUserBuy, whose callback adds to
        // this list.
        buyAlbumIds = new ArrayList<>();
        initView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, titleName and url stay null; a null url means no request starts and the
        // progress view stays visible.
        if (bundle != null) {
            titleName = bundle.getString("titleName", null);
            url = bundle.getString("url", null);
        }
        actionBarView = findViewById(R.id.hot_head_title);
        actionBarView.initActionBar(titleName, null, 0, -1, -1, onClickListener);

        hotRefresh = findViewById(R.id.hot_refresh);
        hotRefresh.setOnRefreshLoadmoreListener(this);
        hotRecycler = findViewById(R.id.hot_recycler);
        hotRecycler.setLayoutManager(new LinearLayoutManager(this));
        hotRecycler.setHasFixedSize(true);
        llProgressbar = findViewById(R.id.ll_progressbar);
        llProgressbar.setVisibility(View.VISIBLE);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        state = 0;
        if (url != null) {
            getUserBuy();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    // Load-more stays enabled only when the total exceeds 10, e.g. a total of 10
                    // disables it and 11 enables it.
                    hotAdapter = new HotAdapter(HomeHotActivity.this, sdAlbums.getSdGoodAlbum());
                    hotRecycler.setAdapter(hotAdapter);
                    if (sdAlbums.getPage().getTotalSize() <= 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                } else if (state == REFRESH) {
                    hotRefresh.finishRefresh();
                    // The adapter can still be null here if the first load failed, so refresh and
                    // load-more create it when needed.
                    if (hotAdapter == null) {
                        hotAdapter = new HotAdapter(HomeHotActivity.this, sdAlbums.getSdGoodAlbum());
                        hotRecycler.setAdapter(hotAdapter);
                    } else {
                        hotAdapter.setAlbumList(sdAlbums.getSdGoodAlbum());
                    }
                    hotRefresh.setLoadmoreFinished(false);
                    if (sdAlbums.getPage().getTotalSize() <= 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                } else if (state == LOADMORE) {
                    hotRefresh.finishLoadmore();
                    if (hotAdapter == null) {
                        hotAdapter = new HotAdapter(HomeHotActivity.this, sdAlbums.getSdGoodAlbum());
                        hotRecycler.setAdapter(hotAdapter);
                    } else {
                        hotAdapter.addAlbumList(sdAlbums.getSdGoodAlbum());
                    }
                    // The end check uses this batch's size rather than the total: fewer than 10
                    // albums means the last page, e.g. a batch of 4 stops loading.
                    if (sdAlbums.getSdGoodAlbum().size() < 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 1) {
                // On failure the active indicator is closed; for load-more the page is stepped
                // back, e.g. from 3 to 2, so the next attempt asks for the same page again.
                llProgressbar.setVisibility(View.GONE);
                if (state == REFRESH) {
                    hotRefresh.finishRefresh();
                } else if (state == LOADMORE) {
                    hotRefresh.finishLoadmore();
                    page -= 1;
                }
                toastShort("网络连接错误!");
            }
        }
    };

    private void getData() {
        String pageUrl = url + "&page=" + String.valueOf(page);
        // The parameter map is null because the page number is already in the URL.
        httpClient.sendGET(pageUrl, null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response,
                        new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType());
                if (baseObjectBean != null) {
                    // Only code 1 counts as success; the whole data object, list plus page info,
                    // is stored for the handler.
                    if (baseObjectBean.getCode() == 1) {
                        sdAlbums = baseObjectBean.getData();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(final int responseCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // page and state are set before the request chain starts, so the handler appends the
        // result.
        page += 1;
        state = LOADMORE;
        getUserBuy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resets to the first page so the handler replaces the list.
        page = 1;
        state = REFRESH;
        getUserBuy();
    }

    public static long timeSwitchTimestamp(String formatTime) throws ParseException {
        // Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds,
        // and throws ParseException on text that does not match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(formatTime).getTime();
    }

    /**
     * 专辑筛选
     */
    public SdGoodAlbums homeMiddleArr(SdGoodAlbums sdAlbums, String type) {
        // Filters the list in place and returns the same object. With type "全部近期更新" it keeps
        // albums updated within the last three days and marks them to show their update time; with
        // any other type it keeps albums whose isBest is 1 and hides the time. In both modes an
        // album whose id appears in buyAlbumIds is marked bought, and the contains checks skip
        // albums already added, as judged by equals.
        ArrayList<SdGoodAlbum> listAlbum = new ArrayList<>();
        for (int i = 0; i < sdAlbums.getSdGoodAlbum().size(); i++) {
            SdGoodAlbum album = sdAlbums.getSdGoodAlbum().get(i);
            if (type.equals("全部近期更新")) {
                try {
                    long updateTime = timeSwitchTimestamp(album.getUpdateTimeFormat()) / 1000;
                    long sinceUpdate = System.currentTimeMillis() / 1000 - updateTime;
                    // The window is 3*24*3600 = 259200 seconds, open at both ends: an update
                    // 172800 seconds ago is kept, while a future update time gives a negative
                    // difference and is dropped.
                    if (sinceUpdate < 3 * 24 * 3600 && sinceUpdate > 0) {
                        album.setShowUpdateTime(true);
                        if (!listAlbum.contains(album)) {
                            if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                    for (int j = 0; j < buyAlbumIds.size(); j++) {
                                        String id = buyAlbumIds.get(j);
                                        // Each stored id string is parsed with Integer.valueOf and
                                        // compared to the album id as an int.
                                        if (album.getId() == Integer.valueOf(id)) {
                                            album.setBuy(true);
                                        }
                                    }
                                }
                                if (!listAlbum.contains(album)) {
                                    listAlbum.add(album);
                                }
                            } else {
                                if (!listAlbum.contains(album)) {
                                    listAlbum.add(album);
                                }
                            }
                        }
                    } else {
                        album.setShowUpdateTime(false);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                if (!listAlbum.contains(album)) {
                    if (album.getIsBest() == 1) {
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                for (int j = 0; j < buyAlbumIds.size(); j++) {
                                    String id = buyAlbumIds.get(j);
                                    if (album.getId() == Integer.valueOf(id)) {
                                        album.setBuy(true);
                                    }
                                }
                            }
                            album.setShowUpdateTime(false);
                            if (!listAlbum.contains(album)) {
                                listAlbum.add(album);
                            }
                        } else {
                            album.setShowUpdateTime(false);
                            if (!listAlbum.contains(album)) {
                                listAlbum.add(album);
                            }
                        }
                    }
                }
            }
        }
        // The caller's object gets the filtered list, so the input is changed as well as returned.
        sdAlbums.setSdGoodAlbum(listAlbum);
        return sdAlbums;
    }

    private void getUserBuy() {
        SharedPreferences preferences = getSharedPreferences("ZBZKUserData", Context
                .MODE_PRIVATE);
        // Without a stored token, the bought-album lookup is skipped and the album list loads
        // directly.
        String token = preferences.getString("token", null);
        if (token == null) {
            getData();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Only the first page of orders is requested, so only albums from that page are collected.
        map.put("page", "1");

        Map<String, String> header = new HashMap<>();
        // The token travels as the API_KEY_ADL request header.
        header.put("API_KEY_ADL", token);

        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getUserOrder"), map, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserOrders> orders = gson.fromJson(response, new
                        TypeToken<BaseObjectBean<SdUserOrders>>() {
                        }.getType());
                // Each order's album id is stored as a string, and getData runs only after that,
                // so the ids are collected before the album list loads.
                SdUserOrders sdUserOrders = orders.getData();
                for (int i = 0; i < sdUserOrders.getSdUserOrder().size(); i++) {
                    SdUserOrder sdUserOrder = sdUserOrders.getSdUserOrder().get(i);
                    int albumId = sdUserOrder.getAlbumId();
                    buyAlbumIds.add("" + albumId);
                }
                getData();
            }

            @Override
            public void onServerError(int responseCode) {
                // A failed orders request still loads the album list, just without new bought ids.
                getData();
            }

            @Override
            public void onError(Exception e) {
                getData();
            }
        });
    }

}
