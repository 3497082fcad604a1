/*
 * Loads URL images into an ImageView through Picasso, which shows a placeholder resource until the
 * image arrives. The rounded variant adds a Transformation that Picasso applies to the decoded
 * bitmap before display. That transformation's key includes the radius, so results with different
 * radii are cached separately.
 */
package com.jalrevan.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 网络图片加载（Picasso）
 */
public class ImageLoader {

    /**
     * 加载图片，加载完成前显示占位图
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param radius 圆角半径（px）
     */
    public static void loadRoundImage(ImageView imageView, String url, int placeholder, int radius) {
        // The transform runs on Picasso's decoded bitmap, so the radius is in pixels of that
        // bitmap, not of the view.
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholder)
                .transform(new RoundTransform(radius)).into(imageView);
    }

    /**
     * 圆角变换
     */
    private static class RoundTransform implements Transformation {

        private final int radius;

        RoundTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // A fresh ARGB_8888 bitmap starts fully transparent, so the corners outside the
            // rounded rectangle stay see-through.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source pixels wherever the rounded rectangle is filled; CLAMP
            // only matters outside the source bounds, which this rectangle never reaches.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius,
                    radius, paint);
            // Picasso expects the input bitmap to be recycled when a transformation returns a
            // different one.
            if (output != source) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key, e.g. "round(16)", so each radius is cached
            // apart.
            return "round(" + radius + ")";
        }
    }
}
