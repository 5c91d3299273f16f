/*
 * Binds a list of WorkReport entries into clickable rows, where each entry becomes either a gray
 * section header or a name/count line. A getView call reuses a tagged ViewHolder and resets every
 * child view to hidden before showing the views for the entry's kind. It then attaches a fresh
 * click listener to the row container. On click, an entry with quanx "1" opens a screen chosen by
 * its type, and for type "3" also by its exact name.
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

public class WorkReportCompanyAdapter extends BaseAdapter {
	/**
	 * Stored by reference, so changes made by the caller show up once the list view refreshes;
	 * each getView and each click reads it afresh at the row's position.
	 */
	private List<WorkReport> wrCompanyBean;
	private Context mContext;

	public WorkReportCompanyAdapter(Context mContext,
			List<WorkReport> wrCompanyBean) {
		this.mContext = mContext;
		this.wrCompanyBean = wrCompanyBean;
	}

	public int getCount() {
		// For any list the ternary yields size() unchanged, so an empty list gives 0 rows.
		return wrCompanyBean.size() >= 1 ? wrCompanyBean.size() : 0;

	}

	public Object getItem(int position) {
		return wrCompanyBean.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes when entries before it are inserted or
		// removed.
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child lookups run only when a row is first inflated; recycled rows get their holder back
		// from the view tag.
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_workreport_company, null);
			vh.textView = (TextView) convertView
					.findViewById(R.id.cwr_group_title);
			vh.tvName = (TextView) convertView.findViewById(R.id.cwr_item_kind);
			vh.tvNum = (TextView) convertView.findViewById(R.id.cwr_item_num);
			vh.icon_arrow_grey = (ImageView) convertView
					.findViewById(R.id.cicon_arrow_grey);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.c_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// All four views are hidden first so a recycled row cannot keep views from whichever kind
		// of entry it showed before.
		vh.tvName.setVisibility(View.GONE);
		vh.tvNum.setVisibility(View.GONE);
		vh.icon_arrow_grey.setVisibility(View.GONE);
		vh.textView.setVisibility(View.GONE);
		// A non-null kind makes the row a section header: only the title is shown, on the gray2
		// background, and name, count and arrow stay hidden.
		if (wrCompanyBean.get(position).getKind() != null) {
			vh.textView.setVisibility(View.VISIBLE);
			vh.textView.setText(wrCompanyBean.get(position).getKind().toString() + "");
			vh.textView.setBackgroundResource(R.color.gray2);
		} else {
			vh.tvName.setVisibility(View.VISIBLE);
			// The arrow marks entries that react to clicks; a quanx other than "1" or "0" leaves
			// it hidden by the reset above.
			if (wrCompanyBean.get(position).getQuanx().equals("1")) {
				vh.icon_arrow_grey.setVisibility(View.VISIBLE);
				vh.icon_arrow_grey.setImageResource(R.drawable.icon_arrow_grey);
			} else if (wrCompanyBean.get(position).getQuanx().equals("0")) {
				vh.icon_arrow_grey.setVisibility(View.GONE);
			}
			vh.tvNum.setVisibility(View.VISIBLE);
			vh.tvName.setText(wrCompanyBean.get(position).getName().toString() + "");
			vh.tvNum.setText(wrCompanyBean.get(position).getNum().toString() + "");
		}
		// A new listener is built on every getView and replaces the one already on the reused
		// container, so it always acts on this position.
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				// Putting the constant first means a null quanx just skips navigation.
				if ("1".equals(wrCompanyBean.get(position).getQuanx())) {
					// Type "2" opens ClientManageActivity, passing the entry's name as "title" and
					// its url as "gapp_url".
					if (wrCompanyBean.get(position).getType().equals("2")) {
						LogUtil.d("hpplll", wrCompanyBean.get(position).getQuanx().toString());

						 Intent intent = new Intent();
						 intent.setClass(mContext, ClientManageActivity.class);
						 intent.putExtra("title", wrCompanyBean.get(position).getName());
						 intent.putExtra("gapp_url", wrCompanyBean.get(position).getUrl());
						 mContext.startActivity(intent);
					} else if (wrCompanyBean.get(position).getType().equals("1")) {
						LogUtil.d("hpplll", wrCompanyBean.get(position).getQuanx().toString());

						 Intent intent = new Intent();
						 intent.setClass(mContext, WebActivity.class);
						 intent.putExtra("url",wrCompanyBean.get(position).getUrl());
						 intent.putExtra("title", wrCompanyBean.get(position).getName());
						 mContext.startActivity(intent);
					}  else if (wrCompanyBean.get(position).getType().equals("3")){
						 if(wrCompanyBean.get(position).getName().equals("公告数")){
							 LogUtil.d("hpplll", wrCompanyBean.get(position).getQuanx().toString());
							 Intent intent = new Intent();
							 intent.setClass(mContext, NoticeActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrCompanyBean.get(position).getName().equals("日程数")){
							 LogUtil.d("hpplll", wrCompanyBean.get(position).getQuanx().toString());
							 Intent intent = new Intent();
							 intent.setClass(mContext, ScheduleActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrCompanyBean.get(position).getName().equals("工作日志数")){
							 Intent intent = new Intent();
							 intent.setClass(mContext, DailyActivity.class);
							 mContext.startActivity(intent);
						 }else if(wrCompanyBean.get(position).getName().equals("全部人员轨迹")){
						 	LogUtil.d("hpp",wrCompanyBean.get(position).getQuanx().toString());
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
	 * Caches the looked-up child views of one row so rebinding does not search the layout again.
	 */
	class ViewHolder {
		TextView textView, tvName, tvNum;
		ImageView icon_arrow_grey;
		RelativeLayout rl;
	}

}
