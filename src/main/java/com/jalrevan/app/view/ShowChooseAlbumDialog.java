/*
 * Shows a bottom-anchored, full-width dialog listing the user's albums from the server and hands
 * the tapped album to an OnSelectListener. showDialog builds the views and then starts getData.
 * The HTTP callback parses the reply and posts a numbered message to handler, which updates the
 * views on the handler's thread: 0 fills the list, 1 shows an error toast, and 2 logs the user
 * out. The dialog's new-album link closes it and opens the new-album screen.
 */
package com.jalrevan.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.NewAlbumActivity;
import com.jalrevan.app.adapter.ChooseAlbumAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbums;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.DividerItemDecoration;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowChooseAlbumDialog implements OnLoadmoreListener {

    private HttpClientUtils httpClient;
    private Context mContext;
    private Dialog dialog;
    private TextView newAlbum;
    private RefreshLayout choiceAlbumRefresh;
    private RecyclerView choiceAlbumRecycler;
    private LinearLayout llProgressbar;
    private List<SdGoodAlbum> sdGoodAlbumList;

    OnSelectListener onSelectListener;

    private int page = 1;

    /**
     * Decides what a success message does: 0 builds the adapter, while LOADMORE only ends the
     * load-more animation.
     */
    private int state;

    private final int LOADMORE = 1;
    public SdGoodAlbum currentalbum;

    public ShowChooseAlbumDialog(Context mContext) {
        this.mContext = mContext;
        httpClient = HttpClientUtils.getInstance();
    }

    /**
     * key is sent as the API_KEY_ADL header. The views are set up and the dialog is shown before
     * the request starts, and the progress bar is hidden only when a successful reply arrives.
     */
    public void showDialog(String key) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_album, null);
        newAlbum = (TextView) contentView.findViewById(R.id.new_album);
        newAlbum.setOnClickListener(onClickListener);
        dialog = new Dialog(mContext, R.style.DialogTheme);
        dialog.setContentView(contentView);
        choiceAlbumRefresh = (RefreshLayout) contentView.findViewById(R.id.choice_album_refresh);
        // Pull-to-refresh is turned off; only load-more at the bottom is enabled, and it calls
        // onLoadmore on this object.
        choiceAlbumRefresh.setEnableRefresh(false);
        choiceAlbumRefresh.setEnableAutoLoadmore(true);
        choiceAlbumRefresh.setOnLoadmoreListener(this);
        choiceAlbumRecycler = (RecyclerView) contentView.findViewById(R.id.choice_album_recycler);
        choiceAlbumRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        choiceAlbumRecycler.setHasFixedSize(true);
        choiceAlbumRecycler.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));
        llProgressbar = (LinearLayout) contentView.findViewById(R.id.ll_progressbar);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Setting the window width to the screen width, together with BOTTOM gravity, makes the
        // dialog span the bottom edge of the screen.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
        dialog.show();
        getData(key);

    }

    /**
     * Sends the key header and the current page, and turns every outcome into a handler message,
     * so the views are only touched on the handler's thread.
     */
    private void getData(String key) {
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", key);
        Map<String, String> parament = new HashMap<>();
        parament.put("page",String.valueOf(page));
        httpClient.sendGET(ApiConfig.url("http://203.0.113.4:8080/project/api/getUserAlbum"), parament, header, new HttpClientUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        BaseObjectBean objectBean;
                        Gson gson = new Gson();
                        objectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType());

                        // message 0: success, 1: error, 2: login expired
                        if (objectBean == null || objectBean.getCode() != 1) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        // The album list goes into a field before message 0 is posted; the handler
                        // reads that field both when building the adapter and when resolving a
                        // tap.
                        sdGoodAlbumList = ((SdGoodAlbums) objectBean.getData()).getSdGoodAlbum();
                        handler.sendEmptyMessage(0);
                    }


                    @Override
                    public void onServerError(int code) {
                        // HTTP 403 is treated as an expired login (message 2); every other server
                        // status is a plain error.
                        if(code==403){
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                }
        );
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Closes the dialog before starting NewAlbumActivity from the stored context.
            if (id == R.id.new_album) {
                dialog.dismiss();
                Intent intent = new Intent(mContext,NewAlbumActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
    }

    public interface OnSelectListener {
        void onSelectListener(SdGoodAlbum sdGoodAlbum);
    }

    /**
     * Built when the dialog object is constructed, so the no-argument Handler binds to the looper
     * of the constructing thread. Field initialization guarantees the handler exists before any
     * reply can arrive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    ChooseAlbumAdapter chooseAlbumAdapter = new ChooseAlbumAdapter(mContext, sdGoodAlbumList);
                    chooseAlbumAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // The listener is called without a null check, so setOnSelectListener
                            // must be called before the user can tap an album. The dialog closes
                            // after the selection is handed over.
                            onSelectListener.onSelectListener(sdGoodAlbumList.get(position));
                            dialog.dismiss();
                        }
                    });
                    choiceAlbumRecycler.setAdapter(chooseAlbumAdapter);
                } else if (state == LOADMORE) {
                    choiceAlbumRefresh.finishLoadmore();
                }

            }
            if (msg.what == 1) {
                Toast.makeText(mContext, "数据获取失败!", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 2) {
                Toast.makeText(mContext, "登录已过期请重新登录!", Toast.LENGTH_SHORT).show();
                // An expired login runs CommonUtils.loginExit and closes the dialog, whereas an
                // error message leaves the dialog open.
                CommonUtils.loginExit(mContext);
                dialog.dismiss();
            }
        }
    };


}
