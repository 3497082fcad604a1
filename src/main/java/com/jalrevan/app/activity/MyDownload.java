/*
 * Lists albums that have download records stored on the device. getData fetches up to 100 albums
 * in one request, with page 1 and page size 100 fixed in the URL. The handler keeps each album
 * that has at least one DownLoadBean row with a matching album id in MyApplication.mDaoSession.
 * Kept albums accumulate in downloadedAlbums, and ids stops the same album from being added twice.
 * Refresh and load-more both rerun the same request, and every successful reply switches load-more
 * off.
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
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.MyDownloadAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.AllAlbum;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDownload extends BaseActivity implements OnRefreshLoadmoreListener {
    private RefreshLayout myBuyRefresh;
    private MyDownloadAdapter downloadAdapter;
    private RecyclerView myBuyRecycler;
    private ActionBarView actionBarView;
    private LinearLayout llProgressbar;
    private LinearLayout llNoBuy;
    /**
     * Set by onRefresh and onLoadmore. This handler does not branch on it; it finishes both the
     * refresh and the load-more indicators on every success or failure.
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
     * Albums from the latest response, replaced on each request and read only by handleMessage.
     */
    private List<SdGoodAlbum> allAlbums;
    /**
     * Never cleared, so a refresh only adds albums found for the first time. It is created in
     * onCreate before getData, so it exists when the first message arrives.
     */
    private ArrayList<SdGoodAlbum> downloadedAlbums;
    /**
     * Ids already in downloadedAlbums, checked before each add. Example: an album with id 7 found
     * on the first load and again on a refresh is added once.
     */
    private ArrayList<Integer> ids=new ArrayList<>();// 下载专辑id

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        downloadedAlbums=new ArrayList<>();
        llProgressbar.setVisibility(View.VISIBLE);
        getData();
    }
    /**
     * Reports message 0 (albums in allAlbums) or 1. No token header is sent, and every server
     * error, including 403, becomes message 1.
     */
    private void getData() {
            String url=ApiConfig.url("http://203.0.113.10:8080/project/api/users/getAllAlbums?page=1&pagesize=100");
            httpClient.sendGET(url, null, new HttpClientUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    Gson gson=new Gson();
                    BaseObjectBean<AllAlbum> baseObjectBean=gson.fromJson(response,new TypeToken<BaseObjectBean<AllAlbum>>(){}.getType());
                    // Only code 1 counts as success; a null parse result or any other code is
                    // reported as a failure.
                    if(baseObjectBean!=null&&baseObjectBean.getCode()==1){
                        allAlbums=baseObjectBean.getData().getSdGoodAlbums();
                        handler.sendEmptyMessage(0);
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onServerError(int code) {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            });
    }

    private void initView() {

        actionBarView = (ActionBarView) findViewById(R.id.my_buy_title);
        actionBarView.initActionBar("我的下载", null, 0, -1, -1, onClickListener);
        myBuyRefresh = (RefreshLayout) findViewById(R.id.my_buy_refresh);
        myBuyRecycler = (RecyclerView) findViewById(R.id.my_buy_recycler);
        myBuyRecycler.setLayoutManager(new LinearLayoutManager(this));
        myBuyRecycler.setHasFixedSize(true);
        myBuyRecycler.setNestedScrollingEnabled(false);
        myBuyRecycler.addItemDecoration(new DividerItemDecoration(MyDownload.this,
                LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10),R.color.home_view_line));
        myBuyRefresh.setOnRefreshLoadmoreListener(this);
        llProgressbar= (LinearLayout) findViewById(R.id.ll_progressbar);
        llNoBuy= (LinearLayout) findViewById(R.id.ll_no_buy);

        httpClient=HttpClientUtils.getInstance();
        spLogin=getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        token=spLogin.getString("token",null);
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
                llProgressbar.setVisibility(View.GONE);

                // 如果保存下载了的，显示
                for(int i=0;i<allAlbums.size();i++){
                    SdGoodAlbum album=allAlbums.get(i);
                    getSharedPreferences("spdownload", MODE_PRIVATE).getInt("album"+album.getId(),0);
                    List<DownLoadBean> downLoadBeanList = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder()
                            .where(DownLoadBeanDao.Properties.Albumid.eq(album.getId()+"")).build().list();
                    // 如果>0 说明下载过了！
                    if(downLoadBeanList!=null&&downLoadBeanList.size()>0){
                        if(!ids.contains(album.getId())){
                            downloadedAlbums.add(album);
                            ids.add(album.getId());
                        }
                    }
                }
                // A new adapter is set on every success and shows the whole accumulated list, not
                // just this response.
                downloadAdapter=new MyDownloadAdapter(MyDownload.this,downloadedAlbums);
                myBuyRecycler.setAdapter(downloadAdapter);
                // All albums come from one page of 100, so load-more is turned off. Both
                // indicators are finished because either gesture may have started this request.
                myBuyRefresh.setLoadmoreFinished(true);
                myBuyRefresh.finishRefresh();
                myBuyRefresh.finishLoadmore();
            }else if(msg.what==1){//网络请求错误
                llProgressbar.setVisibility(View.GONE);
                myBuyRefresh.finishRefresh();
                myBuyRefresh.finishLoadmore();
                toastShort("数据请求失败！");
            }else if(msg.what==2){//登录过期
                // Calls CommonUtils.loginExit, opens LoginActivity and closes this screen.
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(MyDownload.this);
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
