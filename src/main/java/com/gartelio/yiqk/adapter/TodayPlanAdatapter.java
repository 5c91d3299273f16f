/*
 * Binds a list of PlanBean entries to rows of a schedule list, each showing a time, a name, an
 * icon and a morning or afternoon marker. setList supplies the data and must be called before rows
 * are bound; until then getCount reports 0. Rows are recycled through the ViewHolder stored in the
 * view tag, and only the last row shows the cloud image.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.PlanBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

/**
 * 今日行程适配器
 * 
 */
public class TodayPlanAdatapter extends BaseAdapter {
	private List<PlanBean> list;
	private Context context;
	/**
	 * Shared across all rows and never reset between them: it holds the marker picked by the most
	 * recently bound "am" or "pm" row.
	 */
	private int drawableId;

	public void setList(List<PlanBean> list) {
		this.list = list;
	}

	public TodayPlanAdatapter(Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_todayworks_plan_listview, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 云朵
		if (position == list.size() - 1) {
			holder.plan_cloud.setVisibility(View.VISIBLE);
		} else {
			holder.plan_cloud.setVisibility(View.GONE);
		}

		PlanBean planBean = list.get(position);
		// Type "pm" with time "14:00" shows "PM" and "14:00" on two lines. Any other type shows
		// the bare time and leaves drawableId as an earlier row set it, or 0 if no am/pm row has
		// been bound yet.
		if (planBean.getType().equals("am")) {
			holder.plan_time.setText("AM" + "\n" + planBean.getTime());
			drawableId = R.drawable.todayworks_morning;
		} else if (planBean.getType().equals("pm")) {
			holder.plan_time.setText("PM" + "\n" + planBean.getTime());
			drawableId = R.drawable.todayworks_afternoon;
		} else {
			holder.plan_time.setText(planBean.getTime());
		}
		holder.plan_point.setBackgroundResource(drawableId);
		holder.tv_todayValues.setText(planBean.getName());
		UtilsTool.imageload(context, holder.plan_icon, planBean.getImg());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_todayValues;// 内容
		private ImageView plan_icon;// 图标
		private TextView plan_time;// 时间
		private ImageView plan_point;// 点
		private ImageView plan_cloud;// 云朵

		public ViewHolder(View convertView) {
			tv_todayValues = (TextView) convertView
					.findViewById(R.id.tv_todayValues);
			plan_time = (TextView) convertView
					.findViewById(R.id.tv_todayworks_item);
			plan_point = (ImageView) convertView
					.findViewById(R.id.iv_todaywork_point);
			plan_icon = (ImageView) convertView.findViewById(R.id.iv_todayicon);
			plan_cloud = (ImageView) convertView
					.findViewById(R.id.iv_today_cloud);
			convertView.setTag(this);
		}
	}
}
