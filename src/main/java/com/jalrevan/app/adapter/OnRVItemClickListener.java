/*
 * Callback that receives the tapped row view and its adapter position.
 */
package com.jalrevan.app.adapter;

import android.view.View;

public interface OnRVItemClickListener {
    void onItemClick(View view, int position);
}
