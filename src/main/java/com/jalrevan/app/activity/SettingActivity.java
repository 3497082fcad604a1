/*
 * Settings screen that routes taps on logout, about, cache clearing and a WeChat authorization
 * request through one shared listener, with a separate listener for the privacy page. onCreate
 * creates a WeChat API object and registers it with the app id. A broadcast receiver registered
 * there registers it again whenever the refresh action arrives, until onDestroy unregisters the
 * receiver. The cache size label is read at start and read again after each clear.
 */
package com.jalrevan.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.utils.CacheCleanManager;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.view.ActionBarView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SettingActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private TextView txtAboutUs, txtClearCache, txtCacheSize, txtUpdatePassword;
    private Button btnLoginExit;
    private LinearLayout llClearCache;
    private IWXAPI api;
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The same app id string is used for creation, registration and re-registration, so all
        // three must change together.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The receiver is kept in a field so that onDestroy can unregister this same instance.
        registerReceiver(refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        initView();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.head_title);
        // The action bar receives the shared listener too; the switch's img_back case finishes the
        // screen.
        actionBarView.initActionBar("设置", null, 0, -1, -1, onClickListener);

        txtUpdatePassword = (TextView) findViewById(R.id.txt_update_password);
        txtUpdatePassword.setOnClickListener(onClickListener);

        btnLoginExit = (Button) findViewById(R.id.btn_login_exit);
        btnLoginExit.setOnClickListener(onClickListener);

        txtAboutUs = (TextView) findViewById(R.id.txt_about_us);
        txtAboutUs.setOnClickListener(onClickListener);

        txtClearCache = (TextView) findViewById(R.id.txt_clear_cache);
        txtClearCache.setOnClickListener(onClickListener);

        txtCacheSize = (TextView) findViewById(R.id.txt_cache_size);
        txtCacheSize.setText(CacheCleanManager.getTotalCacheSize(this));

        llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
        llClearCache.setOnClickListener(onClickListener);

        // The privacy entry opens YinSiActivity through its own listener rather than through the
        // shared switch.
        findViewById(R.id.yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),YinSiActivity.class);
                startActivity(intent);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.btn_login_exit:
                    // Logout clears the login state through CommonUtils, then opens MainActivity
                    // with a slide animation; this screen itself is not finished here.
                    CommonUtils.loginExit(SettingActivity.this);
                    startActivity(MainActivity.class);
                    overridePendingTransition(R.anim.enter_left_in, R.anim.exit_right_out);
                    break;
                case R.id.txt_about_us:
                    startActivity(AboutUsActivity.class);
                    break;
                case R.id.txt_clear_cache:
                // Tapping either the text or its row clears all cache, then the size label is
                // recomputed by CacheCleanManager.
                case R.id.ll_clear_cache:
                    CacheCleanManager.clearAllCache(SettingActivity.this);
                    toastShort("缓存已经清除");
                    txtCacheSize.setText(CacheCleanManager.getTotalCacheSize(SettingActivity.this));
                    break;
                case R.id.txt_update_password:
                    // Sends a WeChat authorization request with scope snsapi_userinfo and the
                    // package name as its state value; this class handles no reply to it.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "com.jalrevan.app";
                    api.sendReq(req);
                    break;
            }
        }
    };

}
