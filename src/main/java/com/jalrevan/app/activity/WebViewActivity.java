/*
 * Shows a web page in a WebView, titled with the "name" extra and loading the "url" extra, and
 * frees the WebView when the activity is destroyed.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;

/**
 * 功能：网页，标题为 extra "name"，内容为 extra "url" 的页面
 */
public class WebViewActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private WebView webView;

    @Override
    protected void setStatusBarColor(View drawView) {
        drawView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String name = getIntent().getStringExtra("name");
        String url = getIntent().getStringExtra("url");
        actionBarView = (ActionBarView) findViewById(R.id.web_head_title);
        actionBarView.initActionBar(name, null, 0, -1, -1, onClickListener);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, followed links would go to an outside browser; with it they
        // load in this view.
        webView.setWebViewClient(new WebViewClient());
        // Without a url, the page stays blank under its title.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    WebViewActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy and the field is cleared, so the
        // layout no longer holds it and no later call reaches a destroyed view.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
