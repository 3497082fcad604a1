/*
 * Arranges a list of text tags left to right, starting a new row when the next tag would pass the
 * inner width. onMeasure and onLayout apply the same wrap rule with the same spacing, so the rows
 * counted while measuring are the rows laid out. setTags rebuilds all child views, and each view
 * keeps its text and list index for the click listeners.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签组：把一组文字标签按行排开，放不下时换行；点击标签回调标签文字及其位置
 */
public class TagGroup extends ViewGroup {

    private OnTagClickListener onTagClickListener;
    private OnTagItemClickListener onTagItemClickListener;
    /**
     * The gap in pixels both between tags in a row and between rows, set once from 8 dp.
     */
    private int spacing;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp2px(8);
    }

    /**
     * 设置标签，替换原有的全部标签
     */
    public void setTags(List<String> tags) {
        // Old tag views are removed first, so a null list leaves the group empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            // The index is bound into the view's click listener, so it matches the list passed to
            // this call.
            addView(createTag(tags.get(i), i));
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }

    private TextView createTag(final String tag, final int position) {
        TextView tagView = new TextView(getContext());
        tagView.setText(tag);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagView.setTextColor(Color.parseColor("#666666"));
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(dp2px(12), dp2px(5), dp2px(12), dp2px(5));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp2px(14));
        // The stroke width is 1 raw pixel, while the corner radius is in dp.
        background.setStroke(1, Color.parseColor("#CCCCCC"));
        background.setColor(Color.WHITE);
        tagView.setBackground(background);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are read when the tap happens, so one set after setTags still
                // receives clicks, and both fire when both are set.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag);
                }
                if (onTagItemClickListener != null) {
                    onTagItemClickListener.onTagItemClick(tag, position);
                }
            }
        });
        return tagView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every tag fits on one row.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        int innerWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag is limited to the inner width, so a tag longer than the row is shrunk to
            // fit rather than overflowing.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(innerWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A tag wraps only when its row already has a tag, so the first tag of each row is
            // never wrapped. For example, with an inner width of 300, spacing 8 and tags 120, 120
            // and 80 wide, the rows are 248 and 80, and the height is both row heights plus 8.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > innerWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The widest row is compared with the last, unfinished row before the padding is added
        // back.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is kept as given, so wrapping uses the full parent width; otherwise the
        // widest row is reported, clamped by resolveSize.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? maxWidth : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner right edge is measured from this view's own left, because children are placed
        // in local coordinates.
        int innerRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the trailing spacing of the previous tag, so this is the same
            // test as lineWidth + spacing + childWidth > innerWidth in onMeasure.
            if (x > getPaddingLeft() && x + childWidth > innerRight) {
                x = getPaddingLeft();
                // The next row starts below the tallest tag of the finished row, plus spacing.
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 5 dp at density 1.5 is 7.5, which becomes 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 标签点击，回调标签文字
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * 标签点击，回调标签文字及其位置
     */
    public interface OnTagItemClickListener {
        void onTagItemClick(String tag, int position);
    }
}
