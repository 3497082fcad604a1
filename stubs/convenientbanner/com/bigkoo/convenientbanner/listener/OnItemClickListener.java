/*
 * Stand-in for ConvenientBanner <= 2.0.5 (com.bigkoo.convenientbanner.listener.OnItemClickListener).
 * It holds only the members this app calls.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
