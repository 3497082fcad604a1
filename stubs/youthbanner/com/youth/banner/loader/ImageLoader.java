/*
 * Stand-in for the youth banner library 1.4.x (com.youth.banner.loader.ImageLoader).
 * It holds only the members this app calls.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the image at path (an item of Banner.setImages) in the page's ImageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
