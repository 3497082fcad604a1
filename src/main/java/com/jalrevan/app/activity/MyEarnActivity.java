/*
 * Shows the user's income totals and a paged list of income records, with load-more only; no
 * refresh listener is registered. initView sets up the views and calls getData right away. getData
 * sends the current page with the saved token and passes the parsed SdUserEarn to handler as a
 * message code. The first reply fills the summary texts and creates the adapter; later load-more
 * replies append records. A 403 reply logs the user out, and the tixian view opens TiXianActivity.
 */
package com.jalrevan.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.MyEarnAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdUserEarn;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.LogUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.HashMap;
import java.util.Map;

public class MyEarnActivity extends BaseActivity implements OnLoadmoreListener{
    private RefreshLayout myEarnRefresh;
    private ActionBarView actionBarView;
    private HttpClientUtils httpClient;
    private String token;
    private SharedPreferences spLogin;

    /**
     * Stays 0 until the first load-more sets it to LOADMORE; handleMessage branches on it.
     */
    private int state=0;
    private final int REFRESH=1;
    private final int LOADMORE=2;

    //收入控件
    private TextView txtYesterdayEarn;
    private TextView txtCountEarn;
    private TextView txtWeekEarn;
    private TextView txtOneMonthEarn;

    //当前请求页码
    private int page;
    // 用户收入数据
    private SdUserEarn userEarn;
    private TextView tixian;
    //收入记录
    private RecyclerView myEarnRecycler;
    private MyEarnAdapter myEarnAdapter;


    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earn);
        initView();
    }
    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.my_earn_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_earn), " ", 0, -1, 1, onClickListener);
        myEarnRefresh = (RefreshLayout) findViewById(R.id.my_earn_refresh);
        myEarnRefresh.setOnLoadmoreListener(this);
        myEarnRecycler = (RecyclerView) findViewById(R.id.my_earn_recycler);
        myEarnRecycler.setLayoutManager(new LinearLayoutManager(this));
        txtYesterdayEarn= (TextView) findViewById(R.id.txt_yesterday_earn);
        txtCountEarn= (TextView) findViewById(R.id.txt_count_earn);
        txtWeekEarn= (TextView) findViewById(R.id.txt_week_earn);
        txtOneMonthEarn= (TextView) findViewById(R.id.txt_one_month_earn);
        tixian = (TextView) findViewById(R.id.tixian);
        httpClient=HttpClientUtils.getInstance();
        spLogin=getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        token=spLogin.getString("token",null);
        // Pages start at 1, and only onLoadmore changes the value.
        page=1;
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), TiXianActivity.class);
                startActivity(intent);
            }
        });
        // The first request starts here, so every view, httpClient and the token must be set up
        // above this call.
        getData();
    }
    /**
     * Takes the page and the API_KEY_ADL token and reports message 0 (data in userEarn), 1
     * (failure) or 2 (HTTP 403). userEarn is overwritten by each reply.
     */
    private void getData() {
        Map<String,String>map=new HashMap<>();
        map.put("page",String.valueOf(page));
        Map<String,String>head=new HashMap<>();
        head.put("API_KEY_ADL",token);
        String url= ApiConfig.url("http://203.0.113.10:8080/project/api/getUserIncome");
        httpClient.sendGET(url, map, head, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // Logs the raw body before it is parsed.
                LogUtils.d("response==="+response.toString());
                Gson gson=new Gson();
                BaseObjectBean<SdUserEarn> baseObjectBean=gson.fromJson(response,new TypeToken<BaseObjectBean<SdUserEarn>>(){}.getType());
                if(baseObjectBean!=null&&baseObjectBean.getCode()==1){
                    userEarn=baseObjectBean.getData();
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
            @Override
            public void onServerError(int code) {
                // A 403 is treated as an expired login; any other status is a generic failure.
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


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        state=LOADMORE;
        page++;
        getData();
    }


    //定义handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){//加载网络请求正确的数据
                // First load: fills the summary texts from userEarn and creates the adapter.
                // Load-more is off when the server total is 10 or less, the same page size the
                // load-more branch checks.
                if(state==0){//初始加载数据
                    txtYesterdayEarn.setText(userEarn.getMoney()+"");
                    txtOneMonthEarn.setText(userEarn.getIncomeByMonth());
                    txtWeekEarn.setText(userEarn.getIncomeByWeek());
                    txtCountEarn.setText(userEarn.getMoney()+"");
                    myEarnAdapter = new MyEarnAdapter();
                    myEarnAdapter.setNewData(userEarn.getSdUserLog());
                    myEarnRecycler.setAdapter(myEarnAdapter);
                    if(userEarn.getPage().getTotalSize()<=10){
                        myEarnRefresh.setLoadmoreFinished(true);
                    }else{
                        myEarnRefresh.setLoadmoreFinished(false);
                    }
                }else if(state==REFRESH){//刷新
                    myEarnRefresh.finishRefresh();
                    myEarnRefresh.setLoadmoreFinished(false);
                }else if(state==LOADMORE){//加载更多
                    myEarnRefresh.finishLoadmore();
                    // The adapter is still null if the first load failed, so the first successful
                    // load-more creates it.
                    if(myEarnAdapter==null){
                        myEarnAdapter = new MyEarnAdapter();
                        myEarnAdapter.setNewData(userEarn.getSdUserLog());
                        myEarnRecycler.setAdapter(myEarnAdapter);
                    }else {
                        myEarnAdapter.addData(userEarn.getSdUserLog());
                    }
                    // Fewer than 10 records marks the last page; exactly 10 keeps load-more on.
                    if(userEarn.getSdUserLog().size()<10){
                        myEarnRefresh.setLoadmoreFinished(true);
                    }else{
                        myEarnRefresh.setLoadmoreFinished(false);
                    }
                }
            }else if(msg.what==1){//网络请求错误
                // Only a load-more is stopped and its page rolled back. The summary texts and the
                // list keep their current contents.
                if(state==LOADMORE){
                    myEarnRefresh.finishLoadmore();
                    page--;
                }
                toastShort("数据获取失败");
            }else if(msg.what==2){//登录过期
                // Calls CommonUtils.loginExit, opens LoginActivity and closes this screen.
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(MyEarnActivity.this);
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    //定义返回点击事件
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back image reacts, by closing the screen.
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

}
