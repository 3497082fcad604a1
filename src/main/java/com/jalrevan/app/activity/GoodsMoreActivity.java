/*
 * Shows the goods of one album as a list. onCreate reads the album id and name from the launching
 * intent, shows a progress view and requests page 1 of that album's goods over HTTP. The response
 * callback parses the JSON, stores the page info and goods in fields, and posts message 0 on
 * success or 1 on failure to the handler, which builds the adapter. Tapping an item opens
 * AlbumGoodsActivity with navigation extras and starts AudioServer with ACTION_PLAY and the
 * adapter's list. The refresh and load-more callbacks only update the refresh layout's indicators
 * and load-more flag.
 */
package com.jalrevan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.GoodsAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoodPage;
import com.jalrevan.app.model.SdGoods;
import com.jalrevan.app.server.AudioServer;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑要点页面
 */

public class GoodsMoreActivity extends BaseActivity implements OnRefreshLoadmoreListener{
    private ImageView imgGoodsMoreBack;
    private TextView txtGoodsNameTitle;
    private RecyclerView goodsMoreRecycler;
    private RefreshLayout goodsMoreRefresh;
    private GoodsAdapter goodsAdapter;
    /**
     * Page metadata from the latest successful response; the item click reads its total size to
     * decide whether to send nextOver.
     */
    private SdGoodPage pages;
    private List<SdGood> sdGoodList;
    private HttpClientUtils httpClient;
    private int albumId;
    private int page;
    /**
     * Chooses which success branch the handler runs: 0 for the first load, REFRESH to replace the
     * list, LOADMORE to append to it.
     */
    private int state = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    private LinearLayout llProgressbar;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_more);
        initView();
        // The progress view is hidden by the handler's first-load success branch.
        llProgressbar.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Sends albumId and page as GET parameters; the callback does no view work and only stores
     * results in fields and posts a message, so all UI changes happen in the handler.
     */
    private void getData(){
        Log.e("logmore",String.valueOf(albumId));
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("page", String.valueOf(page));
        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getGoodsByAlbumId"), params,
                new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type, so Gson knows to parse the data
                // field as SdGoods.
                BaseObjectBean<SdGoods> baseObjectBean = gson.fromJson(response,
                        new TypeToken<BaseObjectBean<SdGoods>>() {
                        }.getType());
                if (baseObjectBean != null) {
                    // Only code 1 counts as success; any other code, a null parse result, a server
                    // error or an exception all become message 1 and the same failure toast.
                    if (baseObjectBean.getCode() == 1) {
                        Log.e("logmore1",""+response);
                        pages = baseObjectBean.getData().getPage();
                        sdGoodList = baseObjectBean.getData().getSdGoods();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(final int responseCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Message 0 means the fetched page is ready in pages and sdGoodList; message 1 means the
     * request failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // First load: the adapter is created here, so the REFRESH and LOADMORE branches
                // depend on this branch having run first.
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    goodsAdapter = new GoodsAdapter(GoodsMoreActivity.this, sdGoodList);
                    goodsAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent();
                            intent.putExtra("albumId", albumId);
                            // The position indexes sdGoodList, the list from the latest response;
                            // seekMax multiplies the good's length by 1000, e.g. 90 becomes 90000.
                            intent.putExtra("goodId", sdGoodList.get(position).getId());
                            intent.putExtra("position", position);
                            intent.putExtra("index", position + "");
                            intent.putExtra("seekMax", sdGoodList.get(position).getTimeLenght() * 1000);
                            // Marks the first item so the opened screen knows it has no previous
                            // item.
                            if (position == 0) {
                                intent.putExtra("prevOver", true);
                            }
                            // nextOver is sent only when the total is under 10 and the tapped item
                            // is the last in the list, e.g. total 7 and position 6 of 7 items;
                            // with a total of 12 it is never sent.
                            if (pages.getTotalSize() < 10 && position == sdGoodList.size() -1) {
                                intent.putExtra("nextOver", true);
                            }
                            startAnimationActivity(AlbumGoodsActivity.class, intent,
                                    R.anim.push_bottom_in, R.anim.fake_anim);
                            // The adapter's whole list goes to the service as a Serializable in a
                            // Bundle together with the tapped position; the cast throws at runtime
                            // if the returned list type is not Serializable.
                            Intent playIntent = new Intent(GoodsMoreActivity.this, AudioServer.class);
                            playIntent.setAction("ACTION_PLAY");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goodList", (Serializable)goodsAdapter.getGoodList());
                            bundle.putInt("position", position);
                            playIntent.putExtras(bundle);
                            startService(playIntent);
                        }
                    });
                    goodsMoreRecycler.setAdapter(goodsAdapter);
                } else if (state == REFRESH) {
                    // Refresh replaces the adapter's list and re-enables load-more.
                    goodsAdapter.setGoodList(sdGoodList);
                    goodsMoreRefresh.finishRefresh();
                    goodsMoreRefresh.setLoadmoreFinished(false);
                } else if (state == LOADMORE) {
                    goodsAdapter.addGoodList(sdGoodList);
                    goodsMoreRefresh.finishLoadmore();
                    // Load-more appends the batch; fewer than 40 items marks the end, e.g. 25
                    // items stops further loading while 40 keeps it on.
                    if (sdGoodList.size() < 40) {
                        goodsMoreRefresh.setLoadmoreFinished(true);
                    } else {
                        goodsMoreRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 1) {
                toastShort("数据获取失败！");
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_goods_more_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The launching intent must carry extras, since getExtras is used without a null check;
     * albumId defaults to 0 and the title to an empty string. onCreate calls this before getData
     * because getData needs httpClient and page set here.
     */
    private void initView() {
        Bundle bundle = getIntent().getExtras();
        albumId = bundle.getInt("albumId", 0);
        String albumName = bundle.getString("albumName", "");
        imgGoodsMoreBack = findViewById(R.id.img_goods_more_back);
        imgGoodsMoreBack.setOnClickListener(onClickListener);
        txtGoodsNameTitle = findViewById(R.id.txt_goods_name_title);
        txtGoodsNameTitle.setText(albumName);
        goodsMoreRefresh = findViewById(R.id.goods_more_refresh);
        goodsMoreRefresh.setOnRefreshLoadmoreListener(this);
        goodsMoreRecycler = findViewById(R.id.goods_more_recycler);
        goodsMoreRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsMoreRecycler.setHasFixedSize(true);
        goodsMoreRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        llProgressbar = findViewById(R.id.ll_progressbar);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes before passing them on.
        Log.d("ljr", "requestCode:"+requestCode+",resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        goodsMoreRefresh.finishLoadmore();
        goodsMoreRefresh.setLoadmoreFinished(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Closes the refresh indicator and re-enables load-more; the list is not fetched again.
        goodsMoreRefresh.finishRefresh();
        goodsMoreRefresh.setLoadmoreFinished(false);
    }
}
