/*
 * Shows the signed-in user's purchase orders as a paged list with pull-to-refresh and load-more.
 * getData requests one page, stores the parsed reply in sdUserOrders and posts a message code to
 * handler. The handler then updates the views in handleMessage, branching on state: 0 for the
 * first load, REFRESH or LOADMORE. page and state must be set before getData is called, because
 * the handler reads them when the reply arrives. A 403 reply logs the user out and opens the login
 * screen.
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
import com.jalrevan.app.adapter.MyBuyAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdUserOrders;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class MyBuyActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private RefreshLayout myBuyRefresh;
    private MyBuyAdapter myBuyAdapter;
    private RecyclerView myBuyRecycler;
    private ActionBarView actionBarView;
    private LinearLayout llProgressbar;
    private LinearLayout llNoBuy;
    /**
     * Tells which request is in flight: 0 for the first load from onCreate, and REFRESH or
     * LOADMORE once the user has pulled. It is never set back to 0, so the first-load branch in
     * handleMessage runs only once.
     */
    private int state=0;
    private final int REFRESH=1;
    private final int LOADMORE=2;

    private HttpClientUtils httpClient;
    private String token;
    private SharedPreferences spLogin;

    //当前请求页码
    private int page;
    /**
     * Holds only the latest page parsed from the server. The HTTP callback writes it just before
     * sending message 0, and handleMessage reads it.
     */
    private SdUserOrders sdUserOrders;


    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_buy);
        initView();
        // The spinner is shown only for the first load; handleMessage hides it on a state-0
        // success or on any failure.
        llProgressbar.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Sends the current page with the saved token in the API_KEY_ADL header. The outcome comes
     * back as message 0 (success, data in sdUserOrders), 1 (any failure) or 2 (HTTP 403).
     */
    private void getData() {
        Map<String,String>map=new HashMap<>();
        map.put("page",String.valueOf(page));
            Map<String,String>head=new HashMap<>();
            head.put("API_KEY_ADL",token);
            String url=ApiConfig.url("http://203.0.113.10:8080/project/api/getUserOrder");
            httpClient.sendGET(url, map, head, new HttpClientUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    Gson gson=new Gson();
                    BaseObjectBean<SdUserOrders> baseObjectBean=gson.fromJson(response,new TypeToken<BaseObjectBean<SdUserOrders>>(){}.getType());
                    // Only code 1 counts as success; a null parse result or any other code is
                    // reported as a failed request.
                    if(baseObjectBean!=null&&baseObjectBean.getCode()==1){
                        MyBuyActivity.this.sdUserOrders =baseObjectBean.getData();
                        handler.sendEmptyMessage(0);
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onServerError(int code) {
                    // A 403 is treated as an expired login; every other server status is a generic
                    // failure.
                    if(code==403){
                        handler.sendEmptyMessage(2);
                    }else {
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
     * Binds the views, sets up the list and reads the token. It must run before getData, which
     * uses httpClient, token and page.
     */
    private void initView() {

        actionBarView = (ActionBarView) findViewById(R.id.my_buy_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_buy), null, 0, -1, -1, onClickListener);
        myBuyRefresh = (RefreshLayout) findViewById(R.id.my_buy_refresh);
        myBuyRecycler = (RecyclerView) findViewById(R.id.my_buy_recycler);
        myBuyRecycler.setLayoutManager(new LinearLayoutManager(this));
        myBuyRecycler.setHasFixedSize(true);
        myBuyRecycler.setNestedScrollingEnabled(false);
        myBuyRecycler.addItemDecoration(new DividerItemDecoration(MyBuyActivity.this,
                LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10),R.color.home_view_line));
        myBuyRefresh.setOnRefreshLoadmoreListener(this);
        llProgressbar= (LinearLayout) findViewById(R.id.ll_progressbar);
        llNoBuy= (LinearLayout) findViewById(R.id.ll_no_buy);

        httpClient=HttpClientUtils.getInstance();
        spLogin=getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        // Null when nothing is saved under "token".
        token=spLogin.getString("token",null);
        // Pages are counted from 1, and onRefresh resets to this value.
        page=1;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        state=LOADMORE;
        page++;
        getData();
    }
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        state=REFRESH;
        page=1;
        getData();
    }

    //定义handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){//加载网络请求正确的数据
                // First load: builds the adapter and shows the empty view when the server total is
                // 0. Load-more is switched off when the total is 10 or less, matching the
                // 10-per-page limit the load-more branch checks. For example, a total of 10 fits
                // on page 1, while a total of 11 leaves load-more on.
                if(state==0){//初始加载数据
                    llProgressbar.setVisibility(View.GONE);
                    if (sdUserOrders.getPage().getTotalSize()==0){
                        llNoBuy.setVisibility(View.VISIBLE);
                    }else {
                        llNoBuy.setVisibility(View.GONE);
                    }
                    myBuyAdapter=new MyBuyAdapter(MyBuyActivity.this,sdUserOrders.getSdUserOrder());
                    myBuyRecycler.setAdapter(myBuyAdapter);
                    if(sdUserOrders.getPage().getTotalSize()<=10){
                        myBuyRefresh.setLoadmoreFinished(true);
                    }else{
                        myBuyRefresh.setLoadmoreFinished(false);
                    }
                }else if(state==REFRESH){//刷新
                    myBuyRefresh.finishRefresh();
                    // The adapter is still null if the first load failed, so refresh and load-more
                    // create it on demand.
                    if(myBuyAdapter==null){
                        myBuyAdapter=new MyBuyAdapter(MyBuyActivity.this,sdUserOrders.getSdUserOrder());
                        myBuyRecycler.setAdapter(myBuyAdapter);
                    }else {
                        myBuyAdapter.setSdUserOrdersList(sdUserOrders.getSdUserOrder());
                    }
                    if(sdUserOrders.getPage().getTotalSize()<=10){
                        myBuyRefresh.setLoadmoreFinished(true);
                    }else{
                        myBuyRefresh.setLoadmoreFinished(false);
                    }
                }else if(state==LOADMORE){//加载更多
                    myBuyRefresh.finishLoadmore();
                    if(myBuyAdapter==null){
                        myBuyAdapter=new MyBuyAdapter(MyBuyActivity.this,sdUserOrders.getSdUserOrder());
                        myBuyRecycler.setAdapter(myBuyAdapter);
                    }else {
                        myBuyAdapter.addSdUserOrdersList(sdUserOrders.getSdUserOrder());
                    }
                    // A page with fewer than 10 orders is taken as the last one. A full page of 10
                    // leaves load-more on, so the end is found only when a later page comes back
                    // shorter.
                    if(sdUserOrders.getSdUserOrder().size()<10){//返回数量不足10条则停止加载更多
                        myBuyRefresh.setLoadmoreFinished(true);
                    }else{
                        myBuyRefresh.setLoadmoreFinished(false);
                    }
                }
            }else if(msg.what==1){//网络请求错误
                llProgressbar.setVisibility(View.GONE);
                if(state==REFRESH){
                    myBuyRefresh.finishRefresh();
                }else if(state==LOADMORE){
                    myBuyRefresh.finishLoadmore();
                    page--;
                }
                toastShort("数据请求失败！");
            }else if(msg.what==2){//登录过期
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(MyBuyActivity.this);
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    //定义返回点击事件
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back image reacts; any other id falls through the switch.
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };
}
