/*
 * Shows the album's name, item count and price from the extras, and charges that price through
 * Billing.service when the pay button is tapped. The billing result reaches a Handler. On success
 * the Handler returns result 1001 with the album id and closes the page; on failure it re-enables
 * the button and shows the message.
 */
package com.jalrevan.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;
import com.jalrevan.billing.Billing;

import java.text.DecimalFormat;

/**
 * 购买专辑页面：extras albumId, albumName, albumGoodCount, albumPrice. Pays through the payment
 * service; once paid it returns result 1001 with "paySuccess" and "albumId".
 */
public class AlbumPayActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private TextView txtPayAlbumName, txtPayGoodCount, txtPayPrice;
    private Button btnAlbumPay;
    private int albumId;
    private float albumPrice;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pay);
        initView();
    }

    private void initView() {
        actionBarView = findViewById(R.id.album_pay_title);
        actionBarView.initActionBar("购买专辑", null, 0, -1, -1, onClickListener);
        Bundle bundle = getIntent().getExtras();
        // The caller must start this page with extras; missing keys fall back to 0, or to an empty
        // name.
        albumId = bundle.getInt("albumId", 0);
        albumPrice = bundle.getFloat("albumPrice", 0);
        txtPayAlbumName = findViewById(R.id.txt_pay_album_name);
        txtPayAlbumName.setText(bundle.getString("albumName", ""));
        txtPayGoodCount = findViewById(R.id.txt_pay_good_count);
        txtPayGoodCount.setText(String.format(getResources().getString(R.string.goods_count_maybe_no),
                bundle.getInt("albumGoodCount", 0)));
        txtPayPrice = findViewById(R.id.txt_pay_price);
        // "0.##" drops trailing zeros, so 12.5f shows as "12.5" and 30.0f as "30", and the
        // currency text is appended after it.
        txtPayPrice.setText(new DecimalFormat("0.##").format(albumPrice)
                + getResources().getString(R.string.boutique_money));
        btnAlbumPay = findViewById(R.id.btn_album_pay);
        btnAlbumPay.setOnClickListener(onClickListener);
    }

    private void pay() {
        // The button stays disabled while payment runs, so a second tap cannot start another
        // charge; only the failure path enables it again.
        btnAlbumPay.setEnabled(false);
        // The product id is "album:" followed by the album id, for example "album:42".
        Billing.service.pay(this, "album:" + albumId, albumPrice, new Billing.Listener() {
            @Override
            public void onResult(boolean paid, String message) {
                handler.sendMessage(handler.obtainMessage(paid ? 0 : 1, message));
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toastShort("购买成功");
                Intent data = new Intent();
                data.putExtra("paySuccess", true);
                data.putExtra("albumId", albumId);
                // On back, no result is set, so the caller receives the default canceled result;
                // only a paid album reaches this 1001 result.
                setResult(1001, data);
                finish();
            } else {
                btnAlbumPay.setEnabled(true);
                toastShort("支付未完成：" + msg.obj);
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
                case R.id.btn_album_pay:
                    pay();
                    break;
            }
        }
    };
}
