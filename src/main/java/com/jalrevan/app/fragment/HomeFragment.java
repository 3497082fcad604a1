/*
 * Builds the home screen: a recycler with two album sections, a top carousel with a live entry,
 * and fixed bottom and slideshow ad slots. onCreateView starts two request chains. getUserBuy
 * collects the signed-in user's purchased album ids and then calls getData, so homeMiddleArr can
 * mark bought albums when it builds the sections. getBanner runs alongside and loads every ad
 * group. Network callbacks store their results in fields and post a message code to handler, which
 * does the view work. A pull to refresh sets state to REFRESH and reruns the purchase-then-albums
 * chain, so handler updates the existing adapter instead of building a new one.
 */
package com.jalrevan.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.HomeHotActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.SearchActivity;
import com.jalrevan.app.activity.WebViewActivity;
import com.jalrevan.app.adapter.HomeAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.AllAdvBaseBean;
import com.jalrevan.app.model.BaseHotBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.model.SdUserOrders;
import com.jalrevan.app.model.SdVideoBean;
import com.jalrevan.app.model.SortComparator;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.HttpClientUtils.HttpCallbackListener;
import com.jalrevan.app.utils.LogUtils;
import com.jalrevan.app.view.HotBanner;
import com.jalrevan.app.view.MyScrollView;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.zanbozhiku.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

/**
 * Registers itself in initView as the refresh listener of hotRefresh and the scroll listener of
 * homeScrollView.
 */
public class HomeFragment extends BaseFragment implements OnRefreshListener, MyScrollView.OnScrollListener {

    /**
     * NENO and REFRESH serve twice. As message codes sent to handler, NENO means album data is
     * ready and REFRESH means loading failed. As values of state, NENO marks the first load and
     * REFRESH marks that a pull to refresh has happened.
     */
    private final int NENO = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    private TextView homeSearch;
    /**
     * bottomimg1 to bottomimg4 take the first four HOME_BOTTOM ads, in order; ppt1 to ppt3 and
     * pptv1 to pptv3 take the image and title of the first three HOME_PPT ads.
     */
    public ImageView bottomimg1, bottomimg2, bottomimg3, bottomimg4;
    public ImageView ppt1, ppt2, ppt3;
    public TextView pptv1, pptv2, pptv3;
    private HomeAdapter homeAdapter;
    private HotBanner hotBanner;
    private RefreshLayout hotRefresh;
    private RecyclerView hotRecycler;
    private SdVideoBean sdVideoBean;
    /**
     * inModel1 is the 名师讲堂 section shown as group 0 and inModel2 the 近期更新 section shown as group
     * 1; both are rebuilt by homeMiddleArr.
     */
    private SdGoodsCate inModel0, inModel1, inModel2;
    private ArrayList<SdGoodsCate> muList;
    /**
     * Purchased album ids as decimal strings: getUserBuy appends them and homeMiddleArr compares
     * them with album ids to set the bought flag.
     */
    private ArrayList<String> buyAlbumIds;
    private List<SdGoodsCate> baseList;
    private HttpClientUtils httpClient;
    /**
     * Starts as NENO in initView and becomes REFRESH on the first pull; nothing in this code sets
     * it back, so every later NENO message takes the update path in handler.
     */
    private int state;
    /**
     * First category from the last successful getData; the footer click re-rolls the 近期更新 section
     * from it, which works because the adapter, and so the footer, exists only after getData has
     * set it.
     */
    private SdGoodsCate baseModel;

    /**
     * List handed to HomeAdapter, indexed by group position. The click listeners read this field
     * at click time, so they always see the list that was assigned last.
     */
    private List<SdGoodsCate> catesList;
    private MyScrollView homeScrollView;
    private RelativeLayout rlHomeTitle;
    private boolean firstShowAlbums;
    /**
     * Ad payload stored by getBanner just before it posts message 10; handler reads it only on
     * that code.
     */
    private AllAdvBaseBean allAdvBaseBean;
    /**
     * Chains the order lookup in front of getData: on success, on a server error and on a network
     * error alike, getData is called afterwards, so the album list is loaded even when the
     * purchase lookup fails and then simply shows no bought marks.
     */
    private void getUserBuy() {
        SharedPreferences pref = getActivity().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        // A missing token means no signed-in user, so albums are loaded straight away without
        // purchase marks.
        String token = pref.getString("token", null);
        if (token==null){
            getData();
            return;
        }
        // Only the first page of orders is requested; the token travels in the API_KEY_ADL header.
        Map<String ,String> maps = new HashMap<>();
        maps.put("page","1");
        Map<String,String> heads = new HashMap<>();
        heads.put("API_KEY_ADL",token);
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getUserOrder"), maps,heads, new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                Gson gson = new Gson();
                Type jsonType = new TypeToken<BaseObjectBean<SdUserOrders>>() {}.getType();
                BaseObjectBean<SdUserOrders> objectBean = gson.fromJson(response, jsonType);
                SdUserOrders orders = objectBean.getData();
                // Each order's integer albumId is stored as text, for example 42 becomes "42", and
                // homeMiddleArr parses it back with Integer.valueOf.
                for (int i = 0; i < orders.getSdUserOrder().size(); i++) {
                    int albumId = orders.getSdUserOrder().get(i).getAlbumId();
                    buyAlbumIds.add(albumId+"");
                }
                getData ();
            }
            @Override
            public void onServerError(final int code) {
                getData ();
            }
            @Override
            public void onError(final Exception e) {
                getData ();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before getUserBuy, because it assigns httpClient, which getUserBuy and
        // getData use, and the views that handler later fills.
        View view = inflater.inflate(R.layout.frame_main_home, container, false);
        initView(view);
        // The lists are created before any request starts, since the order callback appends to
        // buyAlbumIds.
        muList = new ArrayList<>();
        buyAlbumIds = new ArrayList<>();
        // permitAll lifts the StrictMode thread checks, so synchronous network reads on this
        // thread, such as returnBitMap called from handler, are not rejected.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // getUserBuy and getBanner run independently and may finish in either order; handler
        // treats their message codes separately.
        getUserBuy();
        getBanner();
        return view;
    }

    /**
     * Parses text in the form yyyy-MM-dd HH:mm:ss in the device's default time zone and returns
     * epoch milliseconds; text in any other form throws ParseException to the caller.
     */
    public static long timeSwitchTimestamp(String time) throws ParseException {
        SimpleDateFormat sdf ;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(time);
        return date.getTime();
    }

    /**
     * Builds one display section from a category's albums. For 最新专辑 and 近期更新 it draws albums at
     * random until three qualify or none are left. For any other name it keeps every album with
     * isMain equal to 1, in list order, then sorts them with SortComparator. Bought and
     * update-time flags are set on the album objects themselves, which are the ones item's list
     * holds, and the result is a new SdGoodsCate named bigName that copies item's other category
     * fields.
     */
    public SdGoodsCate homeMiddleArr(SdGoodsCate item, String bigName) {
        ArrayList<SdGoodAlbum> list = new ArrayList<>();
        if (bigName.equals("最新专辑") ||bigName.equals("近期更新")) {
            // Pick random albums, each at most once, until three matching ones are collected
            ArrayList<SdGoodAlbum> pool = new ArrayList<>(item.getAlbums().getSdGoodAlbum());
            // Ends after three kept albums or an empty pool; for example, ten albums of which two
            // qualify are all drawn and the section gets two.
            while (list.size() < 3 && !pool.isEmpty()) {
                int index = new Random().nextInt(pool.size());
                // Removing each drawn album means none is examined twice, so the loop always ends.
                SdGoodAlbum bean = pool.remove(index);
                if (bigName.equals("最新专辑")) {
                    // Only albums flagged isNewest equal to 1 enter this section; contains relies
                    // on SdGoodAlbum's equals.
                    if (!list.contains(bean) && bean.getIsNewest() == 1) {
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            for (int j = 0; j < buyAlbumIds.size(); j++) {
                                String id = buyAlbumIds.get(j);
                                // Integer.valueOf(id) unboxes for the comparison, so "42" matches
                                // an album whose id is 42.
                                if (bean.getId() == Integer.valueOf(id)) {
                                    bean.setBuy(true);
                                }
                            }
                        }
                        bean.setShowUpdateTime(false);
                        if (!list.contains(bean)) {
                            list.add(bean);
                        }
                    }
                } else if(bigName.equals("近期更新")){
                    try {
                        // Both times are brought to whole seconds before subtracting.
                        long updateTime = timeSwitchTimestamp(bean.getUpdateTimeFormat()) / 1000;
                        long nowTime = System.currentTimeMillis();
                        nowTime = nowTime / 1000;
                        // An album updated two days ago gives 172800 seconds, below 259200, which
                        // is 3 × 86400, so it is kept; an update time in the future gives a
                        // negative difference and is dropped.
                        long differenceTime = nowTime - updateTime;
                        // Updated within the last three days
                        if (differenceTime < 259200 && differenceTime > 0) {
                            bean.setShowUpdateTime(true);
                            if (!list.contains(bean)) {
                                list.add(bean);
                            }
                        } else {
                            // Albums outside the window are drawn but not kept, and their flag is
                            // cleared.
                            bean.setShowUpdateTime(false);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("token1",bean.getIsMain()+" "+bean.getId());
                    if (!list.contains(bean) && bean.getIsMain()==1) {
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            for (int j = 0; j < buyAlbumIds.size(); j++) {
                                String id = buyAlbumIds.get(j);
                                if (bean.getId() == Integer.valueOf(id)) {
                                    bean.setBuy(true);
                                }
                            }
                        }
                        bean.setShowUpdateTime(false);
                        if (!list.contains(bean)) {
                            list.add(bean);
                        }
                    }
                    Collections.sort(list, new SortComparator());
                }

            }
        } else {
            // Non-random path: every album is examined in list order, so a section can hold more
            // than three albums.
            for (int i = 0; i < item.getAlbums().getSdGoodAlbum().size(); i++) {
                SdGoodAlbum bean = item.getAlbums().getSdGoodAlbum().get(i);
                    if (!list.contains(bean) && bean.getIsMain()==1) {
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            for (int j = 0; j < buyAlbumIds.size(); j++) {
                                String id = buyAlbumIds.get(j);
                                if (bean.getId() == Integer.valueOf(id)) {
                                    bean.setBuy(true);
                                }
                            }
                        }
                        bean.setShowUpdateTime(false);
                            if (!list.contains(bean)) {
                                list.add(bean);
                            }

                }
            }
            // Sorting runs after filtering, so SortComparator orders only the kept albums.
            Collections.sort(list, new SortComparator());
        }

        // The kept albums are wrapped in new objects so HomeAdapter shows a section titled bigName
        // with item's metadata.
        SdGoodAlbums albummodel = new SdGoodAlbums();
        albummodel.setSdGoodAlbum(list);

        SdGoodsCate arrmodel = new SdGoodsCate();
        arrmodel.setName(bigName);
        arrmodel.setAlbums(albummodel);
        arrmodel.setIsDelete(item.getIsDelete());
        arrmodel.setIsEffect(item.getIsEffect());
        arrmodel.setBrief(item.getBrief());
        arrmodel.setId(item.getId());
        arrmodel.setIcon(item.getIcon());
        arrmodel.setIconHover(item.getIconHover());
        arrmodel.setPid(item.getPid());
        firstShowAlbums = true;
        return arrmodel;
    }

    /**
     * Loads the home albums and builds both sections from the first category: 名师讲堂 through the
     * isMain path and 近期更新 through the random recent path. A null reply or a code other than 1
     * posts REFRESH, which handler reports as a failure.
     */
    private void getData() {
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeAlbumByHot"),null, new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                Gson gson = new Gson();
                Type jsonType = new TypeToken<BaseObjectBean<BaseHotBean>>() {}.getType();
                BaseObjectBean<BaseHotBean> objectBean = gson.fromJson(response, jsonType);
                if (objectBean == null || objectBean.getCode() != 1) {
                    handler.sendEmptyMessage(REFRESH);
                    return;
                }
                baseList = objectBean.getData().getData();
                baseModel = baseList.get(0);
                // "名师讲堂" matches neither random name, so this section takes the isMain filtering
                // and sorting path.
                inModel1 = homeMiddleArr(baseList.get(0), "名师讲堂");
                inModel2 = homeMiddleArr(baseList.get(0), "近期更新");
                List<SdGoodsCate> dataList = new ArrayList<>();
                dataList.add(inModel1);
                dataList.add(inModel2);
                // catesList is fully built before the message is sent, because handler reads it
                // when NENO arrives.
                catesList = dataList;
                sdVideoBean = objectBean.getData().getVideo();
                handler.sendEmptyMessage(NENO);
                LogUtils.d("response " + response.toString());
            }

            @Override
            public void onServerError(final int code){
                handler.sendEmptyMessage(REFRESH);
            }
            @Override
            public void onError(final Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(REFRESH);
            }
        });

    }


    /**
     * Binds all views and sets up the recycler, the refresh layout and the scroll listener, then
     * assigns httpClient and the initial state.
     */
    private void initView(View view) {
        homeSearch = (TextView) view.findViewById(R.id.home_search);
        homeSearch.setOnClickListener(onClickListener);
        bottomimg1 = (ImageView) view.findViewById(R.id.bottomimg1);
        bottomimg2 = (ImageView) view.findViewById(R.id.bottomimg2);
        bottomimg3 = (ImageView) view.findViewById(R.id.bottomimg3);
        bottomimg4 = (ImageView) view.findViewById(R.id.bottomimg4);
        ppt1 = (ImageView) view.findViewById(R.id.ppt1);
        ppt2 = (ImageView) view.findViewById(R.id.ppt2);
        ppt3 = (ImageView) view.findViewById(R.id.ppt3);
        pptv1 = (TextView)view.findViewById(R.id.pptv1);
        pptv2 = (TextView)view.findViewById(R.id.pptv2);
        pptv3 = (TextView)view.findViewById(R.id.pptv3);
        hotRefresh = (RefreshLayout) view.findViewById(R.id.hot_refresh);
        hotBanner = (HotBanner) view.findViewById(R.id.hot_banner);
        hotRecycler = (RecyclerView) view.findViewById(R.id.hot_recycler);
        hotRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        hotRecycler.setHasFixedSize(true);
        // With nested scrolling off, the recycler does not scroll by itself inside homeScrollView,
        // whose scroll position drives onScroll.
        hotRecycler.setNestedScrollingEnabled(false);
        hotRefresh.setOnRefreshListener(this);
        // Only pull to refresh is offered; loading more is disabled.
        hotRefresh.setEnableLoadmore(false);
        // Adds a divider half a dp thick in the home_view_line colour.
        hotRecycler.addItemDecoration(new DividerItemDecoration(
                getContext(), 1, DensityUtil.dp2px(0.5f), R.color.home_view_line));

        homeScrollView = (MyScrollView) view.findViewById(R.id.home_scroll_view);
        homeScrollView.setOnScrollListener(this);
        rlHomeTitle = (RelativeLayout) view.findViewById(R.id.rl_home_title);
        httpClient = HttpClientUtils.getInstance();
        state = NENO;
    }
    /**
     * Fetches all ad groups. Success stores the payload and posts 10; a null reply, a code other
     * than 1, a server error or a network error posts 11.
     */
    private void getBanner(){
        HttpClientUtils.getInstance().sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getAllAdv"), new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                Gson gson = new Gson();
                Type jsonType = new TypeToken<BaseObjectBean<AllAdvBaseBean>>(){}.getType();
                BaseObjectBean<AllAdvBaseBean> objectBean = gson.fromJson(response, jsonType);
                if(objectBean==null||objectBean.getCode()!=1){
                    handler.sendEmptyMessage(11);
                    return;
                }
                allAdvBaseBean = objectBean.getData();
                handler.sendEmptyMessage(10);
            }
            @Override
            public void onServerError(final int code){
                handler.sendEmptyMessage(11);
            }
            @Override
            public void onError(final Exception e) {
                handler.sendEmptyMessage(11);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        state = REFRESH;
        getUserBuy();
    }

    @Override
    public void onScroll(int scrollY) {
        float distance = (scrollY / (float) DensityUtil.dp2px(151)) * 255 ;
        if (scrollY > DensityUtil.dp2px(151)) {
            rlHomeTitle.setBackgroundColor(Color.argb(255, 223, 5, 34));
        } else if (scrollY > 0 && scrollY <= DensityUtil.dp2px(151)) {
            rlHomeTitle.setBackgroundColor(Color.argb((int) distance, 223, 5, 34));
        } else {
            rlHomeTitle.setBackgroundColor(Color.argb(0, 223, 5, 34));
        }
    }
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment, where the view work happens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NENO) {
                // Builds and wires a new adapter on the first load, or when none exists yet.
                if (state == NENO || homeAdapter == null) {
                    hotBanner.setLiveContent(sdVideoBean);
                    homeAdapter = new HomeAdapter(getContext(), catesList);
                    homeAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                        @Override
                        public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                            Bundle bundle = new Bundle();
                            // The album id comes from catesList as it is at click time, at the
                            // clicked group and child positions.
                            bundle.putInt("id", catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getId());
                            startActivity(AlbumDetailsActivity.class, bundle);
                        }
                    });
                    homeAdapter.setOnFooterClickListener(new GroupedRecyclerViewAdapter.OnFooterClickListener() {
                        @Override
                        public void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                            // A footer click on group 1 re-rolls the random 近期更新 section from
                            // baseModel, keeps inModel1, and posts NENO so the list is redrawn.
                            if (groupPosition == 1) {
                                inModel2 = homeMiddleArr(baseModel, "近期更新");
                                List<SdGoodsCate> dataList = new ArrayList<>();
                                dataList.add(inModel1);
                                dataList.add(inModel2);
                                catesList = dataList;
                                handler.sendEmptyMessage(NENO);
                            }
                        }
                    });
                    homeAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                        @Override
                        public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder,int groupPosition) {
                            // Header clicks on groups 0 and 1 open HomeHotActivity with a section
                            // title and the classify endpoint.
                            if (groupPosition == 0) {
                                Intent intent = new Intent(getActivity(), HomeHotActivity.class);
                                Bundle bun = new Bundle();
                                bun.putString("titleName", "全部名师讲堂");
                                bun.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?"));
                                intent.putExtras(bun);
                                getActivity().startActivity(intent);
                            } else if (groupPosition == 1) {
                                Intent intent = new Intent(getActivity(), HomeHotActivity.class);
                                Bundle bun = new Bundle();
                                bun.putString("titleName", "全部近期更新");
                                bun.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?"));
                                intent.putExtras(bun);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    hotRecycler.setAdapter(homeAdapter);
                }
                // The refresh path hands the new list to the existing adapter, sets it again on
                // the recycler and ends the refresh indicator.
                if (state == REFRESH) {
                    hotBanner.setLiveContent(sdVideoBean);
                    homeAdapter.setCatesList(catesList);
                    hotRecycler.setAdapter(homeAdapter);
                    hotRefresh.finishRefresh();
                }
            } else if (msg.what == REFRESH) {
                // Album loading failed: the refresh indicator is stopped and a network error toast
                // is shown.
                hotRefresh.finishRefresh();
                toastUtils("网络连接失败，请重试！");
            }
            if(msg.what == 10){
                // Sets MainActivity.tipContent when a conf entry named CURRENCY_NAME is found.
                for(int i = 0;i < allAdvBaseBean.getConf().size();i++){
                    if(allAdvBaseBean.getConf().get(i).getName().equals("CURRENCY_NAME")){
                        MyApplication.tipContent = allAdvBaseBean.getConf().get(i).getName();
                    }
                }
                // Image, title and url lists are filled at the same index, so carousel entry i
                // uses element i of each list.
                ArrayList<String> bannerTitle = new ArrayList<>();
                ArrayList<String> bannerUrl = new ArrayList<>();
                // The MainActivity lists are replaced with new ones on every successful ad load,
                // not appended to.
                MainActivity.homeBenner = new ArrayList<>();
                for(int i = 0;i < allAdvBaseBean.getAdv().getHOME_TOP().size();i++){
                    MainActivity.homeBenner.add(allAdvBaseBean.getAdv().getHOME_TOP().get(i).getAdvContent());
                    bannerTitle.add(allAdvBaseBean.getAdv().getHOME_TOP().get(i).getAdvTitle());
                    bannerUrl.add(allAdvBaseBean.getAdv().getHOME_TOP().get(i).getAdvUrl());
                }

                MainActivity.discoverBenner = new ArrayList<>();
                MainActivity.discoverBennerTitles = new ArrayList<>();
                MainActivity.discoverBennerUrls = new ArrayList<>();
                for(int i = 0;i < allAdvBaseBean.getAdv().getDISCOVER_TOP().size();i++){
                    MainActivity.discoverBenner.add(allAdvBaseBean.getAdv().getDISCOVER_TOP().get(i).getAdvContent());
                    MainActivity.discoverBennerTitles.add(allAdvBaseBean.getAdv().getDISCOVER_TOP().get(i).getAdvTitle());
                    MainActivity.discoverBennerUrls.add(allAdvBaseBean.getAdv().getDISCOVER_TOP().get(i).getAdvUrl());
                }
                MainActivity.listenBenner = new ArrayList<>();
                for(int i = 0;i < allAdvBaseBean.getAdv().getLISTEN_TOP().size();i++){
                    MainActivity.listenBenner.add(allAdvBaseBean.getAdv().getLISTEN_TOP().get(i).getAdvContent());
                }
                FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
                // Only the first four HOME_BOTTOM entries get a slot; with fewer, the remaining
                // slots keep their previous image and listener.
                for(int i = 0;i < allAdvBaseBean.getAdv().getHOME_BOTTOM().size();i++){
                    final String adImageUrl = allAdvBaseBean.getAdv().getHOME_BOTTOM().get(i).getAdvContent();
                    final String title = allAdvBaseBean.getAdv().getHOME_BOTTOM().get(i).getAdvTitle();
                    final String url = allAdvBaseBean.getAdv().getHOME_BOTTOM().get(i).getAdvUrl();
                    if(i == 0){
                        // The image is downloaded synchronously here; a failed download yields
                        // null, getRoundedCornerBitmap passes null through, and the slot is left
                        // without an image.
                        Bitmap bit = returnBitMap(adImageUrl);
                        Bitmap bitmap = getRoundedCornerBitmap(bit);
                        bottomimg1.setImageBitmap(bitmap);
                        bottomimg1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A url shorter than four characters is taken as an album id, so
                                // "57" opens album 57. Text that does not parse, including an
                                // empty string, opens nothing, and anything longer opens
                                // WebViewActivity with the ad title.
                                if(url.length() < 4){
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    startActivity(AlbumDetailsActivity.class, bundle);
                                }else{
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });

                    }else if(1 == i){
                        // Second bottom slot, using the same url rule as the first.
                        Bitmap bit = returnBitMap(adImageUrl);
                        Bitmap bitmap = getRoundedCornerBitmap(bit);
                        bottomimg2.setImageBitmap(bitmap);
                        bottomimg2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(url.length() < 4){
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    startActivity(AlbumDetailsActivity.class, bundle);
                                }else{
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }else if(2 == i){
                        // Third bottom slot, using the same url rule.
                        Bitmap bit = returnBitMap(adImageUrl);
                        Bitmap bitmap = getRoundedCornerBitmap(bit);
                        bottomimg3.setImageBitmap(bitmap);
                        bottomimg3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(url.length() < 4){
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    startActivity(AlbumDetailsActivity.class, bundle);
                                }else{
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }else if(3 == i){
                        // Fourth bottom slot, using the same url rule.
                        Bitmap bit = returnBitMap(adImageUrl);
                        Bitmap bitmap = getRoundedCornerBitmap(bit);
                        bottomimg4.setImageBitmap(bitmap);
                        bottomimg4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(url.length() < 4){
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    startActivity(AlbumDetailsActivity.class, bundle);
                                }else{
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }
                }

                // Only the first three HOME_PPT entries are shown; their images are handed to
                // FinalBitmap rather than downloaded here.
                for(int i = 0;i < allAdvBaseBean.getAdv().getHOME_PPT().size();i++){
                    final String adImageUrl = allAdvBaseBean.getAdv().getHOME_PPT().get(i).getAdvContent();
                    final String title = allAdvBaseBean.getAdv().getHOME_PPT().get(i).getAdvTitle();
                    final String url = allAdvBaseBean.getAdv().getHOME_PPT().get(i).getAdvUrl();
                    if(i == 0){
                        finalBitmap.display(ppt1,adImageUrl);
                        ppt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cut-off here is five characters: a url of up to five
                                // characters, such as "12345", is parsed as an album id, and a
                                // longer one opens WebViewActivity.
                                if(url.length()>5){
                                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getActivity(),AlbumDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                        pptv1.setText(title);
                    }else if(1 == i){
                        finalBitmap.display(ppt2,adImageUrl);
                        ppt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(url.length()>5){
                                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getActivity(),AlbumDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                        pptv2.setText(title);
                    }else if(2 == i){
                        finalBitmap.display(ppt3,adImageUrl);
                        ppt3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(url.length()>5){
                                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("url", url);
                                    getActivity().startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getActivity(),AlbumDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    try {
                                        bundle.putInt("id", Integer.valueOf(url));
                                    } catch (NumberFormatException e) {
                                        return; // not an album id: nothing is opened
                                    }
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                        pptv3.setText(title);
                    }
                }

                // The carousel is configured only after all three lists are filled, then
                // initCarsuelView starts it.
                hotBanner.setNetworkImages(MainActivity.homeBenner);
                hotBanner.setNetworkTitles(bannerTitle);
                hotBanner.setNetworkUrls(bannerUrl);
                hotBanner.initCarsuelView();
            }else if(msg.what == 11){
                // Ad loading failed; only a toast is shown and the ad slots are left unchanged.
                toastUtils("获取轮播图失败！");
            }
        }
    };

    /**
     * Downloads and decodes an image on the calling thread. It returns null for a malformed url,
     * an IO error, or data that BitmapFactory cannot decode.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns a same-sized copy with 15-pixel rounded corners, or null for a null input.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 15f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // The opaque red round rectangle serves only as a mask; its colour does not reach the
        // output.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the mask is opaque, so the corners outside the
        // rounded shape become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;

    }
    /**
     * Like getRoundedCornerBitmap, but the mask and the copied area are fixed at 80 × 140 pixels
     * from the top left. A 200 × 300 input gives a 200 × 300 output with content only in that
     * corner, and the input must not be null.
     */
    public static Bitmap getRoundedCornerBitmap1(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 80, 140);
        final RectF rectF = new RectF(rect);
        final float roundPx = 15f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Handles clicks on the search field by opening SearchActivity; other view ids are ignored.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_search:
                    startActivity(SearchActivity.class);
                    break;

                default:
                    break;
            }
        }
    };

}
