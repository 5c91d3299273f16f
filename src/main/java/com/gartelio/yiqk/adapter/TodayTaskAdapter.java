/*
 * Binds TaskBean entries to rows showing an avatar, a name, a completion percentage in a round
 * progress view, and a bar for how much of the task's time window has passed. setList supplies the
 * data together with istop, which gives the first row a title background. Completion and elapsed
 * time each pick one of three colours at the same 30 and 70 thresholds. Completion runs from red
 * to green, while elapsed time runs from green to red. Rows reuse the ViewHolder kept in the view
 * tag.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.TaskBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.RoundLoadProgressView;

import java.util.List;

/**
 * 今日任务适配器
 * 
 */
public class TodayTaskAdapter extends BaseAdapter {

	private List<TaskBean> list;
	private Context context;
	private boolean istop;

	public void setList(List<TaskBean> list, boolean istop) {
		this.list = list;
		this.istop = istop;
	}

	public TodayTaskAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_todayworks_task_listview, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 背景
		if (position == 0 && istop) {
			holder.relat_myWorks.setBackgroundResource(R.drawable.todayworks_myworkstitle);
		} else {
			holder.relat_myWorks.setBackgroundResource(R.drawable.todayworks_myworkitem);
		}
		// 进度
		TaskBean taskbean = list.get(position);

		UtilsTool.imageload(context, holder.avater, taskbean.getAvatar());
		holder.tname.setText(taskbean.getTname());
		holder.works.setText(taskbean.getCompletion() + "%");

		// 设置最大值
		holder.rlpv_myWorks.setRoundMax(100);
		// 设置当前值
		holder.rlpv_myWorks.setRoundProgress(taskbean.getCompletion());

		// Completion up to 30 is red, 31 to 70 is orange, and above 70 is green. The same colour
		// goes to both the ring and the percentage text.
		if (taskbean.getCompletion() <= 30) {
			holder.rlpv_myWorks
					.setRoundProgressColor(Color.argb(225, 223, 0, 36));
			holder.works.setTextColor(Color.argb(225, 223, 0, 36));
		} else if (taskbean.getCompletion() > 30
				&& taskbean.getCompletion() <= 70) {
			holder.rlpv_myWorks.setRoundProgressColor(Color.argb(225, 255, 145,
					70));
			holder.works.setTextColor(Color.argb(225, 255, 145, 70));
		} else if (taskbean.getCompletion() > 70) {
			holder.rlpv_myWorks
					.setRoundProgressColor(Color.argb(225, 64, 174, 153));
			holder.works.setTextColor(Color.argb(225, 64, 174, 153));
		}
		// 计算time_Progress
		int useTime = Integer.parseInt(taskbean.getNow_time())
				- Integer.parseInt(taskbean.getBegin_time());
		// The begin, now and end times arrive as strings and must parse as ints, or parseInt
		// throws NumberFormatException. useTime is the time spent so far and length is the whole
		// window.
		int length = Integer.parseInt(taskbean.getEnd_time())
				- Integer.parseInt(taskbean.getBegin_time());
		// 设置3种进度条
		Drawable Red = context.getResources().getDrawable(
				R.drawable.layer_mytask_red);
		Drawable Orange = context.getResources().getDrawable(
				R.drawable.layer_mytask_orange);
		Drawable Green = context.getResources().getDrawable(
				R.drawable.layer_mytask_green);
		// 设置
		if (useTime > length) {
			holder.progressBar.setProgress(100);
			holder.progressBar.setProgressDrawable(Red);
		} else {
			int psize = Math.round(((float) useTime / (float) length) * 100);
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

	class ViewHolder {
		// 控件
		private ImageView avater;
		private RoundLoadProgressView rlpv_myWorks;
		private ProgressBar progressBar;
		private RelativeLayout relat_myWorks;
		// 成员
		private TextView tname;
		private TextView works;

		public ViewHolder(View convertView) {
			relat_myWorks = (RelativeLayout) convertView
					.findViewById(R.id.relat_myWorks);
			rlpv_myWorks = (RoundLoadProgressView) convertView
					.findViewById(R.id.rlpv_myWorks);
			progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_myWorks);
			avater = (ImageView) convertView
					.findViewById(R.id.iv_myWorks_headPic);
			tname = (TextView) convertView.findViewById(R.id.tv_tname);
			works = (TextView) convertView.findViewById(R.id.tv_myWorks);

			convertView.setTag(this);
		}
	}
}
