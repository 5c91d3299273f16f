/*
 * Shows every favourite app in a grid cell with its image and name, binding directly to the
 * caller's list, so changes to that list appear after notifyDataSetChanged. Cells are reused
 * through a holder kept in the view tag.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class Fav2Adapter extends BaseAdapter {
	private List<FavorBean> favorBeans;
	private Context context;

	public Fav2Adapter(Context context, List<FavorBean> favorBeans) {
		super();
		this.favorBeans = favorBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return favorBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return favorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_apphub_gridview_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.app_item_iv2);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.app_item_tv4);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		// The image is loaded again on every bind, so a recycled cell gets the new item's image.
		UtilsTool.imageload(context, holder.imageView, favorBeans.get(position).getImg());
		holder.textView2.setText(favorBeans.get(position).getAname());
		return convertView;
	}

	class ViewHolder {
		TextView textView1;
		TextView textView2;
		ImageView imageView;
	}
}
