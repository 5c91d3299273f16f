/*
 * Lists subtasks, each showing the manager's avatar, the task name and the completion percentage
 * as both text and a ring. A horizontal bar shows how much of the span between begin_time and
 * end_time has passed at now_time. Completion and elapsed time are each split at 30 and 70 into
 * three colours, in opposite order: low completion is red, while little elapsed time is green.
 * setList only swaps the backing list and does not notify the view itself.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.MyTaskDetailBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.RoundLoadProgressView;

import java.util.List;

public class MyTaskSubtaskAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyTaskDetailBean> mList;
	
	/**
	 * The list comes before the context here, unlike the other adapters.
	 */
	public MyTaskSubtaskAdapter(List<MyTaskDetailBean> mList, Context mContext) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public void setList(List<MyTaskDetailBean> mList){
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null root, the layout_ attributes on the item layout's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_subtask_listview, null);
			// The constructor also stores the holder as the view's tag, which is what lets the
			// recycled branch read it back.
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyTaskDetailBean bean = mList.get(position);
		UtilsTool.imageload(mContext,holder.avater,bean.getManager_avatar());
		holder.tname.setText(bean.getTname());
		// For example, a completion of 45 is shown as "45%".
		holder.works.setText(bean.getCompletion() + "%");
		// 圆环进度条
		holder.rlpv_subTask.setRoundMax(100);
		// With the maximum fixed at 100, completion is read directly as a percentage.
		holder.rlpv_subTask.setRoundProgress(bean.getCompletion());
		
		// The text and the ring share one colour. For example, 30 is red, 31 is orange, 70 is
		// orange and 71 is green.
		if(bean.getCompletion()<=30){
			holder.works.setTextColor(Color.argb(225, 223, 0, 36));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 223, 0,36));
		}else if(bean.getCompletion()>30&&bean.getCompletion()<=70){
			holder.works.setTextColor(Color.argb(225, 255, 145, 70));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 255, 145,70));
		}else if(bean.getCompletion()>70){
			holder.works.setTextColor(Color.argb(225, 64, 174, 153));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 64, 174,153));
		}
		
		// 计算时间进度:当前时间-起始时间/截止时间-起始时间 = 时间百分比
		int nowT = Integer.parseInt(bean.getNow_time());
		// The three times must be integer strings, since Integer.parseInt throws
		// NumberFormatException otherwise.
		int begT = Integer.parseInt(bean.getBegin_time());
		int endT = Integer.parseInt(bean.getEnd_time());
		
		// For example, with begin 1000, end 2000 and now 1500, useTime is 500 and allTime is 1000.
		int useTime = nowT - begT;
		int allTime = endT - begT;
		
		// 条形进度条的颜色
		Drawable Red = mContext.getResources().getDrawable(R.drawable.layer_mytask_red);
		// New drawable instances are fetched on every call, so each row's bar gets its own
		// progress drawable.
		Drawable Orange = mContext.getResources().getDrawable(R.drawable.layer_mytask_orange);
		Drawable Green = mContext.getResources().getDrawable(R.drawable.layer_mytask_green);
		
		// Once the deadline has passed, the bar is shown full and red regardless of the ratio.
		if (useTime > allTime) {
			holder.progressBar.setProgress(100);
			holder.progressBar.setProgressDrawable(Red);
		} else {
			// The fraction is scaled to a percentage and rounded. With the example above, 500/1000
			// gives 50, which is orange; 1/3 gives 33.33, rounded to 33. If now is before begin,
			// the value is negative and lands in the green bucket.
			int psize = Math.round(((float) useTime / (float) allTime * 100));

			holder.progressBar.setProgress(psize);
			if (psize <= 30) {
				holder.progressBar.setProgressDrawable(Green);
			} else if (psize > 30 && psize <= 70) {
				holder.progressBar.setProgressDrawable(Orange);
			} else if (psize > 70) {
				holder.progressBar.setProgressDrawable(Red);
			}
		}
		
		return convertView;
	}

	/**
	 * Built only when a row is inflated; it finds its five views once and stores itself as the
	 * tag.
	 */
	class ViewHolder {
		private RoundLoadProgressView rlpv_subTask;
		private ProgressBar progressBar;
		private ImageView avater;
		private TextView tname;
		private TextView works;
		
		public ViewHolder(View convertView){
			rlpv_subTask = (RoundLoadProgressView) convertView
					.findViewById(R.id.rlpv_subTask);
			progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_subTask);
			avater = (ImageView)convertView.findViewById(R.id.iv_subTask_headPic);
			tname = (TextView)convertView.findViewById(R.id.tv_tname);
			works = (TextView)convertView.findViewById(R.id.tv_subTask);
			
			convertView.setTag(this);
		}
	}

}
