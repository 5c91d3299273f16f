/*
 * Supplies one image row for each entry of pics. Item ids are positions, and getItem returns the
 * string entry itself.
 */
package com.gartelio.yiqk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.UtilsTool;

/**
 * 应用详情里横向排开的截图，每项一张图片。
 */
public class AppStoreParticularsAdapter extends BaseAdapter {
	private String[] pics;
	private Activity act;

	public AppStoreParticularsAdapter(String[] pics, Activity act) {
		this.pics = pics;
		this.act = act;
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered, and a reused row has its
			// image loaded again for the new position.
			convertView = act.getLayoutInflater().inflate(R.layout.item_appstore_particulars_list, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.particulars_img);
		UtilsTool.imageload(act, img, pics[position]);
		return convertView;
	}
}
