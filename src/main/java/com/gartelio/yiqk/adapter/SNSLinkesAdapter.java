/*
 * Lists the people who liked a work-circle post, binding each LikesBean's avatar and name into a
 * row that is recycled through a ViewHolder tag.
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
import com.gartelio.yiqk.model.LikesBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.ArrayList;

/**
 * 工作圈详情里点赞的人：每行头像和名字。
 */
public class SNSLinkesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LikesBean> mList;

	public SNSLinkesAdapter(Context mContext, ArrayList<LikesBean> mList) {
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
			// The holder is created once for each inflated row and stored as its tag, so later
			// binds skip the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_sns_likes_item, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.sns_likes_item_picture);
			holder.name = (TextView) convertView.findViewById(R.id.sns_likes_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LikesBean bean = mList.get(position);
		// The full-size loader is used here, unlike the task participant grid, and it runs on
		// every bind so that recycled rows show the current person's picture.
		UtilsTool.imageload(mContext, holder.picture, bean.getAvatar());
		holder.name.setText(bean.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView picture;
		TextView name;
	}
}
