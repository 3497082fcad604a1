/*
 * Loads one album by id. It then shows the album's name and cover, puts ProgramFragment with the
 * album details below the player, and loads the first good into the player without starting it.
 * The network callback stores the result in albumDetails and signals handler, which does all view
 * work on the main thread. A good plays only when it is bought or the album price is 0; play is
 * the entry ProgramFragment calls on a tap. The lifecycle methods pass pause, back and destroy on
 * to the Jzvd player.
 */
package com.jalrevan.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.MyOwnPlayer;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import cn.jzvd.Jzvd;

/**
 * 视频专辑页面：extra "id" (int) is the album. Plays its goods in the player above the program
 * list; a tap in the list plays that good.
 */
public class VideoGoods extends BaseActivity {
    private MyOwnPlayer videoPlayer;
    private TextView txtVideoName;
    private ImageView imgVideoBack;
    private int id;
    private String token;
    private HttpClientUtils httpClient;
    /**
     * Written by the network callback just before message 0 is sent, and read only by the handler
     * for that message.
     */
    private SdGoodAlbumDetails albumDetails;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_goods);
        initView();
        getData();
    }

    /**
     * Must run before getData, which reads the id, token and httpClient set here; a missing "id"
     * key yields album 0.
     */
    private void initView() {
        imgVideoBack = findViewById(R.id.img_video_back);
        imgVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtVideoName = findViewById(R.id.txt_video_name);
        videoPlayer = findViewById(R.id.video_player);
        id = getIntent().getExtras().getInt("id", 0);
        SharedPreferences sp = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        httpClient = HttpClientUtils.getInstance();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(id));
        map.put("page", "0");
        // The header map stays null when no token is stored, so signed-out users fetch the album
        // without the API_KEY_ADL header.
        HashMap<String, String> mapHead = null;
        if (token != null) {
            mapHead = new HashMap<>();
            mapHead.put("API_KEY_ADL", token);
        }
        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getAlbumById"), map,
                mapHead, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        // The TypeToken keeps the generic type, so data is parsed as
                        // SdGoodAlbumDetails rather than as a plain map.
                        BaseObjectBean<SdGoodAlbumDetails> baseObjectBean = new Gson().fromJson(response,
                                new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                                }.getType());
                        // Only code 1 counts as success; a null body, another code, a server error
                        // or an exception all end in message 1 and a toast.
                        if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                            albumDetails = baseObjectBean.getData();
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                txtVideoName.setText(albumDetails.getSdGoodAlbum().getName());
                Picasso.with(VideoGoods.this).load(albumDetails.getSdGoodAlbum().getCover())
                        .placeholder(R.mipmap.img_210).into(videoPlayer.thumbImageView);
                // commitAllowingStateLoss lets a reply that arrives after the activity saved its
                // state replace the fragment without throwing; the change is then not kept in the
                // saved state.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_video_program,
                        ProgramFragment.newInstance(albumDetails, true)).commitAllowingStateLoss();
                // 第一集放进播放器，点击开始播放
                if (albumDetails.getSdGoodAlbum().getGoods() != null
                        && albumDetails.getSdGoodAlbum().getGoods().size() > 0) {
                    setUp(albumDetails.getSdGoodAlbum().getGoods().get(0));
                }
            } else if (msg.what == 1) {
                toastShort("数据获取失败！");
            }
        }
    };

    /**
     * A good of an album that is neither bought nor free gets no address, so the player's start
     * button asks to buy the album first.
     */
    private boolean setUp(SdGood good) {
        // Example: a good that is not bought, with album price 0, plays; one with price 9.9 that
        // is not bought gets a null address.
        boolean canPlay = good.isBuy() || good.getAlbumPrice() == 0;
        videoPlayer.setUp(canPlay ? good.getUrlPath() : null, good.getName());
        return canPlay;
    }

    /**
     * Called by ProgramFragment when a good of the list is tapped.
     */
    public void play(SdGood good) {
        if (setUp(good)) {
            videoPlayer.startVideo();
        } else {
            toastShort("请先购买此专辑");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands the pause to the player library so a running video does not keep playing while the
        // screen is in the background.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onBackPressed() {
        // True when the player used the press itself, such as to leave full screen; only otherwise
        // does the activity close.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so no video stays held once the activity is gone.
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }
}
