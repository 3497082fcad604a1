package com.jalrevan.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：WeChat opens it with its answer to a share. The answer goes on as a broadcast
 * with the action of the screen that shared (DYNAMICACTION) and int "wechatResult" (the errCode).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set by the share dialog to the action its screen listens on.
     */
    public static String DYNAMICACTION;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (DYNAMICACTION != null) {
            Intent intent = new Intent(DYNAMICACTION);
            intent.setPackage(getPackageName());
            intent.putExtra("wechatResult", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
