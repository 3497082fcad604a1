/*
 * A clock face built from the ledview layout: two overlaid text views share a font loaded from the
 * app's assets. One shows the live time and the other a fixed background pattern. Every
 * constructor runs init, so both views and the font are ready before any setter is called. The
 * setters change only the time view's text and colour.
 */
package com.jalrevan.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;

import java.io.File;

public class LEDView extends LinearLayout{

    /**
     * Asset path relative to the assets folder. On Android File.separator is "/", which is the
     * separator asset paths use.
     */
    private static final String FONT_DIGITAL_7 = "fonts"+File.separator+"Digital-7Mono.TTF";

    // 显示时间的文字
    private TextView timeView;
    // 显示数字“88:88”的
    private TextView bgView;
    private static final String DATE_FORMAT = "%02d:%02d";

    @SuppressLint("NewApi")
    public LEDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LEDView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(R.layout.ledview, this);
        timeView = (TextView) layoutView.findViewById(R.id.ledview_clock_time);
        bgView = (TextView) layoutView.findViewById(R.id.ledview_clock_bg);

        // Loaded anew for each LEDView created. createFromAsset throws if the font file is absent,
        // which would make inflating this view fail.
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), FONT_DIGITAL_7);

        timeView.setTypeface(mFont);
        bgView.setTypeface(mFont);
    }

    /**
     * Example: ("9", "5") shows "09:05". A non-numeric argument throws NumberFormatException
     * before any text changes.
     */
    public void setLEDText(String hour, String minute) {
        // %02d needs numbers, not strings
        timeView.setText(String.format(DATE_FORMAT, Integer.parseInt(hour), Integer.parseInt(minute)));
    }

    /**
     * Shows the string unchanged, with no padding or format check.
     */
    public void setLEDText(String time){
        timeView.setText(time);
    }

    /**
     * resid is a colour resource id, not a packed colour value; it is resolved through the
     * resources before being applied.
     */
    public void setLEDColor(int resid){
        timeView.setTextColor(getResources().getColor(resid));
    }
}
