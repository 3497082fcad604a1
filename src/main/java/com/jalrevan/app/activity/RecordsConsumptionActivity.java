/*
 * Shows the user's consumption log, fetched from the server one page at a time with type "2", and
 * supports pull-to-refresh and pull-up loading. initView sets page 1 and state 0, and getData then
 * sends a GET carrying the page and the saved token. The response callback turns the result code
 * into a message for handler, which works on the main thread. The state value set by the last
 * listener call decides whether the handler creates the adapter, replaces its list, or appends a
 * page. A 403 result shows a login prompt and closes the screen.
 */
package com.jalrevan.app.activity;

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
import com.jalrevan.app.adapter.RecordConsumptionAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdUserLog;
import com.jalrevan.app.model.SdUserLogs;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsConsumptionActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    private ActionBarView actionBarView;
    private RecyclerView recordConsumptionRecycler;
    private LinearLayout llProgressbar;
    private HttpClientUtils httpClient;
    private SharedPreferences spLogin;
    private String token;
    /**
     * Page requested next; it is set to 1 on refresh, raised by load-more, and lowered again if
     * that load-more fails.
     */
    private int page;
    private RefreshLayout recordConsumptionRefresh;
    /**
     * The 1 and 2 here are the same numbers as the REFRESH and LOADMORE constants that the handler
     * checks.
     */
    private int state; //0:未刷新; 1：下拉刷新; 2:上拉加载;
    private RecordConsumptionAdapter recordConsumpAdapter;
    /**
     * Only the latest page is kept here; the callback assigns it just before posting message 0.
     */
    private List<SdUserLog> userLogList;

    @Override
    protected void setStatusBarColor(View rootLayout) {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_consumption);
        initView();
        // Relies on initView having already created httpClient and read the token.
        getData();
    }

    private void getData() {
        Map<String, String> parms = new HashMap<>();
        parms.put("type", "2");
        // The page number travels as text, e.g. 2 is sent as "2".
        parms.put("page", String.valueOf(page));

        Map<String, String> headerMap = new HashMap<>();
        // The token may be null if none was saved; it is placed in the header map as is.
        headerMap.put("API_KEY_ADL", token);

        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getUserLog"), parms, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserLogs> dataBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserLogs>>() {}.getType());

                // An empty body parses to null, and that goes down the same failure path as a
                // non-success code.
                if(dataBean == null){
                    handler.sendEmptyMessage(REFRESH);
                }else {
                    // Result 1 posts message 0, 403 posts LOADMORE, and anything else posts
                    // REFRESH. As message codes, 1 and 2 mean failure and login problem.
                    if(dataBean.getCode() == 1){
                        userLogList = dataBean.getData().getSdUserLog();
                        handler.sendEmptyMessage(0);
                    }
                    else if(dataBean.getCode() == 403) {
                        handler.sendEmptyMessage(LOADMORE);
                    }else {
                        handler.sendEmptyMessage(REFRESH);
                    }
                }
            }

            @Override
            public void onServerError(int responseCode) {
                // Both an HTTP error status and a thrown exception end in the failure message.
                handler.sendEmptyMessage(REFRESH);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(REFRESH);
            }
        });
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.my_record_consumption_title);
        actionBarView.initActionBar(getResources().getString(R.string.records_consumption), null, 0, -1, -1,
                onClickListener);

        recordConsumptionRecycler = (RecyclerView) findViewById(R.id.record_consumption_recycler);
        recordConsumptionRecycler.setLayoutManager(new LinearLayoutManager(this));
        recordConsumptionRecycler.setHasFixedSize(true);
        recordConsumptionRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        recordConsumptionRefresh = (RefreshLayout) findViewById(R.id.record_consumption_refresh);
        recordConsumptionRefresh.setOnRefreshLoadmoreListener(this);

        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        // Shown until the first reply or failure reaches the handler.
        llProgressbar.setVisibility(View.VISIBLE);

        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        token = spLogin.getString("token", null);

        page = 1;
        state = 0;
    }

    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    /**
     * With no Looper passed in, this Handler uses the main thread that creates the activity, so
     * the view updates below are made on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    // On the initial load, the spinner is hidden and the adapter is built from the
                    // first page.
                    if(state == 0){
                        llProgressbar.setVisibility(View.GONE);
                        recordConsumpAdapter = new RecordConsumptionAdapter(RecordsConsumptionActivity.this, userLogList);
                        recordConsumptionRecycler.setAdapter(recordConsumpAdapter);
                    }
                    else if(state == REFRESH){
                        recordConsumptionRefresh.finishRefresh();
                        // If the initial load failed, no adapter exists yet, so a refresh builds
                        // one here.
                        if(recordConsumpAdapter == null){
                            recordConsumpAdapter = new RecordConsumptionAdapter(RecordsConsumptionActivity.this, userLogList);
                            recordConsumptionRecycler.setAdapter(recordConsumpAdapter);
                        }else {
                            recordConsumpAdapter.setUserLogList(userLogList);
                        }
                        // Pull-up loading is turned back on after every successful refresh.
                        recordConsumptionRefresh.setLoadmoreFinished(false);
                    }else if(state == LOADMORE){
                        recordConsumptionRefresh.finishLoadmore();
                        if(recordConsumpAdapter == null){
                            recordConsumpAdapter = new RecordConsumptionAdapter(RecordsConsumptionActivity.this, userLogList);
                            recordConsumptionRecycler.setAdapter(recordConsumpAdapter);
                        }else {
                            recordConsumpAdapter.addUserLogList(userLogList);
                        }
                        // A short page ends pulling: 4 entries turns load-more off, while a full
                        // 10 leaves it on.
                        if(userLogList.size() < 10) {
                            recordConsumptionRefresh.setLoadmoreFinished(true);
                        }else{
                            recordConsumptionRefresh.setLoadmoreFinished(false);
                        }
                    }
                    break;
                // On failure, the spinner is hidden and the active refresh or load-more indicator
                // is stopped.
                case REFRESH:
                    llProgressbar.setVisibility(View.GONE);
                    if(state == REFRESH){
                        recordConsumptionRefresh.finishRefresh();
                    }else if(state == LOADMORE){
                        recordConsumptionRefresh.finishLoadmore();
                        // This reverts the increment made in onLoadmore, so the same page is
                        // requested on the next pull-up, e.g. page 4 fails, falls back to 3, and 4
                        // is asked for again.
                        page--;
                    }
                    break;
                case LOADMORE:
                    // After the re-login toast, the activity closes itself.
                    toastShort("请重新登录后操作!");
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        state = LOADMORE;
        // The page is raised before getData reads it, so the request asks for the following page.
        page++;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        state = REFRESH;
        // A refresh starts again at page 1, and the handler swaps in the new list.
        page = 1;
        getData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The back image closes the screen; no other view id is acted on.
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };
}
