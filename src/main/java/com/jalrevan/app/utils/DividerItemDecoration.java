/*
 * Reserves a gap after each RecyclerView item through getItemOffsets and paints that gap in
 * onDraw. One constructor takes the theme's listDivider drawable and its intrinsic size. The other
 * takes an explicit thickness and fills a color with a Paint. Each constructor sets only one of
 * mDivider and mPaint, so exactly one of the two draw branches runs, or none if the theme has no
 * divider.
 */
package com.jalrevan.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：orientation 为 LinearLayoutManager.VERTICAL(1) 时画在每项下方，
 * HORIZONTAL(0) 时画在每项右侧。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute read by the first constructor to get the system divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private int mOrientation;
    /**
     * Null with the custom constructor, and also null when the theme defines no listDivider; in
     * that case mDividerHeight stays 0 and no gap is reserved.
     */
    private Drawable mDivider;
    private Paint mPaint;
    /**
     * Thickness in pixels: the height for a vertical list and the width for a horizontal one.
     */
    private int mDividerHeight;

    /**
     * 系统默认分割线（主题的 listDivider）
     */
    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        if (mDivider != null) {
            // The intrinsic size along the list's direction gives the thickness, the height for
            // vertical and the width for horizontal.
            mDividerHeight = mOrientation == LinearLayoutManager.VERTICAL
                    ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
            // A drawable with no intrinsic size, such as a plain color, reports -1, so the line
            // falls back to 1 px.
            if (mDividerHeight < 0) {
                mDividerHeight = 1;
            }
        }
    }

    /**
     * 自定义分割线
     *
     * @param dividerHeight 分割线高度（px）
     * @param dividerColor  分割线颜色资源id
     */
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, dividerColor));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // For a vertical list the gap goes below each item; for a horizontal list it goes to
            // the right. Every item gets one, including the last.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The cast holds because every child of a RecyclerView carries
            // RecyclerView.LayoutParams, which supplies the margins used below.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left;
            int top;
            int right;
            int bottom;
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                // The line starts just past the child's bottom margin and spans the padded width,
                // filling the gap reserved in getItemOffsets. Example: bottom 300, margin 8 and
                // thickness 2 draw from 308 to 310.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDividerHeight;
            } else {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                // In the horizontal case the line starts just past the child's right margin and
                // spans the padded height.
                left = child.getRight() + params.rightMargin;
                right = left + mDividerHeight;
            }
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                // The custom constructor fills the same rectangle with the paint color.
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
