/*
 * Binds each SdUserLog to an item_record_consump row through data binding, with BaseQuickAdapter
 * handling list storage and view holders.
 */
package com.jalrevan.app.adapter;

import android.databinding.DataBindingUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrevan.app.R;
import com.jalrevan.app.databinding.ItemRecordConsumpBinding;
import com.jalrevan.app.model.SdUserLog;

public class MyEarnAdapter extends BaseQuickAdapter<SdUserLog, BaseViewHolder> {

    public MyEarnAdapter() {
        super(R.layout.item_record_consump);
    }

    @Override
    protected void convert(BaseViewHolder helper, SdUserLog item) {
        // The row view is bound to the item and executePendingBindings() applies the values at
        // once, so a recycled row does not show the previous item.
        ItemRecordConsumpBinding itemRecordConsumpBinding = DataBindingUtil.bind(helper.itemView);
        itemRecordConsumpBinding.setBean(item);
        itemRecordConsumpBinding.executePendingBindings();
    }
}
