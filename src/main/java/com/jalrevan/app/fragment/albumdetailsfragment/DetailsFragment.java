/*
 * Shows an album's brief HTML text in a MyWebView. The details object passed to newInstance is
 * held in a plain field. onCreateView sets up the web view first and then calls getData, which
 * needs that view, to load the HTML.
 */
package com.jalrevan.app.fragment.albumdetailsfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.utils.LogUtils;
import com.jalrevan.app.view.MyWebView;

public class DetailsFragment extends BaseFragment {
    private MyWebView detailsWebView;
    private SdGoodAlbumDetails albumDetails;

    public static final DetailsFragment newInstance(SdGoodAlbumDetails albumDetails) {
        DetailsFragment fragment = new DetailsFragment();
        fragment.setAlbumDetails(albumDetails);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View details = inflater.inflate(R.layout.viewpager_album_details, container, false);
        initView(details);
        // The log prints true when no details were supplied before the view was created.
        LogUtils.d("albumDetails:" + (albumDetails == null));
        getData();
        return details;
    }

    public void setAlbumDetails(SdGoodAlbumDetails albumDetails) {
        this.albumDetails = albumDetails;
    }

    public void getData() {
        // The page stays blank when either the details or the album inside them is missing. The
        // HTML is loaded with no base URL and decoded as UTF-8.
        if (albumDetails != null && albumDetails.getSdGoodAlbum() != null)
            detailsWebView.loadDataWithBaseURL(null, albumDetails.getSdGoodAlbum().getBriefHtml(), "text/html", "utf-8", null);
    }

    private void initView(View view) {
        detailsWebView = view.findViewById(R.id.details_web_view);
        WebSettings settings = detailsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK, cached resources are used even if they are stale, and the
        // network is used only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

}
