/*
 * Shows one album's page: it reads the album id and the caller's cover url from the intent, then
 * runs a chain of requests (the user's orders when a token is stored, the album by id, then its
 * evaluations) while a separate request fetches the share image. Results reach a main-thread
 * Handler as message codes; message 0 fills the header, price, buy and subscribe controls and
 * builds the three-page pager, and every message dismisses the loading dialog. Subscribing and
 * cancelling change the label first and let the handler confirm or revert it. Scroll callbacks
 * fade the title bar using sizes measured once the window has focus, and a BroadcastReceiver
 * applies subscription changes, purchase changes and WeChat share results.
 */
package com.jalrevan.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.AlbumDetailsPAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.fragment.albumdetailsfragment.DetailsFragment;
import com.jalrevan.app.fragment.albumdetailsfragment.EvaFragment;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;
import com.jalrevan.app.model.BaseBean;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.EvaModel;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.model.SdUserOrders;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.MyScrollView;
import com.jalrevan.app.view.ShowShareFriendDialog;
import com.jalrevan.app.view.TabLayoutView;
import com.jalrevan.app.view.WrapContentHeightViewPager;
import com.jalrevan.app.utils.ApiConfig;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑详情
 */
public class AlbumDetailsActivity extends BaseActivity implements MyScrollView.OnScrollListener,
        TabLayoutView.OnClick {
    /**
     * Pager holding the details, program and evaluation pages; its height is reset to the selected
     * page on every page change.
     */
    private WrapContentHeightViewPager detailsViewPager;
    private AlbumDetailsPAdapter albumDetailsPAdapter;
    private ImageView imgDetailsBack, imgDetailsCover, imgDetailsTop,imgAlbumShare;
    private RelativeLayout rlDetailsTitle,rlBuyTitle;
    private TextView txtDetailsName, txtDetailsNameTitle, txtDetailsPaycount, detailsPrice, detailsSubCount, detailsAfterDiscount, txtDetailsBuy,txtAudition,goodsCountMaybe;
    private LinearLayout llDetailsSub;
    private MyScrollView mScrollView;
    private ProgramFragment programFragment;
    private TabLayoutView tabLayout;
    /**
     * Layout sizes in pixels, read in onWindowFocusChanged; they stay 0 until the window first
     * gains focus, so any onScroll call before then works with zeros.
     */
    private int imgHeight, titleHeight, tabTop, tabTempHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Second tab bar, separate from the one in the layout, that showWindow adds to the window
     * manager as a floating panel; each tab state change is applied to both bars so they stay in
     * step.
     */
    private TabLayoutView tabLayoutTemp;
    /**
     * True only while tabLayoutTemp is attached to windowManager; removeWindow and onDestroy
     * depend on it so the view is neither removed twice nor left attached.
     */
    private boolean isShowWindow = false;
    /**
     * Album id from the intent extras, 0 when absent; every album request sends it.
     */
    private int id;
    private int page;
    private HttpClientUtils httpClient;
    private SdGoodAlbumDetails albumDetails;
    private SharedPreferences spLogin;
    private String token;
    /**
     * Mirror the loaded album's flags; isSub is also changed by the subscribe handler messages and
     * by the sub_change broadcast.
     */
    private boolean isBuy, isSub;
    private ProgressDialog progressDialog;
    private ShowShareFriendDialog shareFriendDialog;
    /**
     * Share image path from getAlbumPicture; null until that request returns, and the share dialog
     * gets whatever value it holds at click time.
     */
    public String picPath;
    /**
     * Evaluation data parsed in getAlbumGoods and handed to EvaFragment in message 0; null when
     * that request failed.
     */
    public EvaModel evaModel;
    /**
     * Ids of albums in the user's orders, kept as strings; getData compares each with the loaded
     * album to set its bought flag.
     */
    private ArrayList<String> buyAlbumIds;
    private String url;
    private RelativeLayout fenshu;

    /**
     * Amount passed to the pay screen, set in message 0: the full price when the discount is 1,
     * otherwise price times discount.
     */
    private float needPay;


    @Override
    protected void setStatusBarColor(View v) {
        // Paints the status-bar view transparent so the cover image shows through under it.
        v.setBackgroundColor(super.getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明状态栏
        setTranslucentStatus();
        setContentView(R.layout.activity_album_details);
        // Created before getUserBuy so the order callback has a list to add to.
        buyAlbumIds = new ArrayList<>();
        // WeChat handle that message 0 passes to the share dialog.
        api = WXAPIFactory.createWXAPI(AlbumDetailsActivity.this, "YOUR_WECHAT_APP_ID");
        // initView must run before getUserBuy: it sets id, token and httpClient, which the
        // requests read.
        initView();
        // Starts the load chain: orders, then album, then evaluations, ending in handler message
        // 0.
        getUserBuy();

        //动态注册广播
        viewChangeReceiver = new ViewChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AlbumDetailsActivity.sub_change");//注册广播
        filter.addAction("AlbumDetailsActivity.buy_change");//注册广播
        filter.addAction(WECHAT_ACTION);//注册广播

        // Registered for the subscription change, purchase change and WeChat share result actions;
        // onDestroy unregisters it.
        registerReceiver(viewChangeReceiver, filter);

        if (!isNotificationEnabled(this)) {
            showNotificationPermissionsDialog();
        }


    }

    /**
     * Fetches the first page of the user's orders so getData can tell whether this album was
     * bought. With no stored token it goes straight to getData; otherwise success, server error
     * and exception all continue to getData, so the album loads whether or not the orders arrive.
     * The progress dialog shown here is dismissed by the handler message that ends the chain.
     */
    private void getUserBuy() {
        SharedPreferences sharedPreferences = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        if (token == null) {
            getData();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("page", "1");
            HashMap<String, String> mapHead = new HashMap<>();
            // The stored token goes in the API_KEY_ADL header, the same header every authenticated
            // request here uses.
            mapHead.put("API_KEY_ADL", token);
            httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getUserOrder"), map,
                    mapHead, new HttpClientUtils.HttpCallbackListener() {
                        @Override
                        public void onFinish(String response) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseObjectBean<SdUserOrders>>() {
                            }.getType();
                            BaseObjectBean<SdUserOrders> baseObjectBean = gson.fromJson(response, type);
                            SdUserOrders userOrders = baseObjectBean.getData();
                            // Each order adds its album id as text: an order for album 42 adds
                            // "42".
                            for (int i = 0; i < userOrders.getSdUserOrder().size(); i++) {
                                int albumId = userOrders.getSdUserOrder().get(i).getAlbumId();
                                String id=albumId+"";
                                buyAlbumIds.add(id);
                            }
                            getData();
                        }

                        @Override
                        public void onServerError(int errorCode) {

                            getData();
                        }

                        @Override
                        public void onError(Exception e) {
                            getData();
                        }

                    });
        }
    }

    private ViewChangeReceiver viewChangeReceiver;

    @Override
    protected void onDestroy() {
        // Detaches the floating tab bar if it is shown, because views added through the window
        // manager are not removed together with the activity.
        unregisterReceiver(viewChangeReceiver);
        if (isShowWindow) {
            windowManager.removeView(tabLayoutTemp);
        }
        super.onDestroy();
    }

    /**
     * Loads the first page of evaluations for the album. Success parses evaModel and posts message
     * 0; failure posts message 0 with evaModel left null; a body that is not valid JSON is logged
     * and posts no message.
     */
    private void getAlbumGoods() {
        AjaxParams params = new AjaxParams();
        params.put("albumId", String.valueOf(id));
        params.put("page", "1");
        FinalHttp fh = new FinalHttp();
        //发送请求
        fh.get(ApiConfig.url("http://203.0.113.1:8080/project/api/getAlbumEvaDetails"), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // 加载成功
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    JSONObject json = new JSONObject(t.toString());
                    String code = json.getString("code");
                    Gson gson = new Gson();
                    evaModel = gson.fromJson((String) t, EvaModel.class);
                    handler.sendEmptyMessage(0);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // 加载失败
                super.onFailure(t, errorNo, strMsg);
                Log.e("info:", strMsg);
                handler.sendEmptyMessage(0);

            }
        });
    }

    /**
     * Requests the album by id, sending the token header only when a token is stored. On code 1 it
     * stores albumDetails, marks it bought if its id is in buyAlbumIds and chains to
     * getAlbumGoods; any other code, a server error or an exception posts message 1 for the
     * network toast. getAlbumPicture starts at once, alongside the album request rather than after
     * it.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(id));
        map.put("page","0");
        HashMap<String, String> mapHead = null;
        if (token != null) {
            mapHead = new HashMap<>();
            mapHead.put("API_KEY_ADL", token);
        }
        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getAlbumById"), map,
                mapHead, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        //获取数据
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                        }.getType();
                        BaseObjectBean<SdGoodAlbumDetails> baseObjectBean =
                                gson.fromJson(response, type);

                        if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                            albumDetails = baseObjectBean.getData();
                            if (buyAlbumIds!=null&&buyAlbumIds.size()>0){
                                for(int i=0;i<buyAlbumIds.size();i++){
                                    String id=buyAlbumIds.get(i);
                                    // Compares numeric values: "42" becomes 42 and matches an
                                    // album whose id is 42.
                                    if (albumDetails.getSdGoodAlbum().getId()==Integer.valueOf(id)){
                                        albumDetails.getSdGoodAlbum().setBuy(true);
                                    }
                                }
                            }
                            getAlbumGoods();
                        } else {
                            //发送handler 提示
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        //发送handler 提示
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        //发送handler 提示
                        handler.sendEmptyMessage(1);
                    }

                });
        getAlbumPicture(String.valueOf(id));
    }

    /**
     * Binds views and click listeners, then reads the intent extras and the login token. The
     * extras bundle is read without a null check, so the activity has to be started with one.
     */
    private void initView() {
        imgDetailsBack = findViewById(R.id.img_details_back);
        imgDetailsBack.setOnClickListener(onClickListener);

        rlBuyTitle = findViewById(R.id.rl_buy_title);

        txtDetailsNameTitle = findViewById(R.id.txt_details_name_title);
        rlDetailsTitle = findViewById(R.id.rl_details_title);
        // Android 6.0 以上版本设置状态为黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            rlDetailsTitle.setPadding(0, getStatusBarHeight(this), 0, 0);
        }
        imgDetailsCover = findViewById(R.id.img_details_cover);
        txtDetailsName = findViewById(R.id.txt_details_name);
        txtDetailsPaycount = findViewById(R.id.txt_details_paycount);
        detailsPrice = findViewById(R.id.details_price);
        detailsSubCount = findViewById(R.id.details_sub_count);
        mScrollView = findViewById(R.id.mScrollView);
        mScrollView.setOnScrollListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setOnClickItemListener(this);
        llDetailsSub = findViewById(R.id.ll_details_sub);
        llDetailsSub.setOnClickListener(onClickListener);
        detailsAfterDiscount = findViewById(R.id.details_after_discount);
        imgDetailsTop = findViewById(R.id.img_details_top);
        imgDetailsTop.setOnClickListener(onClickListener);
        txtDetailsBuy = findViewById(R.id.txt_details_buy);
        txtAudition=findViewById(R.id.txt_audition);
        txtDetailsBuy.setOnClickListener(onClickListener);
        imgAlbumShare = findViewById(R.id.img_album_share);
        imgAlbumShare.setOnClickListener(onClickListener);
        findViewById(R.id.downloadall).setOnClickListener(onClickListener);
        goodsCountMaybe=findViewById(R.id.goods_count_maybe);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id", 0);
        txtDetailsNameTitle.setVisibility(View.GONE);
        httpClient = HttpClientUtils.getInstance();
        fenshu = (RelativeLayout) findViewById(R.id.fenshu);
        // Given this activity as listener so taps on the floating bar reach onClickListener just
        // like taps on tabLayout.
        tabLayoutTemp = new TabLayoutView(AlbumDetailsActivity.this);
        tabLayoutTemp.setOnClickItemListener(AlbumDetailsActivity.this);
        page = 1;
        spLogin = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        token = spLogin.getString("token", null);
        detailsViewPager = (WrapContentHeightViewPager) findViewById(R.id.details_view_pager);
        // This listener only resizes the pager; the listener that also updates tab state is added
        // in message 0 once the adapter exists.
        detailsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                detailsViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 显示从首页或列表传来的封面图片路径
        String url = bundle.getString("url");
        this.url = url;
        // Shows the caller's cover at once, before the album request returns; message 0 reloads it
        // only when the server cover differs.
        Picasso.with(this).load(url).placeholder(R.mipmap.img_210).into(imgDetailsCover);

    }

    /**
     * Posts the album id and stores the response's data string in picPath for sharing. A failure
     * leaves picPath unchanged, and no other step waits on this request.
     */
    private void getAlbumPicture(final String albumId) {
        AjaxParams params = new AjaxParams();
        params.put("id", String.valueOf(albumId));
        FinalHttp fh = new FinalHttp();
        //发送请求
        fh.post(ApiConfig.url("http://203.0.113.1:8080/project/api/getAlbumPicture"), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // 加载成功
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    JSONObject json = new JSONObject(t.toString());
                    String code = json.getString("code");
                    String message = json.getString("message");
                    picPath = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // 加载失败
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id for back, download all, share, subscribe, scroll to top and
            // buy.
            switch (v.getId()) {
                case R.id.img_details_back:
                    //返回
                    finish();
                    break;

                case R.id.downloadall:
                    // programFragment is set only in message 0, so download all does nothing until
                    // the album has loaded.
                    if (programFragment != null) {
                        programFragment.downloadall();
                    }
                    break;

                case R.id.img_album_share:
                    //分享
                    if (shareFriendDialog!=null){
                        // Passes WECHAT_ACTION, the action ViewChangeReceiver listens for,
                        // together with the current picPath.
                        shareFriendDialog.showDialog(WECHAT_ACTION,picPath,0);
                    }

                    break;
                case R.id.ll_details_sub:
                    //订阅
                    sendSub();
                    break;
                case R.id.img_details_top:
                    //返回头部
                    mScrollView.scrollTo(0, 0);
                    break;
                case R.id.txt_details_buy:
                    // When CommonUtils.needsLogin returns true the login screen opens; the pay screen
                    // opens only otherwise and once albumDetails has loaded.
                    if (CommonUtils.needsLogin(AlbumDetailsActivity.this)) {
                        startActivity(LoginActivity.class);
                    } else {
                        if (albumDetails != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("albumId", albumDetails.getSdGoodAlbum().getId());
                            bundle.putString("albumName", albumDetails.getSdGoodAlbum().getName());
                            bundle.putInt("albumGoodCount", albumDetails.getSdGoodAlbum().getGoodsCount());
                            // needPay is the discounted amount computed in message 0, not the raw
                            // price.
                            bundle.putFloat("albumPrice",needPay);
                            // Request code 600 is matched in onActivityResult.
                            startActivityForResult(AlbumPayActivity.class, 600, bundle);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Page 0 is DetailsFragment, page 1 ProgramFragment and page 2 EvaFragment, the order of
        // fragmentList in message 0; fenshu shows only on the program page.
        @Override
        public void onPageSelected(int position) {
            detailsViewPager.resetHeight(position);
            switch (position) {
                case 0:
                    fenshu.setVisibility(View.GONE);
                    tabLayout.setTabDetailsState();
                    tabLayoutTemp.setTabDetailsState();break;
                case 1:
                    fenshu.setVisibility(View.VISIBLE);
                    tabLayout.setTabProgramState();
                    tabLayoutTemp.setTabProgramState();
                    break;
                case 2:
                    fenshu.setVisibility(View.GONE);
                    tabLayout.setTabEvaluateState();
                    tabLayoutTemp.setTabEvaluateState();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay screen reports back with result 1001 and a paySuccess extra; true hides the buy
        // controls through setPurchaseStatus, false re-enables the button. Other request or result
        // codes are ignored.
        if (requestCode == 600 && resultCode == 1001) {
            setPurchaseStatus(data.getBooleanExtra("paySuccess", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fades the title bar from transparent to white as the cover scrolls away, and removes the
     * floating tab bar once the inline tab is again below the title. Example with imgHeight 600
     * and titleHeight 150: the fade range is 450 pixels, and scrollY 225 gives alpha 225 / 450 *
     * 255 = 127.5, cast to 127.
     */
    @Override
    public void onScroll(int scrollY) {
        // The inline tab is still below the title while title height plus scroll is above tabTop,
        // for example 150 + 100 < 400, so the floating copy is not needed.
        if (titleHeight + scrollY < tabTop) {
            if (isShowWindow) {
                removeWindow();
            }
        }
        // The float cast makes this a fractional division; with integer division every scroll
        // short of the full range would give 0.
        float alpha = (float) scrollY / (imgHeight - titleHeight) * 255;
        Log.e("info", scrollY + " " + imgHeight + " " + titleHeight + " " + (imgHeight - titleHeight) + " " + tabTop);

        // Checked first, so scroll positions between imgHeight - titleHeight and imgHeight already
        // get the opaque title; the middle branch therefore only sees alpha between just above 0
        // and 255.
        if (scrollY > (imgHeight - titleHeight)) {
            rlDetailsTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.VISIBLE);
            imgDetailsTop.setVisibility(View.VISIBLE);


        } else if (scrollY > 0 && scrollY < imgHeight) {
            rlDetailsTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.GONE);
            imgDetailsTop.setVisibility(View.GONE);

        } else {
            // Reached at scrollY 0 or below, where the title is fully transparent and the name and
            // top button are hidden.
            rlDetailsTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.GONE);
            imgDetailsTop.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the floating tab bar and clears isShowWindow; callers check isShowWindow first,
     * since removing a view that is not attached throws.
     */
    private void removeWindow() {
        if (tabLayoutTemp != null) {
            windowManager.removeView(tabLayoutTemp);
        }
        isShowWindow = false;
    }

    /**
     * Adds tabLayoutTemp as a panel pinned under the title bar, and only when it is not already
     * shown. The layout params are built on the first call alone, so they keep the titleHeight and
     * tabTempHeight measured at that moment.
     */
    private void showWindow() {
        if (isShowWindow) {
            return;
        }
        if (tabLayoutTemp == null) {
            tabLayoutTemp = new TabLayoutView(AlbumDetailsActivity.this);
            tabLayoutTemp.setOnClickItemListener(AlbumDetailsActivity.this);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Touches outside the panel pass through to the activity and the panel never takes
            // focus, so scrolling and key input stay with the page.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = tabTempHeight;
            layoutParams.x = 0;
            layoutParams.y = titleHeight;
        }
        Log.e("tinfo", titleHeight + " " + tabTempHeight);
        windowManager.addView(tabLayoutTemp, layoutParams);
        isShowWindow = true;
    }

    /**
     * Reads layout sizes once the window has focus, when views are laid out and report real sizes;
     * it reruns on each regained focus, so the values follow layout changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // tab区域高度
            tabTempHeight = tabLayout.getHeight() + DensityUtil.dp2px(0.5f);
            // tab距离顶部距离
            tabTop = tabLayout.getTop();
            // 封面图片高度
            imgHeight = imgDetailsCover.getHeight();
            // 标题高度
            titleHeight = rlDetailsTitle.getBottom();
        }
    }

    /**
     * Handles taps from either tab bar by moving the pager. Positions 0 and 1 update both tab bars
     * and fenshu directly; position 2 leaves tab state and fenshu to pageChangeListener, which is
     * attached only in message 0.
     */
    @Override
    public void onClickListener(int position) {
        switch (position) {
            case 0:
                detailsViewPager.setCurrentItem(0, true);
                tabLayout.setTabDetailsState();
                tabLayoutTemp.setTabDetailsState();
                fenshu.setVisibility(View.GONE);
                break;
            case 1:
                fenshu.setVisibility(View.VISIBLE);
                detailsViewPager.setCurrentItem(1, true);
                tabLayout.setTabProgramState();
                tabLayoutTemp.setTabProgramState();
                break;
            case 2:
                detailsViewPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the label; callers set isSub themselves.
     */
    private void setSubscriptionStatus(boolean isSub) {
        if (isSub) {
            detailsSubCount.setText("已预约");
        } else {
            detailsSubCount.setText("立即预约");
        }
    }

    /**
     * A bought album hides the buy button and buy title; otherwise the button is re-enabled with
     * its label and background, but its visibility stays as message 0 set it from the price.
     */
    private void setPurchaseStatus(boolean isBuy) {
        if (isBuy) {
            txtDetailsBuy.setVisibility(View.GONE);
            rlBuyTitle.setVisibility(View.GONE);
            txtDetailsBuy.setEnabled(false);
        } else {
            txtDetailsBuy.setText("立即购买");
            txtDetailsBuy.setEnabled(true);
            txtDetailsBuy.setBackgroundResource(R.drawable.item_dingyuebg);
        }
    }

    /**
     * Toggles the subscription optimistically: the label changes before the request, then the
     * handler records isSub on success or resets the label on failure. Cancelling asks for
     * confirmation first, and the negative button does nothing.
     */
    private void sendSub() {
        if (isSub) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示").setMessage("确定取消预约？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 确定取消预约
                    detailsSubCount.setText("预约");
                    deleteSub();
                }
            }).setNegativeButton("取消", null).show();
        } else {
            // 立即预约
            detailsSubCount.setText("已预约");
            saveSub();
        }
    }

    /**
     * 加订阅
     */
    private void saveSub() {
        Map<String, String> map = new HashMap<>();
        // Sends -1 as the id when the album has not loaded yet, instead of dereferencing null.
        map.put("albumId", String.valueOf(albumDetails != null && albumDetails.getSdGoodAlbum() != null ?
                albumDetails.getSdGoodAlbum().getId() : -1));
        HashMap<String, String> mapHead = null;
        if (token != null) {
            mapHead = new HashMap<>();
            mapHead.put("API_KEY_ADL", token);
        }
        // Code 1 posts message 5 and any other code posts 6; a server error posts 9 for 403 and 6
        // otherwise.
        httpClient.sendPost(ApiConfig.url("http://203.0.113.1:8080/project/api/saveUserSubAlbum"), map,
                mapHead, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        //发送handler 提示成功
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        if (baseBean != null && baseBean.getCode() == 1) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);
                        }

                    }

                    @Override
                    public void onServerError(int errorCode) {
                        if (errorCode == 403) {
                            handler.sendEmptyMessage(9);
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        //发送handler 订阅失败
                        handler.sendEmptyMessage(6);
                    }

                });
    }

    /**
     * 删除订阅
     */
    private void deleteSub() {
        Map<String, String> map = new HashMap<>();
        // Reads the id from albumDetails directly, so this needs the album to be loaded.
        map.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));
        HashMap<String, String> mapHead = null;
        if (token != null) {
            mapHead = new HashMap<>();
            mapHead.put("API_KEY_ADL", token);
        }
        // Mirrors saveSub: code 1 posts 7, other codes and errors post 8, and a 403 posts 9.
        httpClient.sendPost(ApiConfig.url("http://203.0.113.1:8080/project/api/deleteUserSubAlbum"), map,
                mapHead, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        if (baseBean != null && baseBean.getCode() == 1) {
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        if (errorCode == 403) {
                            handler.sendEmptyMessage(9);
                        } else {
                            handler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        //发送handler 取消订阅失败
                        handler.sendEmptyMessage(8);
                    }

                });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is posted only after getData stored albumDetails, so it is non-null here.
            if (msg.what == 0) {
                // An album without share data gets no share dialog, so its share icon does nothing.
                if (albumDetails.getSdGoodAlbum().getShareData() != null) {
                    shareFriendDialog = new ShowShareFriendDialog(AlbumDetailsActivity.this, albumDetails.getSdGoodAlbum().getShareData(), api);
                }
                // The expected url is the server cover plus the resize suffix for 250 dp; a
                // caller-supplied url equal to it skips loading the same image twice.
                if (TextUtils.isEmpty(url) ||
                        !TextUtils.equals(url, albumDetails.getSdGoodAlbum().getCover() +
                                CommonUtils.qiniuResize(DensityUtil.dp2px(250), 0))) {
                    // 没有传入封面图片或者跟返回结果中的图不同 则重新加载网络图片
                    Picasso.with(AlbumDetailsActivity.this).load(albumDetails.getSdGoodAlbum().getCover() +
                            CommonUtils.qiniuResize(DensityUtil.dp2px(250), 0)).
                            placeholder(R.mipmap.img_210).into(imgDetailsCover);
                }
                txtDetailsName.setText(albumDetails.getSdGoodAlbum().getName());
                txtDetailsNameTitle.setText(albumDetails.getSdGoodAlbum().getName());
                txtDetailsPaycount.setText(String.format(getResources().getString(R.string.details_paycount),
                        CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getPayCount())));
                // Prints up to two decimals and drops trailing zeros: 12.50 shows as 12.5 and
                // 12.00 as 12.
                DecimalFormat df = new DecimalFormat("0.##");
                // A price of 0 hides the buy button and leaves needPay unchanged.
                if(albumDetails.getSdGoodAlbum().getPrice()==0){
                    txtDetailsBuy.setVisibility(View.GONE);

                }else if (albumDetails.getSdGoodAlbum().getDiscount()==1){
                    String text = df.format(albumDetails.getSdGoodAlbum().getPrice()) +
                            getResources().getString(R.string.boutique_money);
                    Spannable spanRegular = new SpannableString(text);
                    spanRegular.setSpan(new AbsoluteSizeSpan(12, true), text.indexOf(
                            getResources().getString(R.string.boutique_money)),
                            spanRegular.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtDetailsBuy.setVisibility(View.VISIBLE);
                    needPay= (float) albumDetails.getSdGoodAlbum().getPrice();
                }else{
                    if (albumDetails.getSdGoodAlbum().isBuy()){
                        txtDetailsBuy.setVisibility(View.VISIBLE);
                    }else{
                        txtDetailsBuy.setVisibility(View.VISIBLE);
                    }
                    // Example: price 100 with discount 0.8 gives needPay 80.0 for the pay screen.
                    needPay= (float) (albumDetails.getSdGoodAlbum().getPrice()*albumDetails.getSdGoodAlbum().getDiscount());
                }


                        detailsPrice.setText(albumDetails.getSdGoodAlbum().getBrief());

                // Runs after the price branch, so a bought album hides the button even when that
                // branch made it visible.
                isBuy = albumDetails.getSdGoodAlbum().isBuy();
                isSub = albumDetails.getSdGoodAlbum().isSub();
                setPurchaseStatus(isBuy);
                setSubscriptionStatus(isSub);

                // 星热度
                if (albumDetails.getSdGoodAlbum().getGoodsCountMaybe()==0){
                    goodsCountMaybe.setText(String.format(getResources().getString(R.string.goods_count_maybe_no),
                            albumDetails.getSdGoodAlbum().getGoodsCount()));
                }else{
                    goodsCountMaybe.setText(String.format(getResources().getString(R.string.goods_count_maybe),
                            albumDetails.getSdGoodAlbum().getGoodsCountMaybe(),albumDetails.getSdGoodAlbum().getGoodsCount()));
                }

                // The label shows the formatted play count and the buy count, separated by a bar.
                goodsCountMaybe.setText(CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getPayCount())+
                        "播放" +
                        " | "+albumDetails.getSdGoodAlbum().getBuyCount()+"预约");

                // The list order fixes the tab positions: index 0 is details, index 1 is the
                // program list and index 2 the evaluations. It must match the switch cases in
                // onClickListener and pageChangeListener.
                DetailsFragment detailsFragment = DetailsFragment.newInstance(albumDetails);
                // Kept in a field so the download all button can reach the program page.
                programFragment = ProgramFragment.newInstance(albumDetails);
                List<Fragment> fragmentList = new ArrayList<>();
                fragmentList.add(detailsFragment);
                fragmentList.add(programFragment);
                fragmentList.add(EvaFragment.newInstance(evaModel));
                albumDetailsPAdapter = new AlbumDetailsPAdapter(getSupportFragmentManager(), fragmentList);
                // Each message 0 builds new fragments and a new adapter, so a reload after
                // buy_change replaces the pages.
                detailsViewPager.setAdapter(albumDetailsPAdapter);

                detailsViewPager.addOnPageChangeListener(pageChangeListener);
                // Starts on the details page and sizes the pager to it.
                detailsViewPager.setCurrentItem(0);
                detailsViewPager.resetHeight(0);

            } else if (msg.what == 1) {
                toastShort("网络连接错误！");
            }

            // Success keeps the optimistic label and only records the state; failure resets both
            // the flag and the label.
            if (msg.what == 5) {
                //订阅成功
                toastShort("订阅成功！");
                isSub = true;
            } else if (msg.what == 6) {
                toastShort("订阅失败");
                isSub = false;
                setSubscriptionStatus(isSub);
            }
            if (msg.what == 7) {
                //取消订阅成功
                toastShort("取消订阅成功！");
                isSub = false;
            } else if (msg.what == 8) {
                toastShort("取消订阅失败");
                isSub = true;
                setSubscriptionStatus(isSub);
            }
            // An expired login logs out, forgets the token so later requests go without the
            // header, and shows the not-subscribed label.
            if (msg.what == 9) {
                toastShort("登录已过期请重新登录");
                CommonUtils.loginExit(AlbumDetailsActivity.this);
                token = null;
                isSub = false;
                setSubscriptionStatus(isSub);
            } else if (msg.what == 10) {
                int goodId = albumDetails.getSdGoodAlbum().getGoods().get(0).getId();
            }
            // Runs for every message, including subscription results arriving after loading has
            // finished.
            progressDialog.dismiss();
        }
    };
    /**
     * Action for WeChat share results; registered on the receiver and passed to the share dialog.
     */
    private static final String WECHAT_ACTION = "AlbumDetailsActivity";
    private IWXAPI api;

    /**
     * Keeps this page in step with changes made elsewhere: a subscription change updates isSub and
     * its label only when it differs, a purchase change reloads the album through getData, and a
     * WeChat result shows a toast for its error code.
     */
    private class ViewChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("AlbumDetailsActivity.sub_change")) {
                //订阅状态改变的广播处理
                boolean isSub = intent.getBooleanExtra("isSub", false);
                if (isSub != AlbumDetailsActivity.this.isSub) {
                    AlbumDetailsActivity.this.isSub = isSub;
                    setSubscriptionStatus(AlbumDetailsActivity.this.isSub);
                }
            }
            if (intent.getAction().equals("AlbumDetailsActivity.buy_change")) {
                // Reloads with the existing buyAlbumIds, so the bought flag comes from the album
                // response or that list.
                getData();
            }
            if(intent.getAction().equals(WECHAT_ACTION)){
                // A missing extra reads as 1, which none of the listed codes match, so the unknown
                // text is shown.
                int wechatResult = intent.getIntExtra("wechatResult",1);
                int resultText;
                switch (wechatResult) {
                    case BaseResp.ErrCode.ERR_OK:
                        resultText=R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        resultText=R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        resultText=R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        resultText=R.string.errcode_unsupported;
                        break;
                    default:
                        resultText=R.string.errcode_unknown;
                        break;
                }
                Toast.makeText(AlbumDetailsActivity.this, resultText, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
