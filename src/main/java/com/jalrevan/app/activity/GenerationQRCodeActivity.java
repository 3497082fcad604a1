/*
 * Shows an album's cover, its name and a QR code of its share link. The cover loads at once
 * through Picasso from the "albumPath" extra, while getData fetches the album by the "albumId"
 * extra. The callback keeps the album only when it carries share data and then posts 0; otherwise
 * it posts 1. On 0, the Handler sets the name and draws the share URL as a square QR bitmap of 220
 * dp, built by createQRCode.
 */
package com.jalrevan.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGoodAlbum;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.utils.ApiConfig;
import com.jalrevan.app.utils.HttpClientUtils;
import com.jalrevan.app.view.ActionBarView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码页面：extras "albumPath" (the album's image) and "albumId" (int). Shows a QR code of
 * the album's share link.
 */
public class GenerationQRCodeActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private ImageView imgQrAlbumCover, imgQrCode;
    private TextView txtQrAlbumName;
    private int albumId;
    private SdGoodAlbum album;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generation_qr_code);
        actionBarView = findViewById(R.id.qr_code_title);
        actionBarView.initActionBar("二维码", null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgQrAlbumCover = findViewById(R.id.img_qr_album_cover);
        imgQrCode = findViewById(R.id.img_qr_code);
        txtQrAlbumName = findViewById(R.id.txt_qr_album_name);
        // Without the extra, albumId is 0 and that id is still requested.
        albumId = getIntent().getIntExtra("albumId", 0);
        // img_210 shows until the cover arrives, and Picasso then places the image into the view.
        Picasso.with(this).load(getIntent().getStringExtra("albumPath")).placeholder(R.mipmap.img_210)
                .into(imgQrAlbumCover);
        getData();
    }

    /**
     * The share link comes with the album.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(albumId));
        // Only the album object is read from this reply, never any page of its goods.
        map.put("page", "0");
        HttpClientUtils.getInstance().sendGET(ApiConfig.url("http://203.0.113.10:8080/project/api/getAlbumById"),
                map, null, new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        BaseObjectBean<SdGoodAlbumDetails> bean = new Gson().fromJson(response,
                                new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                                }.getType());
                        // Success needs code 1 and share data on the album, since the QR code has
                        // nothing to encode without them; album is assigned only on this path, so
                        // message 0 always finds it set.
                        if (bean != null && bean.getCode() == 1 && bean.getData().getSdGoodAlbum().getShareData() != null) {
                            album = bean.getData().getSdGoodAlbum();
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        handler.sendEmptyMessage(1);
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
            if (msg.what == 0) {
                txtQrAlbumName.setText(album.getName());
                try {
                    // dp2px(220) gives the side in pixels, for example 660 on a screen of density
                    // 3.0.
                    imgQrCode.setImageBitmap(createQRCode(album.getShareData().getShareUrl(),
                            DensityUtil.dp2px(220)));
                } catch (WriterException e) {
                    // If encoding fails, the album name stays shown and the QR view stays empty.
                    toastShort("二维码生成失败");
                }
            } else {
                toastShort("数据获取失败！");
            }
        }
    };

    private Bitmap createQRCode(String content, int size) throws WriterException {
        // QRCodeWriter returns a size-by-size matrix scaled up to fill the requested square; each
        // true cell is a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels go in row-major order, y * size + x, matching a stride equal to the
                // width; with size 660, the pixel at x 5, y 2 lands at index 1325.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the exact black and white values that the loop wrote.
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
