/*
 * Shows the signed-in user's subscribed albums as a paged list with pull-to-refresh and load-more.
 * getData sends a GET for the current page with the stored token in a header. It parses the reply
 * with Gson into the shared fields albumsList and totalSize, then signals the handler with a code:
 * 0 for data, 1 for failure, 2 for an HTTP 403. The handler reads mState, which onCreate,
 * onRefresh or onLoadmore set before each request, to decide whether to build the adapter, replace
 * its items or append to them.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我订阅的页面
 */
public class MySubActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    /**
     * llMySub is the empty-state panel shown when a reply has no albums; llProgressbar is the
     * overlay shown only during the first load.
     */
    private LinearLayout llMySub, llProgressbar;
    private RefreshLayout mySubRefresh;
    private Button btnMySub;
    private RecyclerView mySubRecycler;

    private ActionBarView actionBarView;

    /**
     * Written by the network callback and then read by the handler, so it holds only the most
     * recent page's albums, which the handler either hands to a new adapter, replaces into it, or
     * appends.
     */
    private List<SdGoodAlbum> albumsList;
    private FreeAndChargeListAdapter mySubAdapter;

    //刷新
    private final int REFRESH = 0x01;
    //加载更多
    private final int LOADMORE = 0x02;

    private HttpClientUtils httpClient;

    private SharedPreferences spLogin;

    /**
     * Read once in initView, so a login made while this activity is alive is not picked up until
     * it is recreated.
     */
    private String token;

    /**
     * Total item count reported by the server; only the first-load and refresh branches use it to
     * decide whether load-more stays open.
     */
    private int totalSize;
    /**
     * page is 1-based; onLoadmore raises it before the request and the failure branch lowers it
     * again, so a failed page is asked for again on the next load-more.
     */
    private int page, mState;//0:首次加载，1：下拉刷新，2：加载更多

    @Override
    protected void setStatusBarColor(View statusBar){
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sub);
        initView();
        // The overlay is hidden by the handler on code 0 in the first-load branch or on code 1; on
        // code 2 the activity finishes instead.
        llProgressbar.setVisibility(View.VISIBLE);
        // Must follow initView, because getData uses the httpClient, token, page and mState set
        // there.
        getData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        actionBarView = findViewById(R.id.my_sub_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_subscriptions), null, 0,
                -1, -1, onClickListener);
        llMySub = findViewById(R.id.ll_my_sub);
        btnMySub = findViewById(R.id.btn_my_sub);
        mySubRefresh = findViewById(R.id.my_sub_refresh);
        // This activity receives both the pull-down and the load-more callbacks.
        mySubRefresh.setOnRefreshLoadmoreListener(this);

        mySubRecycler = findViewById(R.id.my_sub_recycler);
        mySubRecycler.setLayoutManager(new LinearLayoutManager(this));
        mySubRecycler.setHasFixedSize(true);
        llProgressbar = findViewById(R.id.ll_progressbar);
        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        token = spLogin.getString("token", null);
        //默认第1页
        page = 1;
        mState = 0;
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> parameter = new HashMap<>();
        // The page number goes as a decimal string, e.g. page 3 is sent as "3".
        parameter.put("page", String.valueOf(page));

        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);

        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getUserSubAlbum"), parameter, headers, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String responseString) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType();
                // The raw BaseObjectBean is read with the typed TypeToken, so getData is cast to
                // SdGoodAlbums below; a null parse result or any code other than 1 is treated as
                // failure.
                BaseObjectBean objectBean = gson.fromJson(responseString, type);
                if (objectBean != null && objectBean.getCode() == 1) {
                    // Both fields are set before the message is sent, so the handler always reads
                    // the values from this reply.
                    albumsList = ((SdGoodAlbums) objectBean.getData()).getSdGoodAlbum();
                    totalSize = ((SdGoodAlbums) objectBean.getData()).getPage().getTotalSize();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int responseCode) {
                // Only 403 means the login has expired; every other server status is reported as
                // an ordinary failure.
                if (responseCode == 403){
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread
     * and all view changes for every reply code happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // mState 0 is the first load, where a new adapter is always built.
                if (mState == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    // A null list and an empty list both show the empty panel with its button
                    // hidden.
                    if (albumsList == null){
                        llMySub.setVisibility(View.VISIBLE);
                        btnMySub.setVisibility(View.GONE);
                    } else if (albumsList.size() == 0) {
                        llMySub.setVisibility(View.VISIBLE);
                        btnMySub.setVisibility(View.GONE);
                    } else {
                        llMySub.setVisibility(View.GONE);
                        mySubAdapter = new FreeAndChargeListAdapter(MySubActivity.this, albumsList);
                        mySubRecycler.setAdapter(mySubAdapter);
                        // If the server total fits in one screenful, load-more is closed; e.g.
                        // totalSize 8 closes it, totalSize 25 leaves it open.
                        if (totalSize <= 10) {
                            mySubRefresh.setLoadmoreFinished(true);
                        } else {
                            mySubRefresh.setLoadmoreFinished(false);
                        }
                    }
                } else if (mState == REFRESH) {
                    // The refresh indicator is stopped before the list is checked, so it ends even
                    // when the reply is empty.
                    mySubRefresh.finishRefresh();
                    if (albumsList == null){
                        llMySub.setVisibility(View.VISIBLE);
                        btnMySub.setVisibility(View.GONE);
                    } else if (albumsList.size() == 0) {
                        llMySub.setVisibility(View.VISIBLE);
                        btnMySub.setVisibility(View.GONE);
                    } else {
                        llMySub.setVisibility(View.GONE);
                        // 首次加载无数据时还没有适配器
                        if (mySubAdapter == null) {
                            mySubAdapter = new FreeAndChargeListAdapter(MySubActivity.this, albumsList);
                            mySubRecycler.setAdapter(mySubAdapter);
                        } else {
                            // On refresh the new first page replaces the adapter's items rather
                            // than being appended.
                            mySubAdapter.setAlbumsList(albumsList);
                        }
                        if (totalSize <= 10) {
                            mySubRefresh.setLoadmoreFinished(true);
                        } else {
                            mySubRefresh.setLoadmoreFinished(false);
                        }
                    }
                } else if (mState == LOADMORE) {
                    // Load-more stops its indicator first, then appends the page or closes
                    // load-more when the page is null.
                    mySubRefresh.finishLoadmore();
                    if (albumsList != null) {
                        if (mySubAdapter == null) {
                            mySubAdapter = new FreeAndChargeListAdapter(MySubActivity.this, albumsList);
                            mySubRecycler.setAdapter(mySubAdapter);
                        } else {
                            // Appends the new page to the items the adapter already shows.
                            mySubAdapter.addAlbumsList(albumsList);
                        }
                        // A page shorter than 10 is taken as the last one; e.g. 10 items keep
                        // load-more open, 7 close it.
                        if (albumsList.size() < 10) {
                            mySubRefresh.setLoadmoreFinished(true);
                        } else {
                            mySubRefresh.setLoadmoreFinished(false);
                        }
                    } else {
                        mySubRefresh.setLoadmoreFinished(true);
                    }
                }

            } else if (msg.what == 1) {
                // Failure for any mState: hides the first-load overlay, stops whichever indicator
                // is running, and for load-more undoes the page increment.
                llProgressbar.setVisibility(View.GONE);
                if (mState == REFRESH) {
                    mySubRefresh.finishRefresh();
                } else if (mState == LOADMORE) {
                    mySubRefresh.finishLoadmore();
                    page--;
                }
                toastShort("数据获取失败！");
            } else if (msg.what == 2) {
                // Expired login: clears the stored login through CommonUtils, opens LoginActivity
                // and closes this screen.
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(MySubActivity.this);
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    /**
     * 加载更多
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Raised before the request; a failure reply lowers it back.
        page++;
        mState = LOADMORE;
        getData();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh always starts again from page 1, and the handler replaces the list with the
        // result.
        page = 1;
        mState = REFRESH;
        getData();
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the action bar's back icon is handled here.
            if (v.getId() == R.id.img_back) {
                MySubActivity.this.finish();
            }
        }
    };

}
