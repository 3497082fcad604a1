/*
 * Drives the home tab by fetching the advert configuration and the hot-album list over HTTP, then
 * filling a carousel, four bottom tiles, three promotion slots and a grouped RecyclerView of
 * albums. Both requests start from requestNetWork, which initView calls with state NENO and
 * onRefresh calls with state REFRESH. setupHomeAlbum reads that state to decide whether to build
 * the adapter and its click listeners or only swap in new data. Advert lists are also stored in
 * static MainActivity fields. The scroll listener tints the title bar by scroll distance, and
 * onResume and onPause start and stop the carousel.
 */
package com.jalrevan.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.SearchActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.activity.WebViewActivity;
import com.jalrevan.app.adapter.HomeAdapter;
import com.jalrevan.app.base.BaseBindingFragment;
import com.jalrevan.app.databinding.FrameMainHomeV2Binding;
import com.jalrevan.app.model.AllAdvBaseBean;
import com.jalrevan.app.model.BaseHotBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.model.SdVideoBean;
import com.jalrevan.app.model.SortComparator;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.MyScrollView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.zanbozhiku.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.tsz.afinal.FinalBitmap;

/**
 * 主页 首页
 */
public class HomeFragmentV2 extends BaseBindingFragment<FrameMainHomeV2Binding>
        implements View.OnClickListener, OnRefreshListener, MyScrollView.OnScrollListener {

    private static final String TAG = HomeFragmentV2.class.getSimpleName();
    /**
     * Parses album update times given as year-month-day hour:minute:second text; it is static, so
     * every instance of this fragment uses the same formatter object.
     */
    private static final SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set to true each time homeMiddleArr builds a category model.
     */
    private boolean firstShowAlbums;
    /**
     * Holds NENO or REFRESH when setupHomeAlbum runs; it must be assigned before requestNetWork,
     * because the album callback branches on it.
     */
    private int state;
    private HomeAdapter homeAdapter;
    private HttpClientUtils httpClient;
    /**
     * The album last tapped in the list, written by the child click listener and read again in
     * onActivityResult.
     */
    private SdGoodAlbum album;
    /**
     * Both group models are rebuilt from the first category of each hot-album response; baseModel
     * keeps that raw first category.
     */
    private SdGoodsCate inModel1;
    private SdGoodsCate inModel2;
    private SdGoodsCate baseModel;
    /**
     * Values for state: initial load, pull-to-refresh and load-more.
     */
    private final int NENO = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Override
    public int getLayoutRes() {
        return R.layout.frame_main_home_v2;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // The shared HTTP helper must be set before requestNetWork, since both requests go through
        // it.
        httpClient = HttpClientUtils.getInstance();
        mBinding.homeSearch.setOnClickListener(this);

        //推荐新课
        mBinding.hotRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.hotRecycler.setHasFixedSize(true);
        // With nested scrolling off, the list moves with the outer MyScrollView instead of
        // scrolling on its own, which lets onScroll see the whole page offset.
        mBinding.hotRecycler.setNestedScrollingEnabled(false);

        //下拉刷新控件
        mBinding.hotRefresh.setOnRefreshListener(this);
        // Only pull-to-refresh is used; there is no paging.
        mBinding.hotRefresh.setEnableLoadmore(false);
        //自定义scrollviiew
        mBinding.homeScrollView.setOnScrollListener(this);
        // The initial load runs as NENO with refresh disabled, so a pull cannot start a REFRESH
        // before the first result arrives. The album callbacks turn refresh back on.
        state = NENO;
        mBinding.hotRefresh.setEnableRefresh(false);
        requestNetWork();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull reloads both the adverts and the albums, and REFRESH makes setupHomeAlbum reuse
        // the adapter and stop the spinner.
        state = REFRESH;
        requestNetWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel only cycles while the fragment is in the foreground; onPause stops it
        // again.
        mBinding.hotBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBinding.hotBanner.bannerStop();
    }

    /**
     * 自定义的ScrollView
     *
     * @param scrollY 滑动距离
     */
    @Override
    public void onScroll(int scrollY) {
        // There are three bands. Past 151dp the bar is nearly opaque (alpha 0xe9). From 1px up to
        // 151dp it is faint (alpha 0x21). At 0 or below it is fully transparent. For example, at
        // 3x density 151dp is 453px, so scrollY 500 falls in the first band. The text stays black
        // in all three.
        if (scrollY > DensityUtil.dp2px(151)) {
            mBinding.homeSearch.setTextColor(Color.BLACK);
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb(0xe9, 0x81, 0xd8, 0xd0));
        } else if (scrollY > 0 && scrollY <= DensityUtil.dp2px(151)) {
            mBinding.homeSearch.setTextColor(Color.BLACK);
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb(0x21, 0x81, 0xd8, 0x22));
        } else {
            mBinding.homeSearch.setTextColor(Color.BLACK);
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb(0, 0x81, 0xd8, 0x22));
        }
    }

    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the search field is handled; any other view id falls through.
        switch (v.getId()) {
            case R.id.home_search:
                startActivity(SearchActivity.class);
                break;
        }
    }

    /**
     * 请求网络
     */
    protected void requestNetWork() {
        // The two requests are independent; their callbacks can arrive in either order.
        getBanner();
        getUserBuy();
    }

    /**
     * 获取Banner
     */
    private void getBanner() {
        // A response counts as a success only when it parses and its code is 1; any other code
        // shows a toast. Network and server errors are ignored here, so the carousel keeps
        // whatever it showed before.
        httpClient.sendGET_V2(ApiConfig.url("http://203.0.113.10:8080/project/api/getAllAdv"), new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.e("log1", response);
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type BaseObjectBean<AllAdvBaseBean>
                // for Gson, which a plain class literal would lose.
                BaseObjectBean<AllAdvBaseBean> baseBean = gson.fromJson(response, new
                        TypeToken<BaseObjectBean<AllAdvBaseBean>>() {
                        }.getType());
                if (baseBean != null && baseBean.getCode() == 1) {
                    AllAdvBaseBean data = baseBean.getData();
                    setupBanner(data);
                } else {
                    toastUtils("获取轮播图失败");
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onServerError(int code) {
            }
        });
    }

    /**
     * 读取登录token后加载首页热门专辑（不传已购专辑id）
     */
    private void getUserBuy() {
        // The token is read from the private preferences, but the albums are then loaded with null
        // purchased ids, so homeMiddleArr marks no album as bought.
        SharedPreferences pref = getActivity().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        String token = pref.getString("token", null);
        getHomeAlbumByHot(null);
    }

    /**
     * 获取热门专辑
     */
    private void getHomeAlbumByHot(ArrayList<String> buyAlbumIds) {
        // On every failure path the request shows a toast, ends any running refresh and re-enables
        // pull-to-refresh, so the user can retry by pulling.
        httpClient.sendGET_V2(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeAlbumByHot"), new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.e("ceshi", "onFinish: " + response);
                Gson gson = new Gson();
                BaseObjectBean<BaseHotBean> baseBean = gson.fromJson(response,
                        new TypeToken<BaseObjectBean<BaseHotBean>>() {
                        }.getType());
                if (baseBean != null && baseBean.getCode() == 1) {
                    BaseHotBean data = baseBean.getData();
                    setupHomeAlbum(data, buyAlbumIds);
                } else {
                    toastUtils("网络连接失败，请重试！");
                    // finishRefresh comes before setEnableRefresh, so a spinner left by a failed
                    // REFRESH is closed and the next pull can start a new one.
                    mBinding.hotRefresh.finishRefresh();
                    mBinding.hotRefresh.setEnableRefresh(true);
                }
            }

            @Override
            public void onError(Exception e) {
                toastUtils("网络连接失败，请重试！");
                mBinding.hotRefresh.finishRefresh();
                mBinding.hotRefresh.setEnableRefresh(true);
            }

            @Override
            public void onServerError(int code) {
                toastUtils("网络连接失败，请重试！");
                mBinding.hotRefresh.finishRefresh();
                mBinding.hotRefresh.setEnableRefresh(true);
            }
        });
    }

    /**
     * 配置轮播图
     */
    private void setupBanner(AllAdvBaseBean data) {
        for (int j = 0; j < data.getConf().size(); j++) {
            if ("CURRENCY_NAME".equals(data.getConf().get(j).getName())) {
                MyApplication.tipContent = data.getConf().get(j).getName();
            }
        }
        ArrayList<String> mDatas = new ArrayList<>();//图片URl集合
        ArrayList<String> titleDatas = new ArrayList<>();//title
        ArrayList<String> linkData = new ArrayList<>();//目标课程id
        // Each static list is replaced with a new one rather than cleared, so a refresh does not
        // append duplicates. The home images, titles and links stay aligned by index for the
        // carousel.
        MainActivity.homeBenner = new ArrayList<>();
        for (int i = 0; i < data.getAdv().getHOME_TOP().size(); i++) {
            MainActivity.homeBenner.add(data.getAdv().getHOME_TOP().get(i).getAdvContent());
            titleDatas.add(data.getAdv().getHOME_TOP().get(i).getAdvTitle());
            linkData.add(data.getAdv().getHOME_TOP().get(i).getAdvUrl());
        }
        MainActivity.discoverBenner = new ArrayList<>();
        MainActivity.discoverBennerTitles = new ArrayList<>();
        MainActivity.discoverBennerUrls = new ArrayList<>();
        for (int i = 0; i < data.getAdv().getDISCOVER_TOP().size(); i++) {
            MainActivity.discoverBenner.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvContent());
            MainActivity.discoverBennerTitles.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvTitle());
            MainActivity.discoverBennerUrls.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvUrl());
        }
        MainActivity.listenBenner = new ArrayList<>();
        // LISTEN_TOP, HOME_BOTTOM and HOME_PPT are null-checked; when one is null, its views keep
        // their earlier content.
        if (data.getAdv().getLISTEN_TOP() != null) {
            for (int i = 0; i < data.getAdv().getLISTEN_TOP().size(); i++) {
                MainActivity.listenBenner.add(data.getAdv().getLISTEN_TOP().get(i).getAdvContent());
            }
        }

        //专区轮播选项
        final FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
        // One FinalBitmap loader serves all bottom tiles and promotion slots; advContent is the
        // image address passed to it.
        if (data.getAdv().getHOME_BOTTOM() != null) {
            Log.e("log1", "" + data.getAdv().getHOME_BOTTOM().size());
            for (int i = 0; i < data.getAdv().getHOME_BOTTOM().size(); i++) {
                String advContent = data.getAdv().getHOME_BOTTOM().get(i).getAdvContent();
                String advTitle = data.getAdv().getHOME_BOTTOM().get(i).getAdvTitle();
                String advUrl = data.getAdv().getHOME_BOTTOM().get(i).getAdvUrl();
                // Entry index i maps to tile bottomimg(i+1). Entries after the fourth are ignored,
                // and with fewer entries the remaining tiles keep their earlier image and
                // listener.
                if (i == 0) {
                    finalBitmap.display(mBinding.bottomimg1, advContent);
                    mBinding.bottomimg1.setOnClickListener(v -> {
                        // A URL shorter than 4 characters is treated as an album id (for example
                        // "123" opens album 123). Anything longer opens in the web view. A short
                        // value that is not numeric opens nothing.
                        if (advUrl.length() < 4) {
                            Bundle bundle = new Bundle();
                            int adv_id;
                            try {
                                adv_id = Integer.valueOf(advUrl);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            bundle.putInt("id", adv_id);
                            startActivity(AlbumDetailsActivity.class, bundle);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", advTitle);
                            intent.putExtra("url", advUrl);
                            getActivity().startActivity(intent);
                        }
                    });
                } else if (1 == i) {
                    // Same click rule as the first tile: under 4 characters means an album id,
                    // anything else opens the web view.
                    finalBitmap.display(mBinding.bottomimg2, advContent);
                    mBinding.bottomimg2.setOnClickListener(v -> {
                        if (advUrl.length() < 4) {
                            Bundle bundle = new Bundle();
                            int adv_id;
                            try {
                                adv_id = Integer.valueOf(advUrl);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            bundle.putInt("id", adv_id);
                            startActivity(AlbumDetailsActivity.class, bundle);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", advTitle);
                            intent.putExtra("url", advUrl);
                            getActivity().startActivity(intent);
                        }
                    });
                } else if (2 == i) {
                    finalBitmap.display(mBinding.bottomimg3, advContent);
                    mBinding.bottomimg3.setOnClickListener(v -> {
                        if (advUrl.length() < 4) {
                            Bundle bundle = new Bundle();
                            int adv_id;
                            try {
                                adv_id = Integer.valueOf(advUrl);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            bundle.putInt("id", adv_id);
                            startActivity(AlbumDetailsActivity.class, bundle);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", advTitle);
                            intent.putExtra("url", advUrl);
                            getActivity().startActivity(intent);
                        }
                    });
                } else if (3 == i) {
                    finalBitmap.display(mBinding.bottomimg4, advContent);
                    mBinding.bottomimg4.setOnClickListener(v -> {
                        if (advUrl.length() < 4) {
                            Bundle bundle = new Bundle();
                            int adv_id;
                            try {
                                adv_id = Integer.valueOf(advUrl);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            bundle.putInt("id", adv_id);
                            startActivity(AlbumDetailsActivity.class, bundle);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", advTitle);
                            intent.putExtra("url", advUrl);
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }
        //推广位
        if (data.getAdv().getHOME_PPT() != null) {
            // Up to three promotion slots each get an image, a caption and a click handler.
            // Entries past the third are ignored.
            for (int i = 0; i < data.getAdv().getHOME_PPT().size(); i++) {
                String advContent = data.getAdv().getHOME_PPT().get(i).getAdvContent();
                String advTitle = data.getAdv().getHOME_PPT().get(i).getAdvTitle();
                String advUrl = data.getAdv().getHOME_PPT().get(i).getAdvUrl();
                if (i == 0) {
                    finalBitmap.display(mBinding.ppt1, advContent);
                    mBinding.ppt1.setOnClickListener(v -> {
                        settingPPTOnClickListener(advUrl, advTitle);
                    });
                    mBinding.pptv1.setText(advTitle);
                } else if (1 == i) {
                    finalBitmap.display(mBinding.ppt2, advContent);
                    mBinding.ppt2.setOnClickListener(v -> {
                        settingPPTOnClickListener(advUrl, advTitle);
                    });
                    mBinding.pptv2.setText(advTitle);
                } else if (2 == i) {
                    finalBitmap.display(mBinding.ppt3, advContent);
                    mBinding.ppt3.setOnClickListener(v -> {
                        settingPPTOnClickListener(advUrl, advTitle);
                    });
                    mBinding.pptv3.setText(advTitle);
                }
            }
        }
        // The three carousel lists must all be set before initCarsuelView builds the pages, and
        // they are paired by index.
        mBinding.hotBanner.setNetworkImages(MainActivity.homeBenner);
        mBinding.hotBanner.setNetworkTitles(titleDatas);
        mBinding.hotBanner.setNetworkUrls(linkData);
        mBinding.hotBanner.initCarsuelView();
    }

    /**
     * 设置推广位PPT点击事件
     *
     * @param advUrl   跳转网址
     * @param advTitle 网址标题
     */
    private void settingPPTOnClickListener(String advUrl, String advTitle) {
        // The threshold differs from the bottom tiles. Here an address longer than 5 characters
        // opens the web view, and anything of 5 or fewer is parsed as an album id. For example,
        // "12345" opens album 12345, while a full web address opens the page with advTitle as its
        // name.
        if (advUrl.length() > 5) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("name", advTitle);
            intent.putExtra("url", advUrl);
            getActivity().startActivity(intent);
        } else {
            // The id travels as an int extra named "id" through a Bundle attached to the intent,
            // the same key the bottom tiles use.
            Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            int adv_id;
            try {
                adv_id = Integer.valueOf(advUrl);
            } catch (NumberFormatException e) {
                return; // not an album id: nothing is opened
            }
            bundle.putInt("id", adv_id);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * @param data        首页热门数据
     * @param buyAlbumIds 已购买的专辑Id
     */
    private void setupHomeAlbum(BaseHotBean data, ArrayList<String> buyAlbumIds) {
        // The response must hold at least one category; only the first is read.
        baseModel = data.getData().get(0);
        SdVideoBean videoBean = data.getVideo();
        // Both groups pass the name "推荐新课", so homeMiddleArr takes its recommended branch for
        // each, and the adapter shows two groups.
        inModel1 = homeMiddleArr(data.getData().get(0), "推荐新课", buyAlbumIds);
        inModel2 = homeMiddleArr(data.getData().get(0), "推荐新课", buyAlbumIds);
        final List<SdGoodsCate> catesList = new ArrayList<>();
        catesList.add(inModel1);
        catesList.add(inModel2);

        // NENO builds the adapter and click listeners once (so does a refresh while none exists yet).
        // REFRESH only swaps the data into the existing adapter. Nothing shown resets state after a
        // refresh.
        if (state == NENO || homeAdapter == null) {
            //设置直播信息
            mBinding.hotBanner.setLiveContent(videoBean);

            homeAdapter = new HomeAdapter(getContext(), catesList);
            // The group position indexes catesList and the child position indexes that group's
            // album list, both as captured when the adapter was built.
            homeAdapter.setOnChildClickListener((GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) ->
            {
                // 设置共享动画
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        holder.itemView.findViewById(R.id.img_home_cover), "sharedView").toBundle();
                // The tapped album is kept in a field so onActivityResult can reach it after the
                // detail screen returns.
                album = catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition);
                String type = album.getType();
                // A null, empty or "0" type opens album details with a shared-element transition
                // from the cover image. Any other type opens VideoGoods without a transition. Both
                // use request code 200.
                if (!TextUtils.isEmpty(type) && !TextUtils.equals("0", type)) {
                    Intent intent;
                    intent = new Intent(getContext(), VideoGoods.class);
                    intent.putExtra("id", album.getId());
                    intent.putExtra("url", catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getCover());
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
                    intent.putExtra("id", album.getId());
                    intent.putExtra("url", album.getCover());
                    ActivityCompat.startActivityForResult(getActivity(), intent, 200, options);
                }
            });
            // Footer and header taps are accepted but do nothing.
            homeAdapter.setOnFooterClickListener((adapter, holder, groupPosition) ->
            {
            });

            homeAdapter.setOnHeaderClickListener((GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) ->
            {
            });

            mBinding.hotRecycler.setAdapter(homeAdapter);
        }

        if (state == REFRESH) {
            //设置直播信息
            mBinding.hotBanner.setLiveContent(videoBean);

            if (homeAdapter != null) {
                // On refresh the adapter gets the new groups and is re-attached to the list, and
                // only then is the spinner stopped.
                homeAdapter.setCatesList(catesList);
                mBinding.hotRecycler.setAdapter(homeAdapter);
                mBinding.hotRefresh.finishRefresh();
            }


        }
        // Pull-to-refresh stays disabled from initView until the first album load ends; after a
        // failed load a refresh that succeeds builds homeAdapter above.
        mBinding.hotRefresh.setEnableRefresh(true);
    }


    /**
     * 根据类别获取显示的专辑
     *
     * @param data        数据
     * @param name        根据该名称显示
     * @param buyAlbumIds 已购专辑集合
     * @return 过滤后的专辑二级模型
     */
    private SdGoodsCate homeMiddleArr(SdGoodsCate data, String name, ArrayList<String> buyAlbumIds) {
        // Logs the source category, the filter name and the purchased ids, printing "null" when no
        // id list is given.
        Log.d(TAG, "homeMiddleArr: " + data.toString() +
                " name :" + name + " buyAlbumIds: " +
                (buyAlbumIds == null ? "null" : buyAlbumIds.toString()));

        List<SdGoodAlbum> albumsList = new ArrayList<>();
        // The name picks the filter. "最新专辑" keeps newest albums, "近期更新" keeps every album and
        // flags recent updates, and any other name keeps main albums.
        if (name.equals("最新专辑") || name.equals("近期更新")) {//最新专辑和近期更新的
            // getRandom(n, n) has to collect every index from 0 to n-1, and its TreeSet returns
            // them in ascending order. For n = 3 that gives [0, 1, 2], so albums are visited in
            // source order.
            List<Integer> arr = getRandom(data.getAlbums().getSdGoodAlbum().size(), data.getAlbums().getSdGoodAlbum().size());
            int j = 0;
            //遍历列表
            while (albumsList.size() < data.getAlbums().getSdGoodAlbum().size()) {
                int i = arr.get(j);
                //取的随机数所在的专辑
                SdGoodAlbum album = data.getAlbums().getSdGoodAlbum().get(i);
                if (name.equals("最新专辑")) {//最新专辑
                    if (!albumsList.contains(album) && album.getIsNewest() == 1) {//该专辑不存在&&该专辑为最新专辑
                        //判断该专辑是否已购买
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            //遍历购买的专辑id集合
                            for (int n = 0; n < buyAlbumIds.size(); n++) {
                                String buyId = buyAlbumIds.get(n);
                                //如果购买的专辑id和当前专辑id一致，设置该专辑已购买
                                if (album.getId() == Integer.valueOf(buyId)) {
                                    album.setBuy(true);
                                }
                            }
                        }
                        album.setShowUpdateTime(false);
                        if (!albumsList.contains(album)) {
                            albumsList.add(album);
                        }
                    }
                } else {//近期更新
                    try {
                        //专辑的更新时间转换为时间戳
                        long update = timeSwitchTimestamp(album.getUpdateTimeFormat()) / 1000;
                        long now = System.currentTimeMillis() / 1000;
                        long time = now - update;
                        if (time < 3 * 24 * 60 * 60 && time > 0) {
                            album.setShowUpdateTime(true);
                        } else {
                            album.setShowUpdateTime(false);
                        }
                        /*判断是否重复*/
                        if (!albumsList.contains(album)) {
                            albumsList.add(album);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                j++;
            }
        } else { // 推荐新课
            // Only albums with isMain equal to 1 are kept, in source order, after which
            // SortComparator sets the final order.
            for (int i = 0; i < data.getAlbums().getSdGoodAlbum().size(); i++) {
                //i对应的专辑模型
                SdGoodAlbum album = data.getAlbums().getSdGoodAlbum().get(i);
                //如果专辑不包含在 列表中 && 是主打专辑
                if (!albumsList.contains(album) && album.getIsMain() == 1) {
                    //判断该专辑是否已经购买
                    if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                        //遍历购买的专辑id集合
                        for (int k = 0; k < buyAlbumIds.size(); k++) {
                            String buyId = buyAlbumIds.get(k);
                            //如果购买的专辑id和当前专辑id一致，设置该专辑已购买
                            if (album.getId() == Integer.valueOf(buyId)) {
                                album.setBuy(true);
                            }
                        }
                    }
                    album.setShowUpdateTime(false);
                    if (!albumsList.contains(album)) {
                        albumsList.add(album);
                    }
                }
            }
            Collections.sort(albumsList, new SortComparator());
        }
        // The returned category carries the filter name as its name, the filtered albums, and the
        // id, icons, brief, flags and parent id copied from the source category.
        SdGoodAlbums albums = new SdGoodAlbums();
        albums.setSdGoodAlbum(albumsList);
        SdGoodsCate model = new SdGoodsCate();
        model.setName(name);
        model.setAlbums(albums);
        model.setIsDelete(data.getIsDelete());
        model.setIsEffect(data.getIsEffect());
        model.setBrief(data.getBrief());
        model.setId(data.getId());
        model.setIcon(data.getIcon());
        model.setIconHover(data.getIconHover());
        model.setPid(data.getPid());
        //从一级跳转二级页返回时的标识
        firstShowAlbums = true;
        return model;
    }


    /**
     * 将时间转换为时间戳
     */
    private static long timeSwitchTimestamp(String formatTime) throws ParseException {
        // Returns epoch milliseconds. Text that does not match the pattern throws ParseException,
        // which the caller catches.
        return simpleDateFormat.parse(formatTime).getTime();
    }


    /**
     * 获取网络图片，根据imageurl地址
     *
     * @param imageurl 图片网络地址
     * @return 始终返回null，加载结果未被使用
     */
    private Bitmap returnBitMap(String imageurl) {

        Observer observer = new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap bitmap) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        };
        // Subscribing starts the load, but every observer callback is empty, so the bitmap is
        // dropped.
        httpClient.returnBitMap(imageurl).subscribe(observer);
        return null;
    }

    /**
     * Produces a copy of the bitmap with 15px rounded corners. An opaque rounded rectangle is
     * drawn on a transparent canvas of the same size. The source is then drawn with SRC_IN, which
     * keeps source pixels only where the rectangle has alpha, so the corners outside it stay
     * transparent. The red fill never shows, because SRC_IN takes the colour from the source.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 15;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 根据两个数产生范围内不相同的随机数
     *
     * @param n     范围0~n
     * @param count 多少位(排除相同的数)
     * @return 对应随机数集合
     */
    public List<Integer> getRandom(int n, int count) {
        // The TreeSet drops repeated draws and iterates in ascending order, so the result is
        // sorted, not shuffled. For example, n = 4 and count = 2 might give [1, 3]. Draws keep
        // coming until count distinct values from 0 to n-1 exist, so count must not exceed n or
        // the loop never ends.
        Set<Integer> set = new TreeSet<Integer>();
        do {
            set.add((int) (Math.random() * n));
        }
        while (set.size() < count);
        List<Integer> list = new ArrayList<Integer>();
        for (Integer temp : set) {
            list.add(temp);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 matches both launches from the album click listener, and the album tapped
        // before leaving is still in the field.
        if (requestCode == 200) {
            SdGoodAlbum clickedAlbum = album;
        }
    }

}
