/*
 * Wraps a ConvenientBanner carousel of network images, with parallel lists of link values and
 * captions. Callers set the lists, call initCarsuelView to size the banner and wire up pages and
 * clicks, then use bannerStart and bannerStop to control auto-turning. A click opens either an
 * album screen or a web page, chosen from the link value at the clicked position.
 */
package com.jalrevan.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.WebViewActivity;

import java.util.List;

public class ScrollBanner extends LinearLayout {

    private List<String> networkImages;
    private List<String> networkImagesUrls;
    private List<String> networkImagesTitles;

    private ConvenientBanner convenientBanner;

    /**
     * Null arguments are ignored, so each setter keeps the earlier list rather than clearing it.
     */
    public void setNetworkImages(List<String> networkImages) {
        if (networkImages !=null){
            this.networkImages = networkImages;
        }

    }
    public void setNetworkImagesUrls(List<String> networkImagesUrls) {
        if (networkImagesUrls !=null){
            this.networkImagesUrls = networkImagesUrls;
        }

    }
    public void setNetworkImagesTitles(List<String> networkImagesTitles) {
        if (networkImagesTitles !=null){
            this.networkImagesTitles = networkImagesTitles;
        }

    }


    public ScrollBanner(Context context) {
        this(context, null);
    }


    /**
     * The one-argument constructor delegates here, so both constructors inflate view_banner into
     * this layout and look up the banner.
     */
    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        convenientBanner = (ConvenientBanner)findViewById(R.id.bannerView);

    }

    public ScrollBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called after setNetworkImages, because the image list is handed to setPages at this
     * point. The context has to be an Activity, since it is cast. The banner height is three
     * tenths of the screen height, e.g. 2000 px gives 600.
     */
    public void initCarsuelView(Context context){
        final Activity activity = (Activity)context;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        convenientBanner.setLayoutParams(params);
        convenientBanner
                .setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        // Reads the titles field each time a holder is created, so each holder
                        // sees the list as it is at that moment.
                        return new NetworkImageHolderView(networkImagesTitles);
                    }
                }, networkImages ).setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener( position -> {
                    // Captions and link values are looked up by the clicked page's position, so
                    // each list must be at least as long as the image list; a list that was never
                    // set reads as an empty string and the click does nothing.
                    String title = networkImagesTitles==null?"":networkImagesTitles.get(position);
                    String url = networkImagesUrls==null?"":networkImagesUrls.get(position);
                    if (title==null || title.equals("")) {
                        return;
                    }
                    if (url==null||url.equals("")) return;
                    // short values are album ids, longer ones are web links
                    if (url.length()<4){
                        Intent intent = new Intent(activity, AlbumDetailsActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        Bundle bundle = new Bundle();
                        // The id comes from parsing the link value, e.g. "12" gives 12; a short
                        // value that is not a number makes Integer.valueOf throw
                        // NumberFormatException.
                        bundle.putInt("id",Integer.valueOf(url));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }

                });
    }

    public void bannerStart(){
        // Turns to the next page every 3000 ms until bannerStop is called.
        convenientBanner.startTurning(3000);
    }
    public void bannerStop(){

        convenientBanner.stopTurning();
    }

    public static int getScreenHeight(Context context)
    {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getApplicationContext().getResources();
        return resources.getDisplayMetrics().heightPixels;
    }
}
