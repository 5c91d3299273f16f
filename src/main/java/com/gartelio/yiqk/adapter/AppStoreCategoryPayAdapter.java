/*
 * Fills comment-style rows for paid-category entries, each showing an avatar, user name, time,
 * company name, message text and rating. getView inflates item_appstore_comment_list only when no
 * recycled view is given and keeps the widgets in ViewHolder. It then rebinds every field from the
 * AppStoreCategoryPayBean at that position, so a reused row shows nothing left over from before.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.AppStoreCategoryPayBean;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class AppStoreCategoryPayAdapter extends BaseAdapter{

	private List<AppStoreCategoryPayBean> caps;
	private Context context;
	
	public AppStoreCategoryPayAdapter(List<AppStoreCategoryPayBean> caps,
			Context context) {
		this.caps = caps;
		this.context = context;
	}
	@Override
	public int getCount() {
		return caps.size();
	}

	@Override
	public Object getItem(int position) {
		return caps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppStoreCategoryPayBean pb = caps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_appstore_comment_list, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.fg_comment_img);
			holder.username = (TextView) convertView.findViewById(R.id.fg_comment_username);
			holder.time = (TextView) convertView.findViewById(R.id.fg_comment_time);
			holder.qiye = (TextView) convertView.findViewById(R.id.fg_comment_qiye);
			holder.neirong = (TextView) convertView.findViewById(R.id.fg_comment_neirong);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.fg_comment_ratingbar2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// TextUtils.isEmpty covers both a null and an empty user name; either one shows a fixed
		// anonymous label instead.
		if (TextUtils.isEmpty(pb.getUname())) {
			holder.username.setText("匿名用户");
		} else {
			holder.username.setText(pb.getUname());
		}
		// Time, company and message are shown as given, with no formatting applied here.
		holder.time.setText(pb.getCtime());
		holder.qiye.setText(pb.getEname());
		
		holder.neirong.setText(pb.getMessage());
		
		// Same sizing rule as the free list: at 1080 pixels wide the avatar area becomes 270 by
		// 180.
		holder.icon.setLayoutParams(new LinearLayout.LayoutParams(Info.widthPixels / 4, Info.widthPixels / 6));

		UtilsTool.imageload(context, holder.icon, pb.getAvatar());
		// The bean's score goes straight to the rating bar.
		holder.ratingbar.setRating(pb.getScore());
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView username;
		TextView time;
		TextView qiye;
		TextView neirong;
		RatingBar ratingbar;
	}
}
