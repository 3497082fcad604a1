/*
 * A banner block that inflates view_banner and sizes the ConvenientBanner inside it to three
 * tenths of the screen height. It fills the banner with a fixed list of five remote images, each
 * shown through a NetworkImageHolderView page. The one- and two-argument constructors do all the
 * setup. Nothing in the class starts page turning on its own: bannerStart and bannerStop switch it
 * on and off. Tapping a page only shows a toast with its index.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.jalrevan.app.R;

import java.util.Arrays;
import java.util.List;

public class AudioBanner extends LinearLayout{

    /**
     * Page sources; each entry becomes one banner page, in array order.
     */
    private String[] imageUrls = {
            "http://attach.bbs.miui.com/forum/month_1012/101203122706c89249c8f58fcc.jpg",
            "http://bbsdown10.cnmo.com/attachments/201308/06/091441rn5ww131m0gj55r0.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/001754vp6j0vmcj49f0evc.jpg.thumb.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/100838d2b99k6ihk32a36a.jpg.thumb.jpg",
            "http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"};   //网络图片地址
    private List<String> networkImages;
    private ConvenientBanner convenientBanner;

    public AudioBanner(Context context) {
        this(context,null);
    }

    public AudioBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner,this,true);
        convenientBanner = (ConvenientBanner) findViewById(R.id.bannerView);
        initCarsuelView(context);
    }

    public AudioBanner(Context context, AttributeSet attrs, int defStyleAttn) {
        super(context, attrs, defStyleAttn);
    }

    /**
     * 初始化轮播图
     */
    public void initCarsuelView(Context context) {
        // Height example: on a 1920px-tall screen, 1920*3/10 = 576px. Multiplying before dividing
        // keeps integer truncation to a single step. With a null context getScreenHeight returns
        // 0, and the banner gets zero height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,getScreenHeight(context)*3/10);
        convenientBanner.setLayoutParams(params);
        // Arrays.asList gives a fixed-size list backed by imageUrls, so pages cannot be added or
        // removed through networkImages.
        networkImages= Arrays.asList(imageUrls);
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                // The library calls this whenever it needs a page holder; each call returns a new
                // holder.
                return new NetworkImageHolderView(null);
            }
        }, networkImages)
                //设置指示器的图标和方向
                .setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position is the index of the tapped page within networkImages.
                        Toast.makeText(getContext(),"position="+position,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void bannerStart(){
        //开始自动翻页 设置了一个3秒的时间间隔（毫秒）
        convenientBanner.startTurning(3000);
    }
    public void bannerStop(){

        convenientBanner.stopTurning();
    }
    //获取屏幕的高度
    public static int getScreenHeight(Context context) {
        // A null context gives 0 rather than throwing, which makes the computed banner height 0.
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Height in pixels from the application context's display metrics, reflecting the current
        // orientation.
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
