/*
 * Shows the user's wallet balance and links to the recharge, recharge-record, consumption-record
 * and withdrawal screens. getData requests the account with the stored token in a header and
 * passes the parsed SdUserWallet to the handler as the message object. Code 1 reports failure and
 * code 2 (an HTTP 403) signs out and opens the login screen. The request runs from onResume, so
 * the balance reloads each time the screen comes back into view, for example after returning from
 * the recharge screen.
 */
package com.jalrevan.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdUserWallet;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.app.utils.ApiConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包页面
 */
public class MyWalletActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private TextView txtRechargeRecord, txtMyBalance, txtRecordsConsumption;
    private Button btnRecharge;
    private HttpClientUtils httpClient;
    private SharedPreferences spLogin;
    /**
     * Read once in initView; each onResume request reuses this value.
     */
    private String token;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so initView has already set the client and token getData
        // needs.
        getData();
    }

    /**
     * 获取账号余额
     */
    private void getData() {
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);
        // No query parameters are sent; the token header alone identifies the account.
        httpClient.sendGET(ApiConfig.url("http://203.0.113.1:8080/project/api/getUserAccount"), null, headers, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String responseString) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseObjectBean<SdUserWallet>>() {
                }.getType();
                BaseObjectBean objectBean = gson.fromJson(responseString, type);
                if (objectBean != null && objectBean.getCode() == 1) {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    // The wallet travels in the message object rather than in a field, so the
                    // handler uses exactly the data of this reply.
                    message.obj = objectBean.getData();
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int responseCode) {
                if (responseCode == 403){
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                SdUserWallet userWallet = (SdUserWallet) msg.obj;
                // Only code 0 carries an object, and it is the data of a reply whose code was 1.
                txtMyBalance.setText(userWallet.getLockMoney());
            } else if (msg.what == 1) {
                // On failure the balance text keeps whatever it showed before.
                toastShort("数据获取失败！");
            } else if (msg.what == 2) {
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(MyWalletActivity.this);
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    /**
     * 初始化View
     */
    private void initView() {
        actionBarView = findViewById(R.id.my_wallet_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_wallets), null, 0,
                -1, -1, onClickListener);
        txtRechargeRecord = findViewById(R.id.txt_recharge_record);
        txtRechargeRecord.setOnClickListener(onClickListener);
        txtMyBalance = findViewById(R.id.txt_my_balance);
        btnRecharge = findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(onClickListener);
        txtRecordsConsumption = findViewById(R.id.txt_records_consumption);
        txtRecordsConsumption.setOnClickListener(onClickListener);
        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        token = spLogin.getString("token", null);

        // The withdrawal entry has its own listener instead of going through the shared switch
        // below.
        findViewById(R.id.tixian).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(),
                                TiXianActivity.class);
                        startActivity(intent);
                    }
                });

    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case ends with break; ids not listed are ignored.
            switch (v.getId()) {
                case R.id.img_back: {
                    MyWalletActivity.this.finish();
                }
                break;
                case R.id.txt_recharge_record: {
                    startActivity(RechargeRecordActivity.class);
                }
                break;
                case R.id.btn_recharge: {
                    startActivity(AccountRechargeActivity.class);
                }
                break;

                case R.id.txt_records_consumption: {
                    startActivity(RecordsConsumptionActivity.class);
                }
                break;
            }
        }
    };
}
