/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), old "Loadmore"
 * spelling. It holds only the members this app calls: a layout around one content view (its first child)
 * where a pull down, while the content under the finger can't scroll up, refreshes, and a pull up, while it
 * can't scroll down, loads more. A pull counts when the finger is lifted after moving at least 80 dp.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Wraps one content view (the first child) and turns a vertical drag into a refresh or load-more
 * callback: dispatchTouchEvent records the down point, then onInterceptTouchEvent and onTouchEvent
 * pick a pull through pullFor once the finger passes the touch slop and nothing under it can
 * scroll that way. Lifting the finger after at least 80 dp calls the listener, and the state stays
 * busy until finishRefresh or finishLoadmore is called. Unlike the library, this stub draws no
 * header or footer and plays no finish animation; the content only moves by half the drag.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = false;
    private boolean loadmoreFinished = false;
    private int state = IDLE;

    private final int touchSlop;
    private final int pullDistance;
    private float downX;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (80 * getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (state == LOADING) {
            state = IDLE;
        }
        return this;
    }

    private boolean canRefresh() {
        return enableRefresh && state == IDLE && refreshListener != null;
    }

    private boolean canLoadmore() {
        return enableLoadmore && !loadmoreFinished && state == IDLE && loadmoreListener != null;
    }

    private void refresh() {
        state = REFRESHING;
        refreshListener.onRefresh(this);
    }

    private void loadmore() {
        state = LOADING;
        loadmoreListener.onLoadmore(this);
    }

    /** Whether the view, or a view inside it under the point (x, y), can scroll in that direction. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pull a finger move of dy starts: 1 refresh, -1 load more, 0 none. */
    private int pullFor(float dy) {
        if (Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && canRefresh() && !canScroll(this, -1, downX, downY)) {
            return 1;
        }
        if (dy < 0 && canLoadmore() && !canScroll(this, 1, downX, downY)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && enableAutoLoadmore
                && downY - ev.getY() > touchSlop && canLoadmore() && !canScroll(this, 1, downX, downY)) {
            // auto load-more: reaching the end while moving up is enough, no pull needed
            loadmore();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            pulling = pullFor(ev.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    pulling = pullFor(dy);
                }
                if (pulling != 0 && content != null) {
                    content.setTranslationY(pulling > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= pullDistance) {
                    if (pulling > 0 && dy > 0 && canRefresh()) {
                        refresh();
                    } else if (pulling < 0 && dy < 0 && canLoadmore()) {
                        loadmore();
                    }
                }
                pulling = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
