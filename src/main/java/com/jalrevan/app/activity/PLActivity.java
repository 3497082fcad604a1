/*
 * Collects an evaluation text and a star rating for one good of an album and posts them to the
 * save endpoint, with the stored token as a header. The HTTP callbacks reduce each outcome to a
 * message code on handler. The handler re-enables the send button, then finishes on success,
 * toasts on failure, or signs the user out and opens login when the server answers 403.
 */
package com.jalrevan.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseBean;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价页面：extras "albumId" and "id" (the good), both Strings. Sends the evaluation with the
 * signed-in user's token.
 */
public class PLActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private EditText editPlContent;
    private RatingBar ratingPl;
    private Button btnPlSend;
    /**
     * Both ids are read once from the extras and sent unchanged; a missing extra leaves the field
     * null.
     */
    private String albumId;
    private String goodsId;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl);
        albumId = getIntent().getStringExtra("albumId");
        goodsId = getIntent().getStringExtra("id");
        actionBarView = findViewById(R.id.pl_title);
        actionBarView.initActionBar("写评价", null, 0, -1, -1, onClickListener);
        editPlContent = findViewById(R.id.edit_pl_content);
        ratingPl = findViewById(R.id.rating_pl);
        btnPlSend = findViewById(R.id.btn_pl_send);
        btnPlSend.setOnClickListener(onClickListener);
    }

    private void send() {
        String content = editPlContent.getText().toString().trim();
        // Content is trimmed first, so whitespace alone counts as empty and stops before any
        // request.
        if (TextUtils.isEmpty(content)) {
            toastShort("请输入评价内容");
            return;
        }
        // Null when nobody is signed in; the header is still added with that value.
        String token = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).getString("token", null);
        Map<String, String> map = new HashMap<>();
        map.put("albumId", albumId);
        map.put("goodsId", goodsId);
        map.put("content", content);
        // 评分满分10分，列表显示时减半为星数
        map.put("grade", String.valueOf((int) (ratingPl.getRating() * 2)));
        HashMap<String, String> mapHead = new HashMap<>();
        mapHead.put("API_KEY_ADL", token);
        // Disabled so a second tap cannot post a duplicate while the request runs; the handler
        // enables it again for every outcome.
        btnPlSend.setEnabled(false);
        HttpClientUtils.getInstance().sendPost(ApiConfig.url("http://203.0.113.10:8080/project/api/saveEva"),
                map, mapHead, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        // Only code 1 counts as saved (what 0); a null body or any other code is
                        // reported as failure (what 1).
                        handler.sendEmptyMessage(baseBean != null && baseBean.getCode() == 1 ? 0 : 1);
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        // A 403 status is read as an expired login (what 2); any other status is a
                        // plain failure.
                        handler.sendEmptyMessage(errorCode == 403 ? 2 : 1);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            btnPlSend.setEnabled(true);
            if (msg.what == 0) {
                toastShort("评价成功");
                finish();
            } else if (msg.what == 1) {
                toastShort("评价失败");
            } else if (msg.what == 2) {
                toastShort("登录已过期请重新登录");
                // Clears the stored login before opening LoginActivity and closing this page.
                CommonUtils.loginExit(PLActivity.this);
                startActivity(LoginActivity.class);
                finish();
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
                case R.id.btn_pl_send:
                    send();
                    break;
            }
        }
    };
}
