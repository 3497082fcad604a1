/*
 * Search screen that shows a local history of keywords and a server-supplied list of hot keywords,
 * then fetches paged album results for a chosen keyword into a RecyclerView. Tapping a tag,
 * pressing Enter or tapping the search text all lead to onSearchButton, which validates the input
 * and calls getSearchResult. The refresh and load-more gestures also call getSearchResult after
 * adjusting page and state. Network callbacks store their data in fields (hotTags, albumList) and
 * post a message code to the handler, which updates the views. The state field decides whether
 * results build a new adapter, replace its list or append to it, and page is stepped back if a
 * load-more fails.
 */
package com.jalrevan.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.db.SearchHistoryDAOImpl;
import com.jalrevan.app.model.BaseKeywordBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.TagGroup;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private TagGroup historyTagGroup;
    private RelativeLayout rlSearchHistory;
    private FreeAndChargeListAdapter searchResultAdapter;
    private TagGroup hotTagGroup;
    private SearchHistoryDAOImpl searchDB;
    /**
     * History keywords currently shown, in the reversed order set by setData; the clear-history
     * dialog empties this same list in place.
     */
    private List<String> tagsList;
    private List<String> hotTags;
    private TextView txtSearch;
    private TextView txtSearchEmpty;
    private EditText edtSearch;
    private HttpClientUtils httpClient;
    private LinearLayout llProgressbar;
    /**
     * Read by the handler to choose how results are applied: 0 builds a new adapter, REFRESH
     * replaces the adapter's list, LOADMORE appends. It starts at 0 and is changed only by
     * onRefresh, onLoadmore and onSearchButton.
     */
    private int state = 0; //0:search 1:refresh 2:loadmore
    private final int REFRESH = 1; //下拉刷新
    private final int LOADMORE = 2; //上拉加载
    /**
     * One-based page number sent with each request; set to 1 by a new search or a refresh, raised
     * by load-more and lowered again if that load fails.
     */
    private int page;
    private RecyclerView searchResultRecycler;
    private ImageView imgSearchBack;
    private View incSearchResult;
    private View noSearchResults;
    private String keyWords;
    /**
     * Page of results last received; the network callback writes it before posting message 5 and
     * the handler reads it. Null or empty means the page had no albums.
     */
    private List<SdGoodAlbum> albumList;
    private ScrollView searchScroll;
    private RefreshLayout searchResultRefresh;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run first because it obtains httpClient, which setHotData uses; searchDB
        // must exist before setData reads the history.
        initView();
        searchDB = new SearchHistoryDAOImpl(this);
        setHotData();
        setData();
    }

    private void setHotData() {
        // Requests the hot keywords with no parameters. The callback only fills hotTags and posts
        // 0 on success, or 1 on any failure, and leaves all view changes to the handler.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getSearchKeyword"), null, new HttpClientUtils.HttpCallbackListener() {
            public void onFinish(String response) {
                BaseObjectBean bean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<BaseKeywordBean>>() {
                }.getType());
                // Code 1 marks success; a successful reply without a keyword list still posts 0,
                // which shows an empty hot tag group.
                if (bean != null && bean.getCode() == 1) {
                    hotTags = new ArrayList<>();
                    if (bean.getData() != null && ((BaseKeywordBean) bean.getData()).getData() != null && ((BaseKeywordBean) bean.getData()).getData().size() != 0) {
                        for (int i = 0; i < ((BaseKeywordBean) bean.getData()).getData().size(); i++) {
                            hotTags.add(((BaseKeywordBean) bean.getData()).getData().get(i).getKeyword());
                        }
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int errorCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void setData() {
        tagsList = searchDB.getAllData();
        // The DAO's list is reversed in place before it reaches the tag group, so tags appear in
        // the opposite of the DAO's order.
        Collections.reverse(tagsList);
        historyTagGroup.setTags(tagsList);
        // The history section is hidden when there are no keywords and shown otherwise.
        if (tagsList == null || tagsList.size() == 0) {
            rlSearchHistory.setVisibility(View.GONE);
        } else {
            rlSearchHistory.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        imgSearchBack = (ImageView) findViewById(R.id.img_search_back);
        imgSearchBack.setOnClickListener(onClickListener);
        historyTagGroup = (TagGroup) findViewById(R.id.history_tag_group);
        hotTagGroup = (TagGroup) findViewById(R.id.hot_tag_group);
        txtSearch = (TextView) findViewById(R.id.txt_search);
        txtSearchEmpty = (TextView) findViewById(R.id.txt_search_empty);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        rlSearchHistory = findViewById(R.id.serach);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor reappears on tap; onSearchButton hides it again.
                edtSearch.setCursorVisible(true);
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the field switches back from the result views to the history/hot scroll
                // view; typing text by itself never starts a search.
                if (edtSearch.getText().toString().isEmpty()) {
                    searchScroll.setVisibility(View.VISIBLE);
                    incSearchResult.setVisibility(View.GONE);
                    noSearchResults.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtSearch.setOnClickListener(onClickListener);
        txtSearchEmpty.setOnClickListener(onClickListener);
        searchScroll = findViewById(R.id.search_scroll);
        llProgressbar = findViewById(R.id.ll_progressbar);
        searchResultRefresh = findViewById(R.id.search_result_refresh);
        searchResultRefresh.setOnRefreshLoadmoreListener(this);
        searchResultRecycler = findViewById(R.id.search_result_recycler);
        searchResultRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        searchResultRecycler.setHasFixedSize(true);
        historyTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {

            @Override
            public void onTagClick(String tag) {
                // The tapped tag becomes the field text and is searched at once, exactly as if it
                // had been typed.
                edtSearch.setText(tag);
                onSearchButton();
            }

        });
        hotTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {

            @Override
            public void onTagClick(String tag) {
                edtSearch.setText(tag);
                onSearchButton();
            }

        });
        edtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, and returning true consumes it so
                // the field does not handle the key itself; key-up and other keys fall through.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onSearchButton();
                    return true;
                }
                return false;
            }
        });
        incSearchResult = findViewById(R.id.inc_search_result);
        noSearchResults = findViewById(R.id.no_search_results);
        // httpClient is taken from the shared instance here, so any network call must come after
        // initView.
        httpClient = HttpClientUtils.getInstance();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_search_back:
                    finish();
                    break;
                case R.id.txt_search:
                    onSearchButton();
                    break;
                case R.id.txt_search_empty:
                    // Nothing happens when the history is already empty; otherwise the dialog's
                    // positive button clears the database, the in-memory list and the shown tags
                    // together.
                    if (tagsList.size() <= 0) {
                        return;
                    } else {
                        new AlertDialog.Builder(SearchActivity.this)
                                .setTitle("清空")
                                .setMessage("是否清空历史记录")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchDB.deleteAllData();
                                        tagsList.clear();
                                        historyTagGroup.setTags(tagsList);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    break;
            }
        }
    };

    private void onSearchButton() {
        // The keyboard is hidden before the empty check, so tapping search with no text still
        // dismisses it.
        if (getSystemService(INPUT_METHOD_SERVICE) != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        edtSearch.setCursorVisible(false);
        if (edtSearch.getText().toString().isEmpty()) {
            return;
        }
        // Input is rejected unless CommonUtils.stringFilter returns it unchanged.
        if (!edtSearch.getText().toString().equals(CommonUtils.stringFilter(edtSearch.getText().toString()))) {
            toastShort("不能输入非法字符！");
            return;
        }
        keyWords = edtSearch.getText().toString();
        page = 1;
        // A new search always starts at page 1. A state left at LOADMORE becomes REFRESH so the
        // handler replaces the current list instead of appending to it, while a state of 0 stays 0
        // and builds a fresh adapter.
        if (state == LOADMORE) state = REFRESH;
        // The progress bar stays visible until the handler receives message 5 or 6.
        llProgressbar.setVisibility(View.VISIBLE);
        getSearchResult();
    }

    private void getSearchResult() {
        // Every call, including refresh and load-more, hands keyWords to the history DAO and
        // rebuilds the history tags before the request goes out.
        searchDB.addItemList(keyWords);
        setData();
        searchScroll.setVisibility(View.GONE);
        //傳遞參數
        Map<String, String> params = new HashMap();
        // keyWords and page are read when the request is built, so callers must set both first.
        params.put("keyWords", keyWords);
        params.put("page", String.valueOf(page));
        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getAlbum"), params, new HttpClientUtils.HttpCallbackListener() {
            public void onFinish(String response) {
                BaseObjectBean bean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                // On code 1 the album list is stored for the handler; any other code, a server
                // error or an exception posts 6.
                if (bean != null && bean.getCode() == 1) {
                    albumList = ((SdGoodAlbums) bean.getData()).getSdGoodAlbum();
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onServerError(int errorCode) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * 上拉加載
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is advanced before the request. Message 6 steps it back, so the next load-more
        // asks for the same page again: for example, a failed page 3 leaves page at 2.
        page++;
        state = LOADMORE;
        getSearchResult();
    }

    /**
     * 下拉重新加载
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh restarts at page 1 and marks REFRESH so the handler replaces the adapter's
        // list.
        page = 1;
        state = REFRESH;
        getSearchResult();
    }

    // 0/1: hot keywords loaded/failed, 5/6: search results loaded/failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hot keyword results only change the hot tag group or show a toast; they never touch
            // the search result views.
            if (msg.what == 0) {
                hotTagGroup.setTags(hotTags);
            } else if (msg.what == 1) {
                toastShort("热门信息获取失败");
            }
            if (msg.what == 5) {
                llProgressbar.setVisibility(View.GONE);
                incSearchResult.setVisibility(View.VISIBLE);
                // State 0 builds a new adapter on every search and shows the empty-results view
                // when the page has no albums.
                if (state == 0) {
                    if (albumList == null || albumList.size() == 0) {
                        noSearchResults.setVisibility(View.VISIBLE);
                    } else {
                        noSearchResults.setVisibility(View.GONE);
                    }
                    searchResultAdapter = new FreeAndChargeListAdapter(SearchActivity.this, albumList);
                    searchResultRecycler.setAdapter(searchResultAdapter);
                } else if (state == REFRESH) {
                    if (albumList == null || albumList.size() == 0) {
                        noSearchResults.setVisibility(View.VISIBLE);
                    } else {
                        noSearchResults.setVisibility(View.GONE);
                    }
                    searchResultAdapter.setAlbumsList(albumList);
                    searchResultRefresh.finishRefresh();
                    searchResultRefresh.setLoadmoreFinished(false);
                } else if (state == LOADMORE) {
                    // LOADMORE appends whatever arrived. A page shorter than 10 items (for example
                    // 7) or no list at all turns load-more off, while a full page of 10 leaves it
                    // on.
                    if (albumList != null) {
                        searchResultAdapter.addAlbumsList(albumList);
                    }
                    searchResultRefresh.finishLoadmore();
                    if (albumList == null || albumList.size() < 10) {
                        searchResultRefresh.setLoadmoreFinished(true);
                    } else {
                        searchResultRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 6) {
                // On failure the result views keep their previous content; only the spinner and
                // any running refresh or load-more animation are stopped.
                llProgressbar.setVisibility(View.GONE);
                if (state == REFRESH) {
                    searchResultRefresh.finishRefresh();
                } else if (state == LOADMORE) {
                    searchResultRefresh.finishLoadmore();
                    page--;
                }
            }
        }
    };
}
