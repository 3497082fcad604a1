/*
 * Reads a withdrawal amount and hands it to Billing.service.pay with a label and a listener. The
 * reported result is routed through handler to the main thread, where success finishes the page
 * and anything else shows the returned message.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.billing.Billing;

/**
 * 提现页面：输入金额后通过支付服务提现
 */
public class TiXianActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private EditText etTixianMoney;
    private Button btnTixian;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        actionBarView = findViewById(R.id.tixian_title);
        actionBarView.initActionBar("提现", null, 0, -1, -1, onClickListener);
        etTixianMoney = findViewById(R.id.et_tixian_money);
        btnTixian = findViewById(R.id.btn_tixian);
        btnTixian.setOnClickListener(onClickListener);
    }

    private void tixian() {
        String money = etTixianMoney.getText().toString().trim();
        // Empty or unparsable text becomes 0, and any amount of 0 or less stops with a toast:
        // "abc" and "-5" are rejected, while "12.50" goes on as 12.5.
        double amount = 0;
        try {
            amount = TextUtils.isEmpty(money) ? 0 : Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            toastShort("请输入提现金额");
            return;
        }
        // The label carries the trimmed text as typed, so "12.50" gives "withdraw:12.50", while
        // the amount passed is the parsed double.
        Billing.service.pay(this, "withdraw:" + money, amount, new Billing.Listener() {
            @Override
            public void onResult(boolean paid, String message) {
                // what is 0 when paid and 1 otherwise; the listener's message travels in obj for
                // the failure toast.
                handler.sendMessage(handler.obtainMessage(paid ? 0 : 1, message));
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toastShort("提现成功");
                finish();
            } else {
                toastShort("提现未完成：" + msg.obj);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.btn_tixian:
                    tixian();
                    break;
            }
        }
    };
}
