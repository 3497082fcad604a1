/*
 * Clips the normal ImageView drawing to the largest circle centered in the view, e.g. a 100×80
 * view shows a circle of radius 40 centered at (50, 40).
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按控件内切圆裁剪显示（头像）
 */
public class ImageViewPlus extends ImageView {

    private final Path clipPath = new Path();

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The Path is reused on every draw; reset clears the previous frame's circle, which may
        // have come from another size.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save/restore limits the clip to the image drawing, so nothing drawn after it is clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
