/*
 * Shows attendance records, each with a time, a state text, a short address and an icon for the
 * commute type. getView reuses rows through ViewHolder, whose constructor looks up the four
 * widgets once for each inflated row.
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
import com.gartelio.yiqk.model.AttendRecordBean;

import java.util.ArrayList;

public class AttendAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AttendRecordBean> mList;

	public AttendAdapter(Context mContext, ArrayList<AttendRecordBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns null for every position, so a record has to be read from the list given to the
	 * constructor.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with no parent means the row's root layout params come from the list
			// rather than from the XML.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attend_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.time.setText(mList.get(position).getAtime());
		viewHolder.state.setText(mList.get(position).getAtime_state());
		// The address is treated as comma-separated. With three or more parts the third is shown,
		// so "a,b,Room 3" shows "Room 3"; a shorter string is shown whole.
		if (mList.get(position).getAddress().split(",").length >= 3) {
			viewHolder.address.setText(mList.get(position).getAddress().split(",")[2]);
		} else {
			
			viewHolder.address.setText(mList.get(position).getAddress());
		}
		// A commute value of "1" picks attendance1 and any other value picks attendance2. Setting
		// the image on every bind replaces whatever a recycled row showed.
		if (mList.get(position).getCommute().equals("1")) {
			viewHolder.iv.setBackgroundResource(R.drawable.attendance1);
		} else {
			viewHolder.iv.setBackgroundResource(R.drawable.attendance2);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView time ;
		private TextView address ;
		private TextView state ;
		private ImageView iv ;
		public ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.list_attend_time);
			address = (TextView) view.findViewById(R.id.list_attend_adderss);
			state = (TextView) view.findViewById(R.id.list_attend_state);
			iv = (ImageView) view.findViewById(R.id.list_attend_iv);
		}
	}
}
