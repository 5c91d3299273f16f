/*
 * Binds a grid of task participants with one avatar and name per UserBean, reusing cells through a
 * ViewHolder tag. A null list counts as empty, so the adapter can be built before any list is
 * available.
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
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

/**
 * 任务参与人的头像格子：每项一个圆形头像和名字，条目就是 UserBean。
 */
public class MyTaskTakersAdapter extends BaseAdapter {
	private List<UserBean> takers;
	private Context context;

	public MyTaskTakersAdapter(List<UserBean> takers, Context context) {
		this.takers = takers;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are never asked for a position in
		// that case.
		return takers == null ? 0 : takers.size();
	}

	@Override
	public Object getItem(int position) {
		return takers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mytask_circle, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_mytask_circle);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mytask_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean taker = takers.get(position);
		// Avatars go through the small-image loader on every bind, so a recycled cell's image is
		// replaced with this taker's.
		UtilsTool.imageloadlittle(context, holder.avatar, taker.getAvatar());
		holder.name.setText(taker.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
