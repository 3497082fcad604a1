package com.jalrevan.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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


    public ScrollBanner(Context paramContext) {
        this(paramContext, null);
    }


    public ScrollBanner(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);

        LayoutInflater.from(paramContext).inflate(R.layout.view_banner, this, true);
        convenientBanner = (ConvenientBanner)findViewById(R.id.bannerView);

    }

    public ScrollBanner(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public void initCarsuelView(Context paramContext){
        final Activity activity = (Activity)paramContext;
        final ScrollBanner banner = ScrollBanner.this;
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, getScreenHeight(paramContext) * 3 / 10);
        convenientBanner.setLayoutParams(localLayoutParams);
        convenientBanner
                .setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView(networkImagesTitles);
                    }
                }, networkImages ).setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener( position -> {
                    String title = banner.networkImagesTitles==null?"":banner.networkImagesTitles.get(position);
                    String url = banner.networkImagesUrls==null?"":banner.networkImagesUrls.get(position);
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
                        bundle.putInt("id",Integer.valueOf(url));
                        intent.putExtras(bundle);
                        paramContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        paramContext.startActivity(intent);
                    }

                });
    }

    public void bannerStart(){
        convenientBanner.startTurning(3000);
    }
    public void bannerStop(){

        convenientBanner.stopTurning();
    }

    public static int getScreenHeight(Context paramContext)
    {
        if (paramContext == null) {
            return 0;
        }
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        Resources localResources = paramContext.getApplicationContext().getResources();
        return localResources.getDisplayMetrics().heightPixels;
    }
}
