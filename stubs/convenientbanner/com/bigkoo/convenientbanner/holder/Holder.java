/*
 * Stand-in for ConvenientBanner <= 2.0.5 (com.bigkoo.convenientbanner.holder.Holder).
 * It holds only the members this app calls.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /** Makes the page's view. */
    View createView(Context context);

    /** Shows the page's data in the view made by createView. */
    void UpdateUI(Context context, int position, T data);
}
