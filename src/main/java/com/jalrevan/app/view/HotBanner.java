/*
 * The home-page header: a recycler-based image banner, a live-video summary card and five category
 * entries. Callers first pass parallel lists through setNetworkImages, setNetworkUrls and
 * setNetworkTitles, then call initCarsuelView to build the adapter. All three lists are read at
 * the same position, so they must line up. A banner tap either opens a web page or, for short
 * values treated as album ids, asks the server for the album type and opens the video or audio
 * detail screen. Taps on the card and on the five entries go through onClick, which starts the
 * matching screen.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.library.banner.BannerLayout;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.HomeHotActivity;
import com.jalrevan.app.activity.LiveBroadcastActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.activity.WebViewActivity;
import com.jalrevan.app.model.SdVideoBean;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.utils.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotBanner extends LinearLayout implements View.OnClickListener {
    /**
     * Used to start every screen from the click handlers, so it must be a context that can start
     * activities, such as an Activity.
     */
    private Context     context;
    private BannerLayout banner;
    private BannerLayout recyclerBanner;
    private TextView txtVideoTitle;
    private TextView txtVideoStatus;
    private TextView txtVideoContent;
    private TextView txtVideoTime;
    private RelativeLayout rlVideoInterface;
    private LinearLayout llTxtHomeHot;
    private LinearLayout llTxtHomeBigshot;
    private LinearLayout llTxtHomeLive;
    private LinearLayout llTxtHomeAudio;
    private LinearLayout llTxtHomeVideo;
    private List<String> networkImages;
    private List<String> networkUrls;
    private List<String> networkTitles;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView mRecyclerView;
    public boolean stop = false;
    public int currentpostion = 0;
    public boolean istouch = false;


    public HotBanner(Context context) {
        this(context, null);
    }

    public HotBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_home_banner, this, true);
        banner = (BannerLayout) findViewById(R.id.recycler);
        // Looks up the same id as banner, so both fields hold one BannerLayout; the rest of the
        // class uses recyclerBanner.
        recyclerBanner = (BannerLayout) findViewById(R.id.recycler);
        txtVideoTitle = (TextView) findViewById(R.id.txt_video_title);
        txtVideoStatus = (TextView) findViewById(R.id.txt_video_status);
        txtVideoContent = (TextView) findViewById(R.id.txt_video_content);
        txtVideoTime = (TextView) findViewById(R.id.txt_video_time);
        rlVideoInterface = (RelativeLayout) findViewById(R.id.rl_video_interface);
        // One listener, this view, serves the card and all five entries; onClick tells them apart
        // by id.
        rlVideoInterface.setOnClickListener(this);
        llTxtHomeHot = (LinearLayout) findViewById(R.id.ll_txt_home_hot);
        llTxtHomeHot.setOnClickListener(this);
        llTxtHomeBigshot = (LinearLayout) findViewById(R.id.ll_txt_home_bigshot);
        llTxtHomeBigshot.setOnClickListener(this);
        llTxtHomeLive = (LinearLayout) findViewById(R.id.ll_txt_home_live);
        llTxtHomeLive.setOnClickListener(this);
        llTxtHomeAudio = (LinearLayout) findViewById(R.id.ll_txt_home_audio);
        llTxtHomeAudio.setOnClickListener(this);
        llTxtHomeVideo = (LinearLayout) findViewById(R.id.ll_txt_home_video);
        llTxtHomeVideo.setOnClickListener(this);
    }

    public HotBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only sets the public stop flag; auto-play is not affected, since bannerStop controls that.
     */
    public void stop() {
        stop = true;
    }

    public void setNetworkImages(List<String> networkImages) {
        this.networkImages = networkImages;
    }

    public void setNetworkUrls(List<String> networkUrls) {
        this.networkUrls = networkUrls;
    }

    public void setNetworkTitles(List<String> networkTitles) {
        this.networkTitles = networkTitles;
    }

    public void initCarsuelView() {
        // If the images are null or empty, no adapter is set and the call does nothing, so it must
        // come after setNetworkImages.
        if (networkImages != null && networkImages.size() > 0) {
            WebBannerAdapter adapter = new WebBannerAdapter(getContext(), networkImages);
            adapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes networkUrls and networkTitles too; each must be non-null
                    // and have an entry at every image position, or the tap throws.
                    String url = networkUrls.get(position);
                    String title = networkTitles.get(position);
                    // Values shorter than four characters count as album ids, not web addresses.
                    // For example, "57" goes to the album-type lookup, while a full web address
                    // opens the web view.
                    if (url.length() < 4) {
                        // 通过传id获取专辑 类型进行跳转
                        Map<String, String> map = new HashMap<>();
                        map.put("albumId", url);
                        // The album type is only known after this asynchronous request returns, so
                        // the screen to open is chosen in onFinish.
                        HttpClientUtils.getInstance().sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getAlbumType"), map, new HttpClientUtils.HttpCallbackListener() {
                            @Override
                            public void onFinish(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // "data" holds the album type. Any non-empty value other than
                                    // "0" (for example "2") opens VideoGoods. An empty value or
                                    // "0" opens AlbumDetailsActivity. A missing "data" key throws
                                    // JSONException and nothing opens.
                                    String albumType = jsonObject.getString("data");
                                    if (!TextUtils.isEmpty(albumType) && !albumType.equals("0")) {
                                        Intent videoInent = new Intent(context, VideoGoods.class);
                                        Bundle videoBundle = new Bundle();
                                        // The id must be numeric. A non-numeric short value throws
                                        // NumberFormatException, which the JSONException handler
                                        // below does not catch.
                                        videoBundle.putInt("id", Integer.valueOf(url));
                                        videoInent.putExtras(videoBundle);
                                        context.startActivity(videoInent);
                                    } else {
                                        // 音频
                                        Intent albumIntent = new Intent(context, AlbumDetailsActivity.class);
                                        Bundle albumBundle = new Bundle();
                                        albumBundle.putInt("id", Integer.valueOf(url));
                                        albumIntent.putExtras(albumBundle);
                                        context.startActivity(albumIntent);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only printed; the tap then opens nothing.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onServerError(int code) {

                            }
                        });
                    } else {
                        // Long values are passed through unchanged as the page to load, with the
                        // matching title under "name".
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
            recyclerBanner.setAdapter(adapter);
            // Turns off the BannerLayout indicator.
            recyclerBanner.setShowIndicator(false);
        }
    }

    public void bannerStart() {
        // Auto-play is a BannerLayout setting, so these two only take effect once initCarsuelView
        // has given the banner an adapter.
        recyclerBanner.setAutoPlaying(true);
    }

    public void bannerStop() {
        recyclerBanner.setAutoPlaying(false);
    }


    //获取屏幕的高度
    private int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_video_interface:
                //跳转到直播界面
                Intent videoIntnet = new Intent(context, LiveBroadcastActivity.class);
                context.startActivity(videoIntnet);
                break;
            case R.id.ll_txt_home_hot:
                // Each of the five entries opens HomeHotActivity with a titleName and a url extra.
                // Only the title and the cateid query value (33 to 37) differ between them.
                Intent hotIntent = new Intent(context, HomeHotActivity.class);
                Bundle hotBundle = new Bundle();
                hotBundle.putString("titleName", "原创动画");
                hotBundle.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?cateid=33"));
                hotIntent.putExtras(hotBundle);
                context.startActivity(hotIntent);
                break;
            case R.id.ll_txt_home_bigshot:
                Intent bigIntent = new Intent(context, HomeHotActivity.class);
                Bundle BigBundle = new Bundle();
                BigBundle.putString("titleName", "音频故事");
                BigBundle.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?cateid=34"));
                bigIntent.putExtras(BigBundle);
                context.startActivity(bigIntent);
                break;
            case R.id.ll_txt_home_live:
                Intent liveIntent = new Intent(context, HomeHotActivity.class);
                Bundle liveBundle = new Bundle();
                liveBundle.putString("titleName", "文史百科");
                liveBundle.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?cateid=35"));
                liveIntent.putExtras(liveBundle);
                context.startActivity(liveIntent);
                break;
            case R.id.ll_txt_home_audio:
                Intent audioIntent = new Intent(context, HomeHotActivity.class);
                Bundle audiobBundle = new Bundle();
                audiobBundle.putString("titleName", "艺术素养");
                audiobBundle.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?cateid=36"));
                audioIntent.putExtras(audiobBundle);
                context.startActivity(audioIntent);
                break;
            case R.id.ll_txt_home_video:
                Intent videoIntent = new Intent(context, HomeHotActivity.class);
                Bundle videoiBundle = new Bundle();
                videoiBundle.putString("titleName", "校本提升");
                videoiBundle.putString("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?cateid=37"));
                videoIntent.putExtras(videoiBundle);
                context.startActivity(videoIntent);
                break;

        }

    }

    /**
     * A null bean is ignored, so the previously shown text stays. Otherwise each getter's value
     * goes straight into its text view.
     */
    public void setLiveContent(SdVideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        txtVideoTitle.setText(videoBean.getTitle());
        txtVideoStatus.setText(videoBean.getStatus());
        txtVideoContent.setText(videoBean.getContent());
        txtVideoTime.setText(videoBean.getTime());
    }

}
