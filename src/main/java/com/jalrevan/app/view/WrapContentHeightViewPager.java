package com.jalrevan.app.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager inside a scroll view: it takes the height of the page shown, which resetHeight
 * chooses.
 */
public class WrapContentHeightViewPager extends ViewPager {
    private int current;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the pager again with the height of the page at position.
     */
    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages' views.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = null;
        if (getAdapter() instanceof FragmentStatePagerAdapter && current < getAdapter().getCount()) {
            Fragment fragment = ((FragmentStatePagerAdapter) getAdapter()).getItem(current);
            child = fragment.getView();
        }
        if (child != null && child.getParent() == this) {
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
