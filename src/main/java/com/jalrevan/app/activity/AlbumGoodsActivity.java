/*
 * Shows one audio track of an album and controls its playback, which runs in AudioServer and is
 * driven only by service intents and broadcasts. On start, the track and album are loaded over
 * HTTP, and each result is passed to the main `handler` as a numbered message. The usual chain is
 * getAlbumData or getGoodData, then message 11 (fetch intro), then message 0 (fill views), then
 * message 10 (start the service with the album's track list). GoodsActivityReceiver feeds playback
 * progress and track changes back into the seek bar and the play button. The screen also
 * subscribes to or unsubscribes from the album, opens the pay screen, shares, and queues track
 * downloads that are tracked in a DAO table.
 */
package com.jalrevan.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.GoodsAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.IntroBean;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.server.AudioServer;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.StringFormatUtil;
import com.jalrevan.app.view.MyScrollView;
import com.jalrevan.app.view.ShowShareFriendDialog;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that also receives scroll callbacks; it keeps the current track (`sdGood`), its
 * album (`albumDetail`) and its index (`mPosition`) as shared state for every handler and listener
 * below.
 */
public class AlbumGoodsActivity extends BaseActivity implements MyScrollView.OnScrollListener {
    /**
     * Broadcast actions handled by GoodsActivityReceiver, which is registered in onCreate; any
     * sender must use these exact strings for the screen to react.
     */
    public static final String STATE_UPDATA       = "com.qgnetwork.android.askway.activity" +
            ".goodsactivity.updata";
    public static final String STATE_NEXT         = "com.qgnetwork.android.askway.activity" +
            ".goodsactivity.next";
    public static final String STATE_NEXT_OVER    = "com.qgnetwork.android.askway.activity" +
            ".goodsactivity.nextover";
    public static final String STATE_PREV         = "com.qgnetwork.android.askway.activity" +
            ".goodsactivity.prev";
    public static final String STATE_PREV_OVER    = "com.qgnetwork.android.askway.activity" +
            ".goodsactivity.prevover";

    private RecyclerView recyclerView;

    private ImageView    imgPlayDetailsCover, imgPlayBack, imgPlayShare, imgPlayForward,
            imgPlayStart, imgPlayNext, imgPlayCover, imgPlayDownload, imgHomeCover, plbottom,
            suiji;

    private LinearLayout all;

    /**
     * Read from the laid-out views in message 0; they stay 0 until then and set the fade range
     * used by onScroll.
     */
    private int imgHeight, titleHeight;

    private SharedPreferences spLogin;
    private String            token;

    /**
     * Both come from the launching intent and are -1 when the extra is missing; the receiver
     * replaces mGoodId when the track changes.
     */
    private int mGoodId;
    private int mAlbumId;

    // 当前播放的位置
    private int mPosition;
    /**
     * Filled asynchronously by getAlbumPicture and passed to the share dialog; it stays null until
     * that request succeeds.
     */
    public  String picPath;

    /**
     * Album price times discount, worked out in message 0 and sent to the pay screen as
     * "albumPrice".
     */
    private float discountPrice;

    /**
     * sdGood is the track shown on screen; albumDetail holds the album and its goods list, which
     * mPosition indexes.
     */
    private SdGood           sdGood;
    private SdGoodAlbum albumDetail;

    private HttpClientUtils httpClient;

    // 是否正在播放，用户保存状态
    private boolean isPlaying        = false;
    /**
     * Read once from the intent; when true, message 10 starts the service with ACTION_PAY_PLAY
     * instead of ACTION_PLAY.
     */
    private boolean history;
    // 用户当前是否已经订阅该专辑
    private boolean isSub;
    /**
     * Playback-order toggle flipped by the `suiji` button; while true, both previous and next send
     * ACTION_RANDOM.
     */
    private boolean issuiji =false;
    private SeekBar seekBar;
    /**
     * Seek-bar maximum saved from an update broadcast; it is set only when the state changes to 1
     * and is used to fill the bar on state 3.
     */
    private int     mSeekMax;

    private GoodsActivityReceiver goodsActivityReceiver;

    private IWXAPI api;

    /**
     * Built in message 0, so a share tap before the data arrives does nothing.
     */
    private ShowShareFriendDialog shareFriendDialog;

    /**
     * Serves both as a receiver action and as the tag passed to the share dialog, so the share
     * result returns to this screen's receiver.
     */
    private static final String WECHAT_ACTION = "AlbumGoodsActivity";

    /**
     * Built with the no-argument Handler constructor during construction of the activity, so it
     * runs on that thread's looper. Codes: 0 fill views, 1 load failure, 5/6 subscribe result, 7/8
     * unsubscribe result, 10 start playback, 11 fetch the intro. The codes are tested with
     * separate ifs, so each message matches exactly one branch.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Needs both sdGood and albumDetail to be set; the load chain reaches message 0 only
            // after getAlbumData has filled both.
            if (msg.what == 0) {
                shareFriendDialog = new ShowShareFriendDialog(AlbumGoodsActivity.this,
                        sdGood.getShareData(), api);
                Picasso.with(AlbumGoodsActivity.this).load(sdGood.getAlbumCover())
                        .placeholder(R.mipmap.img_210)
                        .into(imgPlayCover);
                Picasso.with(AlbumGoodsActivity.this).load(sdGood.getAlbumCover())
                        .placeholder(R.mipmap.img_80)
                        .into(imgPlayDetailsCover);
                txtPlayDetailsName.setText(sdGood.getName());
                txtPlaySubCount.setText(String.format(getResources().getString(R.string.sub_count),
                        CommonUtils.formatPayCount(sdGood.getAlbumSubCount())));
                txtGoodName.setText(sdGood.getName());
                // Renders the album brief HTML as inline data with no base URL; getBlIntro may
                // already have replaced it with the track intro.
                webPlayDetails.loadDataWithBaseURL(null, sdGood.getAlbumBriefHtml(), "text/html",
                        "utf-8", null);
                webPlayDetails.setWebChromeClient(new WebChromeClient());
                // Takes the subscription flag from the server and restyles the button to match
                // before any user tap.
                isSub = sdGood.isSub();
                setSubscriptionStatus(isSub);
                homename.setText(albumDetail.getName());
                homeusername.setText(albumDetail.getPayCount() + "播放");
                Picasso.with(getBaseContext()).load(albumDetail.getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder).into(imgHomeCover);
                // A track that is bought or whose album price is 0 hides the buy bar and starts
                // playback at once through message 10.
                if (sdGood.isBuy() || sdGood.getAlbumPrice() == 0) {
                    rlBuyTitle.setVisibility(View.GONE);
                    handler.sendEmptyMessage(10);
                } else {
                    //判断是否支持试听
                    if (sdGood.getFreeTime() == 0) {

                        imgPlayStart.setEnabled(false);

                    } else {

                        imgPlayStart.setEnabled(true);
                    }
                    rlBuyTitle.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("0.##");
                    // For example, price 9.99 and discount 0.75 give 7.4925, which the "0.##"
                    // pattern shows as 7.49; a price of 10 at 0.8 shows as 8.
                    discountPrice = sdGood.getAlbumPrice() * sdGood.getAlbumDiscount();
                    if (sdGood.getFreeTime() == 0) {

                        // Builds a "no preview, pay X to hear the whole album" text with the price
                        // part drawn in the accent colour.
                        StringFormatUtil stringFormatUtil = new StringFormatUtil(AlbumGoodsActivity.this,
                                "本集不支持试听，支付" + df.format(discountPrice) + getResources()
                                        .getString(R.string.boutique_money) + "畅听整个专辑",
                                df.format(discountPrice) + getResources().getString(R.string
                                        .boutique_money), R.color.colorAccent);
                        txtAudition.setText(stringFormatUtil.fillColor().getResult());
                    } else  if(sdGood.getFreeTime() == sdGood.getTimeLenght()){
                        txtAudition.setText("本集免费试听，收听完整版请");
                        handler.sendEmptyMessage(10);
                    } else {

                        txtAudition.setText("免费试听"+sdGood.getFreeTime()+"秒，收听完整版请");
                        handler.sendEmptyMessage(10);
                    }
                }

                // Read here because the views have been laid out by the time data arrives;
                // onScroll uses the difference as its fade distance.
                imgHeight = imgPlayCover.getHeight();
                titleHeight = rlPlayTitle.getHeight();
                // Rebuilt on every message 0, so a track change refreshes the list as well.
                GoodsAdapter adapter = new GoodsAdapter(getApplicationContext(), albumDetail.getGoods());
                recyclerView.setAdapter(adapter);

            } else if (msg.what == 1) {
                toastShort("数据获取失败！");
            }
            // Subscribe succeeded; the button was already restyled when tapped, so only the flag
            // is set and other screens are told through the sub_change broadcast.
            if (msg.what == 5) {
                toastShort("订阅成功！");
                isSub = true;
                Intent intent = new Intent();
                intent.putExtra("isSub", isSub);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 6) {
                toastShort("订阅失败");
                isSub = false;
                setSubscriptionStatus(isSub);
            }
            // Unsubscribe succeeded: clears the flag and broadcasts the new state, as message 5
            // does.
            if (msg.what == 7) {
                toastShort("取消订阅成功！");
                isSub = false;
                Intent intent = new Intent();
                intent.putExtra("isSub", isSub);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 8) {
                toastShort("取消订阅失败");
                isSub = true;
                setSubscriptionStatus(isSub);
            }

            // Hands the whole goods list and the current index to AudioServer so the service can
            // move between tracks by itself.
            if (msg.what == 10) {
                // 数据获取结束后开启服务播放音频
                Intent intentServer = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                if (history) {
                    intentServer.setAction("ACTION_PAY_PLAY");
                } else {
                    intentServer.setAction("ACTION_PLAY");
                }
                Bundle bundleServer = new Bundle();
                // The cast requires the list returned by getGoods to be a Serializable
                // implementation; any other list type fails here.
                bundleServer.putSerializable("goodList", (Serializable) albumDetail.getGoods());
                bundleServer.putInt("position", mPosition);
                bundleServer.putString("token", token);
                intentServer.putExtras(bundleServer);
                startService(intentServer);

                Log.e("debuginfo6", "position:" + mPosition + " list:" + albumDetail.getGoods());
            }
            // Sent once a track (and the album, when needed) is loaded; it chains into getBlIntro,
            // which always ends by sending message 0.
            if(msg.what ==11){
                getBlIntro(mGoodId);
            }
        }
    };
    private TextView  txtPlayDetailsName, txtPlaySubCount, txtGoodName, audioTimeCurrent,
            audioTimeTotal, btnDetailsBuy, homename, homeusername, txtAudition;
    private Button btnDetailsSubscribe;
    private WebView webPlayDetails;
    private RelativeLayout rlBuyTitle, rlPlayTitle;
    private NestedScrollView playScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object is created before the views because the share dialog built in
        // message 0 needs it.
        setTranslucentStatus();
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        setContentView(R.layout.activity_play_details);
        // initView must run before getData, which writes to the seek bar, the time labels and the
        // prev/next buttons found here.
        initView();
        getData();
        // Registered after the first requests start, so only broadcasts sent after this point
        // reach the screen.
        goodsActivityReceiver = new GoodsActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STATE_UPDATA);
        intentFilter.addAction(STATE_NEXT);
        intentFilter.addAction(STATE_NEXT_OVER);
        intentFilter.addAction(STATE_PREV);
        intentFilter.addAction(STATE_PREV_OVER);
        intentFilter.addAction(WECHAT_ACTION);
        registerReceiver(goodsActivityReceiver, intentFilter);
    }

    @Override
    protected void setStatusBarColor(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(goodsActivityReceiver);

    }

    /**
     * Single place that maps the subscription flag to button text, background and text colour;
     * used on load and when a request fails.
     */
    private void setSubscriptionStatus(boolean isSub) {
        if (isSub) {
            btnDetailsSubscribe.setText("已订阅");
            btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
            btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnDetailsSubscribe.setText("订阅");
            btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
            btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }
    /**
     * Finds every view and wires its listener; the HTTP client is also fetched here, so getData
     * must come after this call.
     */
    private void initView() {
        plbottom = findViewById(R.id.plbottom);
        plbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PLActivity with the album and track ids as strings; this reads sdGood,
                // which is null until a load succeeds.
                Intent intent =new Intent(AlbumGoodsActivity.this,PLActivity.class);
                intent.putExtra("albumId",""+sdGood.getAlbumId());
                intent.putExtra("id",""+sdGood.getId());
                startActivity(intent);


            }
        });
        // 初始化控件
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setPadding(0, 0, 0, 0);
        rlPlayTitle = (RelativeLayout) findViewById(R.id.rl_play_title);
        // On API 23 and above the layout extends under a light status bar, so the title bar is
        // padded by the status bar height to keep its icons visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            rlPlayTitle.setPadding(0, getStatusBarHeight(this), 0, 0);
        }
        imgPlayBack = (ImageView) findViewById(R.id.img_play_back);
        imgPlayBack.setOnClickListener(onClickListener);
        imgPlayShare = (ImageView) findViewById(R.id.img_play_share);
        imgPlayShare.setOnClickListener(onClickListener);
        imgPlayDownload = findViewById(R.id.img_play_download);
        imgPlayDownload.setOnClickListener(onClickListener);
        imgPlayCover = (ImageView) findViewById(R.id.img_play_cover);
        imgPlayDetailsCover = (ImageView) findViewById(R.id.img_play_details_cover);
        imgPlayForward = (ImageView) findViewById(R.id.img_play_forward);
        imgPlayForward.setOnClickListener(onClickListener);
        imgPlayStart = (ImageView) findViewById(R.id.img_play_start);
        imgPlayStart.setOnClickListener(onClickListener);
        imgPlayNext = (ImageView) findViewById(R.id.img_play_next);
        imgPlayNext.setOnClickListener(onClickListener);
        audioTimeCurrent = (TextView) findViewById(R.id.audio_time_current);
        audioTimeTotal = (TextView) findViewById(R.id.audio_time_total);
        txtPlayDetailsName = (TextView) findViewById(R.id.txt_play_details_name);
        txtPlaySubCount = (TextView) findViewById(R.id.txt_play_sub_count);
        btnDetailsSubscribe = (Button) findViewById(R.id.btn_details_subscribe);
        btnDetailsSubscribe.setOnClickListener(onClickListener);
        webPlayDetails = (WebView) findViewById(R.id.web_play_details);
        // JavaScript is enabled for the album brief HTML loaded in message 0.
        webPlayDetails.getSettings().setJavaScriptEnabled(true);
        txtGoodName = (TextView) findViewById(R.id.txt_good_name);
        playScrollView = (NestedScrollView) findViewById(R.id.play_scrollView);
        homename = findViewById(R.id.home_name);
        homeusername = findViewById(R.id.home_user_name);
        imgHomeCover = (ImageView) findViewById(R.id.img_home_cover);
        suiji = findViewById(R.id.suiji);
        all = findViewById(R.id.all);
        // Opens the album detail screen for the loaded album; taps are ignored until albumDetail
        // is set.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail == null) {
                    return;
                }
                Intent intent = new Intent(AlbumGoodsActivity.this, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", albumDetail.getId());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last progress seen, whether set by the user or by an update broadcast; a drag end
            // sends this value as the seek target.
            private int seekTo;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                seekTo = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                intent.setAction("ACTION_TO");
                intent.putExtra("seekTo", seekTo);
                startService(intent);
            }
        });

        httpClient = HttpClientUtils.getInstance();
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls with the outer NestedScrollView
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        rlBuyTitle = findViewById(R.id.rl_buy_title);
        txtAudition = findViewById(R.id.txt_audition);
        btnDetailsBuy = findViewById(R.id.btn_details_buy);
        btnDetailsBuy.setOnClickListener(onClickListener);
        // Toggles the order flag and swaps the icon to show the new mode; the flag is read only
        // when previous or next is tapped.
        suiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!issuiji){
                    suiji.setImageResource(R.mipmap.yinpin_suiji);
                }else {
                    suiji.setImageResource(R.mipmap.yinpin_shunxu);
                }
                issuiji=!issuiji;
            }
        });
        // Downloads the track at mPosition as "<goodId>.mp3" under the download folder; it does
        // nothing before the album is loaded.
        findViewById(R.id.img_play_xiazai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail == null) {
                    return;
                }
                String urlpath = albumDetail.getGoods().get(mPosition).getUrlPath();
                String name = albumDetail.getGoods().get(mPosition).getId()+".mp3";
                download(urlpath,name,albumDetail.getGoods().get(mPosition).getAlbumId()+"",albumDetail.getGoods().get(mPosition).getId()+"");
            }
        });

    }
    /**
     * Records a row for the file in the DAO table with status 0, then starts FileDownloader, whose
     * callbacks rewrite that row. Each callback finds the row by path and takes the first match.
     * Statuses written: 3 pending or in progress, 4 completed, 1 paused, 2 error.
     */
    public void download(String url, String fileName, final String albumId, final String goodsId){
        // Files go to a "MyDownLoad" folder at the root of external storage; mkdir creates that
        // single folder when it does not exist.
        String root = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
        File file = new File(root);
        Toast.makeText(getBaseContext(),"已加入下载队列",Toast.LENGTH_SHORT).show();
        if(!file.exists()){
            file.mkdir();
        }
        String path = root+fileName;
        MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(path));
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.album = albumId;
        downLoadBean.goods = goodsId;
        downLoadBean.albumid = albumId;
        downLoadBean.path = path;
        downLoadBean.url = url;
        downLoadBean.statues = 0;
        // The row id comes from the low 64 bits of a random UUID, not from a sequence.
        downLoadBean.setId(UUID.randomUUID().getLeastSignificantBits());
        MyApplication.mDaoSession.getDownLoadBeanDao().insert(downLoadBean);
        // Force re-download fetches the file again even when a finished copy exists at the same
        // path.
        FileDownloader.getImpl().create(url).setPath(path)
                        .setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Looks up by the task's path, which equals the path stored in the inserted row;
                // get(0) throws if no row has that path.
                DownLoadBean bean = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                bean.setProgress(""+soFarBytes);
                bean.setTotal(totalBytes+"");
                bean.setStatues(3);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                DownLoadBean bean = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                // The unary plus has no effect; progress and total are stored as decimal strings
                // of byte counts.
                bean.setProgress(+soFarBytes+"");
                bean.setTotal(totalBytes+"");
                bean.setStatues(3);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                DownLoadBean bean = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                // On completion the progress becomes the full size and status 4 marks the row done
                // before the per-album counters are updated.
                bean.setProgress(""+task.getTotalBytes());
                bean.setStatues(4);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
                downloadSuccess(albumId,goodsId);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                DownLoadBean bean = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                // Paused and error rows store the total byte count from the task in the progress
                // field, not the bytes received so far.
                bean.setProgress(task.getTotalBytes()+"");
                bean.setStatues(1);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DownLoadBean bean = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list().get(0);
                bean.setProgress(""+task.getTotalBytes());
                bean.setStatues(2);
                MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();

    }

    /**
     * Keeps two counters in the "spdownload" preferences: "goods<id>" set to "1" marks a track as
     * downloaded, and "album<id>" counts finished downloads, starting from 0. Example: an album at
     * 2 becomes 3.
     */
    private void downloadSuccess(String albumId,String goodsId) {
        SharedPreferences spDownload = MyApplication.getContext().getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int downloadedCount = spDownload.getInt("album"+albumId,0);
        SharedPreferences.Editor editor = spDownload.edit();
        editor.putString("goods"+goodsId,"1");
        editor.putInt("album"+albumId,downloadedCount+1);
        // commit writes synchronously, so the counts are stored before the toast is queued.
        editor.commit();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Shows the "download finished" toast; downloadSuccess posts to it rather than showing the
     * toast from the download callback.
     */
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            (Toast.makeText(getBaseContext(),"下载完成",Toast.LENGTH_SHORT)).show();
        }
    };

    /**
     * One listener shared by the back, prev, play, next, share, subscribe and buy views,
     * dispatched on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.img_play_back:
                    // 关闭当前Activity
                    finish();
                    // The same exit transition is used in onBackPressed so both ways out look the
                    // same.
                    overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
                    break;
                case R.id.img_play_forward:
                    // Going back means a next track exists again, so the next button is
                    // re-enabled; STATE_NEXT_OVER disables it again.
                    imgPlayNext.setEnabled(true);
                    Intent intentPrev = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    if(issuiji){
                        intentPrev.setAction("ACTION_RANDOM");
                    }else {
                        intentPrev.setAction("ACTION_PREVIOUS");
                    }
                    startService(intentPrev);
                    // Both progress bars are cleared at once; the update broadcasts for the new
                    // track refill them.
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.img_play_start:
                    // isPlaying is updated from the receiver's state broadcasts as well, so a tap
                    // always acts on the most recent known state.
                    if (isPlaying) {
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_bofang);
                        Intent intentPause = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                        intentPause.setAction("ACTION_PAUSE");
                        startService(intentPause);
                        isPlaying = false;
                    } else {
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_zanting);
                        Intent intentSubPlay = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                        // Resume uses the ACTIVITY_PLAY action, separate from the ACTION_PLAY and
                        // ACTION_PAY_PLAY actions used by message 10 to start with a list.
                        intentSubPlay.setAction("ACTIVITY_PLAY");
                        startService(intentSubPlay);
                        isPlaying = true;
                    }
                    break;
                case R.id.img_play_next:
                    // Moving forward means a previous track exists, so the previous button is
                    // re-enabled.
                    imgPlayForward.setEnabled(true);

                    Intent intentNext = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    if(issuiji){
                        intentNext.setAction("ACTION_RANDOM");
                    }else {
                        intentNext.setAction("ACTION_NEXT");
                    }
                    startService(intentNext);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.img_play_share:
                    if(shareFriendDialog != null) {
                        shareFriendDialog.showDialog(WECHAT_ACTION, picPath, 0);
                    }
                    break;
                // The button is restyled at once, before the request; messages 6 and 8 restore it
                // if the server rejects the change.
                case R.id.btn_details_subscribe:
                    if (isSub) {
                        // Unsubscribing asks for confirmation first, and deleteSub runs only on
                        // the positive button.
                        new AlertDialog.Builder(AlbumGoodsActivity.this)
                                .setTitle("温馨提示").setMessage("确定取消订阅？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        btnDetailsSubscribe.setText("订阅");
                                        btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
                                        btnDetailsSubscribe.setTextColor(getResources().getColor(R
                                                .color.colorAccent));
                                        deleteSub();
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        btnDetailsSubscribe.setText("已订阅");
                        btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
                        btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.white));
                        saveSub();
                    }
                    break;
                case R.id.btn_details_buy:
                    // An empty token means no login, so the user is offered the login screen
                    // instead of the pay screen.
                    if (TextUtils.isEmpty(token)) {
                        new AlertDialog.Builder(AlbumGoodsActivity.this).setMessage("暂未登录，是否跳转登录").
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(LoginActivity.class);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    } else {
                        Bundle bundle = new Bundle();
                        // The bundle is built first, but nothing is started until a track has
                        // loaded.
                        if (sdGood == null) {
                            return;
                        }
                        bundle.putInt("albumId", sdGood.getAlbumId());
                        bundle.putString("albumName", sdGood.getAlbumName());
                        bundle.putInt("albumGoodCount", sdGood.getAlbumGoodsCount());
                        bundle.putFloat("albumPrice", discountPrice);
                        // Request code 700 is matched in onActivityResult to reload the album
                        // after a purchase.
                        startActivityForResult(AlbumPayActivity.class, 700, bundle);
                    }
                    break;
                case R.id.img_play_download:
                    break;
            }
        }
    };

    /**
     * 音频播放后的相关广播
     */
    class GoodsActivityReceiver extends BroadcastReceiver {

        /**
         * Last playback state seen; -1 means no update has arrived since the receiver was created,
         * so the first update copies the state without comparing.
         */
        private int mState = -1;


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("ceshi","收到"+action);
            // getAction is not null-checked; every action registered in onCreate is non-null, so
            // only intents sent to this receiver directly could make it null.
            if (action.equals(STATE_UPDATA)) {
                // 处理Activity进度条
                int progress = intent.getIntExtra("seekBarTo", 0);
                int max = intent.getIntExtra("seekMax", 0);
                int state = intent.getIntExtra("state", 0);
                int percent = intent.getIntExtra("percent", 0);
                // 判断当前状态是否为Activity刚进入
                if ((mState == -1)) {
                    mState = state;
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(percent);
                    audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                    if (state == 1) {
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_bofang);
                        isPlaying = true;
                    } else {
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_zanting);
                        isPlaying = false;
                    }

                    return;
                } else if (mState != state) {
                    if (state == 1) {
                        seekBar.setSecondaryProgress(percent);
                        seekBar.setProgress(progress);
                        audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                        mSeekMax = max;
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_bofang);
                        isPlaying = true;
                    } else if (state == 2) {
                        seekBar.setProgress(progress);
                        seekBar.setSecondaryProgress(percent);
                        audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_zanting);
                        isPlaying = false;
                    } else if (state == 3) {
                        seekBar.setProgress(mSeekMax);
                        seekBar.setSecondaryProgress(percent);
                        imgPlayStart.setBackgroundResource(R.drawable.daohang_zanting);
                        isPlaying = false;
                    }
                    mState = state;
                } else {
                    // With no state change, state 3 updates are ignored so the full bar set on the
                    // change stays; other states only move the bar and the time label.
                    if (state == 3) {
                        return;
                    }
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(percent);
                    audioTimeCurrent.setText(CommonUtils.timeFormat(progress));

                }
            } else if (action.equals(STATE_PREV)) {
                int goodId = intent.getIntExtra("goodId", -1);
                int seekMax = intent.getIntExtra("seekMax", 0);
                int mPosition = intent.getIntExtra("mPosition", -1);

                // A goodId of -1 means the extra was missing, and the broadcast is ignored.
                if (goodId != -1) {
                    seekBar.setMax(seekMax);
                    audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax",
                            0)));
                    AlbumGoodsActivity.this.mPosition = mPosition;
                    AlbumGoodsActivity.this.mGoodId = goodId;
                    getGoodData();
                }

            } else if (action.equals(STATE_NEXT)) {
                int goodId = intent.getIntExtra("goodId", -1);

                int seekMax = intent.getIntExtra("seekMax", 0);
                int mPosition = intent.getIntExtra("mPosition", -1);
                if (goodId != -1) {
                    seekBar.setMax(seekMax);
                    audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax",
                            0)));
                    AlbumGoodsActivity.this.mPosition = mPosition;
                    AlbumGoodsActivity.this.mGoodId = goodId;
                    getGoodData();
                }

            }


            // The "over" actions disable the button at either end of the list; tapping the
            // opposite button re-enables it.
            if(action.equals(STATE_PREV_OVER)){
                imgPlayForward.setEnabled(false);
            }

            if(action.equals(STATE_NEXT_OVER)){
                imgPlayNext.setEnabled(false);
            }
            // Maps the share result code to a message resource; codes not listed, such as ERR_COMM
            // or ERR_SENT_FAILED, fall to the unknown message.
            if(action.equals(WECHAT_ACTION)){
                int wechatResult = intent.getIntExtra("wechatResult", 1);
                int result = 0;

                // 微信分享回调的错误码
                switch (wechatResult) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        result = R.string.errcode_unsupported;
                        break;
                    default:
                        result = R.string.errcode_unknown;
                        break;
                }

                Toast.makeText(AlbumGoodsActivity.this, result, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches the track detail and, on code "2000" with a non-empty intro, replaces sdGood's brief
     * HTML with it and shows or hides the comment entry by purchase state. Every ending, success,
     * other code, JSON error or failure, sends message 0, so the views are always filled.
     */
    public void getBlIntro(int goodId){
        Log.e("infoid", String.valueOf(goodId));
        AjaxParams params = new AjaxParams();
        params.put("id", ""+ goodId);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(ApiConfig.url("http://203.0.113.10:8080/project/api/getGoodsDetail"),params,new AjaxCallBack<Object>(){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                try {
                    Log.e("debuginfo01",o.toString());
                    JSONObject object = new JSONObject(o.toString());
                    String code = object.getString("code");
                    String msg =object.getString("message");
                    // This endpoint marks success with the string code "2000", unlike the integer
                    // code 1 checked in the other requests.
                    if("2000".equals(code)){
                        // The raw response is parsed a second time into IntroBean; the JSONObject
                        // above is used only to read the code.
                        IntroBean bean = new Gson().fromJson((String) o,IntroBean.class);
                        String intro = bean.getData().getIntro();
                        if(intro!=null && intro.length()>0) {
                            sdGood.setAlbumBriefHtml(intro);
                        }
                        // The comment entry (`plbottom`) is visible only for bought tracks.
                        if(sdGood.isBuy()){
                            plbottom.setVisibility(View.VISIBLE);
                        }else {
                            plbottom.setVisibility(View.GONE);
                        }
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Reads the launch extras, loads the login token, resets the seek bar to the given length and
     * starts the load. An album id has priority; with only a good id, the prev/next buttons are
     * first set from the "prevOver" and "nextOver" extras. With neither id, no load request
     * starts.
     */
    private void getData() {
        Intent intent = getIntent();
        mGoodId = intent.getIntExtra("goodId", -1);
        mAlbumId = intent.getIntExtra("albumId", -1);
        // Started with the raw album id, which is "-1" when the extra is missing; the result only
        // sets picPath.
        getAlbumPicture(mAlbumId+"");
        Log.e("debuginfoalbumId", mAlbumId+" mGoodId:"+mGoodId);
        // The token defaults to "" when not logged in, so the header fields below send an empty
        // string rather than null.
        spLogin = getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        token = spLogin.getString("token", "");
        seekBar.setMax(intent.getIntExtra("seekMax", 0));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax",
                0)));
        history = intent.getBooleanExtra("history", false);

        if (mAlbumId != -1) {
            getAlbumData(mAlbumId);
        } else if (mGoodId != -1) {
            if (intent.getBooleanExtra("prevOver", false)) {
                imgPlayForward.setEnabled(false);
            } else {
                imgPlayForward.setEnabled(true);
            }
            if (intent.getBooleanExtra("nextOver", false)) {
                imgPlayNext.setEnabled(false);
            } else {
                imgPlayNext.setEnabled(true);
            }

            getGoodData();
        }
    }

    /**
     * Loads the track for mGoodId with the token header; success code is 1 and any other result
     * sends message 1.
     */
    private void getGoodData() {

        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(mGoodId));


        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);


        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getGoods"), param, header, new
                HttpClientUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        Log.e("debuginfo02", response);
                        BaseObjectBean<SdGood> responseBean = new Gson().fromJson(response, new
                                TypeToken<BaseObjectBean<SdGood>>() {
                                }.getType());

                        if (responseBean != null && responseBean.getCode() == 1) {
                            sdGood = responseBean.getData();
                            // Adds the "index" launch extra to the share URL and uses the track
                            // name and album name for the share title and text. When that extra is
                            // absent, the string "null" is appended.
                            String shareurl = sdGood.getShareData().getShareUrl()+"&index="+getIntent().getStringExtra("index");
                            sdGood.getShareData().setShareUrl(shareurl);
                            sdGood.getShareData().setShareTitle(sdGood.getName());
                            sdGood.getShareData().setShareContent(sdGood.getAlbumName()+" "+sdGood.getShareData().getShareContent());
                            if (albumDetail == null) {
                                // Opened by goodId alone: messages 0 and 10 need the album.
                                getAlbumData(sdGood.getAlbumId());
                            } else {
                                handler.sendEmptyMessage(11);
                            }

                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                });

    }

    /**
     * Fetches the album picture URL for sharing and stores the "data" field in picPath; failures
     * are only logged.
     */
    private void getAlbumPicture(String id) {

        AjaxParams params = new AjaxParams();
        params.put("id", String.valueOf(id));
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(ApiConfig.url("http://203.0.113.10:8080/project/api/getAlbumPicture"),
                params, new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        String data = (String) o;
                        Log.e("info:", data);
                        try {
                            JSONObject object = new JSONObject(o.toString());
                            String code = object.getString("code");
                            picPath = object.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }
                });

    }

    /**
     * Result code 1001 with data from the pay screen means a purchase: the album is reloaded so
     * the bought flag takes effect, and other screens are told through buy_change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 700) {
            if (resultCode == 1001 && data != null) {
                int id = data.getIntExtra("albumId", 0);
                getAlbumData(id);
                Intent intent = new Intent();
                intent.setAction("AlbumDetailsActivity.buy_change");
                sendBroadcast(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the album's first page (page "0") and picks the current track from its goods list,
     * then continues the chain with message 11.
     */
    private void getAlbumData(int id) {
        Log.e("debuginfo03Id", id+"");
        Map<String, String> param = new HashMap<>();
        param.put("albumId", String.valueOf(id));
        param.put("page", "0");
        Map<String, String> header = null;
        // The token header is added only when the token is non-null; getData always stores a
        // non-null token before this runs.
        if(token != null){
            header = new HashMap<>();
            header.put("API_KEY_ADL", token);
        }


        httpClient.sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getAlbumById"), param, header, new
                HttpClientUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        Log.e("debuginfo03", response);
                        BaseObjectBean<SdGoodAlbumDetails> responseBean = new Gson()
                                .fromJson(response, new
                                TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {}.getType());

                        if (responseBean != null && responseBean.getCode() == 1) {
                            albumDetail = responseBean.getData().getSdGoodAlbum();
                            // Finds the index of mGoodId in the list; if no id matches, mPosition
                            // keeps its earlier value, which is 0 on first load.
                            for (int i = 0; i < albumDetail.getGoods().size(); i++) {
                                if (mGoodId == albumDetail.getGoods().get(i).getId()) {
                                    mPosition = i;
                                    break;
                                }
                            }
                            // The track is taken from the album list, so sdGood now refers to that
                            // list element.
                            sdGood = albumDetail.getGoods().get(mPosition);
                            handler.sendEmptyMessage(11);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                });

    }

    /**
     * Sends the subscribe request for the current album; "-1" is sent when no track has loaded.
     * The result arrives as message 5 or 6.
     */
    private void saveSub() {

        Map<String, String> param = new HashMap<>();
        param.put("albumId", sdGood == null ? "-1" : String.valueOf(sdGood.getAlbumId()));


        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);


        httpClient.sendPost(ApiConfig.url("http://203.0.113.10:8080/project/api/saveUserSubAlbum"), param, header, new
                HttpClientUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        BaseBean responseBean = new Gson().fromJson(response, BaseBean.class);

                        if (responseBean != null && responseBean.getCode() == 1) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);

                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(6);
                    }
                });
    }

    /**
     * Sends the unsubscribe request for the current album; the result arrives as message 7 or 8.
     * It reads sdGood without a null check, which is reached only after the button showed
     * subscribed, and that is set in message 0.
     */
    private void deleteSub() {

        Map<String, String> param = new HashMap<>();
        param.put("albumId", String.valueOf(sdGood.getAlbumId()));

        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);


        httpClient.sendPost(ApiConfig.url("http://203.0.113.10:8080/project/api/deleteUserSubAlbum"), param, header, new
                HttpClientUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        BaseBean responseBean = new Gson().fromJson(response, BaseBean.class);

                        if (responseBean != null && responseBean.getCode() == 1) {
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(8);
                    }
                });
    }

    /**
     * Fades the title bar from clear to white over the distance imgHeight minus titleHeight.
     * Example: 600 and 100 give 500, so scrollY 250 gives alpha 127 and anything past 500 is fully
     * white. A scrollY of 0 or below, or from imgHeight up to the fade distance, gives a clear
     * bar.
     */
    @Override
    public void onScroll(int scrollY) {
        float ratio = ((float) scrollY / (imgHeight - titleHeight)) * 255;
        if (scrollY > (imgHeight - titleHeight)) {
            rlPlayTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else if (scrollY > 0 && scrollY < imgHeight) {
            rlPlayTitle.setBackgroundColor(Color.argb((int) ratio, 255, 255, 255));
        } else {
            rlPlayTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
    }

    @Override
    public void onBackPressed() {
        // finish and the transition run before super, which finishes again, so the custom exit
        // animation replaces the default one.
        finish();
        overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
        super.onBackPressed();
    }
}
