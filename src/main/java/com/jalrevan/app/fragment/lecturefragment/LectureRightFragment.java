/*
 * Shows an image banner above a paged list of recommended albums, with pull-to-refresh and
 * load-more. onCreateView builds the views and requests page 1 at once; the refresh callbacks set
 * page and the state field before calling getData. The handler uses that state to decide whether
 * to install a new adapter, replace its list or append to it. Banner autoplay follows the
 * fragment's visibility: it starts on resume or when shown and stops on pause or when hidden.
 * Every kind of failure sends message 1, which ends the running indicator and shows a toast.
 */
package com.jalrevan.app.fragment.lecturefragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听课页面推荐课程右侧栏fragment
 */
public class LectureRightFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    //组件
    private Banner lectureRightBanner;  //banner
    private RefreshLayout lectureRightRefresh;
    private RecyclerView lectureRightRecycler;
    private FreeAndChargeListAdapter lectureRightAdapter;

    private HttpClientUtils httpClient; //httpClient
    /**
     * Holds only the most recently received page; the adapter keeps the accumulated items.
     */
    private List<SdGoodAlbum> albumsList;   //课程(音频)列表

    private int page;   //页数
    /**
     * Starts at 0 and is changed only by the refresh and load-more callbacks; nothing here sets it
     * back to 0, so only the first response takes the state-0 branch.
     */
    private int state = 0; //状态(0正常 1刷新 2加载更多)
    /**
     * REFRESH also serves as the handler's failure message code 1.
     */
    private final int REFRESH = 1;   //刷新
    private final int LOADMORE = 2;  //加载更多

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_lecture_right, container,false);
        initView(view);
        // The first request goes out as soon as the view exists; initView must run first, because
        // it creates httpClient and sets page to 1.
        getData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        {
            if (hidden) {   //被隐藏就停止轮播
                lectureRightBanner.stopAutoPlay();
            }else {
                lectureRightBanner.startAutoPlay();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lectureRightBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        lectureRightBanner.stopAutoPlay();
    }

    /**
     * 获取数据
     * */
    private void getData(){
        Map<String, String> parames = new HashMap<>();
        parames.put("page", String.valueOf(page));
        // Uses the sendGET overload without headers, so no token is sent for recommendations.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.4:8080/project/api/getRecommendAlbum"), parames, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbums> baseBean = new Gson().fromJson(
                        response, new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                // Code 1 counts as success; any other code, or a null parse result, goes to the
                // failure message.
                if (baseBean != null && baseBean.getCode() == 1){  //服务端成功返回数据
                    albumsList = baseBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(REFRESH);
                }
            }

            @Override
            public void onServerError(int errorCode) {
                // Every server error code and every exception are handled alike, as message 1.
                handler.sendEmptyMessage(REFRESH);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(REFRESH);
            }
        });
    }

    /**
     * 初始化组件
     * */
    private void initView(View view) {
        //RefreshLayout
        lectureRightRefresh = (RefreshLayout) view.findViewById(R.id.lecture_right_refresh);
        //Banner
        lectureRightBanner = (Banner) view.findViewById(R.id.banners);
        lectureRightBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each banner entry is cast to String and loaded as a rounded image with a
                // placeholder, so the banner list must hold string paths.
                com.jalrevan.app.utils.ImageLoader.loadRoundImage(imageView, (String) path, R.mipmap.img_120, 20);
            }
        });
        // Banner images come from the static MainActivity.listenBenner. If it is null when the
        // view is built, the banner is never configured here, although the lifecycle methods still
        // call start and stop on autoplay.
        if (MainActivity.listenBenner != null) {
            lectureRightBanner.setImages(MainActivity.listenBenner)
                    .setBannerAnimation(Transformer.DepthPage)   //设置动画方式
                    .setBannerStyle(1)   //设置样式
                    .isAutoPlay(true)  //是否自动轮播
                    .start();
        }
        //RecyclerView
        lectureRightRecycler = (RecyclerView) view.findViewById(R.id.lecture_right_recycler);
        lectureRightRefresh.setOnRefreshLoadmoreListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        lectureRightRecycler.setLayoutManager(manager);
        lectureRightRecycler.setHasFixedSize(true);
        // Turns off nested-scroll dispatch for the list, so it does not pass nested scroll events
        // to its parent.
        lectureRightRecycler.setNestedScrollingEnabled(false);
        //初始化设置
        lectureRightRefresh.setEnableLoadmore(true);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        lectureRightAdapter = new FreeAndChargeListAdapter(getContext(), null);
        lectureRightRecycler.setAdapter(lectureRightAdapter);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        //加载更多
        page += 1;
        // The state is set before the request so the handler can tell an append from a refresh
        // when the reply arrives.
        state = LOADMORE;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //刷新
        page = 1;
        state = REFRESH;
        getData();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The first load installs a new adapter that holds the received page.
                if (state == 0){
                    lectureRightAdapter = new FreeAndChargeListAdapter(getContext(), albumsList);
                    lectureRightRecycler.setAdapter(lectureRightAdapter);
                }else if (state == REFRESH){    //刷新
                    lectureRightRefresh.finishRefresh();
                    lectureRightAdapter.setAlbumsList(albumsList);
                    // A refresh always re-enables load-more, whatever size the new first page has.
                    lectureRightRefresh.setLoadmoreFinished(false);
                }else if (state == LOADMORE){   //加载更多
                    lectureRightRefresh.finishLoadmore();
                    lectureRightAdapter.addAlbumsList(albumsList);
                    // A page shorter than 10 marks the end: 6 albums returned finishes load-more.
                    if (albumsList.size() < 10){    //最后一页
                        lectureRightRefresh.setLoadmoreFinished(true);
                    } else {
                        lectureRightRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 1) {
                if (state == REFRESH){
                    lectureRightRefresh.finishRefresh();
                }else if (state == LOADMORE){
                    lectureRightRefresh.finishLoadmore();
                    // Rolls back the failed page, so a failed load of page 4 leaves page at 3 and
                    // the next load-more asks for 4 again.
                    page -= 1;
                }
                toastUtils("数据获取失败!");
            }
        }
    };
}
