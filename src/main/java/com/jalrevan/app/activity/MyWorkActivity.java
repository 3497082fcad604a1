/*
 * Lists the albums the signed-in user has published, with a count line and an empty-state panel.
 * onCreate runs initView, which sets up the list, shows the progress overlay and reads the token.
 * It then runs getData, which fetches one fixed page and stores the parsed list in sdGoodAlbumList
 * before signalling the handler. The handler builds a MyWorkAdapter whose item click opens
 * AlbumDetailsActivity with that album's id, and fills the count text; code 1 reports failure and
 * code 2 (HTTP 403) signs out. There is no refresh or paging, so the data loads once per activity
 * instance.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.MyWorkAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的作品
 */
public class MyWorkActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private TextView txtWaitingUploading;
    private TextView workAlbumCount;
    private RecyclerView myWorkRecycler;
    /**
     * Written by the network callback; the handler and the item click listener both read it, and a
     * click resolves its album by position in this list.
     */
    private List<SdGoodAlbum> sdGoodAlbumList;
    private SharedPreferences spLogin;
    private String token;
    private LinearLayout llProgressbar;
    private LinearLayout llNoMyAlbum;
    private Button noAlbumRecordShow;

    private HttpClientUtils httpClient;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);

        initView();
        getData();
    }

    private void initView() {
        actionBarView = findViewById(R.id.my_work_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_works), null, 0,
                -1, -1, onClickListener);
        txtWaitingUploading = findViewById(R.id.txt_waiting_uploading);
        workAlbumCount = findViewById(R.id.work_album_count);
        myWorkRecycler = findViewById(R.id.my_work_recycler);
        myWorkRecycler.setLayoutManager(new LinearLayoutManager(this));
        myWorkRecycler.setHasFixedSize(true);
        //设置recycle间距
        myWorkRecycler.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, DensityUtil.dp2px(5), R.color.home_view_line));
        myWorkRecycler.setNestedScrollingEnabled(false);
        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        token = spLogin.getString("token", null);
        llProgressbar = findViewById(R.id.ll_progressbar);
        // Shown before getData runs and hidden by the handler on code 0 or 1.
        llProgressbar.setVisibility(View.VISIBLE);
        llNoMyAlbum = findViewById(R.id.ll_no_my_album);
        noAlbumRecordShow = findViewById(R.id.no_album_record_show);
        noAlbumRecordShow.setOnClickListener(onClickListener);
    }

    private void getData() {
        Map<String, String> parameter = new HashMap<>();
        // The page parameter is fixed at "0", so only that one page is ever requested.
        parameter.put("page", "0");

        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);

        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getUserAlbum"), parameter, headers, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String responseString) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType();
                BaseObjectBean objectBean = gson.fromJson(responseString, type);
                if (objectBean != null && objectBean.getCode() == 1) {
                    // Stored before the message is sent so the handler reads this reply's list.
                    sdGoodAlbumList = ((SdGoodAlbums) objectBean.getData()).getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int responseCode) {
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                llProgressbar.setVisibility(View.GONE);
                // A null or empty list shows the empty panel and leaves the count text unchanged.
                if (sdGoodAlbumList == null || sdGoodAlbumList.size() == 0) {
                    llNoMyAlbum.setVisibility(View.VISIBLE);
                } else {
                    llNoMyAlbum.setVisibility(View.GONE);
                    MyWorkAdapter adapter = new MyWorkAdapter(MyWorkActivity.this, sdGoodAlbumList);
                    adapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // Passes the id of the album at the clicked position to the details
                            // screen under the key "id".
                            bundle.putInt("id", sdGoodAlbumList.get(position).getId());
                            startActivity(AlbumDetailsActivity.class, bundle);
                        }
                    });
                    myWorkRecycler.setAdapter(adapter);
                    // The format argument is the list size, e.g. 4 for four albums.
                    String workAlbumStringCount = String.format(getResources().getString(R.string.album_count), sdGoodAlbumList.size());
                    workAlbumCount.setText(workAlbumStringCount);
                }
            } else if (msg.what == 1) {
                // On failure the overlay is hidden and the list stays without an adapter.
                llProgressbar.setVisibility(View.GONE);
                toastShort("数据获取失败!");
            } else if (msg.what == 2){
                toastShort("登录已过期请重新登录！");
                // finish only schedules the activity to close, so the sign-out and login-screen
                // calls after it still run.
                finish();
                CommonUtils.loginExit(MyWorkActivity.this);
                startActivity(LoginActivity.class);
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the action bar's back icon is matched; other ids fall through the switch with
            // no effect.
            switch (v.getId()) {
                case R.id.img_back: {
                    MyWorkActivity.this.finish();
                }
                break;
            }
        }
    };

}
