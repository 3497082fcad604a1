/*
 * Shows spending records with the recharge record row, changing only the sign of each amount.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.SdUserLog;

import java.util.List;

/**
 * 消费记录列表：同充值记录，金额前为"-"
 */
public class RecordConsumptionAdapter extends RechargeRecordAdapter {

    public RecordConsumptionAdapter(Context context, List<SdUserLog> userLogList) {
        super(context, userLogList);
    }

    @Override
    public void onBindViewHolder(RechargeRecordViewViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView money = holder.itemView.findViewById(R.id.txt_consume_money);
        // Drops the first character of the amount the parent wrote and puts a minus in its place,
        // so "+12.00" becomes "-12.00". An empty amount text would throw
        // StringIndexOutOfBoundsException.
        money.setText("-" + money.getText().toString().substring(1));
    }
}
