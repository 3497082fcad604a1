/*
 * Lets the user pick one of six fixed recharge amounts in a three-column grid, then pays the
 * chosen amount through Billing.service. A tap on a cell stores its position both here and in the
 * adapter, and the whole grid is redrawn; the pay button reads the stored position. The billing
 * result is posted to a Handler, so the toast and finish run on the main thread it was created on.
 * Success closes the page; failure keeps it open and shows the message.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrevan.app.R;
import com.jalrevan.app.adapter.AccountRechargeAdapter;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.billing.Billing;

import java.util.Arrays;
import java.util.List;

/**
 * 账户充值页面：选择金额后通过支付服务充值
 */
public class AccountRechargeActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private RecyclerView rechargeRecycler;
    private Button btnPay;
    private AccountRechargeAdapter rechargeAdapter;
    /**
     * The strings serve both as grid labels and, parsed to double, as the charged sum; a grid
     * position indexes straight into this list.
     */
    private List<String> amounts = Arrays.asList("6", "30", "68", "128", "298", "518");
    /**
     * -1 means nothing is chosen yet; pay() refuses to start until a cell has been tapped.
     */
    private int choosePosition = -1;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        initView();
    }

    private void initView() {
        actionBarView = findViewById(R.id.account_recharge_title);
        actionBarView.initActionBar("账户充值", null, 0, -1, -1, onClickListener);
        rechargeRecycler = findViewById(R.id.recharge_recycler);
        rechargeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        rechargeAdapter = new AccountRechargeAdapter();
        rechargeAdapter.setNewData(amounts);
        rechargeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                choosePosition = position;
                rechargeAdapter.setChoosePosition(position);
                // A full rebind redraws both the cell chosen before and the one chosen now.
                rechargeAdapter.notifyDataSetChanged();
            }
        });
        rechargeRecycler.setAdapter(rechargeAdapter);
        btnPay = findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(onClickListener);
    }

    private void pay() {
        if (choosePosition == -1) {
            toastShort("请选择充值金额");
            return;
        }
        String amount = amounts.get(choosePosition);
        // The product id joins "recharge:" with the amount text, so position 2 gives "recharge:68"
        // and a price of 68.0.
        Billing.service.pay(this, "recharge:" + amount, Double.parseDouble(amount), new Billing.Listener() {
            @Override
            public void onResult(boolean paid, String message) {
                // what 0 marks a paid result and 1 any other; the message text travels in obj for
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
                toastShort("充值成功");
                finish();
            } else {
                toastShort("充值未完成：" + msg.obj);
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
                case R.id.btn_pay:
                    pay();
                    break;
            }
        }
    };
}
