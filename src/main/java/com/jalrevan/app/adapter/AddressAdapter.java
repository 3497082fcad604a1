/*
 * Feeds a ListView from a list of TgBean records. Each row shows the locked amount, a time value,
 * and the user name with the phone number partly masked. getView reuses recycled rows through a
 * ViewHolder stored in the view tag. getTime turns a date string into epoch seconds as text, and
 * returns null when parsing fails.
 */
package com.jalrevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.model.TgBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddressAdapter extends  BaseAdapter{

	/**
	 * The list is held by reference, so changes the caller makes to it show up at the next redraw.
	 */
	private List<TgBean> addresslist;
	private Context context;
	
	public AddressAdapter(List<TgBean> addresslist,Context context) {
		this.addresslist = addresslist;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return addresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered. Its three TextViews are
		// looked up once and cached in the tag.
		if(convertView==null){
			holder  = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder.item_address_address=(TextView) convertView.findViewById(R.id.item_address_address);
			holder.item_address_mobile=(TextView) convertView.findViewById(R.id.item_address_mobile);
			holder.item_address_name=(TextView) convertView.findViewById(R.id.item_address_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.item_address_address.setText("消费金额:"+addresslist.get(position).lock_money);
		// The time line shows getTime's result, a seconds count or null, not a formatted date.
		holder.item_address_mobile.setText(getTime(addresslist.get(position).create_time));
		String mobile=addresslist.get(position).mobile;
		// Only 11-character numbers are masked. For example, 13812345678 becomes 1381****678,
		// keeping the first four and last three characters. Other lengths are shown as they are.
		if(mobile.length()==11){
			mobile = mobile.substring(0,4)+"****"+mobile.substring(8);
		}
		holder.item_address_name.setText(addresslist.get(position).user_name+"   账号:"+mobile);
		return convertView;
	}

	public static class ViewHolder{
		TextView item_address_address;
		TextView item_address_mobile;
		TextView item_address_name;
	}
	
	//时间格式转换
	public String getTime(String time){
			String timestamp = null;
			// time为要转化的字符串
			// 创建 SimpleDateFormat 对象 参数就是你的字符串的格式
			SimpleDateFormat simp = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
					Locale.CHINA);
			// A string that does not match the pattern makes parse throw. The exception is printed
			// and timestamp stays null.
			try {
				Date date = simp.parse(time);
				long ts = date.getTime();
				// ts为毫秒时间戳，截取前10位得到秒
				timestamp = String.valueOf(ts);
				// For example, 1500000000000 ms gives "1500000000". This holds while the
				// millisecond count has 13 digits.
				timestamp = timestamp.substring(0, 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  timestamp;
	}
}
