/*
 * Shows each String item as a data-bound recharge row and highlights the row at the chosen
 * position. setChoosePosition only stores the index, so the highlight appears only after the rows
 * are bound again. When the index is -1, convert leaves the background and text colours unchanged.
 */
package com.jalrevan.app.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrevan.app.R;
import com.jalrevan.app.databinding.ItemAccountRechargeLayoutBinding;

public class AccountRechargeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * -1 means nothing is chosen. Any other value is compared with each row's adapter position
     * while it binds.
     */
    private int choosePosition = -1;

    public AccountRechargeAdapter() {
        super(R.layout.item_account_recharge_layout);
    }

    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ItemAccountRechargeLayoutBinding layoutBinding = DataBindingUtil.bind(helper.itemView);
        layoutBinding.setNum(item);
        // Runs the pending binding at once, so the number text is set before the colours below are
        // applied.
        layoutBinding.executePendingBindings();

        if (choosePosition != -1) {
            // The chosen row gets shape_btn_account_n with white text. Every other row gets
            // shape_btn_account_h with grey text.
            layoutBinding.llLayout.setBackgroundResource(choosePosition == helper.getAdapterPosition() ? R.drawable.shape_btn_account_n : R.drawable.shape_btn_account_h);
            layoutBinding.tvMoney.setTextColor(choosePosition == helper.getAdapterPosition() ? Color.WHITE : Color.parseColor("#FF4D4D4D"));
            layoutBinding.tvGoldCoins.setTextColor(choosePosition == helper.getAdapterPosition() ? Color.WHITE : Color.parseColor("#FF4D4D4D"));
        }
    }
}
