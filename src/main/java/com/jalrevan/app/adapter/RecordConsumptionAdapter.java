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

/**
 * 消费记录列表：每行显示消费内容、"-"金额和时间
 */
public class RecordConsumptionAdapter extends RecyclerView.Adapter<RecordConsumptionAdapter.RecordConsumptionViewHolder> {

    private Context context;
    private List<SdUserLog> userLogList;

    public RecordConsumptionAdapter(Context context, List<SdUserLog> userLogList) {
        this.context = context;
        this.userLogList = userLogList;
    }

    public void setUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList = userLogList;
            notifyDataSetChanged();
        }
    }

    public void addUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList.addAll(userLogList);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecordConsumptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_consump, parent, false);
        return new RecordConsumptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordConsumptionViewHolder holder, int position) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        holder.txtConsumeContent.setText(userLogList.get(position).getLogContent());
        holder.txtConsumeMoney.setText("-" + decimalFormat.format(userLogList.get(position).getLockMoney()));
        holder.txtConsumeTime.setText(userLogList.get(position).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        return userLogList.size();
    }

    public class RecordConsumptionViewHolder extends RecyclerView.ViewHolder {

        private TextView txtConsumeContent;
        private TextView txtConsumeTime;
        private TextView txtConsumeMoney;

        public RecordConsumptionViewHolder(View itemView) {
            super(itemView);
            txtConsumeContent = itemView.findViewById(R.id.txt_consume_content);
            txtConsumeTime = itemView.findViewById(R.id.txt_consume_time);
            txtConsumeMoney = itemView.findViewById(R.id.txt_consume_money);
        }
    }
}
