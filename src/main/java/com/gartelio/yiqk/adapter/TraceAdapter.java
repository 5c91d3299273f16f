/*
 * Binds footprint search results to rows of three texts, showing name, department and time taken
 * directly from each TraceBean in list order.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.TraceBean;

import java.util.List;

/**
 * 足迹查询的结果：每行一个人某天的足迹，显示姓名、部门和日期。
 */
public class TraceAdapter extends BaseAdapter {
	private Context mContext;
	private List<TraceBean> mList;

	/**
	 * The list is kept by reference, so the caller can change it and call notifyDataSetChanged
	 * without building a new adapter.
	 */
	public TraceAdapter(Context mContext, List<TraceBean> mList) {
		this.mContext = mContext;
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot set to false keeps the row's layout
			// parameters without adding the row to the list a second time.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_traceinfo_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.traceinfo_item_name);
			holder.dept = (TextView) convertView.findViewById(R.id.traceinfo_item_dept);
			holder.time = (TextView) convertView.findViewById(R.id.traceinfo_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TraceBean bean = mList.get(position);
		holder.name.setText(bean.getName());
		holder.dept.setText(bean.getDname());
		// All three values are set on every bind, which overwrites whatever a recycled row showed
		// before.
		holder.time.setText(bean.getTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView dept;
		TextView time;
	}
}
