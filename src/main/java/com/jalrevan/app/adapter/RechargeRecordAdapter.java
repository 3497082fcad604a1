/*
 * Lists user log entries as recharge rows that show the content, an amount with a leading "+" and
 * two decimals, and a formatted time. The list can be replaced or extended, and each change
 * redraws every row.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.SdUserLog;

import java.text.DecimalFormat;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.RechargeRecordViewViewHolder> {

    private Context context;
    private List<SdUserLog> userLogList;

    public RechargeRecordAdapter(Context context, List<SdUserLog> userLogList) {
        this.context = context;
        this.userLogList = userLogList;
    }

    /**
     * Replaces the held reference, without copying it; null is ignored and the current rows stay.
     */
    public void setUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList = userLogList;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place to the held list, so that list must support addAll; null is ignored.
     */
    public void addUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList.addAll(userLogList);
            notifyDataSetChanged();
        }
    }

    @Override
    public RechargeRecordViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_record_consump, parent,
                        false);
        return new RechargeRecordAdapter.RechargeRecordViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeRecordViewViewHolder holder, int position) {
        // The "0.00" pattern always prints two decimals, so an amount of 3.5 shows as "+3.50" and
        // 0 as "+0.00".
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        holder.txtConsumeContent.setText(userLogList.get(position).getLogContent());
        holder.txtConsumeMoney.setText("+" + decimalFormat.format(userLogList.get(position).getLockMoney()));
        holder.txtConsumeTime.setText(userLogList.get(position).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        // Both arms return the size, so an empty list gives 0; the list must not be null.
        return userLogList.size() == 0 ? 0 : userLogList.size();
    }

    /**
     * Holds the content, time and amount views of the inflated item_record_consump row.
     */
    public class RechargeRecordViewViewHolder extends RecyclerView.ViewHolder{

        private TextView txtConsumeContent;
        private TextView txtConsumeTime;
        private TextView txtConsumeMoney;

        public RechargeRecordViewViewHolder(View itemView) {
            super(itemView);
            txtConsumeContent = itemView.findViewById(R.id.txt_consume_content);
            txtConsumeTime = itemView.findViewById(R.id.txt_consume_time);
            txtConsumeMoney = itemView.findViewById(R.id.txt_consume_money);
        }
    }
}
