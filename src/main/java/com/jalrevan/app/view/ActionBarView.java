/*
 * Turns the inflated title_view layout into a title bar with a title text, a left image, a right
 * text and a right image. The constructor looks up all four children once. initActionBar then
 * decides which of the three clickable children are shown, using -1 to hide one, and gives every
 * shown child the same click listener, so that listener has to tell them apart by view id.
 * setTitleName and setRightName only change text and visibility afterwards; neither touches
 * listeners.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;

public class ActionBarView extends LinearLayout{
    /**ActionBar标题**/
    private TextView tvActionbarTitle;
    /**ActionBar左边返回图标**/
    private ImageView imgActionbarLeft;
    /**ActionBar右边文本按钮**/
    private TextView tvActionbarRight;
    /**ActionBar右边图标**/
    private ImageView imgActionbarRight;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_view,this);
        tvActionbarTitle= (TextView) findViewById(R.id.txt_title_name);
        imgActionbarLeft=(ImageView)findViewById(R.id.img_back);
        tvActionbarRight=(TextView)findViewById(R.id.txt_right);
        imgActionbarRight=(ImageView)findViewById(R.id.img_right);
    }
    /**
     * drawable and RightName are only checked against -1: the left icon comes from the layout, and
     * the right label text comes from rightName. For example, initActionBar("Home", null, -1, -1,
     * -1, l) shows only the title and attaches no listener.
     */
    public void initActionBar(String titleName,String rightName, int drawable,int drawableRight, int RightName,final View.OnClickListener listener) {
            tvActionbarTitle.setText(titleName);
        if (drawable == -1) {
            imgActionbarLeft.setVisibility(GONE);
        } else {
            imgActionbarLeft.setVisibility(VISIBLE);
            imgActionbarLeft.setOnClickListener(listener);
        }
        if (drawableRight == -1) {
            imgActionbarRight.setVisibility(GONE);
        } else {
            // When not -1, drawableRight must be a valid drawable resource id, because getDrawable
            // resolves it here.
            imgActionbarRight.setImageDrawable(getResources().getDrawable(drawableRight));
            imgActionbarRight.setVisibility(VISIBLE);
            imgActionbarRight.setOnClickListener(listener);
        }
        if (RightName == -1) {
            tvActionbarRight.setVisibility(GONE);
        } else {
            tvActionbarRight.setVisibility(VISIBLE);
            tvActionbarRight.setText(rightName);
            tvActionbarRight.setOnClickListener(listener);
        }
    }
    public void setTitleName(String titleName){
        tvActionbarTitle.setText(titleName);
    }

    /**
     * Swaps the right image for the right text. If initActionBar hid the text earlier (RightName
     * -1), the text now shows with no click listener from this class.
     */
    public void setRightName(String rightName) {
        imgActionbarRight.setVisibility(GONE);
        tvActionbarRight.setVisibility(VISIBLE);
        tvActionbarRight.setText(rightName);
    }
}
