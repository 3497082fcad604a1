/*
 * Multi-type adapter over HomeMultipleItem whose convert is empty, so this class binds no data to
 * any row the base class creates.
 */
package com.jalrevan.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrevan.app.model.HomeMultipleItem;

import java.util.List;

public class HomeQuickAdapter extends BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder>{

    public HomeQuickAdapter(List<HomeMultipleItem> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMultipleItem item) {
    }
}
