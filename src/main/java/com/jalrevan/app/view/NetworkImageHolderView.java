/*
 * Builds one banner page. createView inflates the page layout and keeps it, and UpdateUI fills
 * that same stored view with a caption from the title list and an image loaded by Picasso.
 * createView therefore has to run on an instance before its UpdateUI.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.jalrevan.app.R;
import com.jalrevan.app.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;
    private View view;
    public List<String> title;

    public NetworkImageHolderView(List<String> title) {
        super();
        this.title = title;
    }

    @Override
    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.item_home_banner_layout, null);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_goods);
        TextView textView = (TextView)view.findViewById(R.id.title);
        // Without a title list the caption is left as it is; with one, position must be a valid
        // index into it.
        if(title != null){
            textView.setText(title.get(position));
        }
        // The image URL gets a suffix that CommonUtils.qiniuResize builds from 0 and three tenths
        // of the screen height. For example, 1920 px gives 576, the same height ScrollBanner gives
        // the banner.
        Picasso.with(context).load(data+ CommonUtils.qiniuResize(0,getScreenHeight(context) * 3 / 10)).into(imageView);
    }

    private int getScreenHeight(Context context)
    {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getApplicationContext().getResources();
        return resources.getDisplayMetrics().heightPixels;
    }
}
