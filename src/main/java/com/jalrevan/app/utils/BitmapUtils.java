/*
 * Encodes a bitmap as PNG bytes, for example for a share thumbnail, and can recycle the bitmap
 * afterwards.
 */
package com.jalrevan.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * Bitmap转成字节数组（微信分享缩略图）
     *
     * @param bmp         图片
     * @param needRecycle 转换后是否回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100, so the bytes are lossless; recycle runs only after
        // compress, because a recycled bitmap can no longer be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
