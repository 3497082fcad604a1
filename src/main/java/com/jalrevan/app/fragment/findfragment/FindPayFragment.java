/*
 * Lists paid albums (isFree=0) in a paged, pull-to-refresh list below a banner carousel, sending
 * no token header. getData puts the page in the query and posts message 0 or 1. On 0 the handler
 * uses state to replace or append albumsList in the adapter created empty in initView. Page 1 is
 * fetched on creation, on every hidden-state change and on pull-to-refresh. page rises by one per
 * load-more and falls back if that load fails.
 */
package com.jalrevan.app.fragment.findfragment;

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
import com.jalrevan.app.adapter.FindLeftAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ScrollBanner;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**发现》》》Pay付费界面
 */
public class FindPayFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RefreshLayout findLeftRefresh;
    private ScrollBanner findLeftBanner;
    private RecyclerView findLeftRecycler;
    private HttpClientUtils httpClient;
    private int page;
    private FindLeftAdapter findLeftAdapter;
    /**
     * Items of the last successful reply, written by the network callback and read by the handler;
     * it holds one page, not the whole list.
     */
    private List<SdGoodAlbum> albumsList;
    /**
     * 0 for the first load, else REFRESH or LOADMORE; tells the handler whether to replace or
     * append and which animation to stop.
     */
    private int state = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载页面
        View view = inflater.inflate(R.layout.frame_find_left,container,false);
        // 初始化控件
        initView(view);
        page = 1;
        getData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The hidden flag is not checked, so page 1 is fetched both when the fragment is hidden
        // and when it is shown again, replacing the list.
        super.onHiddenChanged(hidden);
        page = 1;
        state = REFRESH;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        findLeftBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        findLeftBanner.bannerStop();
    }

    private void getData(){
        Map<String,String> params = new HashMap<>();
        params.put("isFree","0");
        params.put("page",String.valueOf(page));
        // Unlike the free list, no header is passed, so this request runs whether or not a user is
        // logged in.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getBestAlbum"),params,new HttpClientUtils.HttpCallbackListener(){
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response,new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1){
                    // A code of 1 is expected to carry a data object, since getData() is
                    // dereferenced directly.
                    albumsList = baseObjectBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int serverError) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void initView(View view) {
        // 刷新上拉功能
        findLeftRefresh = view.findViewById(R.id.find_left_refresh);
        findLeftRefresh.setOnRefreshLoadmoreListener(this); // 使用监听器
        // 获取banner
        findLeftBanner = view.findViewById(R.id.find_left_banner);
        findLeftBanner.setNetworkImages(MainActivity.discoverBenner); // 在MainActivity中存储
        findLeftBanner.setNetworkImagesTitles(MainActivity.discoverBennerTitles);
        findLeftBanner.setNetworkImagesUrls(MainActivity.discoverBennerUrls);
        findLeftBanner.initCarsuelView(getContext());
        // 获取recycler
        findLeftRecycler = view.findViewById(R.id.find_left_recycler);
        findLeftRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        findLeftRecycler.setHasFixedSize(true);
        findLeftRecycler.setNestedScrollingEnabled(false);
        // 是否可以上滑加载
        findLeftRefresh.setEnableLoadmore(true);
        // 获取网络交互
        httpClient = HttpClientUtils.getInstance();
        // 配置适配器
        findLeftAdapter = new FindLeftAdapter(getContext(),null);
        // The adapter starts with a null list and is filled by the first reply, so every later
        // state updates it in place.
        findLeftRecycler.setAdapter(findLeftAdapter);
        page = 1;
    }

    /**
     * 上滑加载
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page = page+1;
        state = LOADMORE;
        getData();
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        state = REFRESH;
        getData();
    }

    /**
     * Message 0 means albumsList holds a fresh page, 1 any failure; runs on the Looper of the
     * thread that created the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                // The first load only fills the list; the load-more flag is not touched here.
                if (state == 0){
                    // 获取数据直接赋值
                    findLeftAdapter.setAlbumList(albumsList);
                }else if (state == REFRESH){
                    // 结束刷新动画
                    findLeftRefresh.finishRefresh();
                    // 刷新数据
                    findLeftAdapter.setAlbumList(albumsList);
                    // A refresh always reopens load-more, even if page 1 held fewer than 10 items;
                    // the next load-more then decides from its own page size.
                    findLeftRefresh.setLoadmoreFinished(false); // 是否关闭了上滑加载
                }else if (state == LOADMORE){
                    // 结束上滑加载更多
                    findLeftRefresh.finishLoadmore();
                    // 加载更多
                    findLeftAdapter.addAlbumList(albumsList); // 只要在后面添加就可以了
                    // 当课程数量小于每页显示的数量的时候，就可以设置成上滑不在加载，反之一直可以加载
                    if (albumsList.size() < 10){
                        // 没有更多了
                        findLeftRefresh.setLoadmoreFinished(true);
                    }else {
                        findLeftRefresh.setLoadmoreFinished(false); // 是否关闭了上滑加载
                    }
                }
            }else if (msg.what == 1){
                // A failed first load (state 0) has no animation to stop and only shows the toast.
                if (state == REFRESH){
                    findLeftRefresh.finishRefresh();
                }else if (state == LOADMORE){
                    findLeftRefresh.finishLoadmore();
                    // Undoes the increment from onLoadmore, e.g. 3 back to 2, so the next pull
                    // retries the same page.
                    page = page-1;
                }
                toastUtils("数据获取失败!");
            }
        }
    };
}
