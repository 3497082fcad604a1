/*
 * Feeds a ListView with message rows showing the title, the content and the add time in two
 * formats. getView reuses convertView when the list supplies one and keeps its looked-up TextViews
 * in a ViewHolder stored as the view's tag. getTime turns the stored timestamp string into the
 * text for both date fields.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<MessageBean> messageList;
    private Context context;
    /**
     * Filled once when a row is inflated and then read back through the view's tag on reuse.
     */
    public static class ViewHolder{
        TextView tvData;
        TextView tvTime;
        TextView tvContent,title;
    }
    public MessageAdapter(List<MessageBean> messageList,Context context){
        this.messageList=messageList;
        this.context=context;
    }
    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            // Inflating with a null parent means the layout params of the XML root are not
            // applied.
            v= LayoutInflater.from(context).inflate(R.layout.item_message,null);
            viewHolder.tvData=(TextView) v.findViewById(R.id.tv_data);
            viewHolder.tvTime=(TextView)v.findViewById(R.id.tv_time);
            viewHolder.tvContent=(TextView)v.findViewById(R.id.tv_content);
            viewHolder.title=(TextView)v.findViewById(R.id.title);
            v.setTag(viewHolder);
        }else{
            v=convertView;
            viewHolder=(ViewHolder)v.getTag();
        }
        MessageBean message=messageList.get(position);
        viewHolder.tvData.setText(getTime(message.getAddTime(),"MM月dd日 HH:mm"));
        viewHolder.tvTime.setText(getTime(message.getAddTime(),"yyyy.MM.dd.HH:mm"));
        viewHolder.tvContent.setText(message.getContent());
        viewHolder.title.setText(message.getTitle());
        return v;
    }

    /**
     * The timestamp is a decimal string in seconds, multiplied by 1000 for milliseconds: "60"
     * becomes 60000 ms. A null or non-numeric value throws inside the try, the trace is printed
     * and "" is returned. Formatting uses the device's default time zone.
     */
    public String getTime(String time,String timeformat) {
        String str = "";
        SimpleDateFormat format = new SimpleDateFormat(timeformat);
        try {
            str = format.format(new Date(Long.parseLong(time)*1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
