/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap. It holds only the members this app calls and hands
 * the loading to Picasso.
 */
package net.tsz.afinal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FinalBitmap {

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** Loads the image at uri into the view; an empty uri loads nothing. */
    public void display(ImageView imageView, String uri) {
        if (imageView == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Picasso.with(context).load(uri).into(imageView);
    }
}
