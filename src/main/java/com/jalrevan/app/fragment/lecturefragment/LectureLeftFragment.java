/*
 * Shows the signed-in user's subscribed albums in a pull-to-refresh list, or a prompt layout with
 * a login button when CommonUtils.needsLogin reports true. onResume picks one of these, and on the
 * logged-in path it requests page 1; the refresh layout's callbacks request page 1 again or the
 * next page. getData sends the page number and the stored token, then stores the parsed albums,
 * the paging info and the request's state in fields and signals the handler with a message code.
 * The handler updates the views according to that state. initView must run before onResume,
 * because it creates the preferences, HTTP client and adapter that these paths use.
 */
package com.jalrevan.app.fragment.lecturefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.model.SdGoodPage;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听课页面左侧栏fragment
 */
public class LectureLeftFragment extends BaseFragment implements OnRefreshLoadmoreListener{

    //组件变量
    private RefreshLayout lectureLeftRefresh;
    private RecyclerView lectureLeftRecycler;
    private FreeAndChargeListAdapter lectureLeftAdapter;
    private Button btnLectureLeft;
    private LinearLayout lLectureLeft;

    /**
     * Holds only the page from the latest response, not the accumulated list; the adapter keeps
     * the items already shown.
     */
    private List<SdGoodAlbum> albumsList; //课程(音频)列表
    /**
     * Read only for its total size, on first load and refresh, to decide whether load-more stays
     * enabled.
     */
    private SdGoodPage pages;   //分页信息

    private SharedPreferences spLogin;  //SharedPreferences
    private HttpClientUtils httpClient; //HttpClient
    private String toKen;

    /**
     * Set inside the response callback from getData's argument, so the handler knows whether to
     * replace, refresh or append.
     */
    private int mState; //刷新状态(0首次加载  1刷新  2加载更多)
    private int page;   //页数
    /**
     * These values double as handler message codes: message 1 means a failed request and message 2
     * means an HTTP 403 reply, whatever the request state was.
     */
    private final int REFRESH = 1;   //刷新
    private final int LOADMORE = 2;  //加载更多

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_lecture_left, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When login is needed, the token is read and the prompt and button are shown; no request
        // is sent and page is left unchanged.
        if (CommonUtils.needsLogin(getContext())) {
            toKen = spLogin.getString("token", null);
            lLectureLeft.setVisibility(View.VISIBLE);
            btnLectureLeft.setVisibility(View.VISIBLE);
        } else {
            lLectureLeft.setVisibility(View.GONE);
            // Once a token is held it is reused on later resumes; the preference is read again
            // only while the field is still null.
            if (toKen == null){
                toKen = spLogin.getString("token", null);
            }
            // Every resume on the logged-in path reloads from page 1 with state 0, which installs
            // a fresh adapter in the handler.
            page = 1;
            getData(0);
        }
    }

    /**
     * 获取数据
     */
    private void getData(int state){
        Map<String, String> parames = new HashMap<>();
        parames.put("page", String.valueOf(page));
        Map<String, String> headers = new HashMap<>();
        // The stored token travels in the API_KEY_ADL header rather than in the query parameters.
        headers.put("API_KEY_ADL", toKen);
        httpClient.sendGET(ApiConfig.url("http://203.0.113.4:8080/project/api/getUserSubAlbum"), parames, headers, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbums> baseBean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {}.getType());
                // Any other code, or a body that parses to null, is handled as a failure through
                // message 1.
                if (baseBean != null && baseBean.getCode() == 1) {  //服务端成功返回数据
                    albumsList = baseBean.getData().getSdGoodAlbum();
                    pages = baseBean.getData().getPage();
                    mState = state;
                    // The message carries no data; the handler reads the fields assigned just
                    // above.
                    handler.sendEmptyMessage(0);
                } else {
                    mState = state;
                    handler.sendEmptyMessage(REFRESH);
                }
            }

            @Override
            public void onServerError(int errorCode) {
                mState = state;
                // A 403 reply sends message 2, which shows the login prompt; any other server
                // error code gets the generic failure toast.
                if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    handler.sendEmptyMessage(LOADMORE);
                } else {
                    handler.sendEmptyMessage(REFRESH);
                }
            }

            @Override
            public void onError(Exception e) {
                mState = state;
                handler.sendEmptyMessage(REFRESH);
            }
        });
    }

    /**
     *  初始化组件
     * */
    private void initView(View view) {
        //Layout
        lLectureLeft = (LinearLayout) view.findViewById(R.id.ll_lecture_left);
        lectureLeftRefresh = (RefreshLayout) view.findViewById(R.id.lecture_left_refresh);
        lectureLeftRefresh.setOnRefreshLoadmoreListener(this);
        //RecyclerView
        lectureLeftRecycler = (RecyclerView) view.findViewById(R.id.lecture_left_recycler);
        lectureLeftRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        lectureLeftRecycler.setHasFixedSize(true);
        //Button
        btnLectureLeft = (Button) view.findViewById(R.id.btn_lecture_left);
        btnLectureLeft.setOnClickListener(onClickListener);
        //SharedPreferences
        spLogin = getContext().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        //HttpClient
        httpClient = HttpClientUtils.getInstance();
        //adapter
        lectureLeftAdapter = new FreeAndChargeListAdapter(getContext(), null);
        // The adapter starts with a null list and shows nothing until the first successful
        // response fills it.
        lectureLeftRecycler.setAdapter(lectureLeftAdapter);
        //初始化设置
        page = 1;
        mState = 0;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        //加载更多
        page++;
        // page is advanced before the request; if the request fails, finishFailedLoad steps it
        // back.
        getData(LOADMORE);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //刷新
        page = 1;
        // A refresh restarts at page 1, and on success the handler replaces the adapter's list
        // instead of appending to it.
        getData(REFRESH);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_lecture_left:
                    startActivity(LoginActivity.class);
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (mState == 0) {
                    // A null or empty first page shows the prompt layout with the login button
                    // hidden, which serves as the empty state.
                    if (albumsList == null) {
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    } else if (albumsList.size() == 0) {
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    } else {
                        lectureLeftAdapter = new FreeAndChargeListAdapter(getContext(), albumsList);
                        lectureLeftRecycler.setAdapter(lectureLeftAdapter);
                        // Load-more is turned off when the whole result fits in one page of 10: a
                        // total of 8 finishes it, and a total of 25 keeps it enabled.
                        if (pages.getTotalSize() <= 10) {
                            lectureLeftRefresh.setLoadmoreFinished(true);
                        } else {
                            lectureLeftRefresh.setLoadmoreFinished(false);
                        }
                    }
                } else if (mState == REFRESH) {
                    lectureLeftRefresh.finishRefresh();
                    if (albumsList == null) {
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    } else if (albumsList.size() == 0) {
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    } else {
                        // A refresh keeps the existing adapter and only swaps its list, unlike the
                        // first load, which creates a new adapter.
                        lectureLeftAdapter.setAlbumsList(albumsList);
                        if (pages.getTotalSize() <= 10) {
                            lectureLeftRefresh.setLoadmoreFinished(true);
                        } else {
                            lectureLeftRefresh.setLoadmoreFinished(false);
                        }
                    }
                } else if (mState == LOADMORE) {
                    lectureLeftRefresh.finishLoadmore();
                    if (albumsList != null) {
                        lectureLeftAdapter.addAlbumsList(albumsList);
                        // A page shorter than 10 is taken as the last one: 7 albums returned
                        // finishes load-more, and 10 returned keeps it enabled.
                        if (albumsList.size() < 10) {
                            lectureLeftRefresh.setLoadmoreFinished(true);
                        } else {
                            lectureLeftRefresh.setLoadmoreFinished(false);
                        }
                    } else {
                        // A null page is also treated as the end of the data.
                        lectureLeftRefresh.setLoadmoreFinished(true);
                    }
                }
            } else if (msg.what == 1) {
                // Message 1 means the request failed: the running indicator is stopped and a toast
                // is shown.
                finishFailedLoad();
                toastUtils("数据获取失败");
            } else if (msg.what == 2) {
                // Message 2 comes from an HTTP 403 reply, so the prompt and login button are shown
                // to let the user sign in again.
                finishFailedLoad();
                lLectureLeft.setVisibility(View.VISIBLE);
                btnLectureLeft.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 请求失败: 结束刷新或加载更多, 加载更多失败时页数退回
     */
    private void finishFailedLoad() {
        // A first load (state 0) has no indicator to stop and no page to roll back. A failed
        // load-more of page 3 sets page back to 2, so the next attempt asks for page 3 again.
        if (mState == REFRESH) {
            lectureLeftRefresh.finishRefresh();
        } else if (mState == LOADMORE) {
            lectureLeftRefresh.finishLoadmore();
            page--;
        }
    }
}
