/*
 * Loads a list of category entries from the server and shows it in a vertical list under an image
 * banner, with pull-to-refresh. getData sends the request; its callback parses the JSON with Gson,
 * stores the result in catesList and posts a message code to handler. The handler updates the
 * views and ends the refresh animation. The state field tells the callback whether the load came
 * from building the view or from a pull, which picks code 0 or code 5. The banner is started on
 * each resume and stopped on each pause.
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
import com.jalrevan.app.adapter.AudioAdapter;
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

public class AudioFragment extends BaseFragment implements OnRefreshListener{


    private RefreshLayout audioRefresh;
    private RecyclerView audioRecycler;
    private ScrollBanner audioBanner;

    /**
     * Written by the network callback and read later by handler, so a message always shows
     * whichever list was stored last.
     */
    private List<SdGoodsCate> catesList;

    private HttpClientUtils httpClient;

    private AudioAdapter audioAdapter;

    /**
     * Holds none for the first load and refresh after any pull; nothing sets it back to none, so
     * every load after the first pull ends with code 5.
     */
    private int state;
    /**
     * refresh and none are only compared against state and are never reassigned.
     */
    private int refresh=1;
    private int none=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_audio, container, false);
        // initView must run before getData, because it assigns httpClient and sets state, and
        // getData and its callback both read these.
        initView(view);
        getData();
        return view;
    }

    private void getData(){
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeAlbumByVoice"), null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String result) {
                Gson gson=new Gson();
                // The anonymous TypeToken keeps the generic arguments, so Gson builds
                // BaseObjectBean<BaseDataBean> instead of untyped maps.
                BaseObjectBean<BaseDataBean> baseObjectBean=gson.fromJson(result,new TypeToken<BaseObjectBean<BaseDataBean>>(){}.getType());
                // Only a non-null result with code 1 counts as success; any other case, like a
                // server error or an exception, posts code 1.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    catesList = baseObjectBean.getData().getData();
                    // For example, on the first load state is 0, which equals none, so code 0
                    // builds a new adapter; after a pull state is 1, which gives code 5.
                    if (state == none) {
                        handler.sendEmptyMessage(0);
                    } else if (state == refresh) {
                        handler.sendEmptyMessage(5);
                    }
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
            if (msg.what == 0) {
                //获取数据成功
                audioAdapter = new AudioAdapter(getContext(), catesList);
                audioRecycler.setAdapter(audioAdapter);
                audioRefresh.finishRefresh();
            } else if (msg.what == 1) {
                //获取数据失败
                toastUtils("数据获取失败！");
                audioRefresh.finishRefresh();
            }

            // Code 5 keeps the existing adapter and only swaps in the new list; it creates an
            // adapter only when no earlier load succeeded.
            if(msg.what==5){
                if (audioAdapter == null) {
                    audioAdapter = new AudioAdapter(getContext(), catesList);
                    audioRecycler.setAdapter(audioAdapter);
                } else {
                    audioAdapter.setCatesList(catesList);
                }
                audioRefresh.finishRefresh();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        audioBanner.bannerStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        audioBanner.bannerStop();

    }

    private void initView(View view) {

        audioRefresh = (RefreshLayout) view.findViewById(R.id.audio_refresh);
        audioRecycler = (RecyclerView) view.findViewById(R.id.audio_recycler);
        audioRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        audioRecycler.setHasFixedSize(true);
        audioRecycler.setNestedScrollingEnabled(false);
        audioRefresh.setEnableLoadmore(false);

        audioBanner = (ScrollBanner) view.findViewById(R.id.audio_banner);
        // The banner takes the images held in MainActivity.homeBenner at the moment the view is
        // built; nothing else in this class sets them again.
        audioBanner.setNetworkImages(MainActivity.homeBenner);
        audioBanner.initCarsuelView(getContext());
        audioRecycler.addItemDecoration(new DividerItemDecoration(getContext(),1,DensityUtil.dp2px(5),R.color.home_view_line));


        // Load-more is turned off above, so the pull-down gesture is the only thing that reaches
        // onRefresh.
        audioRefresh.setOnRefreshListener(this);
        httpClient=HttpClientUtils.getInstance();
        state=none;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // state must change before getData so the callback answers with code 5.
        state=refresh;
        getData();
    }
}
