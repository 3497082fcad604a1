/*
 * Draws five stars side by side, each grey, then overlays gold on each star up to the rating. A
 * fractional rating fills part of one star by clipping horizontally. The rating is kept between 0
 * and 5, and each star's shape is rebuilt into a single shared Path before it is drawn.
 */
package com.jalrevan.app.view.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星级评分：五颗星，按评分(0~5，可为小数)填充
 */
public class RatingStarView extends View {

    private static final int STAR_COUNT = 5;

    private float rating;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFB400"));
    }

    public void setRating(float rating) {
        // Clamps to the 0–5 range, e.g. 7 becomes 5 and -1 becomes 0, then redraws.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred star cell is 12 dp square, rounded to pixels, and resolveSize lets the
        // parent's spec override it.
        int starSize = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        int width = starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The cell is the smaller of a fifth of the width and the full height, so the stars stay
        // square and fit in both directions.
        float size = Math.min(width / STAR_COUNT, height);
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * size;
            float top = getPaddingTop();
            // The star's outer radius is 90% of half the cell, leaving a small margin inside each
            // cell.
            buildStar(left + size / 2, top + size / 2, size / 2 * 0.9f);
            canvas.drawPath(starPath, emptyPaint);
            // This star's share of the rating is 0 to 1; for a rating of 3.5, stars 0–2 fill
            // fully, star 3 fills its left half, and star 4 stays grey.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                // The clip runs from the cell's left edge across fill × size, so the gold covers
                // the star from the left.
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * 以(cx, cy)为中心、r为外半径的五角星
     */
    private void buildStar(float cx, float cy, float r) {
        // Builds 10 points alternating between the outer radius and an inner radius of 0.382 × r.
        // It starts at the top (angle π/2) and steps 36° each time. y is subtracted because screen
        // y grows downward.
        starPath.reset();
        float inner = r * 0.382f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : inner;
            float x = (float) (cx + radius * Math.cos(angle));
            float y = (float) (cy - radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
