/*
 * Loads the programmes of one album and lists them with MyDownloadInfoAdapter, which takes this
 * activity and the list. onCreate sets up FileDownloader with the application context and reads
 * the album id from the "id" extra. It then requests the first page of goods, sending the saved
 * login token as a header. The HTTP callback stores the list in sdGoodList and posts 0 or 1; the
 * Handler either builds the adapter on the main thread or shows a failure toast.
 */
package com.jalrevan.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.MyDownloadInfoAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoods;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表：一个专辑的节目，可逐个下载、删除。
 * 由 MyDownloadAdapter 打开，String 类型的 extra "id" 为专辑 id。
 */
public class DownloadInfoActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private RecyclerView downloadInfoRecycler;
    private MyDownloadInfoAdapter downloadInfoAdapter;
    private HttpClientUtils httpClient;
    private SharedPreferences spLogin;
    private List<SdGood> sdGoodList;
    private String albumId;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_info);
        // FileDownloader is set up before the list is requested, so it is ready by the time the
        // adapter is created.
        FileDownloader.setup(getApplicationContext());
        initView();
        getData();
    }

    private void initView() {
        // albumId stays the string it arrives as and is sent unchanged as the albumId parameter; a
        // missing extra gives null.
        albumId = getIntent().getStringExtra("id");
        actionBarView = (ActionBarView) findViewById(R.id.download_info_title);
        actionBarView.initActionBar(getResources().getString(R.string.find_download_list), null, 0, -1, -1, onClickListener);
        downloadInfoRecycler = (RecyclerView) findViewById(R.id.download_info_recycler);
        downloadInfoRecycler.setLayoutManager(new LinearLayoutManager(this));
        downloadInfoRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        httpClient = HttpClientUtils.getInstance();
        // ZBZKUserData is the same preferences file that LoginActivity writes token, userName and
        // uid into.
        spLogin = getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", albumId);
        // Only page 1 is requested; this page does not load further pages.
        params.put("page", "1");
        Map<String, String> headers = new HashMap<>();
        // Before any login the stored token is null, and it goes into the header map as null.
        headers.put("API_KEY_ADL", spLogin.getString("token", null));
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getGoodsByAlbumId"), params, headers,
                new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoods> baseObjectBean = new Gson().fromJson(response,
                        new TypeToken<BaseObjectBean<SdGoods>>() {
                        }.getType());
                // Success means a parsed reply with code 1; anything else, including an empty
                // reply that Gson maps to null, posts 1.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    sdGoodList = baseObjectBean.getData().getSdGoods();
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A new adapter is made on each success, and this page sends its request only
                // once, from onCreate.
                downloadInfoAdapter = new MyDownloadInfoAdapter(DownloadInfoActivity.this, sdGoodList);
                downloadInfoRecycler.setAdapter(downloadInfoAdapter);
            } else if (msg.what == 1) {
                // On failure the recycler is left without an adapter and shows nothing.
                toastShort("数据获取失败！");
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };
}
