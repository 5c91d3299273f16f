/*
 * Binds a list of WorkReport entries into rows of the item_workreport_titletextview_item layout,
 * where each entry is either a gray section header or a name/count line. A getView call reuses a
 * tagged ViewHolder, hides every child view, and then shows only the views that suit the entry. It
 * then sets a fresh click listener on the row container. Clicks act only for quanx "1": type picks
 * a screen, and type "3" also matches the entry's exact name.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.DailyActivity;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.QueryTraceInfoActivity;
import com.gartelio.yiqk.content.ScheduleActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.model.WorkReport;
import com.gartelio.yiqk.utils.LogUtil;

import java.util.List;

public class WorkReportListAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference and read again on every bind and click, so edits by the caller
	 * appear after the list view refreshes.
	 */
	private List<WorkReport> wrBeanList;
	private Context mContext;

	public WorkReportListAdapter(Context mContext, List<WorkReport> wrBeanList) {
		this.mContext = mContext;
		this.wrBeanList = wrBeanList;
	}

	public int getCount() {
		// Returns size() in every case, including 0 for an empty list.
		return wrBeanList.size() >= 1 ? wrBeanList.size() : 0;

	}

	public Object getItem(int position) {
		return wrBeanList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with entries when the list shifts.
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a new row is inflated and searched for its children; the holder stored in the tag
		// serves all later reuses.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_workreport_titletextview_item, null);
			vh.textView = (TextView) convertView
					.findViewById(R.id.wr_group_title);
			vh.tvName = (TextView) convertView.findViewById(R.id.wr_item_kind);
			vh.tvNum = (TextView) convertView.findViewById(R.id.wr_item_num);
			vh.icon_arrow_grey = (ImageView) convertView
					.findViewById(R.id.icon_arrow_grey);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.wr_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Starting with everything hidden stops a reused header row from keeping name and count
		// visible, and the reverse.
		vh.tvName.setVisibility(View.GONE);
		vh.tvNum.setVisibility(View.GONE);
		vh.icon_arrow_grey.setVisibility(View.GONE);
		vh.textView.setVisibility(View.GONE);
		// Entries with a kind are headers showing only that text on gray2.
		if (wrBeanList.get(position).getKind() != null) {
			vh.textView.setVisibility(View.VISIBLE);
			vh.textView.setText(wrBeanList.get(position).getKind().toString() + "");
			
			vh.textView.setBackgroundResource(R.color.gray2);
		} else {
			vh.tvName.setVisibility(View.VISIBLE);
			// Any quanx but "1" hides the arrow, matching the click rule below, where only "1"
			// navigates.
			if (wrBeanList.get(position).getQuanx().equals("1")) {
				vh.icon_arrow_grey.setVisibility(View.VISIBLE);
				vh.icon_arrow_grey.setImageResource(R.drawable.icon_arrow_grey);
			} else {
				vh.icon_arrow_grey.setVisibility(View.GONE);
			}
			vh.tvNum.setVisibility(View.VISIBLE);
			vh.tvName.setText(wrBeanList.get(position).getName().toString() + "");
			vh.tvNum.setText(wrBeanList.get(position).getNum().toString() + "");
		}

		// The listener is rebuilt each time and replaces the old one on the recycled container, so
		// it always reads the current position.
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				// The constant-first comparison lets a null quanx fall through without navigating.
				if ("1".equals(wrBeanList.get(position).getQuanx())) {
					// Type "2" goes to ClientManageActivity with "title" and "gapp_url" extras
					// taken from name and url.
					if (wrBeanList.get(position).getType().equals("2")) {
						LogUtil.d("hpplll", wrBeanList.get(position).getQuanx().toString());

						 Intent intent = new Intent();
						 intent.setClass(mContext, ClientManageActivity.class);
						 intent.putExtra("title", wrBeanList.get(position).getName());
						 intent.putExtra("gapp_url", wrBeanList.get(position).getUrl());
						 mContext.startActivity(intent);
					} else if (wrBeanList.get(position).getType().equals("1")) {
						LogUtil.d("hpplll", wrBeanList.get(position).getQuanx().toString());

						 Intent intent = new Intent();
						 intent.setClass(mContext, WebActivity.class);
						 intent.putExtra("url",wrBeanList.get(position).getUrl());
						 intent.putExtra("title", wrBeanList.get(position).getName());
						 mContext.startActivity(intent);
					}  else if (wrBeanList.get(position).getType().equals("3")){
						 if(wrBeanList.get(position).getName().equals("公告数")){
							 LogUtil.d("hpplll", wrBeanList.get(position).getQuanx().toString());
							 Intent intent = new Intent();
							 intent.setClass(mContext, NoticeActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrBeanList.get(position).getName().equals("日程数")){
							 LogUtil.d("hpplll", wrBeanList.get(position).getQuanx().toString());
							 Intent intent = new Intent();
							 intent.setClass(mContext, ScheduleActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrBeanList.get(position).getName().equals("工作日志数")){
							 Intent intent = new Intent();
							 intent.setClass(mContext, DailyActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrBeanList.get(position).getName().equals("我的轨迹数")){
							 LogUtil.d("hpp", wrBeanList.get(position).getQuanx().toString());
							 Intent intent = new Intent();
							 intent.setClass(mContext, QueryTraceInfoActivity.class);
							 mContext.startActivity(intent);
						 }

					}
				}
			}
		};
		vh.rl.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * Holds one row's child views so a rebind skips the layout search.
	 */
	class ViewHolder {
		TextView textView, tvName, tvNum;
		ImageView icon_arrow_grey;
		RelativeLayout rl;
	}

}
