/*
 * Fills a grid with FavorBean items, each cell showing an image loaded from getImg and a label
 * from getAname. Every cell is forced to a square a quarter of Info.widthPixels wide, with the
 * size worked out once in the constructor. setmList lets an owner swap the backing list and then
 * call notifyDataSetChanged; FavListAdapter uses this to reuse one instance across recycled rows.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class FavGridViewAdapter extends BaseAdapter {
	private List<FavorBean> mList;
	private Context mContext;
	private int widthPixels;

	public FavGridViewAdapter(Context c, List<FavorBean> list) {
		mContext = c;
		mList = list;
		// Integer division, read once: on a 1080-pixel-wide screen each cell is 270 by 270 pixels,
		// and a later change to Info.widthPixels does not resize this adapter's cells.
		widthPixels = Info.widthPixels / 4;
	}

	public List<FavorBean> getmList() {
		return mList;
	}

	public void setmList(List<FavorBean> mList) {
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
		GViewHolder holder = null;
		if (null == convertView) {
			holder = new GViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_apphub_gridview_item, null, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.app_item_iv2);
			holder.tv = (TextView) convertView.findViewById(R.id.app_item_tv4);
			convertView.setTag(holder);
		} else {
			holder = (GViewHolder) convertView.getTag();
		}
		// Only an exact width of 480 pixels shrinks the icon to 45 by 45 dp, with a 10 dp top
		// margin and a 5 dp bottom margin; every other width keeps the icon size from the layout.
		if (Info.widthPixels == 480) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(mContext, 45),
					DensityUtil.dip2px(mContext, 45));
			params.setMargins(0, DensityUtil.dip2px(mContext, 10), 0,
					DensityUtil.dip2px(mContext, 5));
			holder.iv.setLayoutParams(params);
		}
		// This is set on every bind, recycled cells included, so each cell ends up square whatever
		// layout params it had before.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				widthPixels, widthPixels);
		convertView.setLayoutParams(params);
		UtilsTool.imageload(mContext, holder.iv, mList.get(position).getImg());
		holder.tv.setText(mList.get(position).getAname());
		return convertView;
	}

	public static class GViewHolder {
		TextView tv;
		ImageView iv;
	}
}
