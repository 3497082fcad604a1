/*
 * Lists the comments on an album, showing for each the poster's id, the text, the time, an image
 * and a grade rendered both as text and as stars. The owner of a comment is matched against the
 * user id stored in shared preferences and sees a delete icon. Tapping that icon opens a confirm
 * dialog, posts the id to the server and then reloads the album's comments through getAlbumGoods,
 * which replaces the list and redraws. Callers can also swap or extend the list. A public Handler
 * records a finished download in a second preferences file whenever it receives a message.
 */
package com.jalrevan.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrevan.app.R;
import com.jalrevan.app.model.EvaModel;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.view.ImageViewPlus;
import com.jalrevan.app.utils.ApiConfig;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaAdapter extends RecyclerView.Adapter<EvaAdapter.GoodsViewHolder> {
	private Context context;
	private List<EvaModel.DataBean.SdGoodCommentsBean> goodList;
	private OnRVItemClickListener onRVItemClickListener;

	//构造方法
	public EvaAdapter(Context context, List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
		this.context = context;
		this.goodList = goodList;
	}

	public List<EvaModel.DataBean.SdGoodCommentsBean> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
		this.goodList = goodList;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list instance, so that list must be non-null and modifiable, and a
	 * list handed in earlier by a caller is changed as well.
	 */
	public void addGoodList(List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
		this.goodList.addAll(goodList);
		notifyDataSetChanged();
	}

	@Override
	public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_eva, parent, false);
		GoodsViewHolder holder = new GoodsViewHolder(view);
		return holder;
	}

	public void setOnItemClickListener(OnRVItemClickListener onRVItemClickListener) {
		this.onRVItemClickListener = onRVItemClickListener;
	}

	@Override
	public void onBindViewHolder(GoodsViewHolder holder, final int position) {
		String covers;
		covers = goodList.get(position).getContent();
		// Appends the suffix from CommonUtils.qiniuResize(100, 100) to the loaded address; the
		// placeholder shows while the load runs.
		Picasso.with(context).load(covers + CommonUtils.qiniuResize(100, 100)).placeholder(R.mipmap.img_80).into(holder.imgDetailsCover);
		holder.txtDetailsName.setText(goodList.get(position).getPid() + "");
		holder.txt_details_content.setText(goodList.get(position).getContent());
		holder.detailsPayCount.setText(getStrTime(goodList.get(position).getCommentTime() + ""));
		// The stored grade is halved onto the rating scale. For example, a grade of 7 becomes 3.5,
		// which is shown as "3.5" with the points suffix and as three and a half stars.
		Float f= Float.valueOf(goodList.get(position).getGrade());
		f=f/2;

		DecimalFormat df = new DecimalFormat("#.0");

		holder.txt_details_grade.setText(df.format(f)+"分");
		holder.ratingBar.setRating(f);
		holder.llAlbumGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onRVItemClickListener != null) {
					onRVItemClickListener.onItemClick(v, position);
				}
			}
		});

		SharedPreferences setting = context.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
		// 自己的评价可以删除
		holder.downloadIcon.setVisibility(setting.getString("uid", "").equals(goodList.get(position).getPid() + "") ? View.VISIBLE : View.GONE);
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; each notifyDataSetChanged after a list
				// change rebinds the rows, so the captured index is refreshed.
				deleteEva(goodList.get(position).getId() + "");
			}
		});
	}

	private String lastAlbumId;
	private String lastGoodsId;

	/**
	 * Built with no Looper, so it handles messages on the thread that created the adapter. Each
	 * message shows a completion toast and records the download using the two fields above.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
			downloadSuccess(lastAlbumId, lastGoodsId);
		}
	};

	/**
	 * Marks the goods key as "1" and adds 1 to the per-album counter, which starts from 0 when the
	 * key is absent; commit writes synchronously.
	 */
	private void downloadSuccess(String lastAlbumId, String lastGoodsId) {
		SharedPreferences setting = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
		int albumPoint = setting.getInt("album" + lastAlbumId, 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("goods" + lastGoodsId, "1");
		editor.putInt("album" + lastAlbumId, albumPoint + 1);
		editor.commit();
	}


	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be created before any data arrives.
		return (goodList == null || goodList.size() == 0) ? 0 : goodList.size();
	}

	public class GoodsViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout llAlbumGoods;
		private ImageViewPlus imgDetailsCover;
		private TextView txtDetailsName;
		private TextView detailsPayCount;
		private TextView detailsCommentCount;
		private TextView detailsTimeLenght;
		private ImageView downloadIcon;
		private TextView txt_details_content;
		private TextView txt_details_grade;

		private RatingBar ratingBar;

		/**
		 * 构造方法
		 */
		public GoodsViewHolder(View view) {
			super(view);
			llAlbumGoods = (LinearLayout) view.findViewById(R.id.ll_album_goods);
			imgDetailsCover = (ImageViewPlus) view.findViewById(R.id.img_details_cover);
			txtDetailsName = (TextView) view.findViewById(R.id.txt_details_name);
			detailsPayCount = (TextView) view.findViewById(R.id.details_pay_count);
			detailsCommentCount = (TextView) view.findViewById(R.id.details_comment_count);
			detailsTimeLenght = (TextView) view.findViewById(R.id.details_time_lenght);
			downloadIcon = (ImageView) view.findViewById(R.id.downloadIcon);
			txt_details_content = (TextView) view.findViewById(R.id.txt_details_content);
			txt_details_grade = (TextView) view.findViewById(R.id.txt_details_grade);
			ratingBar= (RatingBar) view.findViewById(R.id.ratingBar);

		}
	}

	/**
	 * 将时间戳转换为时间
	 */

	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time));

		return re_StrTime;
	}


	/**
	 * 删除评论
	 * */
	public void deleteEva(final String id){

		// Nothing is sent until the positive button is pressed; the negative button's empty
		// handler just lets the dialog close.
		new AlertDialog.Builder(context).setTitle("提示")//设置对话框标题

				.setMessage("是否确认删除")//设置显示的内容

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮

					@Override

					public void onClick(DialogInterface dialog, int which) {

					}

				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

			@Override

			public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

				AjaxParams params = new AjaxParams();
				params.put("id",id+"");

				FinalHttp fh = new FinalHttp();
				fh.post(ApiConfig.url("http://203.0.113.4:8080/project/api/delEva"), params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						Log.e("info:", (String) o);
						// Reloads the whole list using the album id of the first comment, so the
						// screen shows the server's state after the delete instead of removing the
						// row locally.
						getAlbumGoods(goodList.get(0).getAlbum_id()+"");


					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}).create().show();
	}

	private void getAlbumGoods(String albumId) {
		Log.e("info1:", albumId);
		AjaxParams params = new AjaxParams();
		params.put("id", albumId);
		FinalHttp fh = new FinalHttp();
		fh.post(ApiConfig.url("http://203.0.113.4:8080/project/api/getAlbumEvaDetails"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				Log.e("info:", (String) o);

				try {
					JSONObject obj = new JSONObject(o.toString());

					// Reading "code" throws JSONException when the key is missing, which skips the
					// Gson parse and leaves the old list in place; the redraw below runs either
					// way.
					obj.getString("code");

					Gson gson = new Gson();

					EvaModel fromJson = gson.fromJson((String) o, EvaModel.class);


					// Replaces the list reference instead of copying into it, so a list held by
					// the caller stops being the adapter's list.
					goodList = fromJson.getData().getSdGoodComments();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

}
