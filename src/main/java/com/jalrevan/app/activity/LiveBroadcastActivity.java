/*
 * Shows a live broadcast page in a WebView, adding the stored user name to the page URL, under a
 * header whose back icons close the activity and whose right icon opens a share dialog. onCreate
 * creates the WeChat API handle and the share data before building the dialog that uses both. It
 * then registers a receiver that turns share result codes, sent under WECHAT_ACTION, into toast
 * messages. onDestroy unregisters that receiver and tears down the WebView.
 */
package com.jalrevan.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.SdShareData;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.view.ShowShareFriendDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 功能：直播
 */
public class LiveBroadcastActivity extends BaseActivity {

    /**
     * Action name passed to the share dialog; share results arrive under this exact action, and
     * the ".sub_change" and ".buy_change" suffixes form the other registered actions.
     */
    private static final String WECHAT_ACTION = "AlbumDetailsActivity";

    private ActionBarView actionBarView;
    private ViewChangeReceiver viewChangeReceiver;

    /**
     * 接收订阅变化与微信回调结果
     */
    private class ViewChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is not null here, because the filter only lets through intents carrying
            // one of the three registered actions.
            if (intent.getAction().equals(WECHAT_ACTION + ".sub_change")) {
                boolean isSub = intent.getBooleanExtra("isSub", false);
            }
            if (intent.getAction().equals(WECHAT_ACTION)) {
                // If the extra is missing, the value 1 is used; it matches none of the listed
                // codes, so the unknown-error text is shown.
                int result = intent.getIntExtra("wechatResult", 1);
                // Preset so that any code not listed below, such as a communication or send
                // failure, still produces a message.
                int stringId = R.string.errcode_unknown;
                switch (result) {
                    case BaseResp.ErrCode.ERR_OK:
                        stringId = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        stringId = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        stringId = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        stringId = R.string.errcode_unsupported;
                        break;
                    default:
                        break;
                }
                Toast.makeText(LiveBroadcastActivity.this, stringId,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void setStatusBarColor(View drawView) {
        // Overrides the base activity's status bar color with a transparent background.
        drawView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private ShowShareFriendDialog shareFriendDialog;
    private SdShareData shareData;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the dialog below, which is handed this instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_live_broadcast);
        initView();
        shareData = new SdShareData();
        shareData.setShareUrl("http://live-edu.example:8081/project/video.html");
        shareData.setShareTitle("直播");
        shareData.setShareContent("中国危机管理教学第一人 李华 教授");
        shareData.setShareGainMoney("0.0");
        shareData.setShareImage("http://live-edu.example:83/upload/images/sdlogo.png");
        // Built once and reused on every tap of the right header icon.
        shareFriendDialog = new ShowShareFriendDialog(this, shareData, api);

        viewChangeReceiver = new ViewChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WECHAT_ACTION + ".sub_change");
        filter.addAction(WECHAT_ACTION + ".buy_change");
        filter.addAction(WECHAT_ACTION);
        // Paired with the unregisterReceiver call in onDestroy; leaving either out leaks the
        // receiver or throws when destroying.
        registerReceiver(viewChangeReceiver, filter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the action bar's back icon is handled; clicks on other views do nothing.
            switch (v.getId()) {
                case R.id.img_back:
                    LiveBroadcastActivity.this.finish();
                    break;
            }

        }
    };
    private TextView txtTitleName;
    private WebView webLiveBroadcast;

    /**
     * 初始化界面
     */
    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.live_head_title);
        // Clicks on the action bar's icons go to onClickListener, which finishes the activity for
        // img_back.
        actionBarView.initActionBar(getResources().getString(R.string.live), null, 0, -1, -1, onClickListener);
        ((ImageView) findViewById(R.id.img_back1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveBroadcastActivity.this.finish();
            }
        });
        txtTitleName = (TextView) findViewById(R.id.txt_title_name1);
        txtTitleName.setText(getResources().getString(R.string.live));
        ((ImageView) findViewById(R.id.img_right1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareFriendDialog != null) {
                    shareFriendDialog.showDialog(WECHAT_ACTION);
                }
            }
        });
        // Reads the saved user name; if none is saved, the empty default leaves the query value
        // blank.
        SharedPreferences sp = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        String account = sp.getString("userName", "");
        webLiveBroadcast = (WebView) findViewById(R.id.web_live_broadcast);
        // Uri.encode escapes the name so spaces or '&' cannot break the query; for example "a b"
        // becomes "a%20b".
        webLiveBroadcast.loadUrl("http://live-edu.example/project/video.html?userName=" + Uri.encode(account));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(viewChangeReceiver);
        if (webLiveBroadcast != null) {
            // Loads an empty page and clears history, then detaches the view from its parent
            // before destroy(); nulling the field stops this block from running twice.
            webLiveBroadcast.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webLiveBroadcast.clearHistory();
            ((ViewGroup) webLiveBroadcast.getParent()).removeView(webLiveBroadcast);
            webLiveBroadcast.destroy();
            webLiveBroadcast = null;
        }
        // Called last, so the receiver and WebView are released before the base class finishes
        // destroying the activity.
        super.onDestroy();
    }
}
