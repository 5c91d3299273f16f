/*
 * Binds a list of NoticeBean records to ListView rows built from item_notice_list. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, so the findViewById lookups run only
 * when a row is first inflated. Each bind sets the sender, title, time and type text, then sets
 * the content and both icons from string flags.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NoticeBean;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so getCount and getView always read the caller's current list, and
	 * changes show up after notifyDataSetChanged.
	 */
	private List<NoticeBean> noticeBeans;
	class ViewHolder{
		TextView notice_fname,notice_title,notice_cont,notice_date,notice_type;
		ImageView notice_isread,notice_attach;
	}
	public NoticeAdapter(List<NoticeBean> noticeBeans,Context context){
		this.noticeBeans=noticeBeans;
		this.context=context;
    }
	@Override
	public int getCount() {
		return noticeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, inflate one and cache its child views in a new holder; otherwise
		// reuse the holder stored in the tag.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=View.inflate(context, R.layout.item_notice_list, null);
			holder.notice_fname=(TextView)convertView.findViewById(R.id.from_nameText);
			holder.notice_title=(TextView)convertView.findViewById(R.id.subjectText);
			holder.notice_cont=(TextView)convertView.findViewById(R.id.contentText);
			holder.notice_date=(TextView)convertView.findViewById(R.id.send_timeText);
			holder.notice_type=(TextView)convertView.findViewById(R.id.tv_notice_codetype);
			holder.notice_isread=(ImageView)convertView.findViewById(R.id.read_flag_imageview);
			holder.notice_attach=(ImageView)convertView.findViewById(R.id.attachView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.notice_fname.setText(noticeBeans.get(position).getFname());
		holder.notice_title.setText(noticeBeans.get(position).getMtitle());
		holder.notice_date.setText(noticeBeans.get(position).getStime2());
		holder.notice_type.setText(noticeBeans.get(position).getType_name());
		// The literal string "false" is shown as empty text. Setting the text on every bind also
		// clears the text left from the row's previous notice.
		if (noticeBeans.get(position).getMessage().equals("false")) {
			holder.notice_cont.setText("");
		}else{
			holder.notice_cont.setText(noticeBeans.get(position).getMessage());
		}
		// Any read value other than "1" (case-insensitive) shows the unread marker. INVISIBLE
		// rather than GONE keeps the row layout the same either way.
		if (!noticeBeans.get(position).getRead().equalsIgnoreCase("1")) {
			holder.notice_isread.setVisibility(View.VISIBLE);
		}else{
			holder.notice_isread.setVisibility(View.INVISIBLE);
		}
		if (noticeBeans.get(position).getHas_file().equalsIgnoreCase("1")) {
			holder.notice_attach.setVisibility(View.VISIBLE);
		}else{			
			holder.notice_attach.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
