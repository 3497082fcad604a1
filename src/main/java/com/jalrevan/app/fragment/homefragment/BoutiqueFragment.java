/*
 * Loads a category list from the server and shows it in a vertical list under an image banner,
 * with pull-to-refresh. The first load and a pull send the same request through two separate
 * methods: getData posts code 0 or 1, and onRefresh posts code 5 or 6. Both callbacks parse the
 * JSON with Gson into catesList and leave all view work to handler. The banner's images are set
 * when the view is built and again whenever the page becomes visible, and the banner runs only
 * between onResume and onPause.
 */
package com.jalrevan.app.fragment.homefragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.adapter.BoutiqueAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseDataBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ScrollBanner;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class BoutiqueFragment extends BaseFragment implements OnRefreshListener {

    private RefreshLayout boutiqueRefresh;
    private RecyclerView boutiqueRecycler;
    private ScrollBanner boutiqueBanner;

    /**
     * Shared by both network callbacks and handler; each message shows whichever list was stored
     * last.
     */
    private List<SdGoodsCate> catesList;

    private HttpClientUtils httpClient;

    private BoutiqueAdapter boutiqueAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_boutique, container, false);
        initView(view);
        // initView must come first, since it assigns httpClient, which getData uses.
        getData();
        return view;
    }

    private void getData() {
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeAlbumByBest"), null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String result) {
                Gson gson = new Gson();
                BaseObjectBean<BaseDataBean> baseObjectBean = gson.fromJson(result, new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());
                // Success needs a non-null parse result with code 1; anything else, including a
                // server error or an exception, posts code 1.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    //数据获取成功并解析
                    catesList = baseObjectBean.getData().getData();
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 1 answer the first load and leave the refresh layout alone, since no
            // pull is in progress; codes 5 and 6 answer a pull and always call finishRefresh.
            if (msg.what == 0) {
                //获取数据成功
                boutiqueAdapter = new BoutiqueAdapter(getContext(), catesList);
                boutiqueRecycler.setAdapter(boutiqueAdapter);
            } else if (msg.what == 1) {
                //获取数据失败
                toastUtils("数据获取失败！");
            }

            // Code 5 reuses the adapter from an earlier load and only updates its list through
            // setCatesList; it creates one only if none exists yet, and either way sets it on the
            // list again.
            if (msg.what == 5) {
                if (boutiqueAdapter == null) {
                    boutiqueAdapter = new BoutiqueAdapter(getContext(), catesList);
                } else {
                    boutiqueAdapter.setCatesList(catesList);
                }
                boutiqueRecycler.setAdapter(boutiqueAdapter);
                boutiqueRefresh.finishRefresh();
            } else if (msg.what == 6) {
                toastUtils("刷新数据失败");
                boutiqueRefresh.finishRefresh();
            }
        }
    };


    private void initView(View view) {
        boutiqueRefresh = (RefreshLayout) view.findViewById(R.id.boutique_refresh);
        boutiqueRecycler = (RecyclerView) view.findViewById(R.id.boutique_recycler);
        boutiqueBanner = (ScrollBanner) view.findViewById(R.id.boutique_banner);
        boutiqueBanner.setNetworkImages(MainActivity.homeBenner);
        boutiqueBanner.initCarsuelView(getContext());
        boutiqueRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        boutiqueRecycler.setHasFixedSize(true);
        boutiqueRecycler.setNestedScrollingEnabled(false);
        // With load-more disabled, only a pull-down reaches onRefresh through the listener set
        // below.
        boutiqueRefresh.setEnableLoadmore(false);
        boutiqueRecycler.addItemDecoration(new DividerItemDecoration(getContext(), 1, DensityUtil.dp2px(5), R.color.home_view_line));

        boutiqueRefresh.setOnRefreshListener(this);
        httpClient = HttpClientUtils.getInstance();
    }

    /**
     * The home pager builds this page beside the home page, before the home ads have loaded, so the
     * banner reads MainActivity.homeBenner again whenever the page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, while boutiqueBanner is still
        // null; the check skips the banner until initView has set it up.
        if (isVisibleToUser && boutiqueBanner != null) {
            boutiqueBanner.setNetworkImages(MainActivity.homeBenner);
            boutiqueBanner.initCarsuelView(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with bannerStop in onPause, so the banner runs only while the fragment is
        // resumed.
        boutiqueBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        boutiqueBanner.bannerStop();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Sends the same request as getData but answers with its own codes, 5 on success and 6 on
        // failure, so handler can tell a pull apart from the first load.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeAlbumByBest"), null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String result) {
                Gson gson = new Gson();
                BaseObjectBean<BaseDataBean> baseObjectBean = gson.fromJson(result, new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());
                // For example, a response with code 1 stores its data list and posts 5, which
                // fills the list and ends the refresh; a response with code 0, or a null parse
                // result, posts 6, which shows a toast and ends the refresh.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    //数据获取成功并解析
                    catesList = baseObjectBean.getData().getData();
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onServerError(int code) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }
}
