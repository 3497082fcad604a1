/*
 * Splash screen that shows a countdown of 3, 2, 1, 0 at one-second steps and opens MainActivity
 * when it reaches 0, about four seconds in, unless the user skips or taps an advertisement first.
 * One second after start it requests the opening ad. A reply with a non-empty image address is
 * stored in fields and passed to the handler, which loads the image and makes it tappable. Tapping
 * the ad saves a flag and the click link in the "loginBk" preferences before leaving. Every exit
 * path disposes the countdown so the main screen is opened once, and onDestroy disposes it too.
 */
package com.jalrevan.app.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.OpenAdModel;
import com.jalrevan.app.utils.BitmapUtils;
import com.jalrevan.app.utils.ApiConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SplashActivity extends BaseActivity {


    private ImageView bkimg;
    private TextView skipText;
    private BitmapUtils bitmapUtils;
    public TimerTask task;
    public Timer timer;

    @Override
    protected void setStatusBarColor(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bkimg = (ImageView) findViewById(R.id.bkimg);
        skipText = (TextView) findViewById(R.id.skipText);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // execute the task
                getAds();
            }
        }, 1000);

        task = new TimerTask() {
            @Override
            public void run() {
                startActivity(MainActivity.class);
                SplashActivity.this.finish();
            }
        };
        // The countdown below opens the main screen at 0; scheduling this task too opened it twice.
        timer = new Timer();

        interval();

    }

    /**
     * Skips the splash screen and opens the main screen.
     */
    public void onClick(View view) {
        // Skipping stops the timer and the countdown before opening the main screen, so the
        // countdown cannot open it a second time.
        timer.cancel();
        cancelInterval();
        startActivity(MainActivity.class);
        finish();
    }

    private int count = 0;
    private Disposable mDisposable;

    private void interval() {
        //准备一个三秒的倒数计数
        Observable <Long> observable =
                Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        // The null check keeps a repeated call from starting a second subscription; cancelInterval
        // resets the field to null.
        if(mDisposable==null){
            mDisposable =
                    observable.subscribe(
                            aLong -> {
                                count++;
                                // Ticks 1 to 4 give 3, 2, 1 and 0. At 0 the countdown disposes
                                // itself before navigating, so no later tick runs.
                                int stime = 4 - count;
                                String skipFormat = getResources().getString(R.string.skip);
                                // The skip string is a format string whose placeholder is filled
                                // with the seconds left.
                                skipText.setText(String.format(skipFormat, stime + ""));
                                if (stime == 0) {
                                    cancelInterval();
                                    startActivity(MainActivity.class);
                                    finish();
                                }
                            }
                    );
        }
    }
    private void cancelInterval(){
        // A second call finds the field null and does nothing, so every exit path can call this.
        if(mDisposable!=null){
            mDisposable.dispose();
            mDisposable=null;
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops ticks once the activity is destroyed for any reason, including the
        // back button.
        cancelInterval();
        super.onDestroy();
    }

    public String adImageUrl;// 网络图片地址
    public String contentUrl;// 点击链接地址

    public void getAds() {
        AjaxParams params = new AjaxParams();
        // Requests the ad of type "1" as a POST. Only a non-empty content field counts as an image
        // address; then the link is kept as well and message 0 is posted. Failures are only
        // printed, so the splash keeps its default image and countdown.
        params.put("type", "1");
        FinalHttp fh = new FinalHttp();
        fh.post(ApiConfig.url("http://203.0.113.1:8080/project/api/getOpenAd"), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object str) {
                super.onSuccess(str);
                String data = (String) str;
                Log.e("info", data);
                OpenAdModel openAdModel = new Gson().fromJson(data, OpenAdModel.class);
                String imgSplashUrl = openAdModel.getData().getContent();
                if (imgSplashUrl != null && imgSplashUrl.length() > 0) {
                    adImageUrl = imgSplashUrl;
                    contentUrl = openAdModel.getData().getUrl();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("完成1" + strMsg);
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // FinalBitmap loads the image from adImageUrl into bkimg.
                FinalBitmap.create(SplashActivity.this).display(bkimg, adImageUrl);
                bkimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ad tap stores loginBk=1 and the link under loginUrl; commit writes
                        // them synchronously before navigating.
                        SharedPreferences sharedPreferences = getSharedPreferences("loginBk", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("loginBk", 1);
                        editor.putString("loginUrl",contentUrl);
                        editor.commit();

                            timer.cancel();
                            cancelInterval();
                            startActivity(MainActivity.class);
                            finish();
                    }
                });
            }
        }
    };

    /**
     * Encodes content as a w×h QR code with UTF-8 and no margin. It returns null for null or empty
     * content, and also null if encoding throws WriterException.
     */
    public Bitmap generateBitmap(String content, int w, int h) {
        Bitmap encodeBitmap = null;
        if (content == null || "".equals(content) || content.length() < 1) {
            return null;
        }
        QRCodeWriter writer = new QRCodeWriter();
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
        hints.put(EncodeHintType.MARGIN, 0);//边框距
        try {
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            // Each matrix cell maps to one pixel at index y*w+x. In a 100-pixel-wide image the
            // cell (5,2) lands at index 205; set cells become opaque black and the rest opaque
            // white.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            encodeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // With a stride of w, setPixels copies the array row by row into the bitmap.
            encodeBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return encodeBitmap;
    }
}
