/*
 * Shows a list of top-level categories and, for the selected one, either a paged list of albums or
 * a group of subcategory tags. getData loads the category tree once when the view is created and
 * fills the album pane with the first category's albums. sendItemClick, sendRefresh and
 * sendLoadmore then fetch album pages for the current cateId. Each network callback only stores
 * its result in a field (classifyData or albumList) and posts a message code to handler, which
 * applies that result to the views, so the field must be set before the message is sent. The page
 * counter and cateId are shared by all three album requests.
 */
package com.jalrevan.app.fragment.homefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumMoreActivity;
import com.jalrevan.app.adapter.ClassifyContentAdapter;
import com.jalrevan.app.adapter.ClassifyTypeAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.BaseDataBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.TagGroup;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the SmartRefreshLayout listener so that pull-down and pull-up gestures on the album
 * list reach onRefresh and onLoadmore.
 */
public class ClassifyFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private RecyclerView classifyType;
    private RefreshLayout classifyContentRefresh;
    private RecyclerView classifyContent;
    private TagGroup classifyContentTaggroup;
    private SmartRefreshLayout srRefresh;
    private LinearLayout llProgressbar;
    private HttpClientUtils httpClient;
    /**
     * Whole category tree from getData; the type adapter and sendItemClick both index its inner
     * data list by the same row position.
     */
    private BaseObjectBean<BaseDataBean> classifyData;
    /**
     * Holds only the most recently fetched page and is overwritten by each request; handler either
     * replaces the adapter's list with it or appends it, depending on the message code.
     */
    private List<SdGoodAlbum> albumList;
    private ClassifyContentAdapter classifyContentAdapter;
    /**
     * Page number last requested for cateId; it is reset to 1 on a category change or refresh and
     * raised by each load-more.
     */
    private int pages;
    /**
     * Stays null until the category tree has loaded, and sendRefresh and sendLoadmore do nothing
     * but stop their indicator while it is null.
     */
    private String cateId;
    /**
     * Subcategories of the last category shown as tags; the tag click listener reads this field at
     * click time.
     */
    private List<SdGoodsCate> catesList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_classify, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        // Both srRefresh and classifyContentRefresh are looked up by the same id, so they are one
        // view seen through two types: one is used for visibility, the other for the refresh API.
        srRefresh = view.findViewById(R.id.classify_content_refresh);
        classifyType = view.findViewById(R.id.classify_type_recycler);
        classifyType.setLayoutManager(new LinearLayoutManager(getContext()));
        classifyType.setHasFixedSize(true);
        classifyContentRefresh = view.findViewById(R.id.classify_content_refresh);
        classifyContentRefresh.setOnRefreshLoadmoreListener(this);
        classifyContent = view.findViewById(R.id.classify_content_recycler);
        classifyContent.setLayoutManager(new LinearLayoutManager(getContext()));
        classifyContent.setHasFixedSize(true);
        classifyContent.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        classifyContentTaggroup = view.findViewById(R.id.classify_content_taggroup);
        llProgressbar = view.findViewById(R.id.ll_progressbar);
        httpClient = HttpClientUtils.getInstance();
        // Pages start at 1 so that the first load-more asks for page 2.
        pages = 1;
    }

    private void getData() {
        llProgressbar.setVisibility(View.VISIBLE);
        // The progress overlay shown here is hidden by handler whatever message code arrives.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeCate"), null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String data) {
                Gson gson = new Gson();
                classifyData = gson.fromJson(data,
                        new TypeToken<BaseObjectBean<BaseDataBean>>() {
                        }.getType());
                if (classifyData != null && classifyData.getCode() == 1) {
                    // Seeds the album pane with the first category, so albumList and cateId are
                    // ready before message 0 builds the content adapter.
                    albumList = classifyData.getData().getData().get(0).getAlbums().getSdGoodAlbum();
                    // The id is turned into a String because it is sent as a request parameter.
                    cateId = "" + classifyData.getData().getData().get(0).getId();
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

    // 0/1: category list, 2/3: category albums, 5/6: refresh, 7/8: load more
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result, success or failure, ends the overlay, including the refresh and
            // load-more results that never showed it.
            llProgressbar.setVisibility(View.GONE);
            if (msg.what == 0) {
                // The adapter is built from the full tree, and a row click passes its position to
                // sendItemClick.
                ClassifyTypeAdapter classifyTypeAdapter = new ClassifyTypeAdapter(getContext(), classifyData);
                classifyType.setAdapter(classifyTypeAdapter);
                classifyTypeAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        sendItemClick(position);
                    }
                });
                classifyContentAdapter = new ClassifyContentAdapter(getContext(), albumList);
                classifyContent.setAdapter(classifyContentAdapter);
                // Load-more is turned on only once a category's albums exist to page through.
                classifyContentRefresh.setEnableLoadmore(true);
            } else if (msg.what == 1) {
                // Adapters are left unset on failure, so both lists stay empty.
                toastUtils("分类列表获取失败");
            }

            if (msg.what == 2) {
                toastUtils("数据获取失败");
            } else if (msg.what == 3) {
                // A new category may have more pages even if the previous one ran out, so the
                // finished flag is cleared before its first page is shown.
                classifyContentRefresh.setLoadmoreFinished(false);
                // Replaces the list rather than appending, because this is page 1 of the newly
                // chosen category.
                classifyContentAdapter.setAlbumList(albumList);
            }

            if (msg.what == 5) {
                classifyContentAdapter.setAlbumList(albumList);
                classifyContentRefresh.finishRefresh();
                classifyContentRefresh.setLoadmoreFinished(false);
            } else if (msg.what == 6) {
                toastUtils("数据刷新失败");
                classifyContentRefresh.finishRefresh();
            }

            if (msg.what == 7) {
                classifyContentRefresh.finishLoadmore();
                // The failed page is asked for again by the next load-more.
                pages--;
                toastUtils("数据加载失败");
            } else if (msg.what == 8) {
                classifyContentRefresh.finishLoadmore();
                classifyContentAdapter.addAlbumList(albumList);
                // A short page is treated as the last one, for example 7 albums on page 3 stops
                // further load-more, while exactly 10 leaves it on and the next request may come
                // back empty.
                if (albumList.size() < 10) {
                    classifyContentRefresh.setLoadmoreFinished(true);
                } else {
                    classifyContentRefresh.setLoadmoreFinished(false);
                }
            }
        }
    };

    private void sendItemClick(int position) {
        // A null subcategory list marks a category whose albums are listed directly; a non-null
        // one switches the pane to tags.
        List<SdGoodsCate> cateList = classifyData.getData().getData().get(position).getCates();
        if (cateList == null) {
            llProgressbar.setVisibility(View.VISIBLE);
            srRefresh.setVisibility(View.VISIBLE);
            classifyContent.setVisibility(View.VISIBLE);
            classifyContentTaggroup.setVisibility(View.GONE);
            // The page counter is reset before the request so that later load-more calls continue
            // from page 1 of this category.
            pages = 1;
            Map<String, String> paramMap = new HashMap<>();
            // cateId is switched as soon as the item is clicked, so a refresh or load-more made
            // before the response already uses the new category.
            cateId = "" + classifyData.getData().getData().get(position).getId();
            paramMap.put("cateId", cateId);
            paramMap.put("orderType", "4");
            paramMap.put("page", String.valueOf(pages));
            paramMap.put("group", "user");
            // Uses the same parameters as sendRefresh and sendLoadmore; only the page value
            // differs between them.
            httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getCateAlbum"), paramMap, new HttpClientUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String data) {
                    Gson gson = new Gson();
                    BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.
                            fromJson(data, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                            }.getType());
                    if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                        albumList = baseObjectBean.getData().getSdGoodAlbum();
                        handler.sendEmptyMessage(3);
                    } else {
                        // On failure albumList and the adapter keep the previous category's
                        // albums.
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onServerError(int code) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError(Exception e) {
                    handler.sendEmptyMessage(2);
                }
            });
        } else {
            // The album list and its refresh container are hidden, so pull gestures cannot fire
            // while tags are shown.
            srRefresh.setVisibility(View.GONE);
            classifyContent.setVisibility(View.GONE);
            classifyContentTaggroup.setVisibility(View.VISIBLE);
            catesList = classifyData.getData().getData().get(position).getCates();
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < catesList.size(); i++) {
                tags.add(catesList.get(i).getName());
            }
            classifyContentTaggroup.setTags(tags);
            classifyContentTaggroup.setOnTagItemClickListener(new TagGroup.OnTagItemClickListener() {
                @Override
                public void onTagItemClick(String tag, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putString("albumName", catesList.get(position).getName());
                    // AlbumMoreActivity receives the chosen subcategory's name and id under these
                    // keys.
                    bundle.putInt("albumId",catesList.get(position).getId() );
                    startActivity(AlbumMoreActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        sendLoadmore();
    }

    private void sendLoadmore() {
        // Before getData succeeds there is no category to page, so the indicator is stopped here
        // or it would keep spinning.
        if (cateId == null) {
            classifyContentRefresh.finishLoadmore();
            return;
        }
        // The counter is raised before the request; for example, with pages at 2 this asks for
        // page 3, and a failure (message 7) lowers it back to 2.
        pages++;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cateId", cateId);
        paramMap.put("orderType", "4");
        paramMap.put("page", String.valueOf(pages));
        paramMap.put("group", "user");
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getCateAlbum"), paramMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String data) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.
                        fromJson(data, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumList = baseObjectBean.getData().getSdGoodAlbum();
                    // Message 8 appends albumList to the adapter and decides from its size whether
                    // more pages remain.
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onServerError(int code) {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(7);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        sendRefresh();
    }

    private void sendRefresh() {
        // Same guard as load-more: with no category chosen there is nothing to reload.
        if (cateId == null) {
            classifyContentRefresh.finishRefresh();
            return;
        }
        // Refresh starts the category over, so a later load-more asks for page 2 again.
        pages = 1;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cateId", cateId);
        paramMap.put("orderType", "4");
        paramMap.put("page", "1");
        paramMap.put("group", "user");
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getCateAlbum"), paramMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String data) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.
                        fromJson(data, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumList = baseObjectBean.getData().getSdGoodAlbum();
                    // Message 5 replaces the list and clears the finished flag, so load-more works
                    // again after a category had run out.
                    handler.sendEmptyMessage(5);
                } else {
                    // A failed refresh keeps the albums already shown and only stops the
                    // indicator.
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
