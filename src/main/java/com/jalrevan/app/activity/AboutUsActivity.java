/*
 * Shows the app name and the installed version name under a title bar whose back action closes the
 * page, with the status bar strip in the primary dark colour.
 */
package com.jalrevan.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ActionBarView actionBarView = findViewById(R.id.about_us_title);
        // Any click that reaches this listener closes the page, since it does not check which view
        // was clicked.
        actionBarView.initActionBar("关于我们", null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtAppName = findViewById(R.id.txt_app_name);
        txtAppName.setText(R.string.app_name);
        TextView txtAppVersion = findViewById(R.id.txt_app_version);
        try {
            // The version name is read from this package's own PackageInfo; if the package manager
            // cannot find it, the field is left blank rather than showing "版本 " with nothing after
            // it.
            txtAppVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtAppVersion.setText("");
        }
    }
}
