/*
 * Shows the logged-in user's free orders (isFree=1) in a paged, pull-to-refresh list below a
 * banner carousel, with an empty-state panel holding a login button. Requests are sent only when a
 * token is stored, and the token travels in a request header. getData's callbacks post a code to
 * the handler. The handler then creates, replaces or appends the adapter's list according to state
 * and stops the matching animation. page, state and sdUserOrders are shared between the request
 * side and the handler, which reads them when the reply arrives.
 */
package com.jalrevan.app.fragment.findfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.adapter.FindRightAdapter;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdUserOrders;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ScrollBanner;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**发现》》》Gratis免费界面
 */
public class FindGratisFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RefreshLayout findRightRefresh;
    private ScrollBanner findRightBanner;
    private RecyclerView findRightRecycler;
    private SharedPreferences spLogin;/*存储token*/
    private HttpClientUtils httpClient;
    private String toKen;
    /**
     * 1-based page number sent with each request; set to 1 on create, resume and refresh, raised
     * by one on load-more and lowered again if that load fails.
     */
    private int page;
    private LinearLayout lllectureleft;
    private Button button;
    private SdUserOrders sdUserOrders;
    private FindRightAdapter findRightAdapter;
    /**
     * Which action the next reply belongs to: 0 for the load made on create or resume, else
     * REFRESH or LOADMORE; read when the reply arrives, not when the request is sent.
     */
    private int state = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.frame_find_right,container,false);
        initView(view);
        // initView has just read the token, so only a logged-in user gets a request here;
        // onResume, which follows, asks for page 1 again with state 0.
        if (!TextUtils.isEmpty(toKen)){
            page = 1;
            getData();
        }
        return view;
    }

    private void getData() {
        Map<String,String> params = new HashMap<>();
        params.put("isFree","1");
        params.put("page",String.valueOf(page));
        Map<String,String> head = new HashMap<>();
        head.put("API_KEY_ADL",toKen);
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getUserOrder"),params,head,new HttpClientUtils.HttpCallbackListener(){
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserOrders> baseObjectBean = gson.fromJson(response,new TypeToken<BaseObjectBean<SdUserOrders>>(){}.getType());
                // Only code 1 counts as success and its data is parked in sdUserOrders for the
                // handler; any other code or a null parse result becomes message 1.
                if (baseObjectBean != null && baseObjectBean.getCode() ==1){
                    sdUserOrders = baseObjectBean.getData();
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int serverError) {
                // HTTP 403 is taken as an expired login (message 2), which brings up the login
                // button; every other server status is a plain failure.
                if (serverError == HttpURLConnection.HTTP_FORBIDDEN){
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
    public void onResume() {
        super.onResume();
        findRightBanner.bannerStart();
        // The token is read again on each resume, so a login made elsewhere takes effect here;
        // page and state are reset so the reply replaces the list rather than appending.
        toKen = getActivity().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).getString("token",null);
        if (!TextUtils.isEmpty(toKen)){
            page = 1;
            state = 0;
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        findRightBanner.bannerStop();
    }

    private void initView(View view) {
        findRightRefresh = view.findViewById(R.id.find_right_refresh);
        findRightRefresh.setOnRefreshLoadmoreListener(this); // 使用接口
        // 获取banner
        findRightBanner = view.findViewById(R.id.find_right_banner);
        // Banner images come from a static field on MainActivity, read when the view is built.
        findRightBanner.setNetworkImages(MainActivity.discoverBenner);
        findRightBanner.initCarsuelView(getContext());
        // 获取recycler
        findRightRecycler = view.findViewById(R.id.find_right_recycler);
        findRightRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        findRightRecycler.setHasFixedSize(true);
        findRightRecycler.setNestedScrollingEnabled(false);
        // 是否可以上滑加载
        findRightRefresh.setEnableLoadmore(true);
        // 获取网络交互
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        // 获取SharedPreferences 里面的token
        spLogin = getActivity().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        toKen = spLogin.getString("token",null);
        lllectureleft = view.findViewById(R.id.ll_lecture_left);
        button = view.findViewById(R.id.btn_lecture_left);
        // 设置监听
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 立刻登陆
                startActivity(LoginActivity.class);
            }
        });

    }

    /**
     * 上滑加载
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Moves to the next page before the request; finishFailedLoad lowers it again on failure,
        // e.g. 2 to 3 and back to 2.
        page = page+1;
        state = LOADMORE;
        if (!TextUtils.isEmpty(toKen)){
            getData();
        }
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        state = REFRESH;
        if (!TextUtils.isEmpty(toKen)){
            getData();
        }
    }

    /**
     * Runs on the Looper of the thread that created the fragment; callbacks pass only a code (0
     * success, 1 failure, 2 HTTP 403) and the data travels through sdUserOrders.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                // Initial or resume load: a new adapter replaces any old one, so the list shows
                // exactly this page.
                if (state == 0){
                    // 获取数据直接赋值
                    findRightAdapter = new FindRightAdapter(getContext(),sdUserOrders.getSdUserOrder());
                    findRightRecycler.setAdapter(findRightAdapter);
                    // Pages are taken to hold 10 items, so a totalSize of 10 or less fits on page
                    // 1 and closes load-more; e.g. totalSize 25 keeps it open.
                    if (sdUserOrders.getPage().getTotalSize() <= 10){
                        findRightRefresh.setLoadmoreFinished(true);
                    }else {
                        findRightRefresh.setLoadmoreFinished(false); // 是否关闭了上滑加载
                    }
                    // 没有课程时显示提示
                    if (sdUserOrders.getSdUserOrder().size() == 0){
                        lllectureleft.setVisibility(View.VISIBLE);
                        if (toKen==null){
                            button.setVisibility(View.VISIBLE);
                        }else {
                            button.setVisibility(View.GONE);
                        }
                    }else {
                        lllectureleft.setVisibility(View.GONE);
                    }
                }else if (state == REFRESH){
                    // 结束刷新动画
                    findRightRefresh.finishRefresh();
                    // 刷新数据
                    if (findRightAdapter == null) {
                        // A refresh can arrive before any adapter exists, e.g. after a failed
                        // first load; one is created then, otherwise its list is replaced.
                        findRightAdapter = new FindRightAdapter(getContext(),sdUserOrders.getSdUserOrder());
                        findRightRecycler.setAdapter(findRightAdapter);
                    } else {
                        findRightAdapter.setAlbumList(sdUserOrders.getSdUserOrder());
                    }
                    if (sdUserOrders.getPage().getTotalSize() <= 10){
                        findRightRefresh.setLoadmoreFinished(true);
                    }else {
                        findRightRefresh.setLoadmoreFinished(false); // 是否关闭了上滑加载
                    }
                    // 没有课程时显示提示
                    if (sdUserOrders.getSdUserOrder().size() == 0){
                        lllectureleft.setVisibility(View.VISIBLE);
                        if (toKen==null){
                            button.setVisibility(View.VISIBLE);
                        }
                    }else {
                        lllectureleft.setVisibility(View.GONE);
                    }
                }else if (state == LOADMORE){
                    // 结束上滑加载更多
                    findRightRefresh.finishLoadmore();
                    // 加载更多
                    if (findRightAdapter == null) {
                        findRightAdapter = new FindRightAdapter(getContext(),sdUserOrders.getSdUserOrder());
                        findRightRecycler.setAdapter(findRightAdapter);
                    } else {
                        findRightAdapter.addAlbumList(sdUserOrders.getSdUserOrder());
                    }
                    // Here the size of the returned page decides, not totalSize: fewer than 10
                    // items marks the last page; e.g. with totalSize 25, page 3 returns 5 items
                    // and closes load-more.
                    if (sdUserOrders.getSdUserOrder().size() < 10){
                        // 没有更多了
                        findRightRefresh.setLoadmoreFinished(true);
                    }else {
                        findRightRefresh.setLoadmoreFinished(false); // 是否关闭了上滑加载
                    }
                }
            }else if (msg.what == 1){
                // The list already shown is kept; only the animation and page are restored before
                // the toast.
                finishFailedLoad();
                toastUtils("数据获取失败!");
            }else if (msg.what == 2){
                // On an expired login the panel with the login button is shown, while any list
                // already in the adapter is left as it is.
                finishFailedLoad();
                // 登录过期,重新登录
                lllectureleft.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 请求失败: 结束刷新或上滑加载, 上滑加载失败时页数退回
     */
    private void finishFailedLoad() {
        // State 0 (create or resume load) has no animation running, so nothing is finished then.
        if (state == REFRESH){
            findRightRefresh.finishRefresh();
        }else if (state == LOADMORE){
            findRightRefresh.finishLoadmore();
            // Undoes the increment from onLoadmore so the next pull asks for the same page again.
            page = page-1;
        }
    }
}
