/*
 * Shows the new-album layout under the dark primary status bar colour; it binds no views, sets no
 * listeners and loads no data.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;

/**
 * 新建专辑页面
 */
public class NewAlbumActivity extends BaseActivity {

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album);
    }
}
