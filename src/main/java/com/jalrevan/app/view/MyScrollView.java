/*
 * Reports the ScrollView's vertical scroll offset to one registered listener from three paths:
 * every touch event, every scroll change, and a self-repeating handler message started when the
 * finger lifts. The handler keeps reporting until the offset stops moving. All three paths share
 * lastScrollY, which holds the last offset seen.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private int lastScrollY;
    private OnScrollListener onScrollListener;

    /**
     * Polls while a fling settles. If the offset differs from lastScrollY, it stores the new value
     * and checks again in 5 ms, so the chain ends on the first poll that sees no movement. The
     * listener gets the offset on every poll, including that final unchanged one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int scrollY = MyScrollView.this.getScrollY();
            if(lastScrollY != scrollY){
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(),5);
            }
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }

        }

    };

    public MyScrollView(Context context) {
        super(context,null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener != null){
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }

        // Starts the polling chain 20 ms after the finger lifts, so motion that continues once
        // touch events stop is still reported.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            handler.sendMessageDelayed(handler.obtainMessage(),20);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if(onScrollListener !=null){
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }

    }

    public interface OnScrollListener{
       void onScroll(int scrollY);
    }

}
