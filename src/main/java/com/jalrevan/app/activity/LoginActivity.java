/*
 * Logs in with a user name and password, and closes once the reply's data is saved. login checks
 * both fields, disables the button and posts them. The HTTP callback turns the reply into message
 * 0 carrying the data object, or message 1 carrying the text to show. The Handler re-enables the
 * button on every reply, then either writes the preferences and finishes, or shows the text.
 */
package com.jalrevan.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面：用户名和密码登录，成功后保存 token、userName、uid 到 ZBZKUserData 并返回
 */
public class LoginActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private EditText etUserName, etPassword;
    private Button btnLogin;
    private HttpClientUtils httpClient;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        actionBarView = findViewById(R.id.login_title);
        actionBarView.initActionBar("登录", null, 0, -1, -1, onClickListener);
        etUserName = findViewById(R.id.et_user_name);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(onClickListener);
        httpClient = HttpClientUtils.getInstance();
    }

    private void login() {
        // The name is trimmed, but the password is sent exactly as typed, so spaces in it count.
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An empty name or password stops here, before any request, and leaves the button enabled.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            toastShort("请输入用户名和密码");
            return;
        }
        // The button stays disabled until the Handler gets a reply, so only one login request is
        // in flight at a time.
        btnLogin.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        httpClient.sendPost(ApiConfig.url("http://203.0.113.10:8080/project/api/login"), params, null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Message message = handler.obtainMessage();
                try {
                    JSONObject json = new JSONObject(response);
                    // code 1 means success; any other code shows the server's message, or "登录失败"
                    // when the reply has none.
                    if (json.optInt("code") == 1) {
                        message.what = 0;
                        // getJSONObject throws if data is missing or not an object, and the catch
                        // below turns that into a generic failure.
                        message.obj = json.getJSONObject("data");
                    } else {
                        message.what = 1;
                        message.obj = json.optString("message", "登录失败");
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON also ends up here as a failure.
                    message.what = 1;
                    message.obj = "登录失败";
                }
                handler.sendMessage(message);
            }

            @Override
            public void onServerError(int code) {
                handler.sendMessage(handler.obtainMessage(1, "登录失败"));
            }

            @Override
            public void onError(Exception e) {
                // Transport errors get their own text, separate from the one used for server error
                // codes.
                handler.sendMessage(handler.obtainMessage(1, "网络连接失败"));
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            btnLogin.setEnabled(true);
            if (msg.what == 0) {
                JSONObject data = (JSONObject) msg.obj;
                SharedPreferences.Editor editor = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).edit();
                // optString gives "" for a missing key, so a data object without a token saves an
                // empty token rather than null.
                editor.putString("token", data.optString("token"));
                editor.putString("userName", data.optString("userName"));
                editor.putString("uid", data.optString("uid"));
                // apply writes to disk in the background, but readers of the same preferences in
                // this process see the new values at once.
                editor.apply();
                toastShort("登录成功");
                finish();
            } else {
                toastShort((String) msg.obj);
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
                case R.id.btn_login:
                    login();
                    break;
            }
        }
    };
}
